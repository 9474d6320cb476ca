// Stand-in for PayU's PayUCheckoutPro (the PayU SDK is not served by Maven Central): no payment page opens.
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * open() answers the listener on the main thread with a failed payment, unless a test called
 * {@link #payNextTransaction(String)} first: then the transaction is paid once with that PayU id,
 * and, as PayU does, the success URL (surl) is told first (a form POST of txnid, mihpayid, amount
 * and status=success) before the listener hears of the success.
 */
public final class PayUCheckoutPro {
    private static String nextPayuId;

    /** Test hook: the next transaction is paid with this PayU payment id. */
    public static synchronized void payNextTransaction(String payuId) {
        nextPayuId = payuId;
    }

    private static synchronized String takePayuId() {
        String id = nextPayuId;
        nextPayuId = null;
        return id;
    }

    public static void open(Activity activity, final PayUPaymentParams params, final PayUCheckoutProListener listener) {
        final String payuId = takePayuId();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final HashMap<String, Object> response = new HashMap<>();
            response.put("payuResponse", "{\"txnid\":\"" + params.transactionId + "\",\"status\":\"" + (payuId == null ? "failure" : "success") + "\"}");
            if (payuId != null) {
                response.put("merchantResponse", post(params.surl, "txnid=" + enc(params.transactionId) + "&mihpayid=" + enc(payuId)
                        + "&amount=" + enc(params.amount) + "&status=success"));
            }
            main.post(() -> {
                // onPaymentCancel is never called here, though PayU reports a checkout the user
                // leaves.
                if (payuId != null) listener.onPaymentSuccess(response);
                else listener.onPaymentFailure(response);
            });
        }).start();
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v == null ? "" : v, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private PayUCheckoutPro() {
    }
}
