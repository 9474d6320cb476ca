/*
 * Pairs an opened Camera with the id used to open it, where -1 meant the default camera.
 */
package app.camera2;

import android.hardware.Camera;

public final class CameraHolder {
    public final Camera camera;
    public final int cameraId;

    public CameraHolder(Camera camera2, int id) {
        this.camera = camera2;
        this.cameraId = id;
    }
}
