package app.transition;

import android.graphics.Matrix;
import android.view.View;

/**
 * Transforms a matrix to or from a view's global coordinates, each direction with its own static
 * availability flag.
 */
public class ViewUtilsApi21 extends ViewUtilsApi19 {
    public static boolean sTransformToGlobalAvailable = true;
    public static boolean sTransformToLocalAvailable = true;

    public void transformToGlobal(View view, Matrix matrix) {
        if (ViewUtilsApi21.sTransformToGlobalAvailable) {
            try {
                view.transformMatrixToGlobal(matrix);
                return;
            } catch (NoSuchMethodError e) {
                // After the first NoSuchMethodError, this and all later calls return with the
                // matrix left as it was, so callers get no transform.
                ViewUtilsApi21.sTransformToGlobalAvailable = false;
            }
        }
    }

    public void transformToLocal(View view, Matrix matrix) {
        if (ViewUtilsApi21.sTransformToLocalAvailable) {
            try {
                view.transformMatrixToLocal(matrix);
                return;
            } catch (NoSuchMethodError e) {
                ViewUtilsApi21.sTransformToLocalAvailable = false;
            }
        }
    }
}
