package location;

import com.google.android.gms.location.LocationCallback;

/**
 * Base of the screens' location callbacks; a screen overrides onLocationResult to take its fix.
 */
public abstract class LocationCallbackBase extends LocationCallback {
}
