package app.transition;

import android.view.View;

/**
 * Sets all four view edges in one call. Once a NoSuchMethodError is seen, the static flag turns
 * later calls into no-ops.
 */
public class ViewUtilsApi22 extends ViewUtilsApi21 {
    public static boolean sLeftTopRightBottomAvailable = true;

    public void setBounds(View view, int i, int i2, int i3, int i4) {
        if (ViewUtilsApi22.sLeftTopRightBottomAvailable) {
            try {
                view.setLeftTopRightBottom(i, i2, i3, i4);
            } catch (NoSuchMethodError e) {
                ViewUtilsApi22.sLeftTopRightBottomAvailable = false;
            }
        }
    }
}
