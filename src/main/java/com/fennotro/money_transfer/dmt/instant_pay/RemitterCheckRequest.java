/*
 * Wraps one remitter lookup. execute posts the caller's params to the Instant Pay check endpoint
 * with this object as listener. onResponse then makes at most one navigateAfterCheck call per
 * reply. In the found case, the beneficiary array becomes INSTPayBeneficiary objects in index
 * order. The first remitter_limit entry supplies the total, consumed and remaining amounts and the
 * imps and neft flags.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.app.Activity;
import android.content.Context;

import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import core.ApiUrls;

/**
 * Asks the server whether an Instant Pay remitter exists for a mobile number and hands the answer
 * to {@link RemitterListener#navigateAfterCheck}: status "1" carries data.remitter (verified or
 * not), its beneficiaries and limits (INSTPAY_REMITTER_FOUND or INSTPAY_REMITTER_NOT_VERIFIED),
 * status "2" means not registered (INSTPAY_REMITTER_NOT_REGISTERED); any other status shows the
 * server's message (INSTPAY_REMITTER_NO_ACTION). The remitter's name goes as firstName and its
 * mobile number as remitterMobile.
 */
public final class RemitterCheckRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final Map<String, String> params;
    public final RemitterListener listener;
    public final Boolean showProgress;

    public RemitterCheckRequest(Context context, Activity activity, Map<String, String> params, RemitterListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        new ApiRequest(context, activity, ApiUrls.INSTPAY_CHECK_REMITTER, params, this, showProgress).execute();
    }

    /** A transport error is ignored; a reply that does not parse is only logged. */
    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both keys must be present even for status "1", where message goes unused. A missing
            // key lands in the catch, and the listener is never called.
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equals("1")) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject remitter = data.getJSONObject("remitter");
                String isVerified = remitter.getString("is_verified");
                ArrayList<INSTPayBeneficiary> beneficiaryList = new ArrayList<>();
                JSONArray beneficiaries = data.getJSONArray("beneficiary");
                for (int i = 0; i < beneficiaries.length(); i++) {
                    JSONObject b = beneficiaries.getJSONObject(i);
                    // If one beneficiary lacks any of its seven keys, the whole reply is
                    // abandoned, not just that entry.
                    beneficiaryList.add(new INSTPayBeneficiary(b.getString("id"), b.getString("name"), b.getString("mobile"),
                            b.getString("account"), b.getString("bank"), b.getString("status"), b.getString("ifsc")));
                }
                // Only the first limit entry is read. An empty remitter_limit array throws here,
                // so no callback is made.
                JSONObject remitterLimit = data.getJSONArray("remitter_limit").getJSONObject(0);
                JSONObject limit = remitterLimit.getJSONObject("limit");
                JSONObject mode = remitterLimit.getJSONObject("mode");
                // is_verified "1" gives INSTPAY_REMITTER_FOUND, while "0" or any other value gives
                // INSTPAY_REMITTER_NOT_VERIFIED. The raw value is also passed on as isVerified.
                String found = isVerified.equals("1") ? ResponseStatus.INSTPAY_REMITTER_FOUND.toString()
                        : ResponseStatus.INSTPAY_REMITTER_NOT_VERIFIED.toString();
                listener.navigateAfterCheck(found, remitter.getString("id"), isVerified, remitter.getString("name"),
                        remitter.getString("mobile"), limit.getString("total"), limit.getString("consumed"),
                        limit.getString("remaining"), beneficiaryList, mode.getString("imps"), mode.getString("neft"));
            } else if (status.equals("2")) {
                // The toast is shown before the listener runs, so the message appears even if the
                // listener moves to another screen.
                AppHelper.showToast(context, message);
                // Placeholders keep every argument non-null: isVerified is "0", the text values
                // are blank strings, and the list is a fresh empty one.
                listener.navigateAfterCheck(ResponseStatus.INSTPAY_REMITTER_NOT_REGISTERED.toString(), "", "0", "", "",
                        "", "", "", new ArrayList<INSTPayBeneficiary>(), "", "");
            } else {
                AppHelper.showToast(context, message);
                listener.navigateAfterCheck(ResponseStatus.INSTPAY_REMITTER_NO_ACTION.toString(), "", "0", "", "",
                        "", "", "", new ArrayList<INSTPayBeneficiary>(), "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
