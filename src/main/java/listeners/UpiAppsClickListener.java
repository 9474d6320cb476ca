/*
 * Keeps the service screen and its low-balance dialog from construction; the service screen is
 * both the launch context and the caller.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.wallet.SelectUPIApp;

/** UPI-apps option of the low-balance dialog: dismisses it and opens {@link SelectUPIApp}. */
public final class UpiAppsClickListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public UpiAppsClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(service, SelectUPIApp.class);
        // The UPI app picker starts with a bare intent, so it gets no amount or other data from
        // this screen.
        service.startActivity(intent);
    }
}
