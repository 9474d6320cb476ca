// Stand-in for Firebase Crashlytics (not served by Maven): writes log lines and recorded exceptions to the
// Android log (tag "Crashlytics") while collection is enabled.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean enabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String message) {
        if (enabled) {
            Log.i("Crashlytics", String.valueOf(message));
        }
    }

    public void setUserId(String identifier) {
        // Only logged here; Crashlytics attaches the id to reports instead.
        log("user id: " + identifier);
    }

    public void setCustomKey(String key, String value) {
        log(key + ": " + value);
    }

    public void recordException(Throwable throwable) {
        if (enabled && throwable != null) {
            Log.e("Crashlytics", "Non-fatal exception", throwable);
        }
    }
}
