/*
 * Sends the current user's mobile number, encrypted, to the AePS check URL through ApiRequest and
 * turns the single reply into a toast; the progress dialog follows the showProgress flag passed
 * in.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.sr_plus.R;

import java.util.HashMap;

import core.ApiUrls;

/**
 * Asks the server whether the user's AePS registration is active ("1") and shows the answer as a
 * toast: active, or the service-not-active text.
 */
public final class AepsStatusRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final Boolean showProgress;

    public AepsStatusRequest(Context context, Activity activity, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.showProgress = showProgress;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        // AppHelper.currentUser must be set before execute, or getMobile throws a
        // NullPointerException.
        params.put("mobile_number", AppHelper.encryptString(AppHelper.currentUser.getMobile()));
        new ApiRequest(context, activity, ApiUrls.aepsCheckUrl, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            AppHelper.showToast(context, response);
        } else {
            // Only the exact body "1" counts as active; "1 " or "true" shows the not-active text.
            AppHelper.showToast(context, context.getString(response.equals("1") ? R.string.aeps_active : R.string.service_not_active));
        }
    }
}
