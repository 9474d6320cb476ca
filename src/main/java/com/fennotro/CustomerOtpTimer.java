/*
 * Counts down the email OTP resend wait on CustomerVerifyOTP once per second, then hides the
 * countdown layout and shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class CustomerOtpTimer extends CountDownTimer {
    public final CustomerVerifyOTP otp;

    public CustomerOtpTimer(CustomerVerifyOTP otp, long l) {
        super(l, 1000);
        this.otp = otp;
    }

    @Override
    public final void onFinish() {
        otp.emailCount.setText(String.valueOf(otp.timeoutMillis / 1000));
        otp.emailCount.setText("60");
        otp.emailResendLayout.setVisibility(View.GONE);
        otp.emailResendText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Whole seconds left, truncated: 1999 ms shows 1.
        otp.emailCount.setText(String.valueOf(millisUntilFinished / 1000));
    }

}
