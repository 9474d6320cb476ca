/*
 * Click handler for a dialog choice that closes the AlertDialog over HomeActivity and then starts
 * the CollectPayRequest screen from HomeActivity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayRequestClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final HomeActivity homeActivity;

    public CollectPayRequestClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Closing the dialog first keeps it from still being open over HomeActivity after
        // returning from CollectPayRequest.
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, CollectPayRequest.class);
        homeActivity.startActivity(intent);
    }
}
