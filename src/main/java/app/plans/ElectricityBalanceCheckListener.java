/*
 * Compares the balance text in amountView with the amount the user typed in the bill screen. A
 * toast is shown when the balance is smaller; otherwise the payment is submitted with the bill's
 * pin flag.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppHelper;
import com.fennotro.recharge.ElectricityBill;
import com.sr_plus.R;

import java.math.BigDecimal;

/** Compares the wallet balance with the bill amount and pays only if the balance is enough. */
public final class ElectricityBalanceCheckListener implements View.OnClickListener {

    public final ElectricityBill bill;
    public final AlertDialog dialog;
    public final TextView amountView;

    public ElectricityBalanceCheckListener(ElectricityBill bill, AlertDialog dialog, TextView amountView) {
        this.bill = bill;
        this.dialog = dialog;
        this.amountView = amountView;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes before the check, so it is gone whether the outcome is a toast or a
        // payment.
        dialog.dismiss();

        BigDecimal balance;
        try {
            // Text that BigDecimal cannot parse, for example an empty field, throws, and the
            // balance then falls back to zero.
            balance = new BigDecimal(amountView.getText().toString().trim());
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        BigDecimal amount;
        try {
            // The entered amount gets the same fallback, so a blank amount field counts as zero.
            amount = new BigDecimal(bill.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Example: a balance of 150.00 and an amount of 200 compare below zero, so a low-balance
        // toast appears. Equal values, such as both falling back to zero, go on to submitPayment.
        if (balance.compareTo(amount) < 0) {
            AppHelper.showToast(bill, bill.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            bill.submitPayment(bill.pinFlag);
        }
    }
}
