/*
 * Response listener that parses a JSON reply, reads its razor_key and passes it to the stored
 * RazorpayCheckout's onKeyReceived. The constructor stores only the listener.
 */
package app.share;

import android.app.Activity;
import android.content.Context;

import com.fennotro.payment_gateway.razorpay.RazorpayCheckout;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ResponseListener;

public final class RazorpayKeyHandler implements ResponseListener {
    public RazorpayCheckout listener;

    public RazorpayKeyHandler(Context context, Activity activity, String url, HashMap params, RazorpayCheckout listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String result, boolean type) {
        // A true flag marks an error reply, which is dropped; a missing razor_key throws and is
        // only printed.
        if (!type) {
            try {
                JSONObject data = new JSONObject(result);
                String key = data.getString("razor_key");
                listener.onKeyReceived(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
