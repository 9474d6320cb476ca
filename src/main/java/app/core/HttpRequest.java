package app.core;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * The same form POST as {@link ApiRequest}, under the name the service screens use.
 */
public class HttpRequest extends ApiRequest {
    public HttpRequest(Context context, Activity activity, String url, Map<String, String> params,
                       ResponseListener listener, Boolean showProgress) {
        // Adds nothing of its own: every argument goes unchanged to ApiRequest.
        super(context, activity, url, params, listener, showProgress);
    }
}
