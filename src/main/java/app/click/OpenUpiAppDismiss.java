/*
 * Click listener for a dialog on MoneyTransferAEPSNew: it closes the dialog, then starts
 * SelectUPIApp from the same activity.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.wallet.SelectUPIApp;

public final class OpenUpiAppDismiss implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OpenUpiAppDismiss(MoneyTransferAEPSNew aeps, androidx.appcompat.app.AlertDialog dialogBox) {
        activity = aeps;
        dialog = dialogBox;
    }

    @Override
    public final void onClick(final View view) {
        // The dialog is closed before the launch so it is not showing when the user returns from
        // SelectUPIApp.
        dialog.dismiss();
        final Intent intent = new Intent(activity, SelectUPIApp.class);
        activity.startActivity(intent);
    }
}
