/*
 * Opens a status-dependent screen for one recharge started from ElectricityAllERecharge and passes
 * the recharge id along as an extra.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;
import com.fennotro.recharge.ElectricityAllERecharge;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/** Opens the transaction history for failed or requested recharges, otherwise the transaction report. */
public final class ElectricityAllHistoryClickListener implements View.OnClickListener {

    public final ElectricityAllERecharge recharge;
    public final String type;
    public final String rechargeId;

    public ElectricityAllHistoryClickListener(ElectricityAllERecharge recharge, String type, String rechargeId) {
        this.recharge = recharge;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // type must be non-null, since equals is called on it. A FAILED or REQUEST status goes to
        // TransactionHistory; every other status goes to TransactionReport.
        if (!type.equals(TransactionStatus.FAILED.toString())
                && !type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(recharge, TransactionReport.class);
        } else {
            intent = new Intent(recharge, TransactionHistory.class);
        }
        // Both targets get the same "recharge_id" extra; only the destination class depends on the
        // status.
        intent.putExtra("recharge_id", rechargeId);
        recharge.startActivity(intent);
    }
}
