package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.ApiUrls;
import app.core.VolleyErrors;

/**
 * This file implements the Response.ErrorListener interface and handles errors related to the profile update.
 */
public final class ProfileUpdateErrorListener implements Response.ErrorListener {
    /**
     * Handles transport errors for the profile update by closing the progress dialog and showing
     * the error for the update URL.
     */
    public final Profile.ProgressDialogHelper profile;

    public ProfileUpdateErrorListener(Profile.ProgressDialogHelper profile) {
        this.profile = profile;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
            Profile.ProgressDialogHelper.dismissDialog(profile);
            VolleyErrors.showError(profile.activity, error, ApiUrls.PROFILE_UPDATE_URL);
    }
}
