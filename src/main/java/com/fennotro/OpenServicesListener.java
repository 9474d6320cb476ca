/*
 * Click handler on the offers screen that opens the AllServices activity; OffersActivity is not
 * finished, so Back returns to it.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.services.AllServices;

public final class OpenServicesListener implements View.OnClickListener {
    public final OffersActivity activity;

    public OpenServicesListener(OffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AllServices.class);
        activity.startActivity(intent);
    }

}
