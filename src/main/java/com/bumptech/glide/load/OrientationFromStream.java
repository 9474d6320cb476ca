/*
 * Reads an image orientation from the file descriptor held by a ParcelFileDescriptorRewinder, one
 * parser per call. Each call rewinds the descriptor, wraps a new FileInputStream in a pooled
 * buffered stream, lets the parser read it, closes the stream and rewinds again.
 * ImageHeaderParserUtils.getOrientation calls it once per parser until one returns something other
 * than -1.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;

public final class OrientationFromStream implements ImageHeaderParserUtils.OrientationProvider {
    public final ArrayPool byteArrayPool;
    public final ParcelFileDescriptorRewinder rewinder;

    public OrientationFromStream(ParcelFileDescriptorRewinder rewinder2, ArrayPool byteArrayPool2) {
        this.rewinder = rewinder2;
        this.byteArrayPool = byteArrayPool2;
    }

    public int readOrientation(ImageHeaderParser parser) throws IOException {
        // Starts as null so the finally block skips close if opening the stream throws.
        RecyclableBufferedInputStream is = null;
        try {
            is = new RecyclableBufferedInputStream(new FileInputStream(this.rewinder.rewindAndGet().getFileDescriptor()), this.byteArrayPool);
            return parser.getOrientation(is, this.byteArrayPool);
        } finally {
            if (is != null) {
                try {
                    // A failure to close is swallowed so it can't replace the parser's result or
                    // exception.
                    is.close();
                } catch (IOException e) {
                }
            }
            // Rewind again so the next reader starts at the beginning
            this.rewinder.rewindAndGet();
        }
    }
}
