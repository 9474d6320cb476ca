/*
 * Checks the shown wallet balance against the entered metro amount before submitting. If the
 * balance is smaller, it shows a low-balance message. Otherwise it asks MetroConfirm to submit
 * with its current validate flag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.recharge.more_services.MetroConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.AppHelper;

public final class MetroBalanceCheckListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final TextView balanceView;
    public final MetroConfirm metroConfirm;

    public MetroBalanceCheckListener(MetroConfirm metroConfirm, AlertDialog dialog, TextView balanceView) {
        this.metroConfirm = metroConfirm;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        BigDecimal balance;
        BigDecimal amount;

        // Empty or unparsable text counts as zero. For example, a balance of "" becomes 0 against
        // an amount of "50", and since 0 < 50 the message is shown.
        try {
            balance = new BigDecimal(balanceView.getText().toString().trim());
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        // An unreadable amount also becomes zero, so it passes the check against any non-negative
        // balance.
        try {
            amount = new BigDecimal(metroConfirm.amountView.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so "100" and "100.00" count as equal, and an equal balance
        // proceeds to submit.
        if (balance.compareTo(amount) < 0) {
            AppHelper.showMessage(metroConfirm, metroConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            metroConfirm.submitRecharge(metroConfirm.validateFlag);
        }
    }
}
