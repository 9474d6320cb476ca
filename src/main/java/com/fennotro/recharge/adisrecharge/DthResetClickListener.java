/*
 * Resets the DTH recharge form after closing its dialog. The customer number, amount and customer
 * name are emptied and the plan details panel is hidden. The operator list is then fetched again.
 * The dialog is dismissed before any field of the activity is changed.
 */
package com.fennotro.recharge.adisrecharge;

import android.view.View;

public final class DthResetClickListener implements View.OnClickListener {
    public final AdisDTHActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
        AdisDTHActivity adisDTHActivity = this.activity;
        adisDTHActivity.customerNumberInput.setText("");
        adisDTHActivity.amountInput.setText("");
        // The plan details panel is hidden and takes no space until a new plan is picked.
        adisDTHActivity.planDetailsView.setVisibility(View.GONE);
        adisDTHActivity.customerNameView.setText("");
        this.activity.fetchOperators();
    }

    public DthResetClickListener(AdisDTHActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
