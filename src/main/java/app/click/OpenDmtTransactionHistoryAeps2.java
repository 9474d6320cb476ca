/*
 * Opens DMTTransactionHistory from MoneyTransferAEPS3 on click, the counterpart of
 * OpenDmtTransactionHistory, which does this from MoneyTransferAEPSNew.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public final class OpenDmtTransactionHistoryAeps2 implements View.OnClickListener {
    /**
     * Launching Context; the Intent carries no extras.
     */
    public final MoneyTransferAEPS3 activity;

    public OpenDmtTransactionHistoryAeps2(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }
}
