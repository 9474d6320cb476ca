/*
 * Closes a settlement menu dialog and opens the settlement transfer screen with RECHARGE_WALLET.
 * It does for MoneyTransferAEPSNew what Aeps2SettlementAListener does for MoneyTransferAEPS3.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

import app.core.SettlementType;

public final class SettlementAepsListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsNewActivity;
    public final AlertDialog dialog;

    public SettlementAepsListener(MoneyTransferAEPSNew aepsNewActivity, AlertDialog dialog) {
        this.aepsNewActivity = aepsNewActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing before the start keeps the menu from still showing when the user returns.
        dialog.dismiss();
        Intent intent = new Intent(aepsNewActivity, SettlementTransfer.class);
        // The settlement type is the only difference from SettlementBListener, which passes
        // DMT_WALLET.
        intent.putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
        aepsNewActivity.startActivity(intent);
    }
}
