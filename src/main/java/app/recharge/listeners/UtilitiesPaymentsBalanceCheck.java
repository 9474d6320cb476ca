/*
 * Handles the confirm button of the utility payment dialog. It closes the dialog and checks the
 * wallet balance text against the amount view. It then shows a low-balance toast or calls
 * submitRecharge with the screen's pinChecked.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class UtilitiesPaymentsBalanceCheck implements View.OnClickListener {

    public final UtilitiesPaymentsConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountInput;

    public UtilitiesPaymentsBalanceCheck(UtilitiesPaymentsConfirm screen, AlertDialog dlg,
            TextView walletAmount) {
        this.confirm = screen;
        this.dialog = dlg;
        this.amountInput = walletAmount;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBal = BigDecimal.ZERO;
        // Parse failures, including empty text, are swallowed and leave the value at zero.
        try { walletBal = new BigDecimal(amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        BigDecimal payBal = BigDecimal.ZERO;
        try { payBal = new BigDecimal(confirm.amountView.getText().toString().trim()); } catch (Exception ignored) {}
        // Equal amounts go ahead, for example 250 against "250.00", because compareTo ignores
        // scale; a wallet of 200 against 250 shows the toast instead.
        if (walletBal.compareTo(payBal) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinChecked);
        }
    }
}
