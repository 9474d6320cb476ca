package app.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import core.ApiUrls;

/**
 * Asks the server which banking services (DMT, AePS, micro ATM) already have an activation request
 * on file and reports the three flags to {@link LoginOutcomeCallback}. The same endpoint that takes
 * a new activation request answers, when sent no services, with the stored requests: "1" for a
 * requested service. A reply that fails or cannot be read reports none.
 */
public final class ActivationStatusRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final HashMap<String, String> params;
    public final LoginOutcomeCallback callback;

    public ActivationStatusRequest(Context context, Activity activity, HashMap<String, String> params, LoginOutcomeCallback callback) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.callback = callback;
    }

    public void execute() {
        new ApiRequest(context, activity, ApiUrls.ACTIVATION_REQUEST, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // All three start false, so an error reply or an unreadable body reports nothing
        // requested.
        boolean dmt = false, aeps = false, matm = false;
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                // optString gives "" for a missing key, so an absent flag counts as not requested.
                // A JSON number 1 also matches, because it reads as "1".
                dmt = json.optString("dmt_request").equals("1");
                aeps = json.optString("aeps_request").equals("1");
                matm = json.optString("matm_request").equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called exactly once on every path, error or not.
        callback.onLoginOutcome(dmt, aeps, matm);
    }
}
