/*
 * Handles the recharge tile of the menu built by Aeps2SettlementMenuListener. It closes that menu
 * and opens the settlement transfer screen with RECHARGE_WALLET as the settlement type.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

import app.core.SettlementType;

public final class Aeps2SettlementAListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 aeps2Activity;
    public final AlertDialog dialog;

    public Aeps2SettlementAListener(MoneyTransferAEPS3 aeps2Activity, AlertDialog dialog) {
        this.aeps2Activity = aeps2Activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is the one the menu listener created and passed to every tile's listener, so
        // dismissing it here closes the whole menu.
        dialog.dismiss();
        Intent intent = new Intent(aeps2Activity, SettlementTransfer.class);
        // The value under the "SettlementType" key is the only difference from
        // Aeps2SettlementBListener, which passes DMT_WALLET.
        intent.putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
        aeps2Activity.startActivity(intent);
    }
}
