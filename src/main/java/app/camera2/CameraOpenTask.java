/*
 * Opens a camera on whatever thread runs it, then posts the outcome to the main looper, where the
 * handler thread's preview host receives it.
 */
package app.camera2;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

public final class CameraOpenTask implements Runnable {
    public final int cameraId;
    public final CameraHandlerThread cameraHandler;

    public CameraOpenTask(CameraHandlerThread handler, int id) {
        this.cameraHandler = handler;
        this.cameraId = id;
    }

    @Override
    public void run() {
        Camera camera = null;
        try {
            // An id of -1 uses the no-argument open; any exception is swallowed and leaves camera
            // null.
            camera = cameraId == -1 ? Camera.open() : Camera.open(cameraId);
        } catch (Exception ignored) {
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final Camera cam = camera;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A failed open reaches the host as a null holder rather than as an exception.
                cameraHandler.previewHost.setupCameraPreview(cam == null ? null : new CameraHolder(cam, cameraId));
            }
        });
    }
}
