/*
 * Counts down the OTP resend wait in one-second steps, showing the seconds left, and when finished
 * resets the counter text and swaps the resend layout for the resend text.
 */
package com.fennotro.other_services;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Objects;

public final class OtpCountDownTimer extends CountDownTimer {
    public final VerifyFirebaseMobileOTP verifyOtp;

    public OtpCountDownTimer(final VerifyFirebaseMobileOTP verifyOtp, final long n) {
        // The tick interval is fixed at 1000 ms, and n is the total duration in milliseconds.
        super(n, 1000L);
        this.verifyOtp = verifyOtp;
    }

    @Override
    public void onTick(final long n) {
        // Integer division drops the remainder, so 59400 ms left is shown as 59.
        this.verifyOtp.countText.setText(String.valueOf(n / 1000L));
    }

    @Override
    public void onFinish() {
        this.verifyOtp.countText.setText(String.valueOf(this.verifyOtp.countdownMillis / 1000L));
        this.verifyOtp.countText.setText("60");
        final VerifyFirebaseMobileOTP.TimerStatus timerStatus = VerifyFirebaseMobileOTP.TimerStatus.STOPPED;
        Objects.requireNonNull(this.verifyOtp);
        // Hiding the layout and showing the resend text lets the user ask for a new code once the
        // wait is over.
        this.verifyOtp.resendLayout.setVisibility(View.GONE);
        this.verifyOtp.resendText.setVisibility(View.VISIBLE);
    }
}
