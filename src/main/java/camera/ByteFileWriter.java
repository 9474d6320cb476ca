/*
 * Writes a byte array to a file when run, then reports the outcome through FileCallback on the
 * thread of the given Handler. The callback receives the file on success, or null when an existing
 * file could not be deleted or the write threw an IOException.
 */
package camera;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("ALL")
public final class ByteFileWriter implements Runnable {
    private static final CameraLogger LOG = new CameraLogger("CameraUtils");


    public final byte[] data;
    public final File file;
    public final Handler handler;
    public final FileCallback callback;

    public ByteFileWriter(byte[] data,
                          File file,
                          Handler handler,
                          FileCallback callback) {
        this.data = data;
        this.file = file;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final byte[] data = this.data;
        File file = this.file;
        // An existing file is deleted first; if that deletion fails nothing is written and the
        // reported result is null.
        if (file.exists() && !file.delete()) {
            file = null;
        } else {
            try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
                stream.write(data);
                stream.flush();
            } catch (IOException e) {
                file = null;
                LOG.error("writeToFile:", "could not write file.", e);
            }
        }
        final File result = file;
        // The result is posted rather than passed directly, so onSaved runs on the handler's
        // looper thread, not on the thread that ran the write.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSaved(result);
            }
        });
    }
}
