/*
 * Receives PayU CheckoutPro outcomes for a PayUMoneyPayment. On success it shows a confirmation
 * toast and finishes the payment's activity. On failure it shows an error toast and leaves the
 * activity open. Cancellation does nothing.
 */
package com.fennotro.payment_gateway.payumoney;

import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.sr_plus.R;

import java.util.HashMap;

import app.core.ResultCodes;
import app.core.AppHelper;

class PaymentCallback implements PayUCheckoutProListener {

    /**
     * Must be set before checkout opens, because the success and failure handlers dereference it
     * for the context and activity.
     */
    public PayUMoneyPayment payUMoneyPayment;

    @Override
    public void onPaymentSuccess(Object response) {
        HashMap<String, Object> result = (HashMap<String, Object>) response;
        String payuResponse = (String) result.get("");
        String merchantResponse = (String) result.get("");
        Integer type = ResultCodes.SUCCESS;
        AppHelper.showToast(payUMoneyPayment.context, payUMoneyPayment.context.getResources().getString(R.string.payment_added_successfully));
        // Only the success path closes the screen; after a failure the user stays on it and can
        // try again.
        payUMoneyPayment.activity.finish();
    }

    @Override
    public void onPaymentFailure(Object response) {
        HashMap<String, Object> result = (HashMap<String, Object>) response;
        String payuResponse = (String) result.get("");
        String merchantResponse = (String) result.get("");
        Integer type = ResultCodes.FAILURE;
        AppHelper.showToast(payUMoneyPayment.context, payUMoneyPayment.context.getResources().getString(R.string.failed_to_add_payment));
    }

    @Override
    public void onPaymentCancel(boolean isTxnInitiated) { }
}
