/*
 * Final implementation that ViewUtils picks only when SDK_INT is 29 or higher. Every override
 * calls the View method directly, with no availability flags or NoSuchMethodError handling. It
 * never falls back to plain alpha or skips work the way the older classes can.
 */
package app.transition;

import android.graphics.Matrix;
import android.view.View;

public final class ViewUtilsApi29 extends ViewUtilsApi23 {

    @Override
    public final float readTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void writeTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void transformToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public final void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }
}
