/*
 * Handles the confirm button of the water bill payment dialog. It closes the dialog and compares
 * the wallet balance text with the amount text. It then shows a low-balance toast or calls
 * submitRecharge with the screen's pinFlag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.WaterConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class WaterBalanceCheck implements View.OnClickListener {

    public final WaterConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountInput;

    public WaterBalanceCheck(WaterConfirm screen, AlertDialog dlg, TextView walletAmount) {
        this.confirm = screen;
        this.dialog = dlg;
        this.amountInput = walletAmount;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBal = BigDecimal.ZERO;
        // Empty or non-numeric text leaves the zero default in place.
        try { walletBal = new BigDecimal(amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        BigDecimal payBal = BigDecimal.ZERO;
        try { payBal = new BigDecimal(confirm.amountText.getText().toString().trim()); } catch (Exception ignored) {}
        // Only a strictly smaller wallet is refused: 80 against 120 shows the toast, while 120
        // against "120.0" submits because compareTo ignores scale.
        if (walletBal.compareTo(payBal) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinFlag);
        }
    }
}
