/*
 * Success listener that ignores its Void result and reports that the camera closed through the
 * engine's callbacks.
 */
package app.camera;

import com.google.android.gms.tasks.OnSuccessListener;

public final class EngineStopListener implements OnSuccessListener {
    public final CameraEngine engine;

    @Override
    public final void onSuccess(Object object) {
        Void void_ = (Void)object;
        this.engine.callbacks.dispatchOnCameraClosed();
    }

    public EngineStopListener(CameraEngine engine) {
        this.engine = engine;
    }
}
