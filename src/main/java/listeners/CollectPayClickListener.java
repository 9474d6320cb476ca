/*
 * Handles the collect-pay choice in the low-balance dialog, using the service screen and the
 * dialog it was built with, both fixed at construction.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.wallet.CollectPayRequest;

/** Collect-pay option of the low-balance dialog: dismisses it and opens {@link CollectPayRequest}. */
public final class CollectPayClickListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public CollectPayClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissal comes first; the service screen, which is not finished, then launches the
        // collect-pay request screen.
        dialog.dismiss();
        Intent intent = new Intent(service, CollectPayRequest.class);
        service.startActivity(intent);
    }
}
