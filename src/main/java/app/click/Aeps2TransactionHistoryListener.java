/*
 * Opens the AEPS transaction history screen from the MoneyTransferAEPS3 activity on tap, with no
 * extras. AepsTransactionHistoryListener and AepsMenuListener open the same screen from
 * MoneyTransferAEPSNew.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

public final class Aeps2TransactionHistoryListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 aeps2Activity;

    public Aeps2TransactionHistoryListener(MoneyTransferAEPS3 aeps2Activity) {
        this.aeps2Activity = aeps2Activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(aeps2Activity, AEPSTransactionHistory.class);
        aeps2Activity.startActivity(intent);
    }
}
