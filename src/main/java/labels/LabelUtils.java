package labels;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Matches a service's label against the app's string resources, and puts a service's extras.
 */
public final class LabelUtils {

    private LabelUtils() {
    }

    /**
     * Compares against the string for the current locale, so matching follows the app's language.
     */
    public static boolean matches(Fragment fragment, int id, String text) {
        // Needs the fragment attached to a context; a null text throws.
        return text.equals(fragment.getResources().getString(id));
    }

    /**
     * Puts the service id as text under idKey and the name's string resource id under nameKey.
     */
    public static void putServiceExtras(int serviceId, Intent intent, String idKey, String nameKey, int nameRes) {
        // Receivers read idKey with getStringExtra and nameKey with getIntExtra.
        intent.putExtra(idKey, String.valueOf(serviceId));
        intent.putExtra(nameKey, nameRes);
    }
}
