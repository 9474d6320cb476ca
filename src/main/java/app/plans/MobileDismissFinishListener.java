/*
 * Closes the stored AlertDialog and then finishes MobileActivity, so one click removes the dialog
 * and leaves the screen, in that order.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;

/** OnClickListener that dismisses a dialog and finishes the host activity. */
public final class MobileDismissFinishListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileDismissFinishListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
