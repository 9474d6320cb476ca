package crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's crash-report entry point: log lines, non-fatal exceptions and the signed-in user go to
 * Crashlytics.
 */
public final class CrashReporter {
    /**
     * Created eagerly; each call asks FirebaseCrashlytics for its instance, so nothing is cached
     * here.
     */
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public void setUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public void setUserName(String userName) {
        // Sent as the custom key "user_name", apart from the user id.
        FirebaseCrashlytics.getInstance().setCustomKey("user_name", userName);
    }
}
