package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.services.Service;

/** OK of the service response dialog: dismisses it and closes the service screen. */
public final class ResponseDialogListener implements View.OnClickListener {
    public final Service service;
    public final AlertDialog dialog;

    public ResponseDialogListener(Service service, AlertDialog dialog) {
        this.service = service;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before finish so the dialog's window is not leaked when the screen closes.
        dialog.dismiss();
        service.finish();
    }
}
