/*
 * Handles the server's reply to a profile update from the Profile screen. After dismissing the
 * progress dialog and decrypting the body, it returns early on each fixed ResponseStatus text and
 * then parses the rest as JSON. A non-empty "error" array becomes a dialog naming each rejected
 * image together with the width, height and size values held on the activity. A success status
 * either starts a ProfileRequestTask when the activity is in KYC view, or shows a toast and
 * finishes. Failed decryption is logged to CrashReporter and shown as a generic error dialog.
 */
package com.fennotro.profile;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseStatus;
import crash.CrashReporter;
import dialogmodel.DialogButton;
import dialogs.ConfirmDialog;
import com.android.volley.NetworkResponse;
import tasks.ProfileRequestTask;

public final class ProfileUpdateListener implements Response.Listener {
    /**
     * Its activity field is a Profile, from which this listener reads image dimensions, quality
     * values, isKycView and requestType.
     */
    public final Profile.ProgressDialogHelper profile;

    public ProfileUpdateListener(Profile.ProgressDialogHelper holder) {
        this.profile = holder;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast assumes the request delivers a NetworkResponse; any other object throws
        // ClassCastException.
        NetworkResponse apiResponse = (NetworkResponse) response;
        // Dismissed first so the progress dialog closes on every path, including exceptions caught
        // below.
        Profile.ProgressDialogHelper.dismissDialog(this.profile);
        // Decoded with the platform default charset before decryption.
        String responseText = new String(apiResponse.data);
        String decrypted = AppHelper.decryptString(responseText);
        // A null result signals failed decryption and is handled by the final else branch.
        if (decrypted != null) {
            // Each fixed status string ends handling with return, so only unmatched text reaches
            // JSON parsing.
            if (decrypted.equals(ResponseStatus.INVALID_REQUEST.toString()) || decrypted.equals(ResponseStatus.INVALID_REQUEST_2.toString())) {
                AppHelper.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.invalid_request));
                return;
            }

