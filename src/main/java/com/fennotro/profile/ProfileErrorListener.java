/*
 * Handles a failed profile network request: it first dismisses the owner's progress dialog, then
 * shows the error on the owner's profileNew screen, with ApiUrls.ERROR_MESSAGE as the message.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.ApiUrls;
import app.core.VolleyErrors;

public final class ProfileErrorListener implements Response.ErrorListener {

    public final ProfileNew.ProgressDialogHelper owner;

    public ProfileErrorListener(ProfileNew.ProgressDialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        ProfileNew.ProgressDialogHelper.dismiss(owner);
        VolleyErrors.showError(owner.profileNew, error, ApiUrls.ERROR_MESSAGE);
    }
}
