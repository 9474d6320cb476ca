/*
 * Consumes every touch by returning true, so a view using this listener gets no touch handling of
 * its own.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
