// Stand-in for Firebase Remote Config (not served by Maven): there is no remote side, so a fetch activates
// nothing new and every value is its default; unset booleans (turn_app_off, mandatory_update_enabled) are false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Settings are dropped here, so the fetch interval has no effect.
        return Tasks.forResult(null);
    }

    /** Values a key has when no fetched value exists (tests set flags here). */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized boolean getBoolean(String key) {
        Object value = defaults.get(key);
        return value != null && (value instanceof Boolean ? (Boolean) value : String.valueOf(value).matches("(?i)1|true|t|yes|y|on"));
    }
}
