/*
 * Starts DMTWalletSummary from the MoneyTransferAEPS3 screen when clicked, with an Intent that
 * carries no extras.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

public final class OpenDmtWalletSummary implements View.OnClickListener {
    /**
     * Both the Intent's Context and the caller of startActivity.
     */
    public final MoneyTransferAEPS3 activity;

    public OpenDmtWalletSummary(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }
}
