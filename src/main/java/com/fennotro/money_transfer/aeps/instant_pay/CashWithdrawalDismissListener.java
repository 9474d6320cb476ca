package com.fennotro.money_transfer.aeps.instant_pay;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** OK on the transaction status dialog: a success ("1") closes the screen, else it stays for a retry. */
public final class CashWithdrawalDismissListener implements View.OnClickListener {
    public final AEPSActivity activity;
    public final AlertDialog dialog;
    public final String status;

    public CashWithdrawalDismissListener(AEPSActivity activity, AlertDialog dialog, String status) {
        this.activity = activity;
        this.dialog = dialog;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // Only the exact string "1" closes the screen. Null or any other status leaves it open for
        // another attempt.
        if ("1".equals(status)) {
            activity.finish();
        }
    }
}
