/*
 * Follows a profile photo from PhotoCameraActivity through the cropper to the server and back. The
 * camera screen is handed a picture and finishes with a result, which the profile screen forwards
 * to cropping and then shows. Saving stores a photo_file named from the customer id, and a
 * reopened ProfileNew shows the photo with the picker layout hidden. takePicture feeds the camera
 * view a picture by reaching CameraView's internals through reflection.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.sr_plus.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

import server.ServerTestBase;
import server.State;

/** Profile photo: taken with the camera screen, cropped, saved on the server and shown again. */
public class ProfilePhotoTest extends ServerTestBase {

    /** The camera hands over the picture the test gives (the device's camera is not there). */
    static void takePicture(CameraView camera, Bitmap picture) throws Exception {
        // The bitmap is compressed to JPEG at quality 90, so the data bytes match the JPEG format
        // set on the stub.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The nested Stub class is loaded by name. setAccessible on its no-argument constructor
        // lets newInstance succeed even if that constructor is not public.
        Class<?> stubType = Class.forName("com.otaliastudios.cameraview.PictureResult$Stub");
        java.lang.reflect.Constructor<?> make = stubType.getDeclaredConstructor();
        make.setAccessible(true);
        Object stub = make.newInstance();
        // data and format are reached with getField, which finds only public fields, so they need
        // no setAccessible.
        stubType.getField("data").set(stub, jpeg.toByteArray());
        stubType.getField("format").set(stub, PictureFormat.JPEG);
        // The callbacks object is read from CameraView's declared mCameraCallbacks field, and
        // dispatchOnPictureTaken is then called on it with the stub.
        java.lang.reflect.Field field = CameraView.class.getDeclaredField("mCameraCallbacks");
        field.setAccessible(true);
        Object callbacks = field.get(camera);
        java.lang.reflect.Method taken = callbacks.getClass().getMethod("dispatchOnPictureTaken", stubType);
        // getMethod returns a public method, but setAccessible is still needed to invoke it when
        // the callbacks' class itself is not public.
        taken.setAccessible(true);
        taken.invoke(callbacks, stub);
    }

    @Test
    public void photoFromTheCameraIsSavedAndShownAgain() throws Exception {
        State.User u = register("9876500611", "password1", "1234", 0);
        String[][] fields = {{"address", "1 OLD ROAD"}, {"date_of_birth", "1990-03-05"}, {"pincode", "411001"},
                {"village", "PUNE"}, {"taluka", "Pune City"}, {"district", "Pune"}, {"state", "Maharashtra"},
                {"aadhaar_number", "123412341234"}, {"pan_number", "ABCDE1234F"}};
        for (String[] f : fields) u.extra.put(f[0], f[1]);
        loginAs(u);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProfileNew screen = Robolectric.buildActivity(ProfileNew.class).setup().get();
        settle();

        ((ViewGroup) screen.photoLayout).getChildAt(0).performClick();
        // Tapping the photo layout starts the camera screen for a result directly; no source
        // dialog appears, unlike the document pickers.
        ShadowActivity.IntentForResult toCamera = shadowOf(screen).getNextStartedActivityForResult();
        PhotoCameraActivity camera = Robolectric.buildActivity(PhotoCameraActivity.class, toCamera.intent).setup().get();
        // Started for the photo, the camera screen titles itself with the photo string.
        assertEquals(screen.getString(R.string.photo), camera.titleText.getText().toString());
        // A blank 70 by 100 bitmap is enough, and settle lets the picture's handling finish before
        // the camera is checked as finishing.
        takePicture(camera.cameraView, Bitmap.createBitmap(70, 100, Bitmap.Config.ARGB_8888));
        settle();
        assertTrue(camera.isFinishing());
        // The camera's own result code and intent are passed back unchanged, so the profile
        // receives exactly what the camera screen set.
        shadowOf(screen).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ShadowActivity.IntentForResult toCrop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).create().get();
        shadowOf(screen).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertNotNull(screen.photoImage.getDrawable());

        screen.updateButton.performClick();
        settle();
        assertEquals(u.customerId + "_photo_file.jpg", u.extra.get("photo_file"));
        ProfileNew again = Robolectric.buildActivity(ProfileNew.class).setup().get();
        settle();
        assertNotNull(again.photoImage.getDrawable());
        // With a photo saved, a fresh screen hides the picker layout, in the same way the PAN
        // layout is hidden in ProfileTest.
        assertEquals(android.view.View.GONE, again.photoLayout.getVisibility());
    }
}
