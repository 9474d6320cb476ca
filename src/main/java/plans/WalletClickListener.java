/*
 * Compares the wallet balance shown in walletView with the bill amount on the confirm screen,
 * reading both as BigDecimal. It then either shows a low-balance toast or submits the recharge
 * with the screen's pinValidation setting.
 */
package plans;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppHelper;
import com.fennotro.recharge.LandlineBillConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

/** Wallet option of the landline payment menu: pays from the wallet only when its balance covers the amount. */
public final class WalletClickListener implements View.OnClickListener {
    public final LandlineBillConfirm confirm;
    public final AlertDialog dialog;
    public final TextView walletView;

    public WalletClickListener(LandlineBillConfirm confirm, AlertDialog dialog, TextView walletView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.walletView = walletView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance, amount;
        // Text that is not a plain number, such as an empty field or one with a currency sign,
        // counts as zero.
        try {
            walletBalance = new BigDecimal(walletView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        try {
            amount = new BigDecimal(confirm.amountView.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Equal values pass: a balance of 100 and an amount of 100 give compareTo 0, so the
        // recharge is submitted. An amount that fails to parse is 0, so it passes whatever the
        // balance.
        if (walletBalance.compareTo(amount) < 0) {
            AppHelper.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.pinValidation);
        }
    }
}
