/*
 * Click handler that dismisses the AlertDialog passed in at construction; it has no other effect.
 */
package profile.listeners;

import android.view.View;

public final class DialogCloseListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogCloseListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
