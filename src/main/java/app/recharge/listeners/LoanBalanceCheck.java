/*
 * Handles the confirm button of the loan payment dialog. It closes the dialog and compares the
 * wallet balance text with the amount field. It then shows a low-balance toast or calls
 * submitLoan, not submitRecharge, with the screen's pinValidatedFlag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.LoanConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class LoanBalanceCheck implements View.OnClickListener {

    public final LoanConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountInput;

    public LoanBalanceCheck(LoanConfirm screen, AlertDialog dlg, TextView walletAmount) {
        this.confirm = screen;
        this.dialog = dlg;
        this.amountInput = walletAmount;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBal = BigDecimal.ZERO;
        // Empty or non-numeric text leaves this value at zero.
        try { walletBal = new BigDecimal(amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        BigDecimal payBal = BigDecimal.ZERO;
        try { payBal = new BigDecimal(confirm.amountField.getText().toString().trim()); } catch (Exception ignored) {}
        // Only a strictly smaller wallet is refused: 1000 against 1200 shows the toast, while 1200
        // against "1200.00" submits because compareTo ignores scale.
        if (walletBal.compareTo(payBal) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitLoan(confirm.pinValidatedFlag);
        }
    }
}
