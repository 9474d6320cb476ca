/*
 * Opens the AEPS transaction history screen from MoneyTransferAEPSNew on tap, with no extras.
 * Aeps2TransactionHistoryListener does the same from the other activity.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

public final class AepsTransactionHistoryListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsActivity;

    public AepsTransactionHistoryListener(MoneyTransferAEPSNew aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(aepsActivity, AEPSTransactionHistory.class);
        aepsActivity.startActivity(intent);
    }
}
