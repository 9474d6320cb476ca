/*
 * Reads an image type from the file descriptor held by a ParcelFileDescriptorRewinder, one parser
 * per call. Each call rewinds, wraps a fresh FileInputStream in a pooled buffered stream, lets the
 * parser read it, closes it and rewinds again. ImageHeaderParserUtils.getType calls it once per
 * parser until one returns something other than UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;

public final class TypeFromStream implements ImageHeaderParserUtils.TypeProvider {
    public final ArrayPool byteArrayPool;
    public final ParcelFileDescriptorRewinder rewinder;

    public TypeFromStream(ParcelFileDescriptorRewinder rewinder2, ArrayPool byteArrayPool2) {
        this.rewinder = rewinder2;
        this.byteArrayPool = byteArrayPool2;
    }

    public ImageHeaderParser.ImageType readType(ImageHeaderParser parser) throws IOException {
        // Null until the stream is built, so close is skipped if construction throws.
        RecyclableBufferedInputStream is = null;
        try {
            is = new RecyclableBufferedInputStream(new FileInputStream(this.rewinder.rewindAndGet().getFileDescriptor()), this.byteArrayPool);
            return parser.getType(is);
        } finally {
            if (is != null) {
                try {
                    // Close errors are ignored so they don't mask the parser's result or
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
