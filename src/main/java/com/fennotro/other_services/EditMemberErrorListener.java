/*
 * Handles a failed edit-member request by closing the progress dialog held by the helper, then
 * passing the Volley error to the shared error display, tagged with the edit-member endpoint.
 */
package com.fennotro.other_services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.ApiUrls;
import app.core.VolleyErrors;

public final class EditMemberErrorListener implements Response.ErrorListener {
    public final EditMember.ProgressDialogHelper editMember;

    public EditMemberErrorListener(final EditMember.ProgressDialogHelper editMember) {
        this.editMember = editMember;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        EditMember.ProgressDialogHelper.dismissDialog(this.editMember);
        VolleyErrors.showError(this.editMember.activity, volleyError, ApiUrls.EDIT_MEMBER);
    }
}
