/*
 * Background looper thread that starts itself on construction and carries the host that
 * CameraOpenTask reports opened cameras to.
 */
package app.camera2;

import android.os.HandlerThread;

public final class CameraHandlerThread extends HandlerThread {
    public CameraPreviewHost previewHost;

    public CameraHandlerThread(CameraPreviewHost host) {
        super("CameraHandlerThread");
        this.previewHost = host;
        start();
    }
}
