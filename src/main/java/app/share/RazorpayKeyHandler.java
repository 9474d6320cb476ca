package app.share;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.firebase_auth_api.yc_2;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ResponseListener;

/**
 * Reads razor_key from a successful API reply and passes it to the listener.
 */
public final class RazorpayKeyHandler implements ResponseListener {
    public yc_2 listener;

    public RazorpayKeyHandler(Context context, Activity activity, String url, HashMap params, yc_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onApiResponse(String result, boolean type) {
        // Error replies and replies lacking razor_key never reach the listener.
        if (!type) {
            try {
                JSONObject data = new JSONObject(result);
                String key = data.getString("razor_key");
                listener.a(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
