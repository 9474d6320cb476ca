/*
 * Opens the earning details screen for a tapped row of the member profit report, reusing the
 * earnings screen's item type and details activity. The row item is read by position from the
 * report list's adapter, and its ten fields are copied into extras under fixed keys. The report
 * screen then starts the activity.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class MemberProfitReportItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberProfitReport report;

    public MemberProfitReportItemClickListener(MemberProfitReport report) {
        this.report = report;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires reportList's adapter to hold MyEarning.EarningItem rows.
        MyEarning.EarningItem item = (MyEarning.EarningItem) report.reportList.getAdapter().getItem(position);
        Intent intent = new Intent(report, MyEarningDetails.class);

        intent.putExtra("MobileNumber", item.number);
        intent.putExtra("RechargeAmount", item.rechargeAmount);
        intent.putExtra("OperatorID", item.operatorId);
        intent.putExtra("TransactionID", item.transactionId);
        intent.putExtra("Commission", item.commission);
        intent.putExtra("OperatorName", item.operatorName);
        intent.putExtra("ServiceType", item.service);
        intent.putExtra("TransactionDate", item.dateTime);
        intent.putExtra("CustomerName", item.customerName);
        intent.putExtra("OperatorImage", item.icon);

        report.startActivity(intent);
    }
}
