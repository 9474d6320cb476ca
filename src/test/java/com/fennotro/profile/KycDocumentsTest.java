/*
 * Runs the KYC profile form end to end. Profile fields are seeded on the server, a location is
 * delivered by calling the screen's location callback directly, and a PAN picture is picked
 * through a gallery intent and passed through the cropper before the update is sent. The test
 * expects a success toast, the screen closing, and the server holding a pan_file named from the
 * customer id. Location and storage permissions are granted before the screen opens.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationResult;
import com.sr_plus.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.ServerTestBase;
import server.State;

/** The KYC profile form: a document picked from the gallery is uploaded with the profile once the location is known. */
public class KycDocumentsTest extends ServerTestBase {

    @Test
    public void panCardIsUploadedWithTheKycProfile() throws Exception {
        State.User u = register("9876500901", "password1", "1234", 0);
        String[][] fields = {{"address", "1 OLD ROAD"}, {"date_of_birth", "1990-03-05"}, {"pincode", "411001"},
                {"village", "PUNE"}, {"taluka", "Pune City"}, {"district", "Pune"}, {"state", "Maharashtra"},
                {"aadhaar_number", "123412341234"}, {"pan_number", "ABCDE1234F"}};
        // The fields are written onto the server record before login, so the form opens filled in,
        // as the Aadhaar check below shows.
        for (String[] f : fields) u.extra.put(f[0], f[1]);
        loginAs(u);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        EKYCProfile screen = Robolectric.buildActivity(EKYCProfile.class).setup().get();
        settle();
        assertEquals("123412341234", screen.aadharInput.getText().toString());
        Location here = new Location("gps");
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        // The location is handed straight to the screen's callback so that the update below has a
        // known position.
        screen.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));

        ((ViewGroup) screen.panLayout).getChildAt(0).performClick();
        // The first child of the PAN layout opens a dialog for choosing the picture's source, and
        // tvSelectImage chooses the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(screen).getNextStartedActivityForResult();
        // ProfileTest.picture writes a JPEG into the cache directory, and its file URI comes back
        // as the gallery's answer.
        shadowOf(screen).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(ProfileTest.picture(screen)));
        ShadowActivity.IntentForResult toCrop = shadowOf(screen).getNextStartedActivityForResult();
        // The cropper is only created, not shown; the result intent it holds at that point is
        // passed back as the crop result.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).create().get();
        shadowOf(screen).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        screen.updateButton.performClick();
        settle();
        assertEquals(screen.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The stored file name is the customer id followed by _pan_file.jpg.
        assertEquals(u.customerId + "_pan_file.jpg", u.extra.get("pan_file"));
    }
}
