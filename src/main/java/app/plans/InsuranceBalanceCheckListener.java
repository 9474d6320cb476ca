/*
 * Checks that the shown wallet balance covers the insurance premium before payment. On click it
 * closes the dialog and parses the wallet text and InsuranceConfirm's amountField as BigDecimal.
 * It then shows a low-balance toast or calls submitInsurance with the confirm screen's
 * pinValidated value.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppHelper;
import com.fennotro.recharge.InsuranceConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

public final class InsuranceBalanceCheckListener implements View.OnClickListener { public final AlertDialog dialog; public final InsuranceConfirm confirm; public final TextView walletView;

    public InsuranceBalanceCheckListener(InsuranceConfirm confirm, AlertDialog dialog, TextView walletView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletView = walletView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance, totalAmount;
        try {
            // Text that does not parse counts as zero; an empty wallet field reads as a balance of
            // zero.
            walletBalance = new BigDecimal(walletView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        try {
            totalAmount = new BigDecimal(confirm.amountField.getText().toString().trim());
        } catch (Exception e) {
            totalAmount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so a balance of 999.99 against an amount of 1000 gives -1 and
        // only the toast appears, while "1000.00" against "1000" submits.
        if (walletBalance.compareTo(totalAmount) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitInsurance(confirm.pinValidated);
        }
    }
}
