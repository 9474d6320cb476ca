package app.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue (uploads, image and OTP requests). The Firebase-internal
 * roles this class also carried (token refresh, breadcrumbs, settings cache, measurement events) had
 * no caller and no public form, so they are gone.
 */
public final class CrashlyticsBridge {
    public static Context appContext;
    public static CrashlyticsBridge instance;
    public Object payload;

    public CrashlyticsBridge(Context context) {
        // Stored statically so initSettingsStore can reach the application context; a later
        // construction replaces it for all instances.
        appContext = context;
        payload = initSettingsStore();
    }

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls do not build two.
     */
    public static synchronized CrashlyticsBridge getInstance(Context context) {
        if (instance == null) {
            instance = new CrashlyticsBridge(context);
        }
        return instance;
    }

    public final RequestQueue initSettingsStore() {
        // Creates the queue only once, then reuses the cached payload.
        if ((RequestQueue) payload == null) {
            payload = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return (RequestQueue) payload;
    }
}
