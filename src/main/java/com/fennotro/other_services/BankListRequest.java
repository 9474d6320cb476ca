/*
 * Wraps one ApiRequest, built at construction with this object as its listener. send starts that
 * request. onResponse turns the reply, a JSON array of objects with id and name, into Bank objects
 * and passes them to onNotificationsLoaded.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import app.core.ApiRequest;
import app.core.Bank;
import app.core.NotificationsCallback;
import app.core.ResponseListener;

/**
 * Loads the bank catalogue and hands it to the callback as banks (id and name). An error reply
 * leaves the callback uncalled.
 */
public final class BankListRequest implements ResponseListener {
    public final ApiRequest request;
    public final NotificationsCallback callback;

    public BankListRequest(Context context, Activity activity, String url, Map<String, String> params, NotificationsCallback callback, Boolean showProgress) {
        this.callback = callback;
        this.request = new ApiRequest(context, activity, url, params, this, showProgress);
    }

    public void send() {
        request.send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        ArrayList<Bank> banks = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                banks.add(new Bank(jsonObject.getString("id"), jsonObject.getString("name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onNotificationsLoaded(banks);
    }
}
