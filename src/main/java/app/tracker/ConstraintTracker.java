/*
 * Holds a current value of type T and tells registered listeners on the main thread when it
 * changes, while subclasses supply getState and start or stop tracking. One lock guards both the
 * listener set and the state.
 */
package app.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public abstract class ConstraintTracker<T> {

    public static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    public final Object lock = new Object();
    /**
     * LinkedHashSet keeps registration order and ignores duplicate listeners.
     */
    public final LinkedHashSet<ConstraintListener<T>> listeners = new LinkedHashSet<>();
    public final Context context;
    public final TaskExecutor taskExecutor;
    public T state;
    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public final void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Tracking stops only when a removal actually empties the set; removing an
            // unregistered listener changes nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public abstract T getState();

    public abstract void startTracking();

    public abstract void stopTracking();
    public final void setState(final T newState) {
        synchronized (lock) {
            // The identity check covers null to null, and equals keeps equal values from
            // notifying.
            if (state != newState && (state == null || !state.equals(newState))) {
                state = newState;
                // Listeners are copied under the lock so later changes to the set don't affect
                // this delivery; the runnable reads state when it runs, so it may pass a newer
                // value.
                final List<ConstraintListener<T>> list = new ArrayList<>(listeners);
                taskExecutor.getMainThreadExecutor().execute(
                        new Runnable() {
                            @Override
                            public final void run() {
                                for (ConstraintListener<T> listener : list) {
                                    listener.onConstraintChanged(state);
                                }
                            }
                        });
            }
        }
    }
}
