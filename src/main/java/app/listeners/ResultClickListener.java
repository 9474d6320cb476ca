package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

/** OK on the transaction status dialog: a success ("1") closes the screen, else it stays for a retry. */
public final class ResultClickListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;
    public final String status;

    public ResultClickListener(TeldevikAEPSActivity activity, AlertDialog dialog, String status) {
        this.activity = activity;
        this.dialog = dialog;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // Only the exact text "1" counts as success. Null or any other status keeps the screen
        // open for a retry.
        if ("1".equals(status)) {
            activity.finish();
        }
    }
}
