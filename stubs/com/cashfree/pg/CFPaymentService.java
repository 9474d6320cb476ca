// Stand-in for the older Cashfree SDK's CFPaymentService (the Cashfree SDK is not served by Maven Central): its checkout pays nothing.
package com.cashfree.pg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import server.StandInServer;

/**
 * doPayment opens the checkout (for a result, request code 0) with the order's parameters. It
 * refuses (txStatus FAILED) an order whose token or stage is not the one the server made the order
 * with (its token, and its env in upper case). It answers the order unpaid (txStatus CANCELLED),
 * unless a test called {@link #payNextOrder(String)} first: then the order is paid once with that
 * reference id and, as Cashfree does, the merchant's server is told (the stand-in's
 * CASHFREE_CALLBACK: orderId, orderAmount, referenceId, txStatus) before the answer (orderId,
 * orderAmount, referenceId, txStatus SUCCESS, txMsg) comes back.
 */
public final class CFPaymentService {
    public static final String PARAM_APP_ID = "appId", PARAM_ORDER_ID = "orderId", PARAM_ORDER_CURRENCY = "orderCurrency",
            PARAM_ORDER_AMOUNT = "orderAmount", PARAM_ORDER_NOTE = "orderNote", PARAM_CUSTOMER_NAME = "customerName",
            PARAM_CUSTOMER_PHONE = "customerPhone", PARAM_CUSTOMER_EMAIL = "customerEmail", PARAM_NOTIFY_URL = "notifyUrl",
            PARAM_PAYMENT_MODES = "paymentModes", PARAM_PAYMENT_OPTION = "paymentOption";
    private static final CFPaymentService INSTANCE = new CFPaymentService();
    private static String nextReferenceId;

    public static CFPaymentService getCFPaymentServiceInstance() {
        return INSTANCE;
    }

    /** Test hook: the next checkout pays its order with this reference id. */
    public static synchronized void payNextOrder(String referenceId) {
        nextReferenceId = referenceId;
    }

    private static synchronized String takeReferenceId() {
        String id = nextReferenceId;
        nextReferenceId = null;
        return id;
    }

    public void doPayment(Context context, Map<String, String> params, String token, String stage, String color1, String color2) {
        Intent checkout = new Intent(context, CheckoutActivity.class).putExtra("referenceId", takeReferenceId())
                .putExtra("token", token).putExtra("stage", stage);
        for (Map.Entry<String, String> p : params.entrySet()) checkout.putExtra(p.getKey(), p.getValue());
        ((Activity) context).startActivityForResult(checkout, 0);
    }

    /** The checkout screen: answers at once, paid or not, and closes. */
    public static class CheckoutActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            String orderId = in.getStringExtra(PARAM_ORDER_ID), amount = in.getStringExtra(PARAM_ORDER_AMOUNT), ref = in.getStringExtra("referenceId");
            Intent answer = new Intent().putExtra("orderId", orderId).putExtra("orderAmount", amount);
            if (!issued(orderId, in.getStringExtra("token"), in.getStringExtra("stage"))) {
                answer.putExtra("txStatus", "FAILED").putExtra("txMsg", "Invalid token");
            } else if (ref != null) {
                StandInServer.notice("CASHFREE_CALLBACK", "orderId=" + Uri.encode(orderId) + "&orderAmount=" + Uri.encode(amount)
                        + "&referenceId=" + Uri.encode(ref) + "&txStatus=SUCCESS");
                answer.putExtra("referenceId", ref).putExtra("txStatus", "SUCCESS").putExtra("txMsg", "Transaction successful");
            } else {
                answer.putExtra("txStatus", "CANCELLED").putExtra("txMsg", "Payment cancelled by user");
            }
            setResult(RESULT_OK, answer);
            finish();
        }

        /** Whether the server made the order with this token, in this stage's environment. */
        private static boolean issued(String orderId, String token, String stage) {
            for (Map<String, Object> o : StandInServer.state().table("pg_orders")) {
                if (o.get("order_id").equals(orderId)) {
                    return o.get("token") != null && o.get("token").equals(token) && String.valueOf(o.get("env")).toUpperCase().equals(stage);
                }
            }
            return false;
        }
    }
}
