package app.camera2;

/**
 * The view that shows the camera preview; it gets the opened camera, or null when none could be
 * opened, on the main thread.
 */
public interface CameraPreviewHost {
    /**
     * holder is null when no camera opened, so check it before use.
     */
    void setupCameraPreview(CameraHolder holder);
}
