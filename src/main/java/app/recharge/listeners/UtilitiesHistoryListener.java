/*
 * Counterpart of the metro history handler for utility payments. It picks TransactionHistory or
 * TransactionReport from the status in serviceType and hands over the recharge id.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.core.TransactionStatus;

public final class UtilitiesHistoryListener implements View.OnClickListener {
    public final UtilitiesPayments utilitiesPayments;
    /**
     * Holds a status string matched against TransactionStatus.toString() values.
     */
    public final String serviceType;
    public final String rechargeId;

    public UtilitiesHistoryListener(UtilitiesPayments utilitiesPayments, String serviceType, String rechargeId) {
        this.utilitiesPayments = utilitiesPayments;
        this.serviceType = serviceType;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // Only FAILED and REQUEST go to TransactionHistory; any other string,
        // including unknown ones, goes to TransactionReport. A null serviceType throws.
        if (serviceType.equals(TransactionStatus.FAILED.toString()) || serviceType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(utilitiesPayments, TransactionHistory.class);
        } else {
            intent = new Intent(utilitiesPayments, TransactionReport.class);
        }

        // Both target screens receive the id under the same "recharge_id" key, so either must read
        // that key to find the transaction.
        intent.putExtra("recharge_id", rechargeId);
        // The utilities screen is not finished here, so it stays on the back stack beneath the
        // opened screen.
        utilitiesPayments.startActivity(intent);
    }
}
