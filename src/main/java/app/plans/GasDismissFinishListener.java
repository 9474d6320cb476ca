/*
 * Closes the stored AlertDialog and then finishes the Gas activity, so one click removes the
 * dialog and ends the screen.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Gas;

/** OnClickListener that dismisses a dialog and finishes the host activity. */
public final class GasDismissFinishListener implements View.OnClickListener {

    public final Gas gas;
    public final AlertDialog dialog;

    public GasDismissFinishListener(Gas gas, AlertDialog dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        gas.finish();
    }
}
