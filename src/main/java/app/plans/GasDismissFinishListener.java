package app.plans;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.Gas;

/** OnClickListener that dismisses a dialog and finishes the host activity. */
public final class GasDismissFinishListener implements View.OnClickListener {

    public final Gas gas;
    public final b_2 dialog;

    public GasDismissFinishListener(Gas gas, b_2 dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismiss before finish so the dialog window is not leaked.
        dialog.dismiss();
        gas.finish();
    }
}
