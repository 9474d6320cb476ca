/*
 * Picasso Target that puts a loaded bitmap straight into the ImageView given at construction, and
 * does nothing while loading starts or when loading fails.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public final class ImageCallback implements com.squareup.picasso.Target {
    public final ImageView imageView;

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    /**
     * Failures are ignored, so the view keeps whatever it already showed.
     */
    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    public ImageCallback(final ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
    }
}
