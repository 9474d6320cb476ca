/*
 * Handles the reply to the profile update request. It dismisses the progress helper, turns the
 * body bytes into text, decrypts that text and then branches on the result. If decryption fails,
 * it logs the endpoint and raw body to the crash reporter and shows an error dialog. Fixed status
 * tokens show a message, open PIN entry or log the user out. Any other reply is parsed as JSON,
 * and its error list or status decides between an error dialog, a failure message or closing the
 * activity.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;

import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseStatus;
import crash.CrashReporter;
import dialogs.ConfirmDialog;
import dialogmodel.DialogButton;
import com.android.volley.NetworkResponse;

import com.fennotro.EnterPIN;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.sr_plus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileUpdateResponseListener implements Response.Listener<NetworkResponse> {
    /**
     * Gives access to the profile activity, which every branch uses for resources, messages,
     * navigation and finishing.
     */
    public final ProfileNew.ProgressDialogHelper host;

    public ProfileUpdateResponseListener(ProfileNew.ProgressDialogHelper progressDialogHelper) {
        this.host = progressDialogHelper;
    }

    @Override
    public final void onResponse(NetworkResponse response) {
        // Runs before anything else, so each branch below, failures included, happens after the
        // progress helper is dismissed.
        ProfileNew.ProgressDialogHelper.dismiss(this.host);
        // The body bytes are decoded with the platform default charset.
        String rawResponse = new String(response.data);

        String decrypted = AppHelper.decrypt(rawResponse);

        // A null result means the body could not be decrypted, so none of the status checks below
        // can apply.
        if (decrypted == null) {
            String title = this.host.profileNew.getResources().getString(R.string.error);
            String message = this.host.profileNew.getResources().getString(R.string.error_msg);
            String ok = this.host.profileNew.getResources().getString(R.string.ok);

            // Logs the endpoint and the undecrypted body before recording the exception, so the
            // report carries both.
            CrashReporter.getInstance().log(ApiUrls.UPDATE_PROFILE);
            CrashReporter.getInstance().log(rawResponse);
            CrashReporter.getInstance().recordException(new RuntimeException("Decryption Error"));

            // The fourth argument is false, and both buttons do nothing but dismiss the dialog.
            new ConfirmDialog(
                    this.host.profileNew,
                    title,
                    message,
                    false,
                    new DialogButton(ok, R.drawable.ic_baseline_check_30, new DecryptErrorOkAction()),
                    new DialogButton(this.host.profileNew.getResources().getString(R.string.cancel),
                            R.drawable.ic_baseline_close_24, new DecryptErrorCancelAction())
            ).show();

        } else if (decrypted.equals(ResponseStatus.INVALID_REQUEST.toString()) || decrypted.equals(ResponseStatus.INVALID_DATA.toString())) {
            // Plain status tokens are matched exactly, and only before any JSON parsing is tried;
            // any text that matches none of them falls through to the JSON branch.
            AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.invalid_request));

        } else if (decrypted.equals(ResponseStatus.SERVER_ERROR.toString())) {
            AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.something_went_wrong));

        } else if (decrypted.equals(ResponseStatus.PIN_REQUIRED.toString())) {
            // The profile activity stays open underneath the PIN entry screen.
            Intent next = new Intent(this.host.profileNew, EnterPIN.class);
            this.host.profileNew.startActivity(next);

        } else if (decrypted.equals(ResponseStatus.INVALID_PASSWORD.toString())) {
            AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.invalid_password));
            // The message is shown first, and the user is then logged out.
            AppHelper.logout(this.host.profileNew);

        } else if (decrypted.equals(ResponseStatus.ACCOUNT_DEACTIVATED.toString())) {
            AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.your_account_has_been_deactivated));
            AppHelper.logout(this.host.profileNew);

        } else {
            try {
                // A missing status or error key, or an error entry that is not an object, throws
                // and ends in the no_response message in the catch.
                JSONObject jSONObject = new JSONObject(decrypted);
                String status = jSONObject.getString("status");
                JSONArray errorArray = jSONObject.getJSONArray("error");

                // A non-empty error list wins over the status, even when the status reports
                // success.
                if (errorArray.length() > 0) {
                    StringBuilder msg = new StringBuilder();
                    // Each error object is written as its JSON text, one per line; two entries
                    // give the first text, a newline, then the second, with no trailing newline.
                    for (int i = 0; i < errorArray.length(); i++) {
                        if (i > 0) {
                            msg.append("\n");
                        }
                        msg.append(errorArray.getJSONObject(i).toString());
                    }

                    new ConfirmDialog(
                            this.host.profileNew,
                            this.host.profileNew.getResources().getString(R.string.error),
                            msg.toString(),
                            false,
                            new DialogButton(this.host.profileNew.getResources().getString(R.string.ok),
                                    R.drawable.ic_baseline_check_30, new ErrorOkAction()),
                            new DialogButton(this.host.profileNew.getResources().getString(R.string.cancel),
                                    R.drawable.ic_baseline_close_24, new ErrorCancelAction())
                    ).show();
                    // Returns so that the status check below is skipped once the error dialog is
                    // up.
                    return;
                }

                if (status.equals(ResponseStatus.SUCCESS.toString())) {
                    // The KYC view is checked before the UTI view, so if both flags are set only
                    // the KYC message appears.
                    if (this.host.profileNew.isKycView) {
                        AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.kyc_view_message));
                    } else if (this.host.profileNew.isUtiView) {
                        Intent next2 = new Intent(this.host.profileNew, UTIRegistration.class);
                        // The UTI view shows no message; it passes an OK result with an intent
                        // naming the registration screen back to the caller.
                        this.host.profileNew.setResult(Activity.RESULT_OK, next2);
                    } else {
                        AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.profile_updated_successfully));
                    }
                    // Each success case, in any of its three views, closes the profile activity.
                    this.host.profileNew.finish();
                } else {
                    // On a non-success status the activity stays open, so the user can change the
                    // form and retry.
                    AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.profile_update_failed));
                }
            } catch (Exception e) {
                // Catches any parse or runtime failure inside this branch and reports it as no
                // response.
                e.printStackTrace();
                AppHelper.showMessage(this.host.profileNew, this.host.profileNew.getResources().getString(R.string.no_response));
            }
        }
    }
}
