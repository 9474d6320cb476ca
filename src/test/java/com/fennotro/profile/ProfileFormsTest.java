/*
 * Covers the Profile and Profile1 forms against the server's profile. The tests load the stored
 * address, save an edited one that comes back upper-cased, and refuse a malformed PAN before any
 * PROFILE_UPDATE call. They also carry a camera result across an activity recreation into the
 * cropper. Profile1 is saved after a location has been delivered through its location callback.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationResult;
import com.sr_plus.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.ServerTestBase;
import server.State;

/** The two older profile forms: the server's profile shown, edited and saved. */
public class ProfileFormsTest extends ServerTestBase {

    /**
     * Registers the same user in every test, copies the nine address and identity fields into its
     * server record, and logs in.
     */
    private State.User retailer() {
        State.User u = register("9876500801", "password1", "1234", 0);
        String[][] fields = {{"address", "1 OLD ROAD"}, {"date_of_birth", "1990-03-05"}, {"pincode", "411001"},
                {"village", "PUNE"}, {"taluka", "Pune City"}, {"district", "Pune"}, {"state", "Maharashtra"},
                {"aadhaar_number", "123412341234"}, {"pan_number", "ABCDE1234F"}};
        for (String[] f : fields) u.extra.put(f[0], f[1]);
        loginAs(u);
        return u;
    }

    @Test
    public void profileSavesTheEditedAddress() {
        State.User u = retailer();
        Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
        settle();
        assertEquals("1 OLD ROAD", screen.addressInput.getText().toString());

        screen.addressInput.setText("7 Station Road");
        screen.updateButton.performClick();
        settle();

        assertEquals(screen.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The entered "7 Station Road" is stored as "7 STATION ROAD", so the address is
        // upper-cased before it reaches the server.
        assertEquals("7 STATION ROAD", u.extra.get("address"));
    }

    /** The photo comes back from the camera app after the screen was recreated meanwhile, and goes on to cropping. */
    @Test
    public void cameraPhotoIsCroppedAfterTheScreenWasRecreated() {
        retailer();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A fake camera app is registered for ACTION_IMAGE_CAPTURE so the capture intent resolves,
        // and CAMERA is granted so the tap goes through to the camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so that this same activity can be recreated later in the test.
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class).setup();
        settle();
        ((ViewGroup) controller.get().photoLayout).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());

        // recreate tears the activity down and builds a new instance. The camera result then
        // arrives at that new instance with null data, and it must still start CropImageActivity.
        Profile screen = controller.recreate().get();
        shadowOf(screen).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        assertEquals(CropImageActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void profileRefusesAnInvalidPanBeforeSending() {
        retailer();
        Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
        settle();
        // "ABC123" has six characters, against the ten of the stored PAN. It is refused with a
        // toast, and no PROFILE_UPDATE call is recorded.
        screen.panInput.setText("ABC123");
        screen.updateButton.performClick();
        settle();
        assertEquals(screen.getString(R.string.please_enter_valid_pan_number), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls.contains("PROFILE_UPDATE"));
    }

    @Test
    public void profile1SavesOnceTheLocationIsKnown() {
        State.User u = retailer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Profile1 screen = Robolectric.buildActivity(Profile1.class).setup().get();
        settle();
        assertEquals("1 OLD ROAD", screen.addressInput.getText().toString());
        Location here = new Location("gps");
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        // Profile1 receives its location through this callback before the save below.
        screen.mLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));

        screen.addressInput.setText("9 Hill Road");
        screen.updateButton.performClick();
        settle();

        assertEquals(screen.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        // "9 Hill Road" is stored as "9 HILL ROAD", upper-cased as in Profile.
        assertEquals("9 HILL ROAD", u.extra.get("address"));
    }
}
