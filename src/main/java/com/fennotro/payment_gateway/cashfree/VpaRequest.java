package com.fennotro.payment_gateway.cashfree;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import callback.VpaListener;

/**
 * Asks the server for the user's virtual payment address (the UPI ID money sent to is added to the
 * wallet): status "1" hands vpa to the screen; any other status shows the server's message.
 */
public final class VpaRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String url;
    public final HashMap<String, String> params;
    public final VpaListener listener;
    public final Boolean showProgress;

    public VpaRequest(Context context, Activity activity, String url, HashMap<String, String> params, VpaListener listener, Boolean showProgress) {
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
        // An error reply is dropped here without a message or a callback.
        if (isError) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A reply with status "1" but no "vpa" throws and is only logged, so the listener is
            // not called.
            if (object.getString("status").equals("1")) {
                listener.onVpaReceived(object.getString("vpa"));
            } else {
                AppHelper.showToast(context, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
