package com.fennotro.payment_gateway.payumoney;

/**
 * Receives the PayU payment parameters the server made for an amount: the path, whether it is the
 * live environment, the merchant key and salt, the transaction id, amount and product, the
 * customer's phone and email, the callback and the user credentials.
 */
public interface GetPaymentParamsListener {
    /**
     * Every value arrives as a String except success, the live-environment flag.
     */
    void onPaymentParamsListener(String path, Boolean success, String key, String salt, String txnid, String amount, String productInfo, String phone, String email, String callback, String userCredentials);
}
