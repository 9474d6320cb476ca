/*
 * Sends one POST per execute call: the body is built on the caller's thread, the connection runs
 * on a shared daemon thread pool, and the result is posted back to the main looper. The optional
 * progress dialog is shown before the work starts and dismissed just before the listener runs. A
 * 2xx status counts as success; any other status or an exception is reported with the failed flag
 * set.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sr_plus.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One form POST to the server. The parameters go as a form body on a background thread; the
 * reply comes back on the main thread through {@link ResponseListener#onResponse(String, boolean)}:
 * the body with false, or, when the request fails (no connection, timeout, an HTTP error status),
 * the error body or message with true. With showProgress a non-cancellable progress dialog covers
 * the activity until then.
 */
public class ApiRequest {
    /**
     * Cached pool: idle threads are reused and a new one is made when all are busy; daemon threads
     * never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-request");
        t.setDaemon(true);
        return t;
    });
    /**
     * Applied to both connect and read, so a stalled request can take up to about 60 seconds in
     * total before failing.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public final Context context;
    public final Activity activity;
    public final String url;
    public final Map<String, String> params;
    public final ResponseListener listener;
    public final Boolean showProgress;
    private ProgressDialog progressDialog;

    public ApiRequest(Context context, Activity activity, String url, Map<String, String> params,
                      ResponseListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        // A null map becomes empty, so formBody sends an empty body instead of throwing.
        this.params = params == null ? new HashMap<String, String>() : params;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        // A dialog needs a live window, so none is shown for a null or finishing activity; the
        // request still runs.
        if (Boolean.TRUE.equals(showProgress) && activity != null && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.processing));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Encoding happens here, before the hand-off, so changes to the params map after execute
        // don't affect this request.
        final String body = formBody(params);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String response;
            boolean isError;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Only 200 to 299 count as success; e.g. 304 or 500 sets isError and reads the
                // error stream.
                isError = code < 200 || code >= 300;
                InputStream in = isError ? connection.getErrorStream() : connection.getInputStream();
                // An error status with no body still reports something, e.g. a 404 with no error
                // stream gives "HTTP 404".
                response = in == null ? "HTTP " + code : read(in);
                connection.disconnect();
            } catch (Exception e) {
                isError = true;
                // Exceptions without a message report their class name, so the listener never gets
                // a null reply.
                response = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            }
            final String reply = response;
            final boolean failed = isError;
            main.post(() -> {
                // Dismissing first keeps the progress dialog from covering anything the listener
                // shows.
                dismissProgress();
                listener.onResponse(reply, failed);
            });
        });
    }

    public void send() {
        execute();
    }

    public void sendRequest() {
        execute();
    }

    public void postRequest() {
        execute();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private static String formBody(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded and a null value becomes empty, e.g. a="x y",
                // b=null gives "a=x+y&b=", in the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after all are read, so a multibyte character split across
            // reads stays whole.
            return out.toString("UTF-8");
        }
    }
}
