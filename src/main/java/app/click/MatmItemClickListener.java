/*
 * Dispatches a tap on a micro ATM grid item by checking its label against three string resources
 * in turn and starting the screen of the first match from the held activity.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.sr_plus.R;

import common.ServiceItem;

/**
 * Opens the micro ATM screen matching the tapped item's label; an item matching none is ignored.
 */
public final class MatmItemClickListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;
    public final ServiceItem item;

    public MatmItemClickListener(MoneyTransferAEPS3 activity, ServiceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        String label = item.label;
        if (InputHelper.matchesResource(activity, R.string.micro_atm, label)) {
            activity.startActivity(new Intent(activity, MATMMenu.class));
        } else if (InputHelper.matchesResource(activity, R.string.transaction_history, label)) {
            activity.startActivity(new Intent(activity, MATMTransactionHistory.class));
        } else if (InputHelper.matchesResource(activity, R.string.wallet_summary, label)) {
            // This opens the same AEPSWalletSummary screen as the AEPS grid's wallet summary item.
            activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
        }
    }
}
