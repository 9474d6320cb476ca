package app.plans;

import android.view.View;

import androidx.appcompat.app.b_2;

/**
 * A button listener that only closes the given dialog.
 */
public final class DialogDismissListener implements View.OnClickListener { public final b_2 dialog;

    public DialogDismissListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
