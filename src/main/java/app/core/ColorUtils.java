package app.core;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Sets a text colour from a colour resource.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static void setTextColor(Context context, int colorRes, TextView view) {
        // Resolves the colour against the context's theme, so themed colour resources follow the
        // current theme.
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }
}
