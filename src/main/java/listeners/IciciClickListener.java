/*
 * Both references are final and set once, so one listener serves only the dialog instance it was
 * created with.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;
import com.fennotro.wallet.AddMoneyICICI;

/** ICICI option of the low-balance dialog: dismisses it and opens {@link AddMoneyICICI}. */
public final class IciciClickListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public IciciClickListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(service, AddMoneyICICI.class);
        // The intent carries no extras, so the ICICI add-money screen starts with nothing from the
        // service screen.
        service.startActivity(intent);
    }
}
