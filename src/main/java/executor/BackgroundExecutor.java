package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs short jobs (writing a captured picture to a file) on one shared background thread.
 */
public final class BackgroundExecutor {
    /**
     * One thread: jobs run one at a time in the order given, so a slow one delays the rest.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
