package app.plans;

import android.content.DialogInterface;

/** Dismisses the dialog when one of its buttons is clicked. */
public final class AlertDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored; every button closes the dialog.
        dialogInterface.dismiss();
    }
}
