package camera;

/**
 * Base class for picture callbacks; subclasses override only the events they need.
 */
public abstract class CameraListener {

    // Receives a captured picture result; does nothing unless overridden.
    public void onPictureTaken(com.otaliastudios.cameraview.f_2 result) {}
}
