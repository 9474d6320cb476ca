/*
 * Continuation run after the camera opens: it casts the previous task's result to ControlValidator
 * options, reports them through the engine's callbacks and finishes with an already-completed task
 * holding null.
 */
package app.camera;

import camera.ControlValidator;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class CameraOpenedTask implements SuccessContinuation {
    public final CameraEngine engine;

    @Override
    public final Task then(Object o) {
        ControlValidator options = (ControlValidator)o;
        // A null result fails the continuation before any callback runs.
        if (options == null) {
            throw new RuntimeException("Null options!");
        }
        this.engine.callbacks.dispatchOnCameraOpened(options);
        return Tasks.forResult(null);
    }

    public CameraOpenedTask(CameraEngine engine) {
        this.engine = engine;
    }
}
