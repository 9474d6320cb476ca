/*
 * Opens the fund request details screen for a tapped row of the summary list. The row's
 * FundRequestItem is fetched by position from the summary list view's adapter, and its ten fields
 * are copied into intent extras under fixed keys. The summary screen then starts the details
 * activity with that intent.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class FundRequestSummaryItemClickListener implements AdapterView.OnItemClickListener {
    public final FundRequestSummary summary;

    public FundRequestSummaryItemClickListener(FundRequestSummary summary) {
        this.summary = summary;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(summary, FundRequestDetails.class);

        // The item is taken from summary.listView's adapter, not from parent, and cast, so that
        // adapter must hold FundRequestItem rows.
        FundRequestSummary.FundRequestItem item = (FundRequestSummary.FundRequestItem) summary.listView.getAdapter().getItem(position);

        intent.putExtra("TransactionNumber", item.transactionId);
        intent.putExtra("Amount", item.amount);
        intent.putExtra("FromBank", item.fromBank);
        intent.putExtra("ToBank", item.toBank);
        intent.putExtra("Status", item.status);
        intent.putExtra("RequestDate", item.requestDate);
        intent.putExtra("PaymentMode", item.paymentModeLabel);
        intent.putExtra("ProcessDate", item.processDate);
        intent.putExtra("Remark", item.remark);
        intent.putExtra("PaymentDate", item.paymentDate);

        summary.startActivity(intent);
    }
}
