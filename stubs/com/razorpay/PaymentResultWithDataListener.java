// Stand-in for Razorpay's PaymentResultWithDataListener (the SDK is not served by Maven Central).
package com.razorpay;

/** Implemented by the activity that opens Checkout: told whether the payment was made. */
public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
