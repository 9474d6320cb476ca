/*
 * Processes the edit-member server reply. The progress dialog is dismissed and the raw body
 * decrypted. The plain text is then compared with fixed status strings, each mapped to a toast,
 * the PIN screen, or a toast followed by logout. Any other text is parsed as JSON with status and
 * error fields, and a non-empty error array takes precedence over the status. A failed decryption
 * is sent to the crash reporter and shown in an error dialog.
 */
package com.fennotro.other_services;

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

public final class EditMemberResponseListener implements Response.Listener {
    public final EditMember.ProgressDialogHelper editMember;

    public EditMemberResponseListener(final EditMember.ProgressDialogHelper editMember) {
        this.editMember = editMember;
    }

    @Override
    public void onResponse(final Object o) {
        final NetworkResponse response = (NetworkResponse) o;
        // The dialog is closed before any branch runs, so it is gone whatever the outcome,
        // including a JSON parse failure.
        EditMember.ProgressDialogHelper.dismissDialog(this.editMember);
        // new String(byte[]) decodes the body with the platform default charset to get the text
        // that is decrypted.
        final String responseText = new String(response.data);
        final String decrypted = AppHelper.decryptString(responseText);
        // A null decryption result goes to the crash-report branch at the end.
        if (decrypted != null) {
            if (decrypted.equals(ResponseStatus.INVALID_REQUEST.toString()) || decrypted.equals(ResponseStatus.INVALID_DATA.toString())) {
                AppHelper.showToast(this.editMember.activity, this.editMember.activity.getResources().getString(R.string.invalid_request));
            } else if (decrypted.equals(ResponseStatus.SERVER_ERROR.toString())) {
                AppHelper.showToast(this.editMember.activity, this.editMember.activity.getResources().getString(R.string.something_went_wrong));
            } else if (decrypted.equals(ResponseStatus.PIN_REQUIRED.toString())) {
                final Intent intent = new Intent(this.editMember.activity, EnterPIN.class);
                this.editMember.activity.startActivity(intent);
            } else if (decrypted.equals(ResponseStatus.INVALID_PASSWORD.toString())) {
                AppHelper.showToast(this.editMember.activity, this.editMember.activity.getResources().getString(R.string.invalid_password));
                // Invalid password and deactivated account both show their toast and then log the
                // user out.
                AppHelper.logout(this.editMember.activity);
            } else if (decrypted.equals(ResponseStatus.ACCOUNT_DEACTIVATED.toString())) {
                AppHelper.showToast(this.editMember.activity, this.editMember.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppHelper.logout(this.editMember.activity);
            } else {
                try {
                    // Non-JSON text or a missing status or error key throws and lands in the catch
                    // below, which shows the no-response toast.
                    final JSONObject jsonObject = new JSONObject(decrypted);
                    final String status = jsonObject.getString("status");
                    final JSONArray jsonArray = jsonObject.getJSONArray("error");
                    // An error array with entries wins even if status is SUCCESS: one error plus
                    // SUCCESS still shows the error dialog and keeps the activity open.
                    if (jsonArray.length() > 0) {
                        final StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            if (i > 0) {
                                sb.append("\n");
                            }
                            final JSONObject errorObject = jsonArray.getJSONObject(i);
                            // Each entry is appended as its raw JSON text, with entries separated
                            // by newlines.
                            sb.append(errorObject.toString());
                            final EditMember activity = this.editMember.activity;
                            final String errorTitle = activity.getResources().getString(com.sr_plus.R.string.error);
                            final String errorMessage = sb.toString();
                            final String okLabel = this.editMember.activity.getResources().getString(com.sr_plus.R.string.ok);
                            // The dialog is created inside the loop, so one is shown per entry,
                            // the dialog for entry i holding entries 0 to i; both of its buttons
                            // only dismiss it.
                            new ConfirmDialog(activity, errorTitle, errorMessage, false, new DialogButton(okLabel, com.sr_plus.R.drawable.ic_baseline_check_30, new AlertCancelCallback()), new DialogButton(this.editMember.activity.getResources().getString(com.sr_plus.R.string.cancel), com.sr_plus.R.drawable.ic_baseline_close_24, new AlertOkCallback())).show();
                        }
                    } else if (status.equals(ResponseStatus.SUCCESS.toString())) {
                        AppHelper.showToast(this.editMember.activity, this.editMember.activity.getResources().getString(R.string.member_updated_successfully));
                        // The edit screen closes only on success.
                        this.editMember.activity.finish();
                    } else if (status.equals(ResponseStatus.FAILED.toString())) {
                        // A status that matches neither SUCCESS nor FAILED gives no feedback.
                        AppHelper.showToast(this.editMember.activity, this.editMember.activity.getResources().getString(R.string.failed_to_update_member));
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    AppHelper.showToast(this.editMember.activity, this.editMember.activity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The endpoint and the body that could not be decrypted are logged before the
            // exception is recorded, so they go with the report.
            CrashReporter.getInstance().log(ApiUrls.EDIT_MEMBER);
            CrashReporter.getInstance().log(responseText);
            CrashReporter.getInstance().recordException(new RuntimeException("Decryption Error"));
            final EditMember activity = this.editMember.activity;
            final String errorTitle = activity.getResources().getString(com.sr_plus.R.string.error);
            final String errorMessage = this.editMember.activity.getResources().getString(com.sr_plus.R.string.error_msg);
            final String okLabel = this.editMember.activity.getResources().getString(com.sr_plus.R.string.ok);
            // Both buttons of this dialog only dismiss it; no request is repeated here.
            new ConfirmDialog(activity, errorTitle, errorMessage, false, new DialogButton(okLabel, com.sr_plus.R.drawable.ic_baseline_check_30, new AlertRetryCallback()), new DialogButton(this.editMember.activity.getResources().getString(com.sr_plus.R.string.cancel), com.sr_plus.R.drawable.ic_baseline_close_24, new AlertNeutralCallback())).show();
        }
    }
}
