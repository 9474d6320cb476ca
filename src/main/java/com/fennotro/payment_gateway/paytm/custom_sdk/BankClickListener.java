/*
 * Handles a click on one net-banking bank row. It reads the bank at its stored position and, if
 * the bank has a channel code, starts a Paytm net-banking transaction through the owning
 * PaytmPaymentActivity's SDK instance; otherwise it shows a toast.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;
import android.widget.Toast;

import net.one97.paytm.nativesdk.dataSource.models.NetBankingRequestModel;

import netbanking.BankInfo;

public final class BankClickListener implements View.OnClickListener {
    public final BankListAdapter adapter;
    public final int position;

    public BankClickListener(BankListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        BankListAdapter.BankSelectListener listener = adapter.listener;
        BankInfo bankInfo = adapter.banks.get(position);
        // The adapter's listener must be a NetBankingSelectHandler, or this cast throws. The
        // handler serves only as a route to the activity.
        NetBankingSelectHandler handler = (NetBankingSelectHandler) listener;
        String channelCode = bankInfo.channelCode;
        if (!channelCode.equals("")) {
            NetBankingRequestModel info = new NetBankingRequestModel("NONE", channelCode);
            PaytmPaymentActivity activity = handler.activity;
            activity.paytmSdk.startTransaction(activity, info);
        } else {
            Toast.makeText(handler.activity, "Please select Bank.", Toast.LENGTH_LONG).show();
        }
    }
}
