package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fennotro.services.AllServices;

import java.util.HashMap;

public final class ViewUtils2 {

    /**
     * Puts two entries into the map and returns the key of the second; an equal key makes the
     * second put overwrite the first.
     */
    public static Integer putPair(HashMap map, Integer key, String value, int code, String outcome) {
        map.put(key, value);
        Integer codeKey = code;
        String codeValue = outcome;
        map.put(codeKey, codeValue);

        return codeKey;
    }

    public static void applyThemeColor(Context context, int colorId, View statusBackground, ImageView logo) {
        // Resolves the color resource once and applies it to both the background and the logo
        // tint.
        int themeColor = ContextCompat.getColor(context, colorId);
        statusBackground.setBackgroundColor(themeColor);
        logo.setColorFilter(themeColor);
    }

    /**
     * The value must be non-null, otherwise equals throws.
     */
    public static boolean matchesResourceString(AllServices activity, int resourceId, String value) {
        return value.equals(activity.getResources().getString(resourceId));
    }
}
