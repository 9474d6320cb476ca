/*
 * Opens the Razorpay checkout in two steps. open sends a key request with no parameters and passes
 * this instance to RazorpayKeyHandler. onKeyReceived builds the checkout options from the fields
 * set at construction and opens the checkout on the activity. Any failure while building or
 * opening is only printed, so no checkout appears.
 */
package com.fennotro.payment_gateway.razorpay;

import android.app.Activity;
import android.content.Context;

import com.razorpay.Checkout;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.share.RazorpayKeyHandler;
import core.ApiUrls;

/**
 * Opens Razorpay's checkout for an order: asks the server for the merchant key, then opens the
 * checkout with the amount (in paise), the order and the payment methods allowed. The activity
 * (a PaymentResultWithDataListener) receives the payment's answer.
 */
public final class RazorpayCheckout {
    public final Context context;
    public final Activity activity;
    public final String amount, orderId;
    /**
     * Each flag becomes an entry of the checkout's method object, which chooses the payment
     * methods it offers.
     */
    public final Boolean netBanking, card, upi, wallet;

    public RazorpayCheckout(Context context, Activity activity, String amount, String orderId,
                            Boolean netBanking, Boolean card, Boolean upi, Boolean wallet) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.orderId = orderId;
        this.netBanking = netBanking;
        this.card = card;
        this.upi = upi;
        this.wallet = wallet;
    }

    public void open() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(context, activity, ApiUrls.RAZORPAY_KEY, params,
                new RazorpayKeyHandler(context, activity, ApiUrls.RAZORPAY_KEY, params, this), true).execute();
    }

    public void onKeyReceived(String key) {
        try {
            JSONObject method = new JSONObject();
            method.put("netbanking", netBanking);
            method.put("card", card);
            method.put("upi", upi);
            method.put("wallet", wallet);

            JSONObject prefill = new JSONObject();
            // The signed-in username fills the contact field, so the checkout opens with it
            // already typed in.
            prefill.put("contact", AppHelper.username);

            JSONObject options = new JSONObject();
            options.put("name", context.getResources().getString(R.string.app_name));
            options.put("order_id", orderId);
            options.put("currency", "INR");
            // The amount goes in as the string given, unchanged, and the currency is always INR.
            options.put("amount", amount);
            options.put("method", method);
            options.put("prefill", prefill);

            Checkout checkout = new Checkout();
            // The key is set before open, so the checkout starts with the key the server returned.
            checkout.setKeyID(key);
            checkout.open(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
