/*
 * Opens DMTWalletSummary from the money transfer screen; the intent has no extras, so nothing
 * about a sender or transfer is handed over.
 */
package click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/**
 * Opens the DMT wallet summary from the money transfer activity.
 */
public final class WalletSummaryListener implements View.OnClickListener {
    public final MoneyTransfer moneyTransferActivity;

    public WalletSummaryListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    @Override
    public final void onClick(View v) {
        // The explicit class target keeps the launch inside this app.
        Intent intent = new Intent(moneyTransferActivity, DMTWalletSummary.class);
        moneyTransferActivity.startActivity(intent);
    }
}
