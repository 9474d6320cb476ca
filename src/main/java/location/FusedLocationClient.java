package location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

/**
 * The screens' location client: the fused location provider of Google Play services, bound to the
 * activity (or context) that asks for positions.
 */
public class FusedLocationClient extends FusedLocationProviderClient {
    /**
     * The activity form binds the client to that activity; the context form serves callers without
     * one.
     */
    public FusedLocationClient(Activity activity) {
        super(activity);
    }

    public FusedLocationClient(Context context) {
        super(context);
    }
}
