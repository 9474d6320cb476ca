/*
 * Runnable that, when run, asks the shared Picasso instance to load the URL into the given Target;
 * the notification list posts it to the main thread.
 */
package app.core;

import com.squareup.picasso.Picasso;

public final class ImageLoadTask implements Runnable {
    public final com.squareup.picasso.Target callback;
    public final String url;

    @Override
    public final void run() {
        final Picasso picasso = Picasso.get();
        picasso.load(url).into(callback);
    }

    public ImageLoadTask(final String url, final com.squareup.picasso.Target callback) {
        this.url = url;
        this.callback = callback;
    }
}
