/*
 * Checks that the shown wallet balance covers the mobile recharge amount before it is submitted.
 * On click it closes the dialog and parses the wallet text and MobileRechargeConfirm's amountInput
 * as BigDecimal. It then shows a low-balance toast or calls submitRecharge with the confirm
 * screen's pinValidated value.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppHelper;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

public final class MobileBalanceCheckListener implements View.OnClickListener { public final AlertDialog dialog; public final MobileRechargeConfirm confirm; public final TextView walletView;

    public MobileBalanceCheckListener(MobileRechargeConfirm confirm, AlertDialog dialog, TextView walletView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletView = walletView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance, amount;
        try {
            // A balance that does not parse falls back to zero, as does the amount below.
            walletBalance = new BigDecimal(walletView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        try {
            amount = new BigDecimal(confirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so "10.00" against "10" is equal and submits. A balance of 9
        // against 10 gives -1 and shows only the toast.
        if (walletBalance.compareTo(amount) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinValidated);
        }
    }
}
