/*
 * Opens a transaction screen for one broadband recharge. It goes to TransactionHistory when the
 * status is FAILED or REQUEST and to TransactionReport otherwise, passing the id as the
 * recharge_id extra in both cases.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.core.TransactionStatus;

public final class BroadbandHistoryListener implements View.OnClickListener {

    public final Broadband screen;
    public final String rechargeId;
    public final String rechargeType;

    public BroadbandHistoryListener(Broadband screen, String rechargeType, String rechargeId) {
        this.screen = screen;
        this.rechargeType = rechargeType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // The match is exact and case-sensitive against the enum's toString, and rechargeType must
        // not be null because equals is called on it.
        if (rechargeType.equals(TransactionStatus.FAILED.toString()) || rechargeType.equals(TransactionStatus.REQUEST.toString())) {
            i = new Intent(screen, TransactionHistory.class);
        } else {
            i = new Intent(screen, TransactionReport.class);
        }
        i.putExtra("recharge_id", rechargeId);
        screen.startActivity(i);
    }
}
