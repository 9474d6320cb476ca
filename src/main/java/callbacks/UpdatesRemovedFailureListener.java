package callbacks;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure callback for stopping location updates: only logs.
 */
public final class UpdatesRemovedFailureListener implements OnFailureListener {
    /**
     * A failed removal is only printed. Nothing is retried or shown.
     */
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
