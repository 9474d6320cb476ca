/*
 * Adds the encrypted order ID to the caller's params when one is present, then posts them with a
 * progress indicator. The answer goes to whichever listener type the request was given. A
 * CheckoutListener receives card, netbanking, wallet, upi, the order ID and TRUE. A
 * MemberSearchListener receives netbanking, card, upi and wallet in that order, then the order ID
 * or the wallet names, then credit_card.
 */
package com.fennotro.payment_gateway;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.payment.MemberSearchListener;
import gateway.CheckoutListener;

/**
 * Asks the server which payment methods a gateway allows (for an order, when one is given) and
 * hands them to the screen: status "1" with card, netbanking, wallet, upi, credit_card ("1" when
 * allowed) and wallets (the wallet names); any other status shows the server's message.
 */
public final class PaymentOptionsRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String url;
    public final HashMap<String, String> params;
    public final Object listener;
    public final String orderId;

    public PaymentOptionsRequest(Context context, Activity activity, String url, HashMap<String, String> params, Object listener, String orderId) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.orderId = orderId;
    }

    public void send() {
        if (orderId != null && !orderId.isEmpty()) {
            // This writes into the caller's own map, so reusing that map for another request keeps
            // order_id.
            params.put("order_id", AppHelper.encryptString(orderId));
        }
        new ApiRequest(context, activity, url, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (!object.getString("status").equals("1")) {
                AppHelper.showToast(context, object.getString("message"));
                return;
            }
            // optString returns "" for a missing key, so an absent flag reads as false. For
            // example, a reply without "upi" gives upi as false.
            Boolean card = object.optString("card").equals("1");
            Boolean netBanking = object.optString("netbanking").equals("1");
            Boolean wallet = object.optString("wallet").equals("1");
            Boolean upi = object.optString("upi").equals("1");
            Boolean creditCard = object.optString("credit_card").equals("1");
            // A listener of neither type receives nothing, even though the reply was read.
            if (listener instanceof CheckoutListener) {
                ((CheckoutListener) listener).onPaymentOptions(card, netBanking, wallet, upi, orderId, Boolean.TRUE);
            } else if (listener instanceof MemberSearchListener) {
                // With a null or empty orderId this slot carries the reply's wallets text. With an
                // order ID such as "A1", it carries "A1" and wallets is ignored.
                String orderOrWallets = orderId == null || orderId.isEmpty() ? object.optString("wallets") : orderId;
                ((MemberSearchListener) listener).onPaymentOptions(netBanking, card, upi, wallet, orderOrWallets, creditCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
