/*
 * Touch listener that reports every touch as handled, so the view's own touch handling never runs.
 */
package com.fennotro.money_transfer.dmt;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
