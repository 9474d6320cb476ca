// Stand-in for Razorpay's Checkout (the SDK is not served by Maven Central): no payment page opens.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * open() answers the activity (a PaymentResultWithDataListener) on the main thread: a cancelled
 * payment, unless a test called {@link #payNextOrder(String)} first, in which case the order is
 * paid once with that payment id and a signature made the way Razorpay makes it
 * (HMAC-SHA256 of "order_id|payment_id" keyed with the key set by setKeyID).
 */
public class Checkout {
    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;
    public static final int INVALID_OPTIONS = 3;
    public static final int TLS_ERROR = 6;

    private static String nextPaymentId;
    private String keyId = "";

    /**
     * Does nothing here; Razorpay preloads its checkout resources.
     */
    public static void preload(Context context) {
    }

    public static void clearUserData(Context context) {
    }

    /** Test hook: the next open() pays its order with this payment id. */
    public static synchronized void payNextOrder(String paymentId) {
        nextPaymentId = paymentId;
    }

    private static synchronized String takePaymentId() {
        String id = nextPaymentId;
        nextPaymentId = null;
        return id;
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId == null ? "" : keyId;
    }

    public void setImage(int drawable) {
    }

    public void open(final Activity activity, JSONObject options) {
        final String orderId = options == null ? "" : options.optString("order_id", "");
        final String paymentId = takePaymentId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An activity with only PaymentResultListener hears nothing here; Razorpay answers
                // that interface too.
                if (!(activity instanceof PaymentResultWithDataListener)) {
                    return;
                }
                PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
                JSONObject data = new JSONObject();
                try {
                    data.put("razorpay_order_id", orderId);
                    if (paymentId != null) {
                        data.put("razorpay_payment_id", paymentId);
                        data.put("razorpay_signature", sign(orderId + "|" + paymentId, keyId));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                PaymentData paymentData = new PaymentData(data);
                if (paymentId != null) {
                    listener.onPaymentSuccess(paymentId, paymentData);
                } else {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("code", "BAD_REQUEST_ERROR");
                        error.put("description", "Payment cancelled by user");
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onPaymentError(PAYMENT_CANCELED, error.toString(), paymentData);
                }
            }
        });
    }

    static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder out = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
