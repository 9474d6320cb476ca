/*
 * Consumes every touch by returning true, so the view never handles taps itself.
 */
package com.fennotro.money_transfer.dmt;

import android.view.MotionEvent;
import android.view.View;

public final class OtpTouchBlocker implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
