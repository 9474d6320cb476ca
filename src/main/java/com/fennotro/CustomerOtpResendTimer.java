/*
 * Counts down the mobile OTP resend wait on CustomerVerifyOTP once per second, then swaps the
 * countdown layout for the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class CustomerOtpResendTimer extends CountDownTimer {
    public final CustomerVerifyOTP otp;

    public CustomerOtpResendTimer(CustomerVerifyOTP otp, long l) {
        super(l, 1000);
        this.otp = otp;
    }

    @Override
    public final void onFinish() {
        otp.mobileCount.setText(String.valueOf(otp.timeoutMillis / 1000));
        otp.mobileCount.setText("60");
        otp.mobileResendLayout.setVisibility(View.GONE);
        otp.mobileResendText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms left shows 59.
        otp.mobileCount.setText(String.valueOf(millisUntilFinished / 1000));
    }

}
