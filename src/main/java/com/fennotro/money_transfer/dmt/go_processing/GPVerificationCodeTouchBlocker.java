/*
 * Consumes every touch event by returning true, so the view's own touch handling never runs.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.view.MotionEvent;
import android.view.View;

public final class GPVerificationCodeTouchBlocker implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
