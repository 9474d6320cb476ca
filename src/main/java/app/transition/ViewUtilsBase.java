package app.transition;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Oldest fallback of the ViewUtils family: sets a view's transition visibility by writing the
 * visibility bits of View.mViewFlags directly, without a relayout. If the field cannot be
 * reached the call does nothing.
 */
public class ViewUtilsBase {

    private static final int VISIBILITY_MASK = View.VISIBLE | View.INVISIBLE | View.GONE;
    private static Field sViewFlagsField;
    /**
     * The lookup runs once. The flag is set even when it fails, so a failed lookup is never
     * retried.
     */
    private static boolean sViewFlagsFieldFetched;

    public void setTransitionVisibility(View view, int visibility) {
        if (!sViewFlagsFieldFetched) {
            try {
                sViewFlagsField = View.class.getDeclaredField("mViewFlags");
                sViewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException | RuntimeException e) {
                sViewFlagsField = null;
            }
            sViewFlagsFieldFetched = true;
        }
        if (sViewFlagsField != null) {
            try {
                int flags = sViewFlagsField.getInt(view);
                // Only the visibility bits are replaced, and every other flag is kept. E.g. GONE
                // clears a previous INVISIBLE. Nothing triggers a relayout.
                sViewFlagsField.setInt(view, (flags & ~VISIBILITY_MASK) | visibility);
            } catch (IllegalAccessException e) {
                // Left unchanged.
            }
        }
    }
}
