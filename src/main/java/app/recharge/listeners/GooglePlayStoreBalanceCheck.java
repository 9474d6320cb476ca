/*
 * Handles the confirm button of the Google Play payment dialog. It closes the dialog and checks
 * the wallet balance text against the amount view. It then shows a low-balance toast or calls
 * submitRecharge with the screen's pinFlag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class GooglePlayStoreBalanceCheck implements View.OnClickListener {

    public final GooglePlayStoreConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountInput;

    public GooglePlayStoreBalanceCheck(GooglePlayStoreConfirm screen, AlertDialog dlg, TextView walletAmount) {
        this.confirm = screen;
        this.dialog = dlg;
        this.amountInput = walletAmount;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBal = BigDecimal.ZERO;
        // Text that cannot be parsed, such as an empty string, leaves the value at zero rather
        // than throwing.
        try { walletBal = new BigDecimal(amountInput.getText().toString().trim()); } catch (Exception ignored) {}
        BigDecimal payBal = BigDecimal.ZERO;
        try { payBal = new BigDecimal(confirm.amountView.getText().toString().trim()); } catch (Exception ignored) {}
        // Only a strictly smaller wallet is refused. For example, 99 against 100 shows the toast,
        // while 100 against "100.00" submits because compareTo ignores scale.
        if (walletBal.compareTo(payBal) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinFlag);
        }
    }
}
