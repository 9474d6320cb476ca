/*
 * Closes the stored AlertDialog and then finishes the ElectricityEuronet activity, so one click
 * removes the dialog and leaves that screen in sequence.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityEuronet;

/** OnClickListener that dismisses a dialog and finishes the host activity. */
public final class EuronetDismissFinishListener implements View.OnClickListener {

    public final ElectricityEuronet euronet;
    public final AlertDialog dialog;

    public EuronetDismissFinishListener(ElectricityEuronet euronet, AlertDialog dialog) {
        this.euronet = euronet;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        euronet.finish();
    }
}
