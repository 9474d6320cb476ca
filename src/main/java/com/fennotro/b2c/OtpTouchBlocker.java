package com.fennotro.b2c;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listens to the touch events on the otp view, and blocks default system interaction.
 */
public final class OtpTouchBlocker implements View.OnTouchListener {
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    /* Block the default system interaction. */
    return true;
  }
}
