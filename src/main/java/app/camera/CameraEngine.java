package app.camera;

import com.google.android.gms.tasks.Task;
import com.otaliastudios.cameraview.controls.Facing;

import camera.CameraLogger;
import camera.ControlValidator;

/**
 * Base of a camera engine: it starts and stops the camera for the chosen facing as tasks and tells
 * its callbacks when the camera opened (with the options it supports) and when it closed.
 */
public abstract class CameraEngine {
    /**
     * One logger shared by every engine, tagged with the base class name, so subclasses all log
     * under the same tag.
     */
    public static final CameraLogger LOG = new CameraLogger(CameraEngine.class.getSimpleName());

    public Callback callbacks;

    /**
     * Receives the engine's events; the view posts them to its own handler, so listeners see the
     * open and close events on the same thread.
     */
    public interface Callback {
        void dispatchOnCameraOpened(ControlValidator options);

        void dispatchOnCameraClosed();
    }

    public abstract boolean isAvailable(Facing facing);

    public abstract Facing getFacing();

    /**
     * Completes with the options the opened camera supports, the same kind of value
     * dispatchOnCameraOpened passes on.
     */
    public abstract Task<ControlValidator> startEngine();

    public abstract Task<Void> makeTask();
}
