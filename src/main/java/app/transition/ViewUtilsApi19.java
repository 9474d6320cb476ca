package app.transition;

import android.view.View;

/**
 * Reads and writes transition alpha, falling back to plain alpha after a NoSuchMethodError.
 */
public class ViewUtilsApi19 extends ViewUtilsBase {
    public static boolean sTransitionAlphaAvailable = true;

    public float readTransitionAlpha(View view) {
        if (ViewUtilsApi19.sTransitionAlphaAvailable) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                // The flag is static, so one failure sends every later call, on any instance,
                // straight to plain alpha without retrying.
                ViewUtilsApi19.sTransitionAlphaAvailable = false;
            }
        }
        return view.getAlpha();
    }

    public void writeTransitionAlpha(View view, float f) {
        if (ViewUtilsApi19.sTransitionAlphaAvailable) {
            try {
                view.setTransitionAlpha(f);
                return;
            } catch (NoSuchMethodError e) {
                ViewUtilsApi19.sTransitionAlphaAvailable = false;
            }
        }
        view.setAlpha(f);
    }
}
