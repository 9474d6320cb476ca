// Stand-in for Cashfree's CFCheckoutResponseCallback (the Cashfree SDK is not served by Maven Central).
package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

/** Told how a Cashfree checkout ended: to be verified by the server, or failed. */
public interface CFCheckoutResponseCallback {
    void onPaymentVerify(String orderId);

    void onPaymentFailure(CFErrorResponse errorResponse, String orderId);
}
