/*
 * Bank-selection listener that only holds the PaytmPaymentActivity, which BankClickListener
 * reaches through a cast.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

public final class NetBankingSelectHandler implements BankListAdapter.BankSelectListener {
    public final PaytmPaymentActivity activity;

    public NetBankingSelectHandler(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
