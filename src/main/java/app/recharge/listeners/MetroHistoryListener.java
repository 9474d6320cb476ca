/*
 * Opens the detail screen for one metro transaction. It picks the screen from the status string
 * held in serviceType and passes the recharge id along.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.Metro;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.core.TransactionStatus;

public final class MetroHistoryListener implements View.OnClickListener {

    public final Metro metro;
    /**
     * Matched against TransactionStatus.toString() values.
     */
    public final String serviceType;
    public final String rechargeId;

    public MetroHistoryListener(Metro metro, String serviceType, String rechargeId) {
        this.metro = metro;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // FAILED and REQUEST entries go to TransactionHistory and every other status goes to
        // TransactionReport; a null serviceType throws here.
        if (serviceType.equals(TransactionStatus.FAILED.toString()) || serviceType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(metro, TransactionHistory.class);
        } else {
            intent = new Intent(metro, TransactionReport.class);
        }

        // The id goes under "recharge_id" whichever screen is chosen, and a null id is still put.
        intent.putExtra("recharge_id", rechargeId);
        // Metro is not finished here, so it stays below the opened screen.
        metro.startActivity(intent);
    }
}
