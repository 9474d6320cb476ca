/*
 * A click handler for one option of the low-balance dialog; whoever builds the dialog passes in
 * the service screen and the dialog, and both are kept for the click.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.wallet.FundRequest;

/** Bank-transfer option of the low-balance dialog: dismisses it and opens {@link FundRequest}. */
public final class BankTransferClickListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public BankTransferClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes before the fund request screen starts.
        dialog.dismiss();
        Intent intent = new Intent(service, FundRequest.class);
        service.startActivity(intent);
    }
}
