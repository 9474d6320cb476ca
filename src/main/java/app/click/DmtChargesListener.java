/*
 * Opens the DMT charges screen from the MoneyTransfer activity with no extras.
 * Aeps2DmtChargesListener opens the same screen with isSecondDMT set to true.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class DmtChargesListener implements View.OnClickListener {
    public final MoneyTransfer moneyTransferActivity;

    public DmtChargesListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    @Override
    public final void onClick(View v) {
        moneyTransferActivity.startActivity(new Intent(moneyTransferActivity, DMTCharges.class));
    }
}
