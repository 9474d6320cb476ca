package app.camera;

import com.google.android.gms.tasks.OnSuccessListener;
import com.otaliastudios.cameraview.CameraView;

/**
 * Runs after the engine stops successfully and tells the view's listeners the camera closed.
 */
public final class EngineStopListener implements OnSuccessListener {
    public final CameraEngine engine;

    @Override
    public final void onSuccess(Object object) {
        Void void_ = (Void)object;
        CameraView.c_2 callbacks = (CameraView.c_2) this.engine.callbacks;
        callbacks.a.b("dispatchOnCameraClosed");
        // Posted to the view's handler, like the open callback, so listeners see both on the same
        // thread.
        callbacks.this$0.x.post(new com.otaliastudios.cameraview.b_2(callbacks));
    }

    public EngineStopListener(CameraEngine engine) {
        this.engine = engine;
    }
}
