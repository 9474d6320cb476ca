/*
 * Handles the result of the Firebase phone sign-in started by the OTP activity. On success, it
 * ends that activity with RESULT_OK so the registration form can continue. A failure caused by
 * invalid credentials shows an invalid-code toast. Any other failure leaves the activity open with
 * no message.
 */
package com.fennotro.b2c;

import com.google.firebase.auth.AuthResult;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.sr_plus.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.core.AppHelper;

public final class OtpSignInListener implements OnCompleteListener<AuthResult> {

    public final UserRegVerifyOTP activity;

    public OtpSignInListener(UserRegVerifyOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // Report the successful verification to the caller
            Intent data = new Intent(activity, UserRegistration.class);
            // UserRegistration's onActivityResult goes on only when it sees RESULT_OK for its
            // request code.
            activity.setResult(UserRegVerifyOTP.RESULT_OK, data);
            activity.finish();
        } else {
            Exception e = task.getException();
            // Only a wrong or expired code gets user feedback. Other exceptions are dropped here.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                AppHelper.showToast(activity, activity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
