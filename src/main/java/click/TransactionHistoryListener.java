/*
 * Opens DMTTransactionHistory from the money transfer screen with a bare intent; nothing from the
 * tapped view is read.
 */
package click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

/**
 * Opens the DMT transaction history from the money transfer activity.
 */
public final class TransactionHistoryListener implements View.OnClickListener {
    public final MoneyTransfer moneyTransferActivity;

    public TransactionHistoryListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    @Override
    public final void onClick(View v) {
        // No flags are set, so the launch mode declared for DMTTransactionHistory alone decides
        // whether repeated taps stack copies.
        Intent intent = new Intent(moneyTransferActivity, DMTTransactionHistory.class);
        moneyTransferActivity.startActivity(intent);
    }
}
