/*
 * Click handler that dismisses the OTP dialog held by the given Profile1, whatever view was
 * clicked.
 */
package profile.listeners;

import android.view.View;

import com.fennotro.profile.Profile1;

public final class Profile1DismissClickListener implements View.OnClickListener {

    public final Profile1 profile;

    public Profile1DismissClickListener(Profile1 profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        profile.otpDialog.dismiss();
    }
}
