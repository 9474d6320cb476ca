/*
 * Makes each given view clickable and, on Android 6.0 (API 23) and later, sets the theme's
 * selectable-item drawable as its foreground. The four other public methods forward their views to
 * applyClickEffect unchanged.
 */
package app.core;

import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;

/**
 * Gives views the theme's touch feedback (the selectable-item ripple drawn over them).
 */
public final class ButtonUtils {
    private ButtonUtils() {
    }

    public static void applyClickEffect(View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers may pass views that a layout lacks.
            if (view == null) {
                continue;
            }
            view.setClickable(true);
            // View.setForeground is only available from API 23 (M). Below that, the view is made
            // clickable but gets no ripple.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                view.setForeground(a.getDrawable(0));
                // The drawable was read before recycle, so the array can be returned at once.
                a.recycle();
            }
        }
    }

    public static void applyRipple(View... views) {
        applyClickEffect(views);
    }

    public static void configure(View... views) {
        applyClickEffect(views);
    }

    public static void setup(View... views) {
        applyClickEffect(views);
    }

    public static void setupButton(View... views) {
        applyClickEffect(views);
    }
}
