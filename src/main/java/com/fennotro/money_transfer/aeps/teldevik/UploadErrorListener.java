/*
 * Error path of the upload: it closes the progress dialog held by the shared holder, then has
 * VolleyErrors report the error on the activity along with the server URL.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.ApiUrls;
import app.core.VolleyErrors;

public final class UploadErrorListener implements Response.ErrorListener {

    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialog;

    public UploadErrorListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        TeldevikAEPSUploadDocuments.ProgressDialogHolder.dismissDialog(progressDialog);
        VolleyErrors.showError(progressDialog.activity, error, ApiUrls.serverUrl);
    }
}
