// Stand-in for Cashfree's CFPaymentGatewayService (the Cashfree SDK is not served by Maven Central): no checkout opens.
package com.cashfree.pg.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;

/**
 * doPayment answers the checkout callback on the main thread: a payment cancelled by the user,
 * unless a test called {@link #payNextOrder()} first, in which case the order is paid once: as
 * Cashfree does, the merchant's server is told (the stand-in's CASHFREE_CALLBACK: orderId,
 * referenceId, txStatus SUCCESS) and the callback is told to verify it.
 */
public class CFPaymentGatewayService {
    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();
    private static boolean payNext;
    private CFCheckoutResponseCallback callback;

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next doPayment pays its order. */
    public static synchronized void payNextOrder() {
        payNext = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) {
        this.callback = callback;
    }

    public void doPayment(Context context, CFDropCheckoutPayment payment) {
        final CFCheckoutResponseCallback to = callback;
        final String orderId = payment.getCfSession().getOrderId();
        final boolean paid = takePaid();
        if (paid) {
            server.StandInServer.notice("CASHFREE_CALLBACK", "orderId=" + android.net.Uri.encode(orderId) + "&referenceId=CF" + System.nanoTime() + "&txStatus=SUCCESS");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (to == null) return;
                if (paid) {
                    to.onPaymentVerify(orderId);
                } else {
                    to.onPaymentFailure(new CFErrorResponse("Payment cancelled by user"), orderId);
                }
            }
        });
    }
}
