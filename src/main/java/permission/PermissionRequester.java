package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions; the answer arrives in the activity's
 * onRequestPermissionsResult with the given request code.
 */
public final class PermissionRequester {

    /** Read by callers to make sure the class is initialised before a request. */
    public static int status;
    public static int mode;
    public static int requestCode;

    private PermissionRequester() {
    }

    /**
     * The requestCode argument, not the static field, is the code the activity receives with the
     * answer.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
