package profile.listeners;

import android.view.View;

public final class ProfileDismissListener implements View.OnClickListener {

    public final androidx.appcompat.app.b_2 dialog;

    public ProfileDismissListener(androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only dismisses the dialog it was given.
        dialog.dismiss();
    }
}
