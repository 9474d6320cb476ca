package com.fennotro.money_transfer.dmt.eko;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event, so the field only takes input from the in-app keyboard.
public final class TouchBlocker implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every event as handled, so the view never sees taps and the system
        // keyboard does not open.
        return true;
    }
}
