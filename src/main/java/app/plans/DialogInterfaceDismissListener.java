package app.plans;

import android.content.DialogInterface;

/** Dismisses the dialog when one of its buttons is clicked. */
public final class DialogInterfaceDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored; every button of the dialog just closes it.
        dialogInterface.dismiss();
    }
}
