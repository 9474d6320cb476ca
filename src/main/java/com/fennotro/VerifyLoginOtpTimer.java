/*
 * Countdown for the login OTP screen that shows the seconds left in countText once per second.
 * When it ends, it resets the label to 60 and swaps the resend layout for the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class VerifyLoginOtpTimer extends CountDownTimer {

    public final VerifyLoginOTP otpActivity;

    public VerifyLoginOtpTimer(VerifyLoginOTP otpActivity, long timeout) {
        super(timeout, 1000);
        this.otpActivity = otpActivity;
    }


    @Override
    public final void onTick(long timeout) {
        // Integer division truncates, so 45800 ms left shows as "45".
        otpActivity.countText.setText(String.valueOf(timeout/1000L));
    }

    @Override
    public final void onFinish() {
        otpActivity.countText.setText(String.valueOf(otpActivity.timeoutMillis.longValue()/1000L));
        // This overwrites the value set just above, so the label reads 60 whatever timeoutMillis
        // holds.
        otpActivity.countText.setText("60");
        otpActivity.resendLayout.setVisibility(View.GONE);
        otpActivity.resendText.setVisibility(View.VISIBLE);
    }
}
