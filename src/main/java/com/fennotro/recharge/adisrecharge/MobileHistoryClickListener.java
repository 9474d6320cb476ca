/*
 * Opens a transaction screen for one mobile recharge when clicked, passing its id as the
 * "recharge_id" extra. type picks the screen: FAILED or REQUEST status text leads to
 * TransactionHistory, and any other value to TransactionReport.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.view.View;

import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

import app.core.TransactionStatus;

public final class MobileHistoryClickListener implements View.OnClickListener {
    public final AdisMobileActivity activity;
    public final String rechargeId;
    public final String type;

    public MobileHistoryClickListener(AdisMobileActivity adisMobileActivity, String type, String rechargeId) {
        this.activity = adisMobileActivity;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        // type must equal the enum constant's toString text exactly, case included, or the click
        // falls through to the report screen. A null type throws.
        if (this.type.equals(TransactionStatus.FAILED.toString()) || this.type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(this.activity, TransactionHistory.class);
        } else {
            intent = new Intent(this.activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", this.rechargeId);
        this.activity.startActivity(intent);
    }
}
