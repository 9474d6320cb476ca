package com.fennotro.money_transfer.aeps.instant_pay;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** OK on the balance enquiry dialog: closes the dialog and the enquiry screen. */
public final class BalanceDismissListener implements View.OnClickListener {
    public final AEPSActivity activity;
    public final AlertDialog dialog;

    public BalanceDismissListener(AEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before finish so the dialog does not outlive its activity's window.
        dialog.dismiss();
        activity.finish();
    }
}
