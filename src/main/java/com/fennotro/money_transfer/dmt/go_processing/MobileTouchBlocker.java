package com.fennotro.money_transfer.dmt.go_processing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Blocks touch on the TextInputEditText so the system IME doesn't pop up;
 * input is routed through the in-app keypad view instead.
 */
public final class MobileTouchBlocker implements View.OnTouchListener {
    /**
     * Consumes every touch so the system keyboard never opens for this field.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
