/*
 * Closes a dialog on MoneyTransferAEPSNew and opens InternalPaymentTransfer for the opposite
 * direction to OpenInternalTransferDismiss.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import app.core.StatusCodes;

public final class OpenInternalTransferReverseDismiss implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OpenInternalTransferReverseDismiss(MoneyTransferAEPSNew aeps, androidx.appcompat.app.AlertDialog dialogBox) {
        activity = aeps;
        dialog = dialogBox;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
        final Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // from_wallet is STATE_TWO and to_wallet is STATE_ONE, the mirror of
        // OpenInternalTransferDismiss; changing either value here changes which wallet
        // InternalPaymentTransfer receives as source or target.
        intent.putExtra("from_wallet", StatusCodes.STATE_TWO);
        intent.putExtra("to_wallet", StatusCodes.STATE_ONE);
        activity.startActivity(intent);
    }
}
