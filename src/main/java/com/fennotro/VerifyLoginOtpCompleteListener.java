package com.fennotro;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.sr_plus.R;

import app.core.AppHelper;
import app.core.FirebaseLoginHandler;

public final class VerifyLoginOtpCompleteListener implements s6.c_2<Object> {

    public final VerifyLoginOTP otpActivity;

    public VerifyLoginOtpCompleteListener(VerifyLoginOTP otpActivity) {
        this.otpActivity = otpActivity;
    }

    /**
     * Saves credentials and continues login only on success; failures other than a wrong code pass
     * silently.
     */
    @Override
    public final void b(s6.g<Object> task) {
        if (task.s()) {
            // Credentials are stored before the token check, so they persist even if that check
            // later fails.
            AppHelper.saveLoginCredentials(otpActivity, otpActivity.mobileNumber, otpActivity.password);
            new FirebaseLoginHandler(true, false).checkFirebaseToken(otpActivity, otpActivity);
        } else {
            if (task.n() instanceof FirebaseAuthInvalidCredentialsException) {
                AppHelper.showToast(otpActivity, otpActivity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
