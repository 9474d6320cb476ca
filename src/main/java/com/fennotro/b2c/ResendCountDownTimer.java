/*
 * Counts down the time before the OTP can be resent. It shows the remaining seconds on the OTP
 * screen, then swaps the countdown for the resend button when time runs out.
 */
package com.fennotro.b2c;

import android.os.CountDownTimer;
import android.view.View;

public final class ResendCountDownTimer extends CountDownTimer {

    public final UserRegVerifyOTP activity;

    public ResendCountDownTimer(UserRegVerifyOTP activity, long timeoutMillis) {
        // Ticks once a second. Each tick shows whole seconds, so 45900 ms left shows "45".
        super(timeoutMillis, 1000L);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // With the default timeoutMillis of 60000, both of these lines show 60, which resets the
        // label for the next countdown.
        activity.countText.setText(String.valueOf(activity.timeoutMillis / 1000));
        activity.countText.setText("60");

        final UserRegVerifyOTP.TimerStatus timerStatus = UserRegVerifyOTP.TimerStatus.STOPPED;

        // This reverses what onCodeSent did: the countdown is hidden and the resend button comes
        // back.
        activity.resendLayout.setVisibility(View.GONE);
        activity.resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millis) {
        activity.countText.setText(String.valueOf(millis / 1000));
    }
}
