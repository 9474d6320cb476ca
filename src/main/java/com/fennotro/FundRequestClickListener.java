/*
 * Click handler for a dialog choice that closes the AlertDialog over HomeActivity and then starts
 * the FundRequest screen from HomeActivity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.FundRequest;

public final class FundRequestClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final HomeActivity homeActivity;

    public FundRequestClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before navigating, so it is gone when the user returns from
        // FundRequest.
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, FundRequest.class);
        homeActivity.startActivity(intent);
    }
}
