/*
 * send starts an ApiRequest with this object as its ResponseListener, and onResponse handles the
 * answer. URL, params, listener and the progress flag are all fixed at construction, so one
 * instance can send the same request again.
 */
package com.fennotro.payment_gateway.razorpay;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import gateway.OrderListener;

/**
 * Creates a gateway order on the server: status "1" hands the order's txn_id and p_id to the
 * screen; any other status shows the server's message.
 */
public final class RazorpayOrderRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String url;
    public final HashMap<String, String> params;
    public final OrderListener listener;
    public final Boolean showProgress;

    public RazorpayOrderRequest(Context context, Activity activity, String url, HashMap<String, String> params, OrderListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void send() {
        new ApiRequest(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response nothing is parsed, no toast shows and the listener is not called.
        if (isError) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // Android's getString turns any value into text, so a numeric status 1 also matches. A
            // missing status, txn_id, p_id or message throws and ends in the catch, with no
            // callback and no toast.
            if (object.getString("status").equals("1")) {
                listener.onOrderCreated(object.getString("txn_id"), object.getString("p_id"));
            } else {
                AppHelper.showToast(context, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
