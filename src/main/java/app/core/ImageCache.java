package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, keyed by request URL.
 */
public class ImageCache implements ImageLoader.ImageCache {

    /**
     * The size 20 counts entries, not bytes, so at most 20 bitmaps are held and the least recently
     * used is evicted first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
