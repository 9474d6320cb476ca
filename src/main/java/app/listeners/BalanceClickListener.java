package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

/** OK on the balance enquiry dialog: closes the dialog and the enquiry screen. */
public final class BalanceClickListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;

    public BalanceClickListener(TeldevikAEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before finish so its window is not left attached to a closing
        // activity.
        dialog.dismiss();
        activity.finish();
    }
}
