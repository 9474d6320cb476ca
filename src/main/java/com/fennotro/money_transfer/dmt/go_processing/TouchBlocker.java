package com.fennotro.money_transfer.dmt.go_processing;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so the system keyboard never opens; input comes from the in-app keyboard.
public final class TouchBlocker implements View.OnTouchListener {
    /**
     * Returning true marks the event as handled, so the view gets no focus or keyboard from a
     * touch.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
