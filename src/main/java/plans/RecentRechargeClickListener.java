/*
 * Handles a tap on one recent recharge row of the mobile screen. It compares the row's status text
 * with the FAILED and REQUEST statuses to pick the target screen, and passes the recharge id as
 * the "recharge_id" extra either way.
 */
package plans;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/** Opens a recent recharge: the transaction history for failed or requested ones, otherwise the transaction report. */
public final class RecentRechargeClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final String status;
    public final String rechargeId;

    public RecentRechargeClickListener(MobileActivity activity, String status, String rechargeId) {
        this.activity = activity;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // status must not be null, or equals throws. The match is exact and case-sensitive against
        // each enum's toString, so any other status text opens the report.
        if (status.equals(TransactionStatus.FAILED.toString()) || status.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
