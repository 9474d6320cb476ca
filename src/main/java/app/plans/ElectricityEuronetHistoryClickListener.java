package app.plans;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;
import com.fennotro.recharge.ElectricityEuronet;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/** Opens the transaction history for failed or requested recharges, otherwise the transaction report. */
public final class ElectricityEuronetHistoryClickListener implements View.OnClickListener {

    public final ElectricityEuronet euronet;
    public final String type;
    public final String rechargeId;

    public ElectricityEuronetHistoryClickListener(ElectricityEuronet euronet, String type, String rechargeId) {
        this.euronet = euronet;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Only exact FAILED or REQUEST strings open the history; every other status, including an
        // unknown one, opens the report.
        if (!type.equals(TransactionStatus.FAILED.toString())
                && !type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(euronet, TransactionReport.class);
        } else {
            intent = new Intent(euronet, TransactionHistory.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        euronet.startActivity(intent);
    }
}
