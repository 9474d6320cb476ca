/*
 * Renders text as a QR code bitmap with ZXing, sized from the screen's display metrics. Callers
 * get a shared instance through getInstance, set content, errorCorrectionLevel and margin on its
 * public fields, and then call generateQrBitmap. That method encodes with those settings and
 * paints each module into an ARGB pixel array.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

public final class QrCodeGenerator {
    public static QrCodeGenerator instance;

    public ErrorCorrectionLevel errorCorrectionLevel;
    public int margin;
    public String content;
    public int height;
    public int width;

    public QrCodeGenerator(Context context) {
        // For example, a 2400x1080 screen gives height 1000 and width 830 (1080/1.3 = 830.7,
        // truncated), so the code area is not square.
        height = (int) (context.getResources().getDisplayMetrics().heightPixels/2.4);
        width = (int) (context.getResources().getDisplayMetrics().widthPixels/1.3);
        Log.e("Dimension = %s",height+"");
        Log.e("Dimension = %s",width+"");
    }

    /**
     * Lazily creates one shared generator whose size comes from the context passed on the first
     * call; later calls reuse it and ignore their context.
     */
    public static QrCodeGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new QrCodeGenerator(context);
        }
        return instance;
    }

    /**
     * Returns null if encoding throws a WriterException, so callers must handle a missing bitmap;
     * the public fields must be set beforehand.
     */
    public final Bitmap generateQrBitmap() {
        Bitmap bitmap = null;
        HashMap<EncodeHintType, Object> hintType = new HashMap<>();
        hintType.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hintType.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hintType.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix result = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hintType);
            // Row-major buffer in which pixel (x, y) sits at y * width + x, the layout
            // createBitmap expects.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Both colours are fully opaque with ARGB_8888: dark modules use the dark
                    // colour and light modules are white.
                    pixels[offset + x] = result.get(x, y) ? 0xFF282946 : 0xFFFFFFFF;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
