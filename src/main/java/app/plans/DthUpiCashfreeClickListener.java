/*
 * Click handler for a DTHActivity dialog that closes the stored AlertDialog and opens
 * AddMoneyCashfree with a UPI flag in the Intent.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

/** Dismisses the dialog and opens {@link AddMoneyCashfree} for UPI. */
public final class DthUpiCashfreeClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthUpiCashfreeClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // "upi" set to true is the only difference from the credit-card and debit-card listeners,
        // which put their own keys instead.
        intent.putExtra("upi", true);
        activity.startActivity(intent);
    }
}
