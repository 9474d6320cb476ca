/*
 * Opens the AEPS wallet summary screen from MoneyTransferAEPSNew on tap, with no extras.
 * Aeps2WalletSummaryListener does the same from MoneyTransferAEPS3.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public final class AepsWalletSummaryListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsActivity;

    public AepsWalletSummaryListener(MoneyTransferAEPSNew aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(aepsActivity, AEPSWalletSummary.class);
        aepsActivity.startActivity(intent);
    }
}
