/*
 * Exit handler for the utilities payment dialog. It dismisses the dialog, then finishes
 * UtilitiesPayments, in the same order as the metro exit handler.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.UtilitiesPayments;

public final class UtilitiesExitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final UtilitiesPayments utilitiesPayments;

    public UtilitiesExitListener(UtilitiesPayments utilitiesPayments, AlertDialog dialog) {
        this.utilitiesPayments = utilitiesPayments;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before finish so the dialog's window is not left attached to a finishing
        // activity.
        dialog.dismiss();
        utilitiesPayments.finish();
    }
}
