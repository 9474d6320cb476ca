/*
 * On the dialog's action, dismisses it and runs an ApiRequest to ApiUrls.PROFILE with an empty
 * parameter map, with the fragment passed in. It then logs the user out through AppHelper.
 */
package app.ui.listeners;

import com.fennotro.ui.ProfileFragment;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class ProfileActionCallback implements ActionDialog.DialogActionListener {
    public final ProfileFragment fragment;

    public ProfileActionCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
        HashMap<String, String> v = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(fragment.requireContext(), fragment.requireActivity(), ApiUrls.PROFILE, v, fragment, Boolean.TRUE);
        apiRequest.execute();
        // Logout is called as soon as execute returns, within the same call.
        AppHelper.logout(fragment.requireContext());
    }
}
