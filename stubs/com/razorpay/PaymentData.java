// Stand-in for Razorpay's PaymentData (the SDK is not served by Maven Central).
package com.razorpay;

import org.json.JSONObject;

/** What a payment answer carries: the order id, and the payment id and signature once paid. */
public class PaymentData {
    private final JSONObject data;

    public PaymentData(JSONObject data) {
        this.data = data;
    }

    public String getOrderId() {
        return data.optString("razorpay_order_id", null);
    }

    public String getPaymentId() {
        return data.optString("razorpay_payment_id", null);
    }

    public String getSignature() {
        return data.optString("razorpay_signature", null);
    }

    public JSONObject getData() {
        return data;
    }
}
