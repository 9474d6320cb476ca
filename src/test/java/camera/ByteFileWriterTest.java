/*
 * Runs ByteFileWriter synchronously and reads its result through the callback, which stores the
 * file and whether it was called at all.
 */
package camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The profile photo is saved through ByteFileWriter; the screen gets the file, or null when it can't be written. */
@RunWith(RobolectricTestRunner.class)
public class ByteFileWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File saved;
    private boolean called;

    private void write(byte[] data, File file) {
        // run() is called on the test thread; idling the main looper then runs what went through
        // the Handler before the fields are read.
        new ByteFileWriter(data, file, new Handler(Looper.getMainLooper()), f -> {
            called = true;
            saved = f;
        }).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void writesTheBytesAndReplacesAnOldFile() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // The old four bytes outnumber the new three, so matching {1, 2, 3} also shows the file
        // was cut short rather than overwritten in place.
        Files.write(photo.toPath(), new byte[]{9, 9, 9, 9});
        write(new byte[]{1, 2, 3}, photo);
        assertEquals(photo, saved);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void reportsNullWhenTheFileCannotBeWritten() throws Exception {
        File missingDir = new File(folder.getRoot(), "no/such/dir/photo.jpg");
        write(new byte[]{1}, missingDir);
        // The called flag tells a null result apart from a callback that never ran.
        assertEquals(true, called);
        assertNull(saved);
    }
}
