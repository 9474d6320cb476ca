/*
 * Handles the server's reply to a profile save by closing the loading dialog, decrypting the raw
 * body and branching on the plain text. Fixed ResponseStatus strings lead to a toast, the PIN
 * screen, or a toast followed by logout. Any other text is parsed as JSON: a non-empty "error"
 * array is shown in a dialog, otherwise "status" chooses between a success toast that finishes the
 * activity and a failure toast. A null decryption result is reported to CrashReporter and shown as
 * a generic error dialog.
 */
package com.fennotro.profile;

import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import org.json.JSONArray;
import org.json.JSONObject;

import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseStatus;
import crash.CrashReporter;
import dialogmodel.DialogButton;
import dialogs.ConfirmDialog;
import com.android.volley.NetworkResponse;

/**
 * This file implements the Response.Listener interface and handles the response from the profile update request.
 */
public final class ProfileSaveListener implements Response.Listener {

    /**
     * Supplies the activity used for every toast, dialog and navigation, and is the dialog holder
     * that dismissDialog closes first.
     */
    public final Profile1.LoadingDialog profileRef;

    public ProfileSaveListener(Profile1.LoadingDialog profileRef) {
        this.profileRef = profileRef;
    }

    @Override
    public final void onResponse(Object response) {
        // Volley passes the response as Object; the cast assumes the request delivers a
        // NetworkResponse and throws ClassCastException otherwise.
        NetworkResponse apiResponse = (NetworkResponse) response;
        // Dismissed before any branching, so the loading dialog closes on every outcome, including
        // parse failures and decryption errors.
        Profile1.LoadingDialog.dismissDialog(profileRef);

        // The body bytes are decoded with the platform default charset before decryption.
        String jsonResponse = new String(apiResponse.data);

        String decryptedResponse = AppHelper.decryptString(jsonResponse);

        // A null result means decryption failed; that case is handled by the final else branch.
        if (decryptedResponse != null) {
            if (decryptedResponse.equals(ResponseStatus.INVALID_REQUEST.toString()) || decryptedResponse.equals(ResponseStatus.INVALID_REQUEST_2.toString())) {
                AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.invalid_request));
            } else if (decryptedResponse.equals(ResponseStatus.SOMETHING_WENT_WRONG.toString())) {
                AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.something_went_wrong));
            } else if (decryptedResponse.equals(ResponseStatus.ENTER_PIN.toString())) {
                Intent intent = new Intent(profileRef.activity, EnterPIN.class);
                profileRef.activity.startActivity(intent);
            } else if (decryptedResponse.equals(ResponseStatus.INVALID_PASSWORD.toString())) {
                AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.invalid_password));
                // Both the invalid-password and the deactivated-account replies end the session
                // right after their toast.
                AppHelper.logout(profileRef.activity);
            } else if (decryptedResponse.equals(ResponseStatus.ACCOUNT_DEACTIVATED.toString())) {
                AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppHelper.logout(profileRef.activity);
            } else {
                try {
                    // Reached only for text that matched none of the fixed statuses; "status" and
                    // "error" must both be present, or a JSONException sends control to the catch.
                    JSONObject jsonObject = new JSONObject(decryptedResponse);

                    // Status is read before the error count is checked, so a reply that has errors
                    // but no status still ends in the catch.
                    String status = jsonObject.getString("status");
                    JSONArray errorArray = jsonObject.getJSONArray("error");

                    if (errorArray.length() > 0) {
                        StringBuilder errorMsg = new StringBuilder();

                        // Each error object is shown as its raw JSON text, one per line; two
                        // errors give "{...}\n{...}" with no trailing newline.
                        for (int i = 0; i < errorArray.length(); i++) {
                            if (i > 0) errorMsg.append("\n");
                            errorMsg.append(errorArray.getJSONObject(i).toString());
                        }

                        // Both buttons use listeners that only dismiss the dialog, so neither
                        // choice triggers further work.
                        ConfirmDialog confirmDialog = new ConfirmDialog(
                                profileRef.activity,
                                profileRef.activity.getResources().getString(R.string.error),
                                errorMsg.toString(),
                                false,
                                new DialogButton(profileRef.activity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogDismissListenerB()),
                                new DialogButton(profileRef.activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogDismissListenerA())
                        );
                        confirmDialog.show();
                    } else {
                        if (status.equals(ResponseStatus.SUCCESS_STATUS.toString())) {
                            // Only the toast text depends on kycViewMode; both cases finish the
                            // activity afterwards.
                            if (profileRef.activity.kycViewMode) {
                                AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.kyc_view_message));
                            } else {
                                AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.profile_updated_successfully));
                            }
                            profileRef.activity.finish();
                        } else {
                            // Reached when the error array is empty but status is not the success
                            // value.
                            AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    // Catches malformed JSON and missing keys alike and reports either to the user
                    // as no response.
                    e.printStackTrace();
                    AppHelper.showToast(profileRef.activity, profileRef.activity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The URL and the raw undecryptable body are logged before the exception is recorded,
            // so the crash report carries that context.
            CrashReporter.getInstance().log(ApiUrls.PROFILE_UPDATE_URL);
            CrashReporter.getInstance().log(jsonResponse);
            CrashReporter.getInstance().recordException(new RuntimeException("Decryption Error"));

            ConfirmDialog confirmDialog = new ConfirmDialog(
                    profileRef.activity,
                    profileRef.activity.getResources().getString(R.string.error),
                    profileRef.activity.getResources().getString(R.string.error_msg),
                    false,
                    new DialogButton(profileRef.activity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new DialogDismissListenerD()),
                    new DialogButton(profileRef.activity.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new DialogDismissListenerC())
            );
            confirmDialog.show();
        }
    }
}
