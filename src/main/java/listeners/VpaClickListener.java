package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** Closes the add-money dialog (the VPA option opens nothing here). */
public final class VpaClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public VpaClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only dismisses; the user stays on the screen that showed the dialog.
        dialog.dismiss();
    }
}
