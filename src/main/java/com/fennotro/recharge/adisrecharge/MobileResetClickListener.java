/*
 * Resets the mobile recharge form after closing its dialog. The circle id goes back to "0", and
 * the number, circle, amount and plan text are emptied. The stored plans are dropped, and the
 * service configuration is loaded again.
 */
package com.fennotro.recharge.adisrecharge;

import android.view.View;

import java.util.ArrayList;

public final class MobileResetClickListener implements View.OnClickListener {
    public final AdisMobileActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
        AdisMobileActivity adisMobileActivity = this.activity;
        adisMobileActivity.circleIdView.setText("0");
        adisMobileActivity.mobileField.setText("");
        adisMobileActivity.circleField.setText("");
        adisMobileActivity.amountField.setText("");
        adisMobileActivity.planView.setText("");
        // A new empty list replaces the old one rather than clearing it. Anything still holding
        // the old list keeps its items.
        adisMobileActivity.plans = new ArrayList<>();
        this.activity.loadServiceConfig();
    }

    public MobileResetClickListener(AdisMobileActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
