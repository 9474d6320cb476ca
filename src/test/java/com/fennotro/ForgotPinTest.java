/*
 * Drives the forgot-PIN screen in two cases: once after a user is registered and logged in, and
 * once with no session. Each test builds the activity, clicks continue and calls settle(). It then
 * checks the recorded server calls, whether the screen is finishing, and the stored PIN or the
 * toast text.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Forgot PIN: the server sends a new PIN to the logged-in user's mobile. */
public class ForgotPinTest extends ServerTestBase {

    @Test
    public void continueSendsANewPinAndCloses() {
        State.User u = register("9876500001", "pass1234", "1234", 0);
        loginAs(u);

        ForgotPIN screen = Robolectric.buildActivity(ForgotPIN.class).setup().get();
        screen.findViewById(R.id.btnContinue).performClick();
        settle();

        assertTrue(server.calls.contains("FORGOT_PIN"));
        assertTrue(screen.isFinishing());
        // The PIN the server sent is recorded in state.otps under "pin:" plus the mobile, and it
        // must equal the PIN stored on the user.
        assertEquals(u.pin, state.otps.get("pin:9876500001"));
    }

    @Test
    public void withoutASessionTheFailureIsShown() {
        // No register or loginAs call comes first, so the request runs with no logged-in user. The
        // screen must stay open and show the failure toast.
        ForgotPIN screen = Robolectric.buildActivity(ForgotPIN.class).setup().get();
        screen.findViewById(R.id.btnContinue).performClick();
        settle();

        assertFalse(screen.isFinishing());
        assertEquals("Failed to send sms", ShadowToast.getTextOfLatestToast());
    }
}
