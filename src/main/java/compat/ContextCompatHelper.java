package compat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Colour and permission look-ups over {@link ContextCompat}. The nested colour classes are the
 * same look-up under the names the screens use.
 */
public final class ContextCompatHelper {

    /** Read by callers to make sure the class is initialised before a colour look-up. */
    public static final Object LOCK = new Object();
    public static final Object lock = LOCK;

    private ContextCompatHelper() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * Asks for the permission when it is not granted and the context is an activity; returns the
     * state before asking, since the answer arrives later.
     */
    public static int requestPermission(Context context, String permission) {
        int state = ContextCompat.checkSelfPermission(context, permission);
        if (state != PackageManager.PERMISSION_GRANTED && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 0);
        }
        return state;
    }

    public static final class ColorApi {
        private ColorApi() {
        }

        public static int getColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }

    public static final class ColorCompat {
        private ColorCompat() {
        }

        public static int getColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }

    public static final class ColorHelper {
        private ColorHelper() {
        }

        public static int getColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }

    public static final class ColorResolver {
        private ColorResolver() {
        }

        public static int getColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }

    public static final class Colors {
        private Colors() {
        }

        public static int getColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }
}
