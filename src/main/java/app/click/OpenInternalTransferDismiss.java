/*
 * Handles a click inside a dialog on MoneyTransferAEPSNew by closing the dialog and opening
 * InternalPaymentTransfer for a move between two wallets.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import app.core.StatusCodes;

public final class OpenInternalTransferDismiss implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OpenInternalTransferDismiss(MoneyTransferAEPSNew aeps, androidx.appcompat.app.AlertDialog dialogBox) {
        activity = aeps;
        dialog = dialogBox;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
        final Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // The source is STATE_ONE and the target STATE_TWO; OpenInternalTransferReverseDismiss
        // sends the same two extras with the values swapped, so each listener fixes one direction.
        intent.putExtra("from_wallet", StatusCodes.STATE_ONE);
        intent.putExtra("to_wallet", StatusCodes.STATE_TWO);
        activity.startActivity(intent);
    }
}
