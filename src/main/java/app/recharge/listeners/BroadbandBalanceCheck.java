/*
 * Handles the confirm button of the broadband payment dialog. It closes the dialog and compares
 * the wallet balance text with the entered amount. It then either shows a low-balance toast or
 * calls submitRecharge with the screen's checkToken.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class BroadbandBalanceCheck implements View.OnClickListener {

    public final BroadbandConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountInput;

    public BroadbandBalanceCheck(BroadbandConfirm screen, AlertDialog dlg, TextView walletAmount) {
        this.confirm = screen;
        this.dialog = dlg;
        this.amountInput = walletAmount;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBal = BigDecimal.ZERO;
        // Empty or non-numeric text leaves the value at zero instead of throwing.
        try { walletBal = new BigDecimal(amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        BigDecimal payBal = BigDecimal.ZERO;
        try { payBal = new BigDecimal(confirm.amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        // compareTo ignores scale, so a wallet of "100.00" against an amount of "100" counts as
        // enough and submits. Only a strictly smaller wallet, such as 50 against 75, shows the
        // toast.
        if (walletBal.compareTo(payBal) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.checkToken);
        }
    }
}
