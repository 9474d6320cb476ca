/*
 * Start step for the camera engine, run as a Callable: it checks that a camera exists for the
 * current facing and only then returns the result of startEngine.
 */
package app.camera;

import com.otaliastudios.cameraview.CameraException;

import java.util.concurrent.Callable;

public final class EngineStarter implements Callable {
    public final CameraEngine engine;

    public EngineStarter(CameraEngine engine) {
        this.engine = engine;
    }

    @Override
    public final Object call() {
        CameraEngine engine = this.engine;
        // Otherwise a warning is logged and CameraException 6 is thrown, so startEngine is never
        // reached.
        if (!engine.isAvailable(engine.getFacing())) {
            CameraEngine.LOG.warning("onStartEngine:", "No camera available for facing", this.engine.getFacing());
            throw new CameraException(6);
        }
        return this.engine.startEngine();
    }
}
