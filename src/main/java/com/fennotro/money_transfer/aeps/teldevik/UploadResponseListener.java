/*
 * Success handler for the document upload. It closes the progress dialog, decrypts the body and
 * maps it to an outcome. Fixed status strings lead to a toast, the PIN screen, or a toast followed
 * by logout; anything else is parsed as JSON with status and message. Status "1" finishes the
 * upload activity with RESULT_OK. A body that fails to decrypt is reported to the crash reporter
 * and shown in an error dialog.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import org.json.JSONObject;

import app.core.ResponseStatus;
import app.core.AppHelper;
import core.ApiUrls;
import crash.CrashReporter;

public final class UploadResponseListener implements Response.Listener {

    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialog;

    public UploadResponseListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onResponse(Object response) {

        // The request delivers the raw NetworkResponse, whose bytes hold the encrypted body.
        NetworkResponse resultResponse = (NetworkResponse) response;

        // Dismissed before any branch, so every outcome, including the error dialog path, leaves
        // no progress dialog on screen.
        TeldevikAEPSUploadDocuments.ProgressDialogHolder.dismissDialog(progressDialog);

        String rawResp = new String(resultResponse.data);
        String resp = AppHelper.decryptString(rawResp);
        if (resp != null) {
            // Each status string is compared against the whole decrypted body, in order.
            // BAD_REQUEST shows the same invalid-request text as INVALID_REQUEST.
            if (resp.equals(ResponseStatus.INVALID_REQUEST.toString())) {
                AppHelper.showToast(progressDialog.activity,progressDialog.activity.getResources().getString(R.string.invalid_request));
            } else if (resp.equals(ResponseStatus.BAD_REQUEST.toString())) {
                AppHelper.showToast(progressDialog.activity,progressDialog.activity.getResources().getString(R.string.invalid_request));
            } else if (resp.equals(ResponseStatus.SOMETHING_WENT_WRONG.toString())) {
                AppHelper.showToast(progressDialog.activity,progressDialog.activity.getResources().getString(R.string.something_went_wrong));
            } else if (resp.equals(ResponseStatus.PIN_REQUIRED.toString())) {
                Intent intent = new Intent(progressDialog.activity, EnterPIN.class);
                progressDialog.activity.startActivity(intent);
            } else if (resp.equals(ResponseStatus.INVALID_PASSWORD.toString())) {
                AppHelper.showToast(progressDialog.activity, progressDialog.activity.getResources().getString(R.string.invalid_password));
                AppHelper.logout(progressDialog.activity);
            } else if (resp.equals(ResponseStatus.ACCOUNT_DEACTIVATED.toString())) {
                AppHelper.showToast(progressDialog.activity, progressDialog.activity.getResources().getString(R.string.your_account_has_been_deactivated));
                AppHelper.logout(progressDialog.activity);
            } else {
                try {
                    JSONObject responseObj = new JSONObject(resp);

                    // getString throws when status or message is missing, which falls through to
                    // the no-response toast below. Example: {"status":"1","message":"Uploaded"}
                    // shows "Uploaded" and closes the screen; status "0" only shows its message
                    // and keeps the screen open.
                    String status = responseObj.getString("status");
                    String message = responseObj.getString("message");

                    if (status.equals("1")) {
                        AppHelper.showToast(progressDialog.activity, message);

                        Intent intent = new Intent(progressDialog.activity, TeldevikAEPSBeneficiaries.class);
                        progressDialog.activity.setResult(Activity.RESULT_OK, intent);
                        progressDialog.activity.finish();   //Finishing this activity

                    } else {
                        AppHelper.showToast(progressDialog.activity, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.showToast(progressDialog.activity,progressDialog.activity.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Logs the endpoint and the raw body that could not be decrypted, then records an
            // exception so the report carries both.
            CrashReporter.getInstance().log(ApiUrls.teldevikAepsUploadDocuments);
            CrashReporter.getInstance().log(rawResp);
            CrashReporter.getInstance().recordException(new RuntimeException("Decryption Error"));

            // Show an error dialog
            String msg = progressDialog.activity.getResources().getString(R.string.error);
            String msgText = progressDialog.activity.getResources().getString(R.string.error_msg);
            String yesBtnLabel = progressDialog.activity.getResources().getString(R.string.ok);
            String noBtnLabel = progressDialog.activity.getResources().getString(R.string.cancel);
            // Both buttons only dismiss the dialog; the activity stays open and nothing is
            // retried.
            dialogmodel.DialogButton yesButton = new dialogmodel.DialogButton(yesBtnLabel, R.drawable.ic_baseline_check_30, new ConfirmDialogListener());
            dialogmodel.DialogButton noButton = new dialogmodel.DialogButton(noBtnLabel, R.drawable.ic_baseline_close_24, new DismissDialogListener());

            dialogs.ConfirmDialog confirmDialog = new dialogs.ConfirmDialog(progressDialog.activity, msg, msgText, false, yesButton, noButton);
            confirmDialog.show();
        }
    }
}
