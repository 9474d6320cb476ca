/*
 * Callable that defers to the engine and returns whatever its makeTask call produces when run.
 */
package app.camera;

import java.util.concurrent.Callable;

public final class EngineStopTask implements Callable {
    public final CameraEngine engine;

    public EngineStopTask(CameraEngine engine) {
        this.engine = engine;
    }

    @Override
    public final Object call() {
        return this.engine.makeTask();
    }
}
