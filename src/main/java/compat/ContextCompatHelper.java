package compat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A permission request over {@link ContextCompat}; colour and permission look-ups call
 * {@link ContextCompat} directly.
 */
public final class ContextCompatHelper {

    private ContextCompatHelper() {
    }

    /**
     * Asks for the permission when it is not granted and the context is an activity; returns the
     * state before asking, since the answer arrives later.
     */
    public static int requestPermission(Context context, String permission) {
        int state = ContextCompat.checkSelfPermission(context, permission);
        // Only an activity can show the request dialog. For any other context the current state is
        // returned and nothing is asked.
        if (state != PackageManager.PERMISSION_GRANTED && context instanceof Activity) {
            // Request code 0: the answer reaches the activity's onRequestPermissionsResult under
            // that code.
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 0);
        }
        return state;
    }
}
