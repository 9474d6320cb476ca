package camera;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Logger that passes messages of at least the minimum level to all registered listeners.
 *
 * The logging methods return the logged message trimmed, or null when nothing was logged.
 */
public final class CameraLogger {

    public static LogListener defaultListener;
    /**
     * A copy-on-write set, so listeners can be added or removed while a message is being
     * delivered.
     */
    public static CopyOnWriteArraySet<LogListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Minimum level that gets passed on: 0 verbose, 1 info, 2 warning, 3 error.
     */
    public static int level;

    static {
        defaultListener = new LogListener() {
            @Override
            public final void log(int level, String tag, String text, Throwable throwable) {
                // Levels outside 0 to 3 fall through and print nothing to the Android log.
                switch (level) {
                    case 0:
                        Log.v(tag, text, throwable);
                        break;
                    case 1:
                        Log.i(tag, text, throwable);
                        break;
                    case 2:
                        Log.w(tag, text, throwable);
                        break;
                    case 3:
                        Log.e(tag, text, throwable);
                        break;
                }
            }
        };
        // Starts at error level, so verbose, info and warning calls return null until this is
        // lowered.
        level = 3;
        listeners.add(defaultListener);
    }

    public String tag;

    /**
     * Encapsulates a listener for logs. These listeners will observe all logs from all
     * logger created with {@link #CameraLogger(String)}, regardless of their tag.
     */
    public interface LogListener {
        void log(int level, String tag, String message, Throwable throwable);
    }

    /**
     * Creates a new logger.
     *
     * @param tag the log tag
     */
    public CameraLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Each level helper returns the same value as log: the trimmed text, or null when filtered
     * out.
     */
    public final String error(Object... params) {
        return log(3, params);
    }

    public final String info(Object... params) {
        return log(1, params);
    }

    public final String verbose(Object... params) {
        return log(0, params);
    }

    public final String warning(Object... params) {
        return log(2, params);
    }

    public final String log(int level, Object... params) {
        // Only log at or above the minimum level, and only when someone listens.
        if (!(CameraLogger.level <= level && listeners.size() > 0)) {
            return null;
        }

        final StringBuilder message = new StringBuilder();
        Throwable throwable = null;
        for (Object param : params) {
            // When several Throwables are passed, the last one is forwarded, and each is still
            // appended to the text.
            if (param instanceof Throwable) throwable = (Throwable) param;
            message.append(String.valueOf(param)).append(" ");
        }
        // Parameters are joined with single spaces and the trailing space is trimmed, so ("a", 1)
        // gives "a 1".
        String text = message.toString().trim();
        for (LogListener listener : listeners) {
            listener.log(level, tag, text, throwable);
        }
        return text;
    }
}
