// Stand-in for the image cropper's view class (no registry serves the library); only its result type is used.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Holds the crop result type.
 */
public class CropImageView {

    /** The outcome of a crop: the cropped image's uri, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}
