/*
 * Completion callback for the OTP check on VerifyOTP. On success it opens ForgotPassword with the
 * activity's mobile number under the "MobileNumber" extra and closes the OTP screen. On failure,
 * only an invalid-credentials error produces the invalid-code toast.
 */
package com.fennotro;

import com.google.firebase.auth.AuthResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.sr_plus.R;

import app.core.AppHelper;

public final class VerifyOtpCompleteListener implements OnCompleteListener<AuthResult> {

    public final VerifyOTP verifyOtpActivity;

    public VerifyOtpCompleteListener(VerifyOTP verifyOtpActivity) {
        this.verifyOtpActivity = verifyOtpActivity;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(verifyOtpActivity, ForgotPassword.class);
            intent.putExtra("MobileNumber", verifyOtpActivity.mobileNumber);
            verifyOtpActivity.startActivity(intent);
            // Finishing removes the OTP screen from the back stack, so pressing back from
            // ForgotPassword does not return to it.
            verifyOtpActivity.finish();
        } else {
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                // Other kinds of failure reach no branch and show nothing.
                AppHelper.showToast(verifyOtpActivity, verifyOtpActivity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
