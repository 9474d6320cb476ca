/*
 * Handles the result of signing in with the OTP credential. On success it opens email verification
 * with the mobile number and closes the OTP screen; an invalid-credential failure shows an
 * invalid-code toast.
 */
package com.fennotro.other_services;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.sr_plus.R;

import app.core.AppHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.AuthResult;

public final class OtpVerificationCompleteListener implements OnCompleteListener<AuthResult> {
    public final VerifyFirebaseMobileOTP verifyOtp;

    public OtpVerificationCompleteListener(final VerifyFirebaseMobileOTP verifyOtp) {
        this.verifyOtp = verifyOtp;
    }

    @Override
    public void onComplete(final Task<AuthResult> task) {
        if (task.isSuccessful()) {
            final Intent intent = new Intent(this.verifyOtp, EmailVerification.class);
            // The mobile number travels to the next screen under the MobileNumber extra.
            intent.putExtra("MobileNumber", this.verifyOtp.mobileNumber);
            this.verifyOtp.startActivity(intent);
            // finish() removes the OTP screen, so going back does not return to it.
            this.verifyOtp.finish();
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppHelper.showToast(this.verifyOtp, this.verifyOtp.getResources().getString(R.string.invalid_code));
        }
    }
}
