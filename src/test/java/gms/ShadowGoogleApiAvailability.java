package gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for a device with Google Play services: the availability check answers SUCCESS, so the
 * launcher goes on to attestation. Use with
 * {@code @Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")}.
 * The location and settings clients still find no services and fail with status 17.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    /**
     * Robolectric calls this in place of the real method. It answers SUCCESS for any context,
     * whatever is installed.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
