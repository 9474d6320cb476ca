/*
 * Opens the certificate screen as a newly registered user. It checks that the certificate was
 * requested from the server, that the shown image is 600 by 420, and that the download control is
 * visible.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;

/** KYC certificate: the server's blank certificate, filled in with the retailer's details. */
public class CertificateTest extends ServerTestBase {

    @Test
    public void showsTheCertificateAndOffersTheDownload() {
        loginAs(register("9876500301", "password1", "1234", 0));

        ViewCertificate screen = Robolectric.buildActivity(ViewCertificate.class).setup().get();
        settle();

        // The server keeps a list of call names, so the request is confirmed by name before the
        // image itself is checked.
        assertTrue(server.calls.contains("CERTIFICATE_URL"));
        Bitmap shown = ((BitmapDrawable) screen.certificateImage.getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(420, shown.getHeight());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivDownload).getVisibility());
    }
}
