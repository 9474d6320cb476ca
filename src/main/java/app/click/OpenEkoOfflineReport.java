/*
 * Opens EkoOfflineBankTransferReport from the MoneyTransferAEPSNew screen on click, with no extras
 * in the Intent.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;

public final class OpenEkoOfflineReport implements View.OnClickListener {
    /**
     * Supplies the Context for the Intent and performs the launch.
     */
    public final MoneyTransferAEPSNew activity;

    public OpenEkoOfflineReport(MoneyTransferAEPSNew aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, EkoOfflineBankTransferReport.class);
        activity.startActivity(intent);
    }
}
