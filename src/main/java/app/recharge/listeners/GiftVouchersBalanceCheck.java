/*
 * Handles the confirm button of the gift voucher payment dialog. It closes the dialog and compares
 * the wallet balance text with the amount view. It then shows a low-balance toast or calls
 * submitRecharge with the screen's pinStatus.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class GiftVouchersBalanceCheck implements View.OnClickListener {

    public final GiftVouchersConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountInput;

    public GiftVouchersBalanceCheck(GiftVouchersConfirm screen, AlertDialog dlg, TextView walletAmount) {
        this.confirm = screen;
        this.dialog = dlg;
        this.amountInput = walletAmount;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBal = BigDecimal.ZERO;
        // Any parse error, including empty text, keeps the default of zero for that side.
        try { walletBal = new BigDecimal(amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        BigDecimal payBal = BigDecimal.ZERO;
        try { payBal = new BigDecimal(confirm.amountView.getText().toString().trim()); } catch (Exception ignored) {}
        // compareTo ignores scale, so "500.00" against "500" is treated as enough; only a smaller
        // wallet, such as 300 against 500, is stopped.
        if (walletBal.compareTo(payBal) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinStatus);
        }
    }
}
