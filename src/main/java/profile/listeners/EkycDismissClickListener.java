/*
 * Click handler that dismisses the OTP dialog held by the given EKYCProfile, whatever view was
 * clicked.
 */
package profile.listeners;

import android.view.View;

import com.fennotro.profile.EKYCProfile;

public final class EkycDismissClickListener implements View.OnClickListener {

    public final EKYCProfile profile;

    public EkycDismissClickListener(EKYCProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        profile.otpDialog.dismiss();
    }
}
