/*
 * Click handler for a button in a DTH dialog. It closes the dialog and then opens the AddMoney
 * screen from the given DTHActivity, with no extras.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

public final class DthAddMoneyListener implements View.OnClickListener { public final AlertDialog dialog; public final DTHActivity activity;

    public DthAddMoneyListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the new screen starts, so it is no longer showing when the
        // user comes back.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }
}
