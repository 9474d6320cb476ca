/*
 * Checks the QR screen opened from the home screen's QR tile. The shown image is decoded with
 * ZXing and must carry a UPI pay link built from the user's customer id in lower case. A second
 * test hands the QR fragment a download URL for a picture the server does not have. It destroys
 * the activity while holding server.calls, so the failing load completes only after the screen is
 * gone and must not crash.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.fennotro.HomeActivity;
import app.share.QrCodeFragment;
import com.sr_plus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.ServerTestBase;
import server.State;

/** The user's own QR code, opened from home: the picture the server points at is a QR code of the user's UPI address. */
public class QRActivityTest extends ServerTestBase {

    @Test
    public void showsAQrCodeOfTheUsersUpiAddress() throws Exception {
        State.User me = register("9876500211", "pass1234", "1234", 0);
        loginAs(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.qr_layout).performClick();
        QRActivity screen = follow(home);

        // The bitmap's ARGB pixels feed RGBLuminanceSource, HybridBinarizer reduces them to black
        // and white, and QRCodeReader returns the encoded text. A decode failure throws and fails
        // the test.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivQR)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("upi://pay?pa=srplus." + me.customerId.toLowerCase() + "@icici&pn=SR%20Plus", text);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonLayout).getVisibility());
    }

    @Test
    public void leavingBeforeTheQrImageFailsToLoadIsNoCrash() throws Exception {
        loginAs(register("9876500212", "pass1234", "1234", 0));
        ActivityController<QRActivity> screen = Robolectric.buildActivity(QRActivity.class).setup();
        settle();
        QrCodeFragment qr = (QrCodeFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The server, which logs each call first, takes the download only once the user has left; it has no such picture.
        synchronized (server.calls) {
            // onResponse gets a status-1 answer directly, as if from the server, with img_url
            // pointing at a path the server does not serve.
            qr.onResponse(new JSONObject().put("status", "1").put("img_url", server.url() + "MISSING_QR").toString(), false);
            screen.pause().stop().destroy();
        }
        settle();
    }
}
