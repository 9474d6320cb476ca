/*
 * Routes a tap on an AEPS menu item of MoneyTransferAEPSNew. It compares the item's name with
 * string resources and then opens the matching screen, shows a settlement menu or starts a
 * request. The comparison is exact and the resources are resolved at click time, so item names
 * must come from the same resources in the same locale. The first branch that matches wins, and a
 * name that matches none does nothing.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.sr_plus.R;

import app.core.IdLabel;

public final class AepsMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsNewActivity;
    public final IdLabel itemData;

    public AepsMenuListener(MoneyTransferAEPSNew aepsNewActivity, IdLabel itemData) {
        this.aepsNewActivity = aepsNewActivity;
        this.itemData = itemData;
    }

    @Override
    public final void onClick(View v) {
        // The name must not be null, because matchesResource calls equals on it and a null would
        // throw.
        String selectedText = itemData.name;
        if (InputHelper.matchesResource(aepsNewActivity, R.string.aeps_1, selectedText)) {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, AEPSMenu.class));
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.settlement_1, selectedText)) {
            // Both settlement entries go through showSettlementMenu. settlement_1 passes false and
            // settlement_2 passes true.
            MoneyTransferAEPSNew.showSettlementMenu(aepsNewActivity, false);
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.aeps_2, selectedText)) {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, TeldevikAEPSMenu.class));
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.transaction_history, selectedText)) {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, AEPSTransactionHistory.class));
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.wallet_summary, selectedText)) {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, AEPSWalletSummary.class));
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.settlement_2, selectedText)) {
            MoneyTransferAEPSNew.showSettlementMenu(aepsNewActivity, true);
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.aeps_3, selectedText)) {
            // These last two branches reuse other listeners by calling their onClick directly with
            // the same view. AepsMoneyTransferListener then sends its request with an empty
            // parameter map.
            new AepsMoneyTransferListener(aepsNewActivity).onClick(v);
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.offline_bank_transfer_report, selectedText)) {
            new OpenEkoOfflineReport(aepsNewActivity).onClick(v);
        }
    }
}
