/*
 * Closes the stored AlertDialog and then finishes DTHActivity, so one click removes the dialog and
 * leaves the screen, in that order.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;

/** OnClickListener that dismisses a dialog and finishes the host activity. */
public final class DthDismissFinishListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthDismissFinishListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
