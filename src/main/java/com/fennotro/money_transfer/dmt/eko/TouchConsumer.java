/*
 * Consumes each touch by returning true, so the view it is attached to skips its own touch
 * handling.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
