/*
 * The two public constructors fill different optional inputs and both hand over to the private
 * one. The first takes isDmt with an empty request type, and the second takes a request type with
 * isDmt false. send encrypts the inputs with AppHelper.encryptString and posts them. onResponse
 * passes the link and deep-link flag to the PromocodeClickListener.
 */
package com.fennotro.wallet;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.PromocodeClickListener;
import app.core.ResponseListener;
import core.ApiUrls;

/**
 * Asks the server for a UPI payment link for an amount (to the DMT wallet when isDmt) and hands it
 * to the screen, which opens it in a UPI app: status "1" with intent (the link) and deep_link;
 * any other status shows the server's message.
 */
public final class UpiIntentRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String amount, requestType;
    public final PromocodeClickListener listener;
    public final Boolean isDmt;

    public UpiIntentRequest(Context context, Activity activity, String amount, PromocodeClickListener listener, Boolean isDmt) {
        this(context, activity, amount, "", listener, isDmt);
    }

    public UpiIntentRequest(Context context, Activity activity, String amount, String requestType, PromocodeClickListener listener) {
        this(context, activity, amount, requestType, listener, Boolean.FALSE);
    }

    private UpiIntentRequest(Context context, Activity activity, String amount, String requestType, PromocodeClickListener listener, Boolean isDmt) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.requestType = requestType;
        this.listener = listener;
        this.isDmt = isDmt;
    }

    public void send() {
        HashMap<String, String> params = new HashMap<>();
        // Both values are sent encrypted, and type is sent even when it is empty.
        params.put("amount", AppHelper.encryptString(amount));
        params.put("type", AppHelper.encryptString(requestType));
        // fund_request_type is added only for DMT, so other requests carry just amount and type.
        if (isDmt) {
            params.put("fund_request_type", AppHelper.encryptString("2"));
        }
        new ApiRequest(context, activity, ApiUrls.UPI_INTENT_REQUEST, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response nothing is parsed and no UPI app is opened.
        if (isError) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("1")) {
                // optString gives "" for a missing deep_link, so the flag is true only for "1". A
                // missing intent throws, and the catch leaves the link unopened.
                listener.openUpiIntent(object.optString("deep_link").equals("1"), object.getString("intent"));
            } else {
                AppHelper.showToast(context, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
