/*
 * Opens DMTTransactionHistory from MoneyTransferAEPSNew on click; OpenDmtTransactionHistoryAeps2
 * opens the same screen from MoneyTransferAEPS3.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public final class OpenDmtTransactionHistory implements View.OnClickListener {
    /**
     * Launching Context; no extras are added for the target screen.
     */
    public final MoneyTransferAEPSNew activity;

    public OpenDmtTransactionHistory(MoneyTransferAEPSNew aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }
}
