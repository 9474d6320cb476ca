/*
 * Opens a transaction screen for one loan payment. FAILED or REQUEST statuses go to
 * TransactionHistory and all others go to TransactionReport, with the id passed as recharge_id.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.Loan;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.core.TransactionStatus;

public final class LoanHistoryListener implements View.OnClickListener {

    public final Loan screen;
    public final String rechargeId;
    public final String rechargeType;

    public LoanHistoryListener(Loan screen, String rechargeType, String rechargeId) {
        this.screen = screen;
        this.rechargeType = rechargeType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // The status is compared exactly, case included, against the enum's toString, so
        // rechargeType must be non-null.
        if (rechargeType.equals(TransactionStatus.FAILED.toString()) || rechargeType.equals(TransactionStatus.REQUEST.toString())) {
            i = new Intent(screen, TransactionHistory.class);
        } else {
            i = new Intent(screen, TransactionReport.class);
        }
        i.putExtra("recharge_id", rechargeId);
        screen.startActivity(i);
    }
}
