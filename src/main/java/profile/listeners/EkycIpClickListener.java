/*
 * On click, fetches the device's public IP as plain text, then sends the eKYC OTP request with the
 * form fields, location and IP, and closes the dialog. The two network steps are chained: the OTP
 * request is built and sent only inside the IP response callback, so it never goes out without an
 * IP. If the IP lookup fails, a toast is shown, nothing is sent and the dialog stays open.
 */
package profile.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.profile.EKYCProfile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public final class EkycIpClickListener implements View.OnClickListener {

    public final EKYCProfile profile;
    public final TextView mobileField;
    public final TextView panField;
    public final TextView emailField;
    public final TextView aadhaarField;
    public final androidx.appcompat.app.AlertDialog dialog;

    public EkycIpClickListener(EKYCProfile profile, TextView mobileField, TextView panField,
            TextView emailField, TextView aadhaarField, androidx.appcompat.app.AlertDialog dialog) {
        this.profile = profile;
        this.mobileField = mobileField;
        this.panField = panField;
        this.emailField = emailField;
        this.aadhaarField = aadhaarField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The request queue comes from CrashlyticsBridge for the application context, so the
        // request outlives the clicked view.
        RequestQueue queue = CrashlyticsBridge.getInstance(
                profile.getApplicationContext()).initSettingsStore();
        // Method 0 is a Volley GET; the whole response body is taken as the IP and trimmed of
        // surrounding whitespace.
        Request ipApi = new StringRequest(0,
                "https://checkip.amazonaws.com", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Locale.US forces a dot as the separator and the pattern fixes four decimals, so
                // a latitude of 12.97159 becomes "12.9716" on every device.
                DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                df.setMinimumFractionDigits(4);
                df.setMaximumFractionDigits(4);
                HashMap<String, String> params = new HashMap<>();
                // FormUtils fills params from each form field under the key given.
                FormUtils.putTextParam(mobileField, params, "mobile");
                FormUtils.putTextParam(panField, params, "pan");
                FormUtils.putTextParam(emailField, params, "email");
                FormUtils.putTextParam(aadhaarField, params, "aadhaar");
                params.put("latitude", AppHelper.encryptString(df.format(profile.latitude)));
                params.put("longitude", AppHelper.encryptString(df.format(profile.longitude)));
                params.put("ip", AppHelper.encryptString(response.trim()));
                // Set on the shared profile before sending; the verify listener sets the same
                // field to requestVerify, so the field reflects which request was sent last.
                profile.pendingRequestType = profile.requestOtp;
                new ApiRequest(profile, profile, ApiUrls.ekycRequestUrl, params, profile, Boolean.TRUE).send();
                // Dismissed only after the OTP request is sent; the error path leaves the dialog
                // up for another try.
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showToast(profile, "Error fetching IP Address.");
            }
        });
        // 60-second timeout, zero retries and a multiplier of 1.0 give exactly one attempt before
        // the error listener runs.
        ipApi.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        queue.add(ipApi);
    }
}
