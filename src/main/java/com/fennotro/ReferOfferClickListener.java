/*
 * Click handler on the offers screen that starts ReferAndEarn, leaving OffersActivity on the back
 * stack beneath it.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.profile.ReferAndEarn;

public final class ReferOfferClickListener implements View.OnClickListener {
    public final OffersActivity activity;

    public ReferOfferClickListener(OffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, ReferAndEarn.class);
        activity.startActivity(intent);
    }

}
