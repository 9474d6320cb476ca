/*
 * Click handler for a dialog choice that closes the AlertDialog over HomeActivity and then starts
 * the SelectUPIApp screen from HomeActivity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.SelectUPIApp;

public final class SelectUpiAppClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final HomeActivity homeActivity;

    public SelectUpiAppClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed first so it is not left open over HomeActivity after returning from
        // SelectUPIApp.
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, SelectUPIApp.class);
        homeActivity.startActivity(intent);
    }
}
