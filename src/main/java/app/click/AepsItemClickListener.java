/*
 * Dispatches a tap on an AEPS grid item by comparing the item's label with five string resources
 * in a fixed order, and the first match decides the action. Four of the matches start a screen
 * with an explicit intent from the activity held here; the settlement match hands the same view to
 * an Aeps2SettlementMenuListener built on that activity. A label matching none of the five leaves
 * the tap without effect.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.sr_plus.R;

import common.ServiceItem;

/**
 * Opens the AEPS screen matching the tapped item's label; the settlement item shows the settlement
 * menu.
 */
public final class AepsItemClickListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;
    public final ServiceItem item;

    public AepsItemClickListener(MoneyTransferAEPS3 activity, ServiceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Labels are matched against the same string resources the grid was built from.
        String label = item.label;
        // If two resources ever share the same text, the earlier branch wins and the later one is
        // never reached.
        if (InputHelper.matchesResource(activity, R.string.bank_1_AEPS, label)) {
            activity.startActivity(new Intent(activity, AEPSMenu.class));
        } else if (InputHelper.matchesResource(activity, R.string.settlement, label)) {
            new Aeps2SettlementMenuListener(activity).onClick(v);
        } else if (InputHelper.matchesResource(activity, R.string.bank_2_AEPS, label)) {
            activity.startActivity(new Intent(activity, TeldevikAEPSMenu.class));
        } else if (InputHelper.matchesResource(activity, R.string.transaction_history, label)) {
            activity.startActivity(new Intent(activity, AEPSTransactionHistory.class));
        } else if (InputHelper.matchesResource(activity, R.string.wallet_summary, label)) {
            activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
        }
    }
}
