/*
 * Click handler that dismisses the AlertDialog fixed at construction, whatever view was clicked.
 */
package profile.listeners;

import android.view.View;

public final class ProfileDismissListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;

    public ProfileDismissListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
