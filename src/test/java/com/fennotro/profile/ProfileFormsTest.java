package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.ServerTestBase;
import server.State;

/** The two older profile forms: the server's profile shown, edited and saved. */
public class ProfileFormsTest extends ServerTestBase {

    /**
     * Registers one retailer with the full profile both forms load, and logs in.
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
        // The address is saved upper-cased: "7 Station Road" becomes "7 STATION ROAD".
        assertEquals("7 STATION ROAD", u.extra.get("address"));
    }

    @Test
    public void profileRefusesAnInvalidPanBeforeSending() {
        retailer();
        Profile screen = Robolectric.buildActivity(Profile.class).setup().get();
        settle();
        // "ABC123" is not a valid PAN. It is refused on the device with no PROFILE_UPDATE call.
        screen.panInput.setText("ABC123");
        screen.updateButton.performClick();
        settle();
        assertEquals(screen.getString(R.string.please_enter_valid_pan_number), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls.contains("PROFILE_UPDATE"));
    }

    @Test
    public void profile1SavesOnceTheLocationIsKnown() {
        State.User u = retailer();
        // Profile1 needs the fine location to save, and the Profile tests never grant it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Profile1 screen = Robolectric.buildActivity(Profile1.class).setup().get();
        settle();
        assertEquals("1 OLD ROAD", screen.addressInput.getText().toString());
        Location here = new Location("gps");
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        // The location is delivered by hand. The save waits for it and then upper-cases the
        // address like Profile does.
        screen.mLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));

        screen.addressInput.setText("9 Hill Road");
        screen.updateButton.performClick();
        settle();

        assertEquals(screen.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("9 HILL ROAD", u.extra.get("address"));
    }
}
