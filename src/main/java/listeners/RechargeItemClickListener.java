/*
 * The status and id are captured when the listener is built, so a tap routes by the status the row
 * had then, not by any later change.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.Service;
import com.fennotro.wallet.TransactionHistory;

/** Opens a recent service request: the transaction history for failed or requested ones, otherwise the transaction report. */
public final class RechargeItemClickListener implements View.OnClickListener {
    public final Service service;
    public final String status;
    public final String rechargeId;

    public RechargeItemClickListener(Service service, String status, String rechargeId) {
        this.service = service;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // Exact, case-sensitive match with the toString text of two TransactionStatus constants;
        // any other status, including an empty one, opens the report screen.
        if (status.equals(TransactionStatus.FAILED.toString()) || status.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(service, TransactionHistory.class);
        } else {
            intent = new Intent(service, TransactionReport.class);
        }
        // Both screens read the id under the same key.
        intent.putExtra("recharge_id", rechargeId);
        service.startActivity(intent);
    }
}
