/*
 * Click handler for a dialog choice that closes the AlertDialog over HomeActivity and then starts
 * the Razorpay AddMoneyPG screen from HomeActivity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

public final class AddMoneyPgClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final HomeActivity homeActivity;

    public AddMoneyPgClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before navigating, so it is gone when the user comes back from
        // AddMoneyPG.
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, AddMoneyPG.class);
        homeActivity.startActivity(intent);
    }
}
