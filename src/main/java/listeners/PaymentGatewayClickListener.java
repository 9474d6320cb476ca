/*
 * Both references are fixed at construction, so a listener belongs to one dialog instance on one
 * service screen.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;

/** Payment-gateway option of the low-balance dialog: dismisses it and opens {@link AddMoneyPaytm}. */
public final class PaymentGatewayClickListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public PaymentGatewayClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(service, AddMoneyPaytm.class);
        // No extras are put on the intent, so the Paytm add-money screen gets no amount or service
        // data from here; the service screen is not finished.
        service.startActivity(intent);
    }
}
