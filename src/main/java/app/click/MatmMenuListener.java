/*
 * Routes a tap on a micro ATM menu item of MoneyTransferAEPSNew to the matching screen. It
 * compares the item's name in order with three string resources resolved at click time. A name
 * that matches none does nothing.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.sr_plus.R;

import app.core.IdLabel;

public final class MatmMenuListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsNewActivity;
    public final IdLabel itemData;

    public MatmMenuListener(MoneyTransferAEPSNew aepsNewActivity, IdLabel itemData) {
        this.aepsNewActivity = aepsNewActivity;
        this.itemData = itemData;
    }

    @Override
    public final void onClick(View v) {
        // The name must not be null, because matchesResource calls equals on it.
        String selectedText = itemData.name;
        if (InputHelper.matchesResource(aepsNewActivity, R.string.micro_atm, selectedText)) {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, MATMMenu.class));
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.transaction_history, selectedText)) {
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, MATMTransactionHistory.class));
        } else if (InputHelper.matchesResource(aepsNewActivity, R.string.wallet_summary, selectedText)) {
            // The wallet summary entry opens the same AEPSWalletSummary screen that the AEPS menus
            // use.
            aepsNewActivity.startActivity(new Intent(aepsNewActivity, AEPSWalletSummary.class));
        }
    }
}
