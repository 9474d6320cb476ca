/*
 * Handles a click on one UPI app row. It builds a UPI intent request from the chosen app's name
 * and resolved activity info, shows the activity's progress indicator, and starts the transaction
 * through the activity's Paytm SDK instance.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;

import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public final class UpiAppClickListener implements View.OnClickListener {
    public final UpiAppListAdapter adapter;
    public final int position;

    public UpiAppClickListener(UpiAppListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        UpiAppListAdapter.UpiAppSelectListener listener = adapter.listener;
        UpiOptionsModel appInfo = adapter.upiApps.get(position);
        // The adapter's listener must be a PaytmUpiAppHandler, or this cast throws.
        PaytmUpiAppHandler handler = (PaytmUpiAppHandler) listener;
        UpiIntentRequestModel upiIntentRequestModel =
                new UpiIntentRequestModel("NONE", appInfo.getAppName(), appInfo.getResolveInfo().activityInfo);
        handler.activity.showProgress();
        PaytmPaymentActivity activity = handler.activity;
        activity.paytmSdk.startTransaction(activity, upiIntentRequestModel);
    }
}
