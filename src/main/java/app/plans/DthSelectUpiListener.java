/*
 * Click handler for a DTH dialog button. It closes the dialog and then opens the SelectUPIApp
 * screen from the given DTHActivity, with no extras.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.SelectUPIApp;

public final class DthSelectUpiListener implements View.OnClickListener { public final AlertDialog dialog; public final DTHActivity activity;

    public DthSelectUpiListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the next screen starts, so it does not stay open behind it.
        dialog.dismiss();
        Intent intent = new Intent(activity, SelectUPIApp.class);
        activity.startActivity(intent);
    }
}
