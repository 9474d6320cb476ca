package requests;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Loads an image (the QR code, the certificate) as a Bitmap through the app's request queue.
 */
public class BitmapRequest extends ImageRequest {
    /**
     * The arguments go to Volley's ImageRequest unchanged. A maxWidth or maxHeight of 0 leaves
     * that side unbounded.
     */
    public BitmapRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                         ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }
}
