/*
 * Closes a settlement menu dialog and opens the settlement transfer screen with DMT_WALLET. It
 * does for MoneyTransferAEPSNew what Aeps2SettlementBListener does for MoneyTransferAEPS3.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

import app.core.SettlementType;

public final class SettlementBListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsNewActivity;
    public final AlertDialog dialog;

    public SettlementBListener(MoneyTransferAEPSNew aepsNewActivity, AlertDialog dialog) {
        this.aepsNewActivity = aepsNewActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first so it does not stay open behind the transfer screen.
        dialog.dismiss();
        Intent intent = new Intent(aepsNewActivity, SettlementTransfer.class);
        // The settlement type is the only difference from SettlementAepsListener, which passes
        // RECHARGE_WALLET.
        intent.putExtra("SettlementType", SettlementType.DMT_WALLET);
        aepsNewActivity.startActivity(intent);
    }
}
