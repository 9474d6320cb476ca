/*
 * Tries a list of image header parsers in order and returns the first orientation or image type
 * any of them recognises, or -1 or UNKNOWN when none does. The InputStream overloads wrap a stream
 * that can't mark in a pooled RecyclableBufferedInputStream, mark it once and reset it after every
 * parser, so each parser starts at the same header bytes. The ByteBuffer overload hands the same
 * buffer to each parser. The provider overloads pass each parser to an OrientationFromStream or
 * TypeFromStream, which reopens the file data for every attempt.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Returns -1 for a null stream without touching the parser list. For parsers [A, B] where A
     * returns -1 and B returns 6, the stream is reset after A, B reads from the same start, and 6
     * is returned.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Mark and reset are what let later parsers reread the header, so a stream without mark
        // support gets a buffered wrapper whose buffer comes from byteArrayPool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Each parser reads from the marked position and the stream is reset afterwards
        is.mark(5242880);
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation;
            // The reset sits in finally so the stream is rewound even if a parser throws; the
            // exception still propagates and the remaining parsers are not tried.
            try {
                orientation = parser.getOrientation(is, byteArrayPool);
            } finally {
                is.reset();
            }
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same scheme as the stream getOrientation, with UNKNOWN meaning "not recognised"; getType on
     * the parser takes no pool.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Each parser reads from the marked position and the stream is reset afterwards
        is.mark(5242880);
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type;
            try {
                type = parser.getType(is);
            } finally {
                is.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * The buffer is passed to each parser as is; this method does not rewind it between parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser.ImageType type = parsers.get(i).getType(byteBuffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * The provider is cast to OrientationFromStream, so any other OrientationProvider causes a
     * ClassCastException on the first parser; an empty list returns -1.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, OrientationProvider orientationProvider) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation = ((OrientationFromStream) orientationProvider).readOrientation(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * The provider must be a TypeFromStream because of the cast; an empty list returns UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, TypeProvider typeProvider) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = ((TypeFromStream) typeProvider).readType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // Implemented by OrientationFromStream
    public interface OrientationProvider {
    }

    // Implemented by TypeFromStream
    public interface TypeProvider {
    }
}
