/*
 * Switches the AEPS flow from balance enquiry to cash withdrawal by starting a fresh AEPSActivity
 * with AepsService.CASH_WITHDRAWAL under "AEPSService".
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import aeps.AepsService;

/** Cash withdrawal on the balance enquiry dialog: reopens the AEPS screen for a cash withdrawal. */
public final class BalanceCashWithdrawalListener implements View.OnClickListener {
    public final AEPSActivity activity;
    public final AlertDialog dialog;

    public BalanceCashWithdrawalListener(AEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the activity finishes, so the dialog's window is not left attached to a
        // finished activity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AEPSActivity.class);
        intent.putExtra("AEPSService", AepsService.CASH_WITHDRAWAL);
        activity.startActivity(intent);
        // Finishing the enquiry screen after the launch means back from the withdrawal screen
        // skips it.
        activity.finish();
    }
}
