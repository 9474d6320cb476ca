/*
 * Handles the server's reply to the eKYC profile upload. It closes the progress dialog, decrypts
 * the raw body with AppHelper, then acts on the plaintext. Fixed status strings lead to a toast,
 * the PIN screen or a logout. Any other text is parsed as JSON: a non-empty error array is shown
 * in a dialog, and a SUCCESS status closes the screen. A failed decryption is reported to
 * CrashReporter and shown as an error dialog with retry and dismiss buttons.
 */
package com.fennotro.profile;

import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppHelper;
import core.ApiUrls;
import app.core.ResponseStatus;
import crash.CrashReporter;
import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogmodel.DialogButton;
import com.android.volley.NetworkResponse;

public final class EKYCProfileResponseListener implements Response.Listener {
    /**
     * Wraps the EKYCProfile screen, and every branch reaches the activity through its ekycProfile
     * field for context, resources and navigation.
     */
    public final EKYCProfile.ProgressDialogHelper activity;

    @Override
    public final void onResponse(Object response) {
        NetworkResponse apiResponse = (NetworkResponse) response;
        // Closed before any branch runs, so no outcome leaves the spinner showing, whether it ends
        // in a dialog, a toast, navigation or finish.
        EKYCProfile.ProgressDialogHelper.dismissProgressDialog(this.activity);
        // The body bytes become a String with the platform default charset before decryption, and
        // a null result is the only decryption failure checked here.
        String decryptString = AppHelper.decryptString(new String(apiResponse.data));
        if (decryptString == null) {
            // The endpoint and the undecrypted body are logged ahead of the exception, so the
            // crash report carries both.
            CrashReporter.getInstance().log(ApiUrls.PROFILE_UPDATE);
            CrashReporter.getInstance().log(new String(apiResponse.data));
            CrashReporter.getInstance().recordException(new RuntimeException("Decryption Error"));
            ActionDialog.DialogActionListener retryClickListener = new RetryClickListener();
            new ConfirmDialog(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.error), this.activity.ekycProfile.getResources().getString(R.string.error_msg), false, new DialogButton(this.activity.ekycProfile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, retryClickListener), new DialogButton(this.activity.ekycProfile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DismissClickListener())).show();
        } else if (decryptString.equals(ResponseStatus.INVALID_REQUEST.toString()) || decryptString.equals(ResponseStatus.BAD_REQUEST.toString())) {
            // Reached when the plaintext exactly equals INVALID_REQUEST or BAD_REQUEST. The
            // comparisons are case-sensitive, so a status with extra whitespace falls through to
            // JSON parsing and then to the catch.
            AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.invalid_request));
        } else if (decryptString.equals(ResponseStatus.SOMETHING_WENT_WRONG.toString())) {
            AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.something_went_wrong));
        } else if (decryptString.equals(ResponseStatus.ENTER_PIN.toString())) {
            // Only opens the PIN screen, and this activity stays open underneath because finish is
            // not called.
            this.activity.ekycProfile.startActivity(new Intent(this.activity.ekycProfile, EnterPIN.class));
        } else if (decryptString.equals(ResponseStatus.INVALID_PASSWORD.toString())) {
            AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.invalid_password));
            // Invalid password and deactivated account both show their toast before ending the
            // session.
            AppHelper.logout(this.activity.ekycProfile);
        } else if (decryptString.equals(ResponseStatus.ACCOUNT_DEACTIVATED.toString())) {
            AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.your_account_has_been_deactivated));
            AppHelper.logout(this.activity.ekycProfile);
        } else {
            try {
                JSONObject jSONObject = new JSONObject(decryptString);
                // The status is read before the error array is checked. A reply with no status
                // therefore throws JSONException even when it carries errors, and lands in the
                // catch below.
                String string = jSONObject.getString("status");
                // getJSONArray throws if error is missing or is not an array, so a reply must
                // carry both keys to reach any outcome below.
                JSONArray jSONArray = jSONObject.getJSONArray("error");
                if (jSONArray.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    // Joins each error object's JSON text with newlines and no trailing separator.
                    // For example, two entries {"a":1} and {"b":2} become those two texts on
                    // separate lines.
                    for (int i = 0; i < jSONArray.length(); i++) {
                        if (i > 0) {
                            sb.append("\n");
                        }
                        sb.append(jSONArray.getJSONObject(i).toString());
                    }
                    // Errors take priority over status: with a non-empty array the screen stays
                    // open whatever the status says.
                    new ConfirmDialog(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.error), sb.toString(), false, new DialogButton(this.activity.ekycProfile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ConfirmClickListener()), new DialogButton(this.activity.ekycProfile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ErrorCancelAction())).show();
                } else if (string.equals(ResponseStatus.SUCCESS.toString())) {
                    // kycViewMode only picks which toast text is shown, and the screen finishes
                    // either way.
                    if (this.activity.ekycProfile.kycViewMode) {
                        AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.kyc_view_message));
                    } else {
                        AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.profile_updated_successfully));
                    }
                    this.activity.ekycProfile.finish();
                } else {
                    // Any status other than SUCCESS with an empty error array counts as a failed
                    // update and keeps the screen open.
                    AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.profile_update_failed));
                }
            } catch (Exception e) {
                // Catches parse errors from non-JSON plaintext or missing keys, plus any other
                // exception in this branch, and reports all of them as no response.
                e.printStackTrace();
                AppHelper.showToast(this.activity.ekycProfile, this.activity.ekycProfile.getResources().getString(R.string.no_response));
            }
        }
    }

    /**
     * Only the helper reference is stored, so the activity's state is read when the response
     * arrives, not when the listener is built.
     */
    public EKYCProfileResponseListener(EKYCProfile.ProgressDialogHelper progressDialogHelper) {
        this.activity = progressDialogHelper;
    }
}
