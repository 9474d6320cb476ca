package payment;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

import app.core.ApiRequest;

/**
 * Asks the server which ways of paying are on and hands them to a {@link PaymentMenuListener}.
 * The reply is a JSON object; a flag is on when its value is "1". A reply that fails or cannot be
 * read shows no menu.
 */
public final class PaymentOptionsRequest {
    public final Context context;
    public final Activity activity;
    public final String url;
    public final Map<String, String> params;
    public final PaymentMenuListener listener;
    public final Boolean showProgress;
    public final int mode;

    public PaymentOptionsRequest(Context context, Activity activity, String url, Map<String, String> params,
                                 PaymentMenuListener listener, Boolean showProgress, int mode) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
        this.mode = mode;
    }

    public void send() {
        new ApiRequest(context, activity, url, params, (response, isError) -> {
            // A failed request calls no listener, so the caller gets neither a menu nor an error
            // callback.
            if (isError) return;
            JSONObject o;
            try {
                o = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Missing string keys come through as empty strings from optString and do not stop the
            // menu. Missing flags come through as off.
            listener.showPaymentMenu(on(o, "wallet"), on(o, "netbanking"), on(o, "debit_card"), on(o, "upi"),
                    on(o, "credit_card"), on(o, "paytm"), o.optString("currency"), o.optString("pay_id"),
                    o.optString("order_id"), o.optString("app_name"), on(o, "test_mode"), o.optString("access_key"));
        }, showProgress).execute();
    }

    /**
     * Only the exact text "1" counts as on, so "true", 1.0 or a missing key are all off.
     */
    private static Boolean on(JSONObject o, String key) {
        return "1".equals(o.optString(key));
    }
}
