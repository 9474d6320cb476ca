package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Picasso target that only shows a loaded bitmap; the other two callbacks do nothing.
 */
public final class ImageCallback implements com.squareup.picasso.y_2 {
    public final ImageView imageView;

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    public ImageCallback(final ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void c(final Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
