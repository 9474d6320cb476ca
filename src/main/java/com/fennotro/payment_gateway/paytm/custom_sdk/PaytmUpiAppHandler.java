/*
 * UPI-app selection listener holding the PaytmPaymentActivity that UpiAppClickListener uses to
 * start the transaction.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

public final class PaytmUpiAppHandler implements UpiAppListAdapter.UpiAppSelectListener {
    public final PaytmPaymentActivity activity;

    public PaytmUpiAppHandler(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
