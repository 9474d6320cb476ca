/*
 * Countdown for the VerifyOTP screen that updates countText every second with the seconds left.
 * When the timeout runs out, it sets the label to 60, hides the resend layout and shows the resend
 * text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class VerifyOtpTimer extends CountDownTimer {

    public final VerifyOTP otpActivity;

    public VerifyOtpTimer(VerifyOTP otpActivity, long timeout) {
        super(timeout, 1000);
        this.otpActivity = otpActivity;
    }

    @Override
    public final void onTick(long timeout) {
        // The remaining milliseconds are cut down to whole seconds, so 59999 shows as "59".
        otpActivity.countText.setText(String.valueOf(timeout / 1000L));
    }

    @Override
    public final void onFinish() {
        otpActivity.countText.setText(String.valueOf(otpActivity.timeoutMillis.longValue()/1000L));
        // Replaces the label computed from timeoutMillis, so it always reads 60 at finish.
        otpActivity.countText.setText("60");
        // The resend text only appears after the full timeout has run.
        otpActivity.resendLayout.setVisibility(View.GONE);
        otpActivity.resendText.setVisibility(View.VISIBLE);
    }
}
