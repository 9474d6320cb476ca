/*
 * Tests the ProfileNew screen against the server. Loaded fields are shown, a new pincode fills
 * district and taluka, and a PAN picture from the gallery goes through the cropper. Saving stores
 * upper-cased text and a pan_file named from the customer id, and all of it shows again on a fresh
 * screen. A second test enters through the home screen's profile tab, where Update KYC opens
 * ProfileNew on its third tab and refuses to save until an Aadhaar number is given.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.fennotro.HomeActivity;
import com.fennotro.ui.ProfileFragment;
import com.sr_plus.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ServerTestBase;
import server.State;

/** Profile: the server's profile shown, edited with a pincode lookup and a new document, saved and shown again. */
public class ProfileTest extends ServerTestBase {

    /** The picture the gallery hands back: a file the test writes. */
    static Uri picture(Activity a) throws Exception {
        // The file goes into the activity's cache directory under a fixed name, so each call
        // overwrites the last one; its content is a blank 100 by 50 bitmap saved as JPEG at
        // quality 90.
        File file = new File(a.getCacheDir(), "pan.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Seeds the server record but does not log in, so a test can change fields first, as the KYC
     * test does when it removes the Aadhaar number.
     */
    private State.User retailer() {
        State.User u = register("9876500601", "password1", "1234", 0);
        String[][] fields = {{"address", "1 OLD ROAD"}, {"date_of_birth", "1990-03-05"}, {"pincode", "411001"},
                {"village", "PUNE"}, {"taluka", "Pune City"}, {"district", "Pune"}, {"state", "Maharashtra"},
                {"aadhaar_number", "123412341234"}, {"pan_number", "ABCDE1234F"}};
        for (String[] f : fields) u.extra.put(f[0], f[1]);
        return u;
    }

    /** The PAN card's picture picked from the gallery and handed back by the cropper. */
    private static void pickPanCard(ProfileNew screen) throws Exception {
        ((ViewGroup) screen.panLayout).getChildAt(0).performClick();
        // The dialog's select-image entry leads to a gallery pick, which is checked by its
        // ACTION_PICK action.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectImage).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        shadowOf(screen).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picture(screen)));
        ShadowActivity.IntentForResult toCrop = shadowOf(screen).getNextStartedActivityForResult();
        // The cropper is only created, and its result intent goes back as the crop result.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).create().get();
        shadowOf(screen).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    @Test
    public void editedProfileWithANewPanCardIsSavedAndShownAgain() throws Exception {
        State.User u = retailer();
        loginAs(u);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ProfileNew screen = Robolectric.buildActivity(ProfileNew.class).setup().get();
        settle();
        assertEquals("1 OLD ROAD", screen.addressInput.getText().toString());
        // The stored 1990-03-05 is shown as 05/03/1990, day first.
        assertEquals("05/03/1990", screen.birthDateInput.getText().toString());

        screen.addressInput.setText("22 MG Road");
        screen.pinCodeInput.setText("400001");
        // settle lets the pincode lookup answer: 400001 gives MUMBAI as the district, replacing
        // the stored Pune values.
        settle();
        assertEquals("MUMBAI", screen.districtInput.getText().toString());

        pickPanCard(screen);
        assertNotNull(screen.panImage.getDrawable());
        // Once a picture is chosen, the image view holds it and the pick layout is hidden.
        assertEquals(View.GONE, screen.panLayout.getVisibility());

        screen.updateButton.performClick();
        settle();
        assertEquals(screen.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // "22 MG Road" is stored as "22 MG ROAD", while the pincode is stored exactly as typed.
        assertEquals("22 MG ROAD", u.extra.get("address"));
        assertEquals("400001", u.extra.get("pincode"));
        assertEquals(u.customerId + "_pan_file.jpg", u.extra.get("pan_file"));

        ProfileNew again = Robolectric.buildActivity(ProfileNew.class).setup().get();
        settle();
        assertEquals("22 MG ROAD", again.addressInput.getText().toString());
        // The taluka also reads MUMBAI after the save, so the pincode lookup filled taluka as well
        // as district.
        assertEquals("MUMBAI", again.talukaInput.getText().toString());
        assertNotNull(again.panImage.getDrawable());
        assertEquals(View.GONE, again.panLayout.getVisibility());
    }

    @Test
    public void updateKycFromTheProfileTabOpensTheKycTabAndUploadsThePanCard() throws Exception {
        State.User u = retailer();
        // With no Aadhaar number on the server, the first save below stops on the empty field.
        u.extra.remove("aadhaar_number");
        loginAs(u);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // bottomNavigationView is static on HomeActivity; selecting the profile item puts the
        // profile fragment in the nav host.
        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
        settle();
        // The profile fragment is the primary navigation fragment of the nav host's child fragment
        // manager.
        ProfileFragment profile = (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        profile.updateKycText.performClick();

        ProfileNew screen = follow(home);
        assertEquals(screen.getString(R.string.update_kyc), screen.getSupportActionBar().getTitle().toString());
        // Tab index 2 is the third tab, selected when the screen opens from Update KYC, and the
        // first tab's indicator is hidden.
        assertEquals(2, screen.tabHost.getCurrentTab());
        assertEquals(View.GONE, screen.tabHost.getTabWidget().getChildTabViewAt(0).getVisibility());
        screen.updateButton.performClick();
        // The toast is checked with no settle in between: the missing Aadhaar number stops the
        // save before any request goes out.
        assertEquals(screen.getString(R.string.please_enter_aadhar_number), ShadowToast.getTextOfLatestToast());

        screen.aadhaarNumberInput.setText("123412341234");
        pickPanCard(screen);
        screen.updateButton.performClick();
        settle();
        assertEquals(screen.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("123412341234", u.extra.get("aadhaar_number"));
        assertEquals(u.customerId + "_pan_file.jpg", u.extra.get("pan_file"));
    }
}
