package app.plans;

import android.view.View;

import androidx.appcompat.app.b_2;

/** OnClickListener that simply dismisses a dialog. */
public final class DialogCloseClickListener implements View.OnClickListener {

    public final b_2 dialog;

    public DialogCloseClickListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Closes only the dialog; the host screen stays open.
        dialog.dismiss();
    }
}
