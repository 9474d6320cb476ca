/*
 * Click listener for a dialog on MoneyTransferAEPSNew: it closes the dialog, then opens
 * FundRequest without the isDMT extra that OpenDmtFundRequest sets.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.wallet.FundRequest;

public final class OpenFundRequestDismiss implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public OpenFundRequestDismiss(MoneyTransferAEPSNew aeps, androidx.appcompat.app.AlertDialog dialogBox) {
        activity = aeps;
        dialog = dialogBox;
    }

    @Override
    public final void onClick(final View view) {
        // Dismissing first keeps the dialog from remaining on screen after FundRequest closes.
        dialog.dismiss();
        final Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
