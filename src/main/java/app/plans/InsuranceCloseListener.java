package app.plans;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.Insurance;

/**
 * Closing this dialog also finishes the insurance activity.
 */
public final class InsuranceCloseListener implements View.OnClickListener { public final b_2 dialog; public final Insurance insurance;

    public InsuranceCloseListener(Insurance insurance, b_2 dialog) {
        this.insurance = insurance;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish() is called, so it does not outlive its window.
        dialog.dismiss();
        insurance.finish();
    }
}
