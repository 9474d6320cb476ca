/*
 * Picks a screen for one recharge from its status string and opens it with the recharge id
 * attached. Only the activity, type and recharge id are kept from the constructor arguments.
 */
package app.plans;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core.TransactionStatus;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

/** Opens the transaction history for failed or requested recharges, otherwise the transaction report. */
public final class DthHistoryClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final String type;
    public final String rechargeId;

    public DthHistoryClickListener(DTHActivity activity, String field, TextView amountView,
                                   String type, String rechargeId) {
        this.activity = activity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        // type must be non-null because equals is called on it. A type matching FAILED or REQUEST
        // opens TransactionHistory; any other value, such as a success status, opens
        // TransactionReport.
        if (!type.equals(TransactionStatus.FAILED.toString())
                && !type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(activity, TransactionReport.class);
        } else {
            intent = new Intent(activity, TransactionHistory.class);
        }
        // Both destinations receive the same "recharge_id" extra, so the branch above only chooses
        // the target class.
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
