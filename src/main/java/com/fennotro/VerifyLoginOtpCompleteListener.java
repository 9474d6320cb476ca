/*
 * Completion callback for the OTP sign-in on VerifyLoginOTP. On success it stores the activity's
 * mobile number and password, then runs FirebaseLoginHandler's token check with the activity
 * passed as both arguments. On failure, only an invalid-credentials error produces the
 * invalid-code toast, and other errors pass silently.
 */
package com.fennotro;

import com.google.firebase.auth.AuthResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.sr_plus.R;

import app.core.AppHelper;
import app.core.FirebaseLoginHandler;

public final class VerifyLoginOtpCompleteListener implements OnCompleteListener<AuthResult> {

    public final VerifyLoginOTP otpActivity;

    public VerifyLoginOtpCompleteListener(VerifyLoginOTP otpActivity) {
        this.otpActivity = otpActivity;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The credentials are saved before the token check starts.
            AppHelper.saveLoginCredentials(otpActivity, otpActivity.mobileNumber, otpActivity.password);
            new FirebaseLoginHandler(true, false).checkFirebaseToken(otpActivity, otpActivity);
        } else {
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppHelper.showToast(otpActivity, otpActivity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
