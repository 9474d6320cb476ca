/*
 * Button handler for a dialog shown on MoneyTransferAEPSNew: one click closes the dialog and opens
 * AddMoneyICICI with the activity as the Context.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.wallet.AddMoneyICICI;

public final class OpenAddMoneyIciciDismiss implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OpenAddMoneyIciciDismiss(MoneyTransferAEPSNew aeps, androidx.appcompat.app.AlertDialog dialogBox) {
        activity = aeps;
        dialog = dialogBox;
    }

    @Override
    public final void onClick(final View view) {
        // The dismissal runs before the launch, so the dialog is no longer showing when
        // AddMoneyICICI is closed.
        dialog.dismiss();
        final Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }
}
