/*
 * Records on CustomerVerifyOTP whether Firebase accepted the mobile OTP, through its
 * mobileOtpValid flag, and shows a toast when the code is invalid.
 */
package com.fennotro;

import com.google.firebase.auth.AuthResult;

import app.core.AppHelper;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.sr_plus.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CustomerOtpVerifyListener implements OnCompleteListener<AuthResult> {
    public final CustomerVerifyOTP otp;

    public CustomerOtpVerifyListener(CustomerVerifyOTP otp) {
        this.otp = otp;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        Boolean valid = null;
        if (task.isSuccessful()) {
            valid = Boolean.TRUE;
            otp.mobileOtpValid = valid;
        } else {
            // Only an invalid-credentials failure sets the flag to FALSE; any other failure leaves
            // mobileOtpValid at whatever value it held before.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                String message = otp.getResources().getString(R.string.invalid_code);
                AppHelper.showToast(otp, message);
                valid = Boolean.FALSE;
                otp.mobileOtpValid = valid;
            }
        }
    }
}
