package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerTestBase;

/** The AEPS SDK's splash: after its delay and the permissions it opens the AEPS payment screen. */
public class SplashScreenTest extends ServerTestBase {

    @Test
    public void opensTheAepsScreenOnceThePermissionsAreGranted() {
        // Granted up front so the splash does not stop to request them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // After 1 s nothing has started, and by 3.5 s in total the AEPS screen has. The delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        PaymentAEPS aeps = follow(splash);
        assertTrue(splash.isFinishing());
        // Masking checks CLEAR_TOP alone, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, aeps.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
