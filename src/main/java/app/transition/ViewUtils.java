/*
 * Static entry points that forward to one implementation chosen once at class load. On API 29 and
 * above, ViewUtilsApi29 calls View directly. Below that, ViewUtilsApi23 and its superclasses catch
 * NoSuchMethodError and fall back.
 */
package app.transition;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;


public final class ViewUtils {
    public static final ViewUtilsApi23 IMPL = Build.VERSION.SDK_INT >= 29 ? new ViewUtilsApi29() : new ViewUtilsApi23();
    public static final TransitionAlphaProperty TRANSLATION_ALPHA = new TransitionAlphaProperty(Float.class, "translationAlpha");

    static {
        new ClipBoundsProperty(Rect.class, "clipBounds");
    }

    public static float getTransitionAlpha(View view) {
        return ViewUtils.IMPL.readTransitionAlpha(view);
    }

    public static void setLeftTopRightBottom(View view, int i, int i2, int i3, int i4) {
        ViewUtils.IMPL.setBounds(view, i, i2, i3, i4);
    }

    public static void setTransitionAlpha(View view, float f) {
        ViewUtils.IMPL.writeTransitionAlpha(view, f);
    }

    public static void setTransitionVisibility(View view, int i) {
        ViewUtils.IMPL.setTransitionVisibility(view, i);
    }

    /**
     * Lets animators drive transition alpha by name. get and set pass through IMPL, so the same
     * fallback to plain alpha applies on older devices.
     */
    public static final class TransitionAlphaProperty extends Property<View, Float> {

        TransitionAlphaProperty(Class<Float> type, String name) {
            super(type, name);
        }

        @Override
        public Float get(View view) {
            return getTransitionAlpha(view);
        }

        @Override
        public void set(View view, Float number) {
            setTransitionAlpha(view, (float) number);
        }
    }

    /**
     * Reads and writes a view's clip bounds through ViewCompat, so a null Rect clears the clip.
     */
    static final class ClipBoundsProperty extends Property<View, Rect> {

        ClipBoundsProperty(Class<Rect> type, String name) {
            super(type, name);
        }

        @Override
        public Rect get(View view) {
            return ViewCompat.getClipBounds(view);
        }

        @Override
        public void set(View view, Rect rect) {
            ViewCompat.setClipBounds(view, rect);
        }
    }

}
