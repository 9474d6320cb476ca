package app.core;

import com.squareup.picasso.Picasso;

/**
 * Runnable that starts a Picasso load of url into the given target.
 */
public final class ImageLoadTask implements Runnable {
    public final com.squareup.picasso.y_2 callback;
    public final String url;

    @Override
    public final void run() {
        final Picasso picasso = Picasso.d();
        picasso.e(url).d(callback);
    }

    public ImageLoadTask(final String url, final com.squareup.picasso.y_2 callback) {
        this.url = url;
        this.callback = callback;
    }
}
