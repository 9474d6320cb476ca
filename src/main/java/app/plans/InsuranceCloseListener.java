/*
 * Click handler that closes the given dialog and then finishes the Insurance activity.
 */
package app.plans;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Insurance;

public final class InsuranceCloseListener implements View.OnClickListener { public final AlertDialog dialog; public final Insurance insurance;

    public InsuranceCloseListener(Insurance insurance, AlertDialog dialog) {
        this.insurance = insurance;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        insurance.finish();
    }
}
