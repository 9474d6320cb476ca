package com.fennotro;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch event of the view it is set on, so the view does not handle touches itself.
 */
public final class TouchBlocker implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the view's own touch handling never runs.
        return true;
    }
}
