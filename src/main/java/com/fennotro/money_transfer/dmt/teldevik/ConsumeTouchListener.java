package com.fennotro.money_transfer.dmt.teldevik;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event on the view
public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
