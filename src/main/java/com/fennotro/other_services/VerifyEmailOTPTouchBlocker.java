package com.fennotro.other_services;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true skips the view's own touch handling, so taps never raise the system keyboard.
 */
public final class VerifyEmailOTPTouchBlocker implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Consume every touch event on the OTP view
        return true;
    }
}