            if (decrypted.equals(ResponseStatus.SOMETHING_WENT_WRONG.toString())) {
                AppHelper.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.something_went_wrong));
                return;
            }

            if (decrypted.equals(ResponseStatus.ENTER_PIN.toString())) {
                Intent intent = new Intent(this.profile.activity, EnterPIN.class);
                this.profile.activity.startActivity(intent);
                return;
            }

            // Invalid password and account deactivation both log the user out after the toast.
            if (decrypted.equals(ResponseStatus.INVALID_PASSWORD.toString())) {
                AppHelper.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.invalid_password));
                AppHelper.logout(this.profile.activity);
                return;
            }

            if (decrypted.equals(ResponseStatus.ACCOUNT_DEACTIVATED.toString())) {
                AppHelper.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppHelper.logout(this.profile.activity);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(decrypted);
                // Status is read before the error count is checked, so a reply with errors but no
                // status ends in the catch instead of the dialog.
                String status = jsonObject.getString("status");
                JSONArray errorArray = jsonObject.getJSONArray("error");
                int errorCount = errorArray.length();
                if (errorCount > 0) {
                    StringBuilder message = new StringBuilder();

                    for (int i = 0; i < errorArray.length(); i++) {
                        if (i > 0) {
                            // Items are separated by a blank line; no separator precedes the first
                            // item or follows the last one.
                            message.append("\n\n");
                        }

                        JSONObject errorItem = errorArray.getJSONObject(i);
                        String label;
                        StringBuilder part;
                        // Keys are checked in the order aadhar_file, pan_file, photo_file, so an
                        // item holding several of them is described only by the first match, and
                        // an item with none of them adds nothing but the separator.
                        if (errorItem.has("aadhar_file")) {
                            // Each described item is its resource message, a newline, then
                            // "<width>: w <height>: h <size>: q KB"; with recorded values 800, 600
                            // and 150 the second line reads "<width>: 800 <height>: 600 <size>:
                            // 150 KB", where the labels come from string resources.
                            message.append(this.profile.activity.getResources().getString(R.string.aadhaar_image_msg));
                            message.append("\n");
                            label = this.profile.activity.getResources().getString(R.string.width);
                            part = new StringBuilder();
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.aadhaar_image_width);
                            message.append(part.toString());
                            label = this.profile.activity.getResources().getString(R.string.height);
                            part = new StringBuilder();
                            part.append(" ");
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.aadhaar_image_height);
                            message.append(part.toString());
                            label = this.profile.activity.getResources().getString(R.string.size);
                            part = new StringBuilder();
                            part.append(" ");
                            part.append(label);
                            part.append(": ");
                            // The activity's quality value is shown as the size, followed by a
                            // literal KB unit.
                            part.append(this.profile.activity.aadhaar_quality);
                            part.append(" KB");
                            message.append(part.toString());
                        } else if (errorItem.has("pan_file")) {
                            message.append(this.profile.activity.getResources().getString(R.string.pan_image_msg));
                            message.append("\n");
                            label = this.profile.activity.getResources().getString(R.string.width);
                            part = new StringBuilder();
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.pan_image_width);
                            message.append(part.toString());
                            label = this.profile.activity.getResources().getString(R.string.height);
                            part = new StringBuilder();
                            part.append(" ");
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.pan_image_height);
                            message.append(part.toString());
                            label = this.profile.activity.getResources().getString(R.string.size);
                            part = new StringBuilder();
                            part.append(" ");
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.pan_quality);
                            part.append(" KB");
                            message.append(part.toString());
                        } else if (errorItem.has("photo_file")) {
                            message.append(this.profile.activity.getResources().getString(R.string.photo_image_msg));
                            message.append("\n");
                            label = this.profile.activity.getResources().getString(R.string.width);
                            part = new StringBuilder();
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.photo_image_width);
                            message.append(part.toString());
                            label = this.profile.activity.getResources().getString(R.string.height);
                            part = new StringBuilder();
                            part.append(" ");
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.photo_image_height);
                            message.append(part.toString());
                            label = this.profile.activity.getResources().getString(R.string.size);
                            part = new StringBuilder();
                            part.append(" ");
                            part.append(label);
                            part.append(": ");
                            part.append(this.profile.activity.photo_quality);
                            part.append(" KB");
                            message.append(part.toString());
                        }
                    }

                    // The dialog shows the assembled text, and its two buttons use click listeners
                    // defined elsewhere in this package.
                    AppCompatActivity activity = this.profile.activity;
                    String title = activity.getResources().getString(R.string.error);
                    String text = message.toString();
                    String okLabel = this.profile.activity.getResources().getString(R.string.ok);
                    DismissClickListener okListener = new DismissClickListener();
                    DialogButton okButton = new DialogButton(okLabel, R.drawable.ic_baseline_check_30, okListener);
                    String cancelLabel = this.profile.activity.getResources().getString(R.string.cancel);
                    RetryClickListener cancelListener = new RetryClickListener();
                    (new ConfirmDialog(activity, title, text, false, okButton, new DialogButton(cancelLabel, R.drawable.ic_baseline_close_24, cancelListener))).show();
                } else if (status.equals(ResponseStatus.SUCCESS_STATUS.toString())) {
                    // In KYC view a success does not finish the activity; it launches a follow-up
                    // request carrying the encrypted request type.
                    if (this.profile.activity.isKycView) {
                        HashMap<String, String> params = new HashMap<>();
                        // requestType is converted with toString and then encrypted, like the
                        // other request values in this flow.
                        params.put("request_type", AppHelper.encryptString(this.profile.activity.requestType.toString()));
                        Profile activity = this.profile.activity;
                        // The same Profile instance fills three constructor arguments, so it must
                        // satisfy each parameter type the task expects.
                        ProfileRequestTask task = new ProfileRequestTask(activity, activity, params, activity, true, 4);
                        task.execute();
                    } else {
                        AppHelper.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.profile_updated_successfully));
                        this.profile.activity.finish();
                    }
                } else {
                    // Reached when the error array is empty and status is anything other than the
                    // success value.
                    AppHelper.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.profile_update_failed));
                }
            } catch (Exception e) {
                // Malformed JSON, missing keys and resource lookups that throw all end here with a
                // no-response toast.
                e.printStackTrace();
                AppHelper.showToast(this.profile.activity, this.profile.activity.getResources().getString(R.string.no_response));
            }
        } else {
            // The URL and the raw body are logged before the exception is recorded, so the report
            // shows what failed to decrypt.
            CrashReporter.getInstance().log(ApiUrls.PROFILE_UPDATE_URL);
            CrashReporter.getInstance().log(responseText);
            CrashReporter.getInstance().recordException(new RuntimeException("Decryption Error"));
            AppCompatActivity activity = this.profile.activity;
            String title = activity.getResources().getString(R.string.error);
            String text = this.profile.activity.getResources().getString(R.string.error_msg);
            String okLabel = this.profile.activity.getResources().getString(R.string.ok);
            // The buttons in this error dialog use click listeners defined elsewhere in this
            // package.
            CancelClickListener okListener = new CancelClickListener();
            DialogButton okButton = new DialogButton(okLabel, R.drawable.ic_baseline_check_30, okListener);
            String cancelLabel = this.profile.activity.getResources().getString(R.string.cancel);
            ConfirmClickListener cancelListener = new ConfirmClickListener();
            (new ConfirmDialog(activity, title, text, false, okButton, new DialogButton(cancelLabel, R.drawable.ic_baseline_close_24, cancelListener))).show();
        }

    }
}
