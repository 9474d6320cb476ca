package camera;

import java.io.File;

/**
 * Notified with the written file, or with null when writing failed.
 */
public interface FileCallback {
    /**
     * Called on the thread of the handler given to ByteFileWriter.
     */
    void onSaved(File file);
}
