/*
 * Click handler for a dialog choice that closes the AlertDialog over HomeActivity and then starts
 * the AddMoneyICICI screen from HomeActivity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyIciciClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final HomeActivity homeActivity;

    public AddMoneyIciciClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Without this dismiss, the AlertDialog would still be open over HomeActivity when the
        // user returns from AddMoneyICICI.
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, AddMoneyICICI.class);
        homeActivity.startActivity(intent);
    }
}
