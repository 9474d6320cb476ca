/*
 * Handles a failed profile update request by closing the progress dialog, then showing the error
 * for the PROFILE_UPDATE endpoint on the EKYCProfile screen.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.ApiUrls;
import app.core.VolleyErrors;

public final class EKYCProfileErrorListener implements Response.ErrorListener {
    public final EKYCProfile.ProgressDialogHelper activity;

    public EKYCProfileErrorListener(EKYCProfile.ProgressDialogHelper progressDialogHelper) {
        this.activity = progressDialogHelper;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // The dialog is closed first so the spinner is gone before the error appears.
        EKYCProfile.ProgressDialogHelper.dismissProgressDialog(this.activity);
        VolleyErrors.showError(this.activity.ekycProfile, volleyError, ApiUrls.PROFILE_UPDATE);
    }
}
