/*
 * Click listener tied to a dialog on MoneyTransferAEPSNew: it closes the dialog, then opens
 * CollectPayRequest using the activity as the launching Context.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.wallet.CollectPayRequest;

public final class OpenCollectPayDismiss implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OpenCollectPayDismiss(MoneyTransferAEPSNew aeps, androidx.appcompat.app.AlertDialog dialogBox) {
        activity = aeps;
        dialog = dialogBox;
    }

    @Override
    public final void onClick(final View view) {
        // Because the dialog is dismissed first, returning from CollectPayRequest shows the plain
        // activity, not the dialog.
        dialog.dismiss();
        final Intent intent = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(intent);
    }
}
