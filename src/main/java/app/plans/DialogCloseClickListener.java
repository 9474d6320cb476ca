/*
 * Holds one AlertDialog and dismisses it on any click of the view it is attached to; no other
 * action follows.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** OnClickListener that simply dismisses a dialog. */
public final class DialogCloseClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DialogCloseClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
