/*
 * Opens the earning details screen for a tapped row of the earnings list. The row's EarningItem is
 * read by position from the list view's adapter, and its ten fields are copied into intent extras
 * under fixed keys. The earnings screen then starts the details activity.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class MyEarningItemClickListener implements AdapterView.OnItemClickListener {
    public final MyEarning earning;

    public MyEarningItemClickListener(MyEarning earning) {
        this.earning = earning;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from earning.listView's adapter, not from parent, and the cast requires
        // that adapter to hold EarningItem rows.
        MyEarning.EarningItem item = (MyEarning.EarningItem) earning.listView.getAdapter().getItem(position);
        Intent intent = new Intent(earning, MyEarningDetails.class);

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

        earning.startActivity(intent);
    }
}
