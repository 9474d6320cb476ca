package com.fennotro;

import android.view.MotionEvent;
import android.view.View;

// Consumes touches so the system keyboard never opens; input comes from the in-app keyboard
public final class OtpTouchBlocker implements View.OnTouchListener {
    /**
     * Returning true marks every touch as handled, so taps never reach the field.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
