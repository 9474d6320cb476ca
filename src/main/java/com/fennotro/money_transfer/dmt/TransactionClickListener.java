/*
 * Opens the transaction details screen for one history row, passing that row's map of details as
 * the "Transaction" extra.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

public final class TransactionClickListener implements View.OnClickListener {
    public final DMTTransactionHistory1.TransactionAdapter holder;
    /**
     * Raw HashMap holding one row's details; its values must be serializable for the extra to
     * reach the details screen.
     */
    public final HashMap transactionDetails;

    public TransactionClickListener(DMTTransactionHistory1.TransactionAdapter transactionAdapter, HashMap hashMap) {
        this.holder = transactionAdapter;
        this.transactionDetails = hashMap;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(holder.context, DMTTransactionHistoryDetails.class);
        intent.putExtra("Transaction", transactionDetails);
        // Started from the adapter's context, which is the history activity.
        holder.context.startActivity(intent);
    }
}
