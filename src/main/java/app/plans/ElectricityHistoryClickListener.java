package app.plans;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;
import com.fennotro.recharge.Electricity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/** Opens the transaction history for failed or requested recharges, otherwise the transaction report. */
public final class ElectricityHistoryClickListener implements View.OnClickListener {

    public final Electricity electricity;
    public final String type;
    public final String rechargeId;

    public ElectricityHistoryClickListener(Electricity electricity, String type, String rechargeId) {
        this.electricity = electricity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Any status other than FAILED or REQUEST, including an unknown string, opens the report;
        // a null type throws here.
        if (!type.equals(TransactionStatus.FAILED.toString())
                && !type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(electricity, TransactionReport.class);
        } else {
            intent = new Intent(electricity, TransactionHistory.class);
        }
        // Both target screens read the id under the same "recharge_id" key.
        intent.putExtra("recharge_id", rechargeId);
        electricity.startActivity(intent);
    }
}
