package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.ApiUrls;
import app.core.VolleyErrors;

/**
 * This file implements the Response.ErrorListener interface and handles errors related to the profile save operation.
 */
public final class ProfileSaveErrorListener implements Response.ErrorListener {
    /**
     * Handles transport errors for the profile save request.
     */
    public final Profile1.LoadingDialog profileRef;

    /**
     * Constructor for ProfileSaveErrorListener.
     *
     * @param profileRef The reference to the LoadingDialog.
     */
    public ProfileSaveErrorListener(Profile1.LoadingDialog profileRef) {
        this.profileRef = profileRef;
    }

    /**
     * Handles the error response from the server.
     *
     * @param error The VolleyError object containing the error details.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        // The progress dialog is closed before the error is shown, so it never stays over the
        // error message.
        Profile1.LoadingDialog.dismissDialog(profileRef);
        VolleyErrors.showError(profileRef.activity, error, ApiUrls.PROFILE_UPDATE_URL);
    }
}
