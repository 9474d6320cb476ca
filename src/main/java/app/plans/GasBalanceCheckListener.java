/*
 * Checks that the shown wallet balance covers the gas bill amount before payment. On click it
 * closes the dialog and parses the wallet text and GasBillConfirm's amountInput as BigDecimal. It
 * then shows a low-balance toast or calls submitRecharge with the confirm screen's pinCheckStatus.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppHelper;
import com.fennotro.recharge.GasBillConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

public final class GasBalanceCheckListener implements View.OnClickListener { public final AlertDialog dialog; public final GasBillConfirm confirm; public final TextView walletView;

    public GasBalanceCheckListener(GasBillConfirm confirm, AlertDialog dialog, TextView walletView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletView = walletView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance, amount;
        try {
            // A balance that does not parse, whether empty or non-numeric, falls back to zero.
            walletBalance = new BigDecimal(walletView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        try {
            amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so "50.0" against "50" counts as equal and goes on to submit. A
        // blank amount parses to zero and passes unless the balance is negative.
        if (walletBalance.compareTo(amount) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinCheckStatus);
        }
    }
}
