package com.fennotro.money_transfer.dmt.go_processing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Blocks touch on the OTP view so the system keyboard never appears;
 * input must come from the in-app keypad view.
 */
public final class OtpTouchBlocker implements View.OnTouchListener {
    /**
     * Returning true consumes every touch, so the view never takes focus from a tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
