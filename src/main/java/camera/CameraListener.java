package camera;

import com.otaliastudios.cameraview.PictureResult;

/**
 * Base class for picture callbacks; subclasses override only the events they need.
 */
public abstract class CameraListener extends com.otaliastudios.cameraview.CameraListener {

    // Receives a captured picture result; does nothing unless overridden.
    @Override
    public void onPictureTaken(PictureResult result) {}
}
