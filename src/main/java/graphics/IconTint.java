package graphics;

import android.widget.ImageView;

/**
 * Removes the tint of an icon so that it shows in its own colours.
 */
public final class IconTint {

    public static void clear(ImageView icon) {
        // A colour filter and a tint list are separate; both must go for the icon to show its own
        // colours.
        icon.clearColorFilter();
        icon.setImageTintList(null);
    }
}
