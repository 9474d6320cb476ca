/*
 * Opens the AEPS wallet summary screen from the MoneyTransferAEPS3 activity on tap, with no
 * extras. AepsWalletSummaryListener does the same from MoneyTransferAEPSNew.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

public final class Aeps2WalletSummaryListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 aeps2Activity;

    public Aeps2WalletSummaryListener(MoneyTransferAEPS3 aeps2Activity) {
        this.aeps2Activity = aeps2Activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(aeps2Activity, AEPSWalletSummary.class);
        aeps2Activity.startActivity(intent);
    }
}
