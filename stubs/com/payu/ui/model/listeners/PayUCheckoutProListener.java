// Stand-in for PayU's PayUCheckoutProListener (the PayU SDK is not served by Maven Central).
package com.payu.ui.model.listeners;

/** Told how a PayU checkout ended: paid, failed, or cancelled. */
public interface PayUCheckoutProListener {
    void onPaymentSuccess(Object response);

    void onPaymentFailure(Object response);

    void onPaymentCancel(boolean isTxnInitiated);
}
