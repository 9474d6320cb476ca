/*
 * Handles the confirm button of the FASTag payment dialog. It closes the dialog and checks the
 * wallet balance text against the entered amount. It then shows a low-balance toast or calls
 * submitRecharge with the screen's pinStatus.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.FastagConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class FastagBalanceCheck implements View.OnClickListener {

    public final FastagConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountInput;

    public FastagBalanceCheck(FastagConfirm screen, AlertDialog dlg, TextView walletAmount) {
        this.confirm = screen;
        this.dialog = dlg;
        this.amountInput = walletAmount;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBal = BigDecimal.ZERO;
        // A parse failure on either text leaves zero in place, so an empty amount compares as 0.
        try { walletBal = new BigDecimal(amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        BigDecimal payBal = BigDecimal.ZERO;
        try { payBal = new BigDecimal(confirm.amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        // Equal values submit; for example, wallet "200" against amount "200.0" goes ahead, while
        // 150 against 200 shows the toast.
        if (walletBal.compareTo(payBal) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinStatus);
        }
    }
}
