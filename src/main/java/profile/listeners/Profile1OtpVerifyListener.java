/*
 * On click, checks that six OTP digits were entered, fetches the device's public IP, then sends
 * the OTP verification request with the reference id, hash, entered code and IP. The verification
 * request is built only inside the IP response callback, so an IP failure shows a toast and sends
 * nothing. Any other OTP length shows a validation toast instead of making a request.
 */
package profile.listeners;

import app.click.InputHelper;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mukesh.OtpView;
import com.fennotro.profile.Profile1;
import com.sr_plus.R;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public final class Profile1OtpVerifyListener implements View.OnClickListener {

    public final Profile1 profile;
    public final OtpView otpView;
    public final String referenceId;
    public final String hash;

    public Profile1OtpVerifyListener(Profile1 profile, OtpView otpView, String referenceId,
            String hash) {
        this.profile = profile;
        this.otpView = otpView;
        this.referenceId = referenceId;
        this.hash = hash;
    }

    @Override
    public void onClick(View v) {
        // Exactly six digits are required as counted by InputHelper; five or seven both fall
        // through to the toast below.
        if (InputHelper.getOtpLength(otpView) == 6) {
            RequestQueue queue = CrashlyticsBridge.getInstance(
                    profile.getApplicationContext()).initSettingsStore();
            Request ipApi = new StringRequest(0,
                    "https://checkip.amazonaws.com", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    HashMap<String, String> params = new HashMap<>();
                    // referenceId and hash are fixed when the listener is built, so each instance
                    // verifies against the request it was created for.
                    params.put("otpReferenceID", AppHelper.encryptString(referenceId));
                    params.put("hash", AppHelper.encryptString(hash));
                    params.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));
                    params.put("ip", AppHelper.encryptString(response.trim()));
                    // Marks the shared profile as awaiting the verify response; the IP click
                    // listener sets the same field to otpRequest.
                    profile.requestType = profile.verifyRequest;
                    new ApiRequest(profile, profile, ApiUrls.ekycVerifyOtpUrl, params, profile, Boolean.TRUE).send();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppHelper.showToast(profile, "Error fetching IP Address.");
                }
            });
            // A single attempt with a 60-second timeout; on timeout or any other failure the error
            // toast is shown.
            ipApi.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            queue.add(ipApi);
        } else {
            AppHelper.showToast(profile, profile.getResources().getString(R.string.please_enter_valid_otp));
        }
    }
}
