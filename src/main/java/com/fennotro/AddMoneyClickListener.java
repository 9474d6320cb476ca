/*
 * Click handler for a choice inside an AlertDialog over HomeActivity: it closes that dialog and
 * then opens the AddMoney screen from HomeActivity.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import com.fennotro.wallet.AddMoney;

public final class AddMoneyClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;
    public final HomeActivity homeActivity;

    public AddMoneyClickListener(HomeActivity homeActivity, androidx.appcompat.app.AlertDialog dialog) {
        this.homeActivity = homeActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed first so it is no longer showing over HomeActivity when the user
        // comes back from the new screen.
        dialog.dismiss();
        Intent intent = new Intent(homeActivity, AddMoney.class);
        homeActivity.startActivity(intent);
    }
}
