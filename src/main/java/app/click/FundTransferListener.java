/*
 * Opens the fund transfer screen from the MoneyTransfer activity, passing the activity's credit
 * and debit flags and marking the launch as a DMT wallet transfer.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.FundTransfer;

public final class FundTransferListener implements View.OnClickListener {
    public final MoneyTransfer moneyTransferActivity;

    public FundTransferListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(moneyTransferActivity, FundTransfer.class);
        // The flags are read at tap time, not at construction, so any change to creditEnabled or
        // debitEnabled made after the listener is attached still reaches the screen.
        intent.putExtra("is_credit", moneyTransferActivity.creditEnabled);
        intent.putExtra("is_debit", moneyTransferActivity.debitEnabled);
        // is_dmt_wallet is always true from this listener.
        intent.putExtra("is_dmt_wallet", true);
        moneyTransferActivity.startActivity(intent);
    }
}
