/*
 * Opens a transaction screen for one recharge when clicked, passing its id as the "recharge_id"
 * extra. The screen depends on type. FAILED or REQUEST status text goes to TransactionHistory, and
 * any other value goes to TransactionReport.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.view.View;

import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.core.TransactionStatus;

public final class DthHistoryClickListener implements View.OnClickListener {
    public final AdisDTHActivity activity;
    public final String rechargeId;
    public final String type;

    public DthHistoryClickListener(AdisDTHActivity adisDTHActivity, String type, String rechargeId) {
        this.activity = adisDTHActivity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        // type is matched against the text each enum constant's toString gives, so it must match
        // that text exactly, case included. A null type throws here.
        if (this.type.equals(TransactionStatus.FAILED.toString()) || this.type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(this.activity, TransactionHistory.class);
        } else {
            intent = new Intent(this.activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", this.rechargeId);
        this.activity.startActivity(intent);
    }
}
