/*
 * Click handler for a DTHActivity dialog that closes the stored AlertDialog and opens
 * AddMoneyCashfree with a credit-card flag in the Intent.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

/** Dismisses the dialog and opens {@link AddMoneyCashfree} for credit cards. */
public final class DthCreditCardCashfreeClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthCreditCardCashfreeClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // This boolean extra is what sets this listener apart from the debit and UPI variants,
        // which put "debit_card" or "upi" instead.
        intent.putExtra("credit_card", true);
        activity.startActivity(intent);
    }
}
