/*
 * Opens FundTransfer from MoneyTransferAEPS3 on click and passes the screen's credit and debit
 * flags with a fixed wallet flag.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.other_services.FundTransfer;

public final class OpenFundTransfer implements View.OnClickListener {

    public final MoneyTransferAEPS3 activity;

    public OpenFundTransfer(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, FundTransfer.class);
        // Both flags are read when the click happens, so FundTransfer gets their current values;
        // is_dmt_wallet is always true from this listener.
        intent.putExtra("is_credit", activity.isCredit);
        intent.putExtra("is_debit", activity.isDebit);
        intent.putExtra("is_dmt_wallet", true);
        activity.startActivity(intent);
    }
}
