/*
 * Turns a Volley error into a toast message chosen by the error's type. For some types it also
 * records the error in Crashlytics under a tag supplied by the caller.
 */
package app.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sr_plus.R;

public final class VolleyErrors {
    public static void showError(Context context, VolleyError error, String tag) {
        // Auth, parse and server errors are shown and logged. Network, no-connection and timeout
        // errors are only shown, and an error of any other type shows nothing.
        if (error instanceof AuthFailureError) {
            AppHelper.showToast(context, context.getResources().getString(R.string.auth_failure_error));
            logError(tag, context.getResources().getString(R.string.auth_failure_error), error);
        } else if (error instanceof NetworkError) {
            AppHelper.showToast(context, context.getResources().getString(R.string.network_error));
        } else if (error instanceof NoConnectionError) {
            AppHelper.showToast(context, context.getResources().getString(R.string.no_connection_error));
        } else if (error instanceof ParseError) {
            AppHelper.showToast(context, context.getResources().getString(R.string.parse_error));
            logError(tag, context.getResources().getString(R.string.parse_error), error);
        } else if (error instanceof ServerError) {
            AppHelper.showToast(context, context.getResources().getString(R.string.server_error));
            logError(tag, context.getResources().getString(R.string.server_error), error);
        } else if (error instanceof TimeoutError) {
            AppHelper.showToast(context, context.getResources().getString(R.string.timeout_error));
        }
    }

    /**
     * Writes the tag and then the message as Crashlytics log lines before recording the error, so
     * both lines are attached to the recorded exception.
     */
    public static void logError(String tag, String message, VolleyError error) {
        FirebaseCrashlytics.getInstance().log(tag);
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
