package app.transition;

import android.os.Build;
import android.view.View;

/**
 * Applies transition visibility through View where possible, with a static flag that disables the
 * direct call after a NoSuchMethodError.
 */
public class ViewUtilsApi23 extends ViewUtilsApi22 {
    public static boolean sTransitionVisibilityAvailable = true;

    @Override
    public void setTransitionVisibility(View view, int i) {
        // On API level 28 exactly, the direct View call is skipped and the inherited
        // implementation is used instead.
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(view, i);
            return;
        }
        if (ViewUtilsApi23.sTransitionVisibilityAvailable) {
            try {
                view.setTransitionVisibility(i);
                return;
            } catch (NoSuchMethodError e) {
                ViewUtilsApi23.sTransitionVisibilityAvailable = false;
            }
        }
    }
}
