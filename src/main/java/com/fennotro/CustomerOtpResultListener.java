/*
 * Receives the result of the Firebase sign-in with the entered mobile OTP. Success opens
 * MobileNumberVerified with the mobile number and refer code, and a rejected code shows a toast.
 */
package com.fennotro;

import com.google.firebase.auth.AuthResult;

import android.content.Intent;

import app.core.AppHelper;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.sr_plus.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CustomerOtpResultListener implements OnCompleteListener<AuthResult> {
    public final CustomerVerifyMobileOTP otp;

    public CustomerOtpResultListener(CustomerVerifyMobileOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent i = new Intent(otp, MobileNumberVerified.class);
            i.putExtra("MobileNumber", otp.mobileNumber);
            i.putExtra("ReferCode", otp.referCode);
            otp.startActivity(i);
            // Finishing takes the OTP screen off the back stack, so Back from the next screen does
            // not return to it.
            otp.finish();
        } else {
            Exception exception = task.getException();
            // Failures of any other exception type end here with no message.
            if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                String message = otp.getResources().getString(R.string.invalid_code);
                AppHelper.showToast(otp, message);
            }
        }
    }

}
