package callbacks;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success callback for stopping location updates: only logs.
 */
public final class LocationUpdatesRemovedListener implements OnSuccessListener<Void> {
    /**
     * Removal gives no value, so success is only logged.
     */
    @Override
    public final void onSuccess(Void unused) {
        Log.d("Location", "Location updates removed");
    }
}
