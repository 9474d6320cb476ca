/*
 * Drives the countdown on CustomerVerifyMobileOTP before a mobile OTP may be resent: one update
 * per second, then the countdown layout is hidden and the resend text shown.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class MobileOtpTimer extends CountDownTimer {
    public final CustomerVerifyMobileOTP otp;

    public MobileOtpTimer(CustomerVerifyMobileOTP otp, long value) {
        super(value, 1000);
        this.otp = otp;
    }

    @Override
    public final void onFinish() {
        otp.countText.setText(String.valueOf(otp.timeoutMillis / 1000));
        otp.countText.setText("60");
        CustomerVerifyMobileOTP.TimerStatus status = CustomerVerifyMobileOTP.TimerStatus.STOPPED;
        otp.resendLayout.setVisibility(View.GONE);
        otp.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Truncating division: 45999 ms left shows 45.
        otp.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

}
