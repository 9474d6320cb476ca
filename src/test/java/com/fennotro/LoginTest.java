/*
 * Tests LoginActivity's mobile and password form, and the code step that follows when the test
 * user requires one. openLogin grants fine location, builds and settles the screen, and can feed
 * one fix through the activity's location callback. login fills the fields, sets the terms box,
 * clicks and settles. The refusal test checks location, terms, password length, wrong password and
 * unknown mobile in that order.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** Login by mobile and password, with the OTP step when the server asks for it. */
public class LoginTest extends ServerTestBase {

    /** The login screen with location allowed and one fix delivered by the location provider. */
    private LoginActivity openLogin(boolean fix) {
        // The permission is granted before the activity is built, so it is already in place when
        // setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        if (fix) {
            Location here = new Location("gps");
            here.setLatitude(19.076);
            here.setLongitude(72.877);
            // The fix is delivered straight through the activity's locationCallback field. When
            // fix is false, no location ever arrives.
            a.locationCallback.onLocationResult(LocationResult.create(java.util.Collections.singletonList(here)));
        }
        return a;
    }

    private void login(LoginActivity a, String mobile, String password, boolean terms) {
        a.mobileInput.setText(mobile);
        a.passwordInput.setText(password);
        a.termsCheckBox.setChecked(terms);
        a.loginButton.performClick();
        settle();
    }

    @Test
    public void mobileAndPasswordLogInKeepTheLoginAndOpenHome() {
        State.User u = register("9876500001", "pass1234", "1234", 0);
        LoginActivity a = openLogin(true);
        login(a, "9876500001", "pass1234", true);

        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Success leaves AppHelper.username set to the customer id and stores the mobile encrypted
        // under login_pref, which AppHelper.decryptString turns back into the plain number.
        assertEquals(u.customerId, AppHelper.username);
        assertFalse(u.firebaseToken.isEmpty());
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("username", "");
        assertEquals("9876500001", AppHelper.decryptString(saved));
    }

    @Test
    public void whenTheServerAsksTheSmsCodeCompletesTheLogin() {
        State.User u = register("9876500002", "pass1234", "1234", 0);
        // loginOtp makes the server ask for a code, and deliverCode readies 246810 for +91
        // followed by the mobile. Login must then finish and hand over to VerifyLoginOTP.
        u.loginOtp = true;
        PhoneAuthProvider.deliverCode("+919876500002", "246810");
        LoginActivity a = openLogin(true);
        login(a, "9876500002", "pass1234", true);
        assertTrue(a.isFinishing());

        VerifyLoginOTP otp = follow(a);
        assertEquals("9876500002", otp.mobileNumber);
        // Typing the six digits is enough to submit the code; no button is pressed before
        // settle().
        otp.otpView.setText("246810");
        settle();

        assertEquals(HomeActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertFalse(u.firebaseToken.isEmpty());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        State.User u = register("9876500002", "pass1234", "1234", 0);
        u.loginOtp = true;
        PhoneAuthProvider.deliverCode("+919876500002", "246810");
        // The code screen is opened directly with the MobileNumber and Password extras it would
        // get from login.
        VerifyLoginOTP otp = Robolectric.buildActivity(VerifyLoginOTP.class, new Intent()
                .putExtra("MobileNumber", "9876500002").putExtra("Password", "pass1234")).setup().get();
        settle();
        otp.otpView.setText("111111");
        settle();
        assertEquals(otp.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void emailOtpTypeOpensTheEmailCodeScreen() {
        State.User u = register("9876500003", "pass1234", "1234", 0);
        u.loginOtp = true;
        // otpType "2" routes to the email code screen, which receives the user's email as the
        // Email extra.
        u.otpType = "2";
        LoginActivity a = openLogin(true);
        login(a, "9876500003", "pass1234", true);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VerifyLoginEmailOTP.class.getName(), next.getComponent().getClassName());
        assertEquals(u.email, next.getStringExtra("Email"));
    }

    @Test
    public void loginIsRefusedWithTheAppsOwnMessages() {
        register("9876500001", "pass1234", "1234", 0);
        // Without a location fix the app shows the enable-location dialog, and no LOGIN call is
        // made.
        LoginActivity a = openLogin(false);
        login(a, "9876500001", "pass1234", true);
        assertTrue(Screens.visibleText(ShadowDialog.getLatestDialog()).contains(a.getString(R.string.please_enable_location)));
        assertFalse(server.calls.contains("LOGIN"));

        a = openLogin(true);
        // The same screen is reused: unchecked terms give a toast, and the five-character password
        // is refused on the field. A wrong password and an unknown mobile then give toasts, and
        // nothing is started.
        login(a, "9876500001", "pass1234", false);
        assertEquals(a.getString(R.string.please_check_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        login(a, "9876500001", "short", true);
        assertEquals(a.getString(R.string.please_enter_valid_password), a.passwordInput.getError().toString());
        login(a, "9876500001", "wrongpass1", true);
        assertEquals(a.getString(R.string.please_enter_valid_password), ShadowToast.getTextOfLatestToast());
        login(a, "9876599999", "pass1234", true);
        assertEquals(a.getString(R.string.mobile_number_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
