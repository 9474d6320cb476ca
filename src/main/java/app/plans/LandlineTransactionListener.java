/*
 * Click handler on a landline transaction entry. It opens a detail screen for the given recharge
 * id and picks the screen from the transaction's status string.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import app.core.TransactionStatus;
import com.fennotro.recharge.Landline;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class LandlineTransactionListener implements View.OnClickListener { public final Landline landline; public final String rechargeType; public final String rechargeId;

    public LandlineTransactionListener(Landline landline, String type, String id) {
        this.landline = landline;
        this.rechargeType = type;
        this.rechargeId = id;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // FAILED and REQUEST open TransactionHistory, and any other string opens
        // TransactionReport. rechargeType must be non-null, because equals is called on it.
        if (rechargeType.equals(TransactionStatus.FAILED.toString()) || rechargeType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(landline, TransactionHistory.class);
        } else {
            intent = new Intent(landline, TransactionReport.class);
        }
        // Both target screens get the id under the key "recharge_id".
        intent.putExtra("recharge_id", rechargeId);
        landline.startActivity(intent);
    }
}
