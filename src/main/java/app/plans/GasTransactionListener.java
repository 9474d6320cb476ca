/*
 * Click handler on a gas transaction entry. It opens a detail screen for the given recharge id and
 * picks the screen from the transaction's status string.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;
import com.fennotro.recharge.Gas;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class GasTransactionListener implements View.OnClickListener { public final String rechargeType; public final Gas gas; public final String rechargeId;

    public GasTransactionListener(Gas gas, String type, String id) {
        this.gas = gas;
        this.rechargeType = type;
        this.rechargeId = id;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // FAILED and REQUEST statuses open TransactionHistory, and any other string, including an
        // unknown one, opens TransactionReport. rechargeType must be non-null, because equals is
        // called on it.
        if (rechargeType.equals(TransactionStatus.FAILED.toString()) || rechargeType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(gas, TransactionHistory.class);
        } else {
            intent = new Intent(gas, TransactionReport.class);
        }
        // Both screens get the id under the same "recharge_id" key.
        intent.putExtra("recharge_id", rechargeId);
        gas.startActivity(intent);
    }
}
