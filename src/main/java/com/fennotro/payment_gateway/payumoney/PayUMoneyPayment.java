/*
 * Builds and launches a PayU CheckoutPro payment for an amount typed on another screen.
 * startPayment posts the encrypted amount to the payment-params endpoint and registers this object
 * as the listener. onPaymentParamsListener then assembles PayUPaymentParams from the reply and
 * opens checkout on the stored activity. The results go to a PaymentCallback, which reaches back
 * to this object for its context and activity.
 */
package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;

import core.ApiUrls;
import app.core.AppHelper;
import app.response.ResponseHandler;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;

import java.util.HashMap;

public class PayUMoneyPayment implements GetPaymentParamsListener {

    public Context context;
    public Activity activity;
    public String amount;

    public PayUMoneyPayment(Context context, Activity activity, String amount, int paymentMode) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
    }

    public final void startPayment() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppHelper.encryptString(amount));

        new ResponseHandler(context, activity, ApiUrls.PAYU_PAYMENT_PARAMS, params, this, true, 11).execute();
    }

    /**
     * The checkout amount is this.amount, the text given to the constructor, and not this
     * callback's amount argument. The success flag is used as the production setting.
     */
    @Override
    public void onPaymentParamsListener(String path, Boolean success, String key, String salt, String txnid, String amount, String productInfo, String phone, String email, String callback, String userCredentials) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("", "APP");
        // ResponseHandler passes the reply's fields in this order: key, production flag, txn_id,
        // success URL (as surl and furl), hash, mobile, first name, email, product info, salt.
        PayUPaymentParams payUPaymentParams = new PayUPaymentParams.Builder().setAmount(this.amount).setIsProduction(success)
                .setKey(path).setTransactionId(key).setSurl(salt).setFurl(txnid).setPhone(productInfo).setFirstName(phone)
                .setEmail(email).setProductInfo(callback).setAdditionalParams(params).build();
        // The callback gets its back-reference before checkout opens, because its handlers read
        // the context and activity through it.
        PaymentCallback paymentCallback = new PaymentCallback();
        paymentCallback.payUMoneyPayment = this;
        PayUCheckoutPro.open(activity, payUPaymentParams, paymentCallback);
    }
}
