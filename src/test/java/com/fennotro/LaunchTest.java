/*
 * Runs MainActivity, the launcher, through its branches and checks which screen it starts next.
 * launch() builds the activity and settles, and next() reads the class name of the activity it
 * started. Each test prepares state before launching: a registered user and stored login, the
 * google_login_pref or login_pin_pref preferences, no network, or a remote config default. It then
 * asserts on the started screen, server calls, toasts or dialogs. One test also walks the
 * three-page onboarding pager, and the Config annotation installs the Google API availability
 * shadow for every test.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import gms.ShadowGoogleApiAvailability;
import server.Crypto;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** The launcher: attestation, the remote switch, then onboarding, login, PIN or home. */
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class LaunchTest extends ServerTestBase {

    private MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    /**
     * Returns null when nothing was started, so a test can assert that the launcher stopped.
     * getNextStartedActivity takes the intent off the shadow's queue, so a second call sees the
     * following one.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstOpenShowsOnboardingAndLaterOpensLogin() {
        // The first launch opens onboarding. After StartActivity has been built once, the second
        // launch must open login instead and finish the launcher.
        assertEquals(StartActivity.class.getName(), next(launch()));
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity again = launch();
        assertEquals(LoginActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void onboardingPagesOnToDoneAndBothDoneAndSkipOpenLogin() {
        StartActivity s = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(3, s.pager.getAdapter().getCount());
        assertTrue(Screens.visibleText(s).contains(s.getString(R.string.mobile_title)));
        // Two clicks move from page 0 to page 2, the last of three. There the button reads Done
        // and skip is hidden, and a third click opens login.
        s.nextButton.performClick();
        s.nextButton.performClick();
        assertEquals(2, s.pager.getCurrentItem());
        assertEquals(s.getString(R.string.done), s.nextButton.getText().toString());
        assertEquals(View.GONE, s.skipButton.getVisibility());
        s.nextButton.performClick();
        assertEquals(LoginActivity.class.getName(), next(s));
        assertTrue(s.isFinishing());

        // A fresh instance checks that skip on the first page also opens login.
        StartActivity t = Robolectric.buildActivity(StartActivity.class).setup().get();
        t.skipButton.performClick();
        assertEquals(LoginActivity.class.getName(), next(t));
    }

    @Test
    public void storedLoginOpensHomeAndSendsThePushToken() {
        State.User u = register("9876500001", "pass1234", "1234", 250);
        loginAs(u);
        // With a stored login, the launcher calls LOGIN and opens home, and the push token it
        // sends ends up on the user record.
        assertEquals(HomeActivity.class.getName(), next(launch()));
        assertTrue(server.calls.contains("LOGIN"));
        assertFalse(u.firebaseToken.isEmpty());
    }

    @Test
    public void storedGoogleLoginOpensHome() {
        State.User u = register("9876500001", "pass1234", "1234", 250);
        // The email is stored encrypted with the test Crypto helper. The PIN switch is set off, so
        // the Google login goes straight to home.
        RuntimeEnvironment.getApplication().getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_google_login", true).putString("email", Crypto.encrypt(u.email)).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("login_pin", false).commit();
        assertEquals(HomeActivity.class.getName(), next(launch()));
        assertTrue(server.calls.contains("GOOGLE_LOGIN"));
    }

    @Test
    public void storedLoginWithThePinSwitchedOnAsksForThePin() {
        loginAs(register("9876500001", "pass1234", "1234", 250));
        // With login_pin true, the launcher opens EnterPIN with isLogin true instead of home.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("login_pin", true).commit();
        Intent i = shadowOf(launch()).getNextStartedActivity();
        assertEquals(EnterPIN.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isLogin", false));
    }

    @Test
    public void storedPasswordChangedElsewhereGoesBackToLogin() {
        State.User u = register("9876500001", "pass1234", "1234", 250);
        loginAs(u);
        // The stored login still holds the old password. The server refuses it, which sends the
        // user back to login with the invalid-password toast.
        u.password = "changed123";
        MainActivity a = launch();
        assertEquals(LoginActivity.class.getName(), next(a));
        assertEquals(a.getString(R.string.please_enter_valid_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsRetryAndRetryGoesOnOnceConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored. Setting the active network to
        // null makes the app see no connection, and it shows the no-internet dialog without
        // starting anything.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = launch();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.visibleText(d).contains(a.getString(R.string.no_internet)));
        assertNull(next(a));

        // The connection returns before Retry is pressed. The dialog then closes and the launch
        // goes on to onboarding, as on a first open.
        shadowOf(cm).setActiveNetworkInfo(online);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(d.isShowing());
        assertEquals(StartActivity.class.getName(), next(a));
    }

    @Test
    public void appSwitchedOffRemotelyStopsAtTheSystemDownNotice() {
        // Sets the turn_app_off default to true. The finally block clears the defaults, because
        // the remote config instance is shared with later tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("turn_app_off", true));
        try {
            MainActivity a = launch();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(next(a));
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        }
    }
}
