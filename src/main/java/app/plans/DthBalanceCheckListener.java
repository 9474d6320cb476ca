/*
 * Checks that the shown wallet balance covers the entered amount before a DTH recharge goes ahead.
 * On click it closes the dialog and parses both texts as BigDecimal. It then either shows a
 * low-balance toast or calls submitRecharge on the DTHCustomerInfo with its checkTokenFlag.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.core.AppHelper;
import com.fennotro.recharge.DTHCustomerInfo;
import com.sr_plus.R;

import java.math.BigDecimal;

public final class DthBalanceCheckListener implements View.OnClickListener { public final AlertDialog dialog; public final DTHCustomerInfo info; public final TextView walletView;

    public DthBalanceCheckListener(DTHCustomerInfo info, AlertDialog dialog, TextView walletView) {
        this.info = info;
        this.dialog = dialog;
        this.walletView = walletView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BigDecimal walletBalance, amount;
        try {
            // Text that does not parse, such as an empty or non-numeric balance, counts as zero,
            // so the click does not fail.
            walletBalance = new BigDecimal(walletView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        try {
            amount = new BigDecimal(info.amountEditText.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so a balance of "100.00" equals an amount of "100" and the
        // recharge goes ahead. A balance of 150 against 200 gives -1 and shows only the toast.
        if (walletBalance.compareTo(amount) < 0) {
            AppHelper.showToast(info, info.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            info.submitRecharge(info.checkTokenFlag);
        }
    }
}
