/*
 * Closes the stored AlertDialog and then finishes the ElectricityAllERecharge activity, so one
 * click removes the dialog and leaves that screen in a fixed order.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityAllERecharge;

/** OnClickListener that dismisses a dialog and finishes the host activity. */
public final class ElectricityAllDismissFinishListener implements View.OnClickListener {

    public final ElectricityAllERecharge recharge;
    public final AlertDialog dialog;

    public ElectricityAllDismissFinishListener(ElectricityAllERecharge recharge, AlertDialog dialog) {
        this.recharge = recharge;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        recharge.finish();
    }
}
