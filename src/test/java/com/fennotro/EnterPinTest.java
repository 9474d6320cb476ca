/*
 * Drives EnterPIN by pressing its keypad buttons after registering and logging in a user whose PIN
 * is 1234, then checks where the screen goes. The intent extras choose the mode: isLogin leads to
 * HomeActivity, and isRecharge hands a result back to the caller.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennotro.recharge.MobileRechargeConfirm;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;

/** The PIN screen, typed on its own keypad: at login it opens home, before a payment it returns. */
public class EnterPinTest extends ServerTestBase {

    /**
     * Indexed by digit, so KEYS[7] is the button for 7.
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    private EnterPIN open(Intent intent, String keys) {
        loginAs(register("9876500001", "pass1234", "1234", 100));
        EnterPIN p = Robolectric.buildActivity(EnterPIN.class, intent).setup().get();
        for (char c : keys.toCharArray()) {
            // '>' presses enter, and any digit c maps to KEYS[c - '0'], e.g. '3' - '0' = 3.
            p.keyboard.findViewById(c == '>' ? R.id.button_enter : KEYS[c - '0']).performClick();
        }
        settle();
        return p;
    }

    @Test
    public void rightPinAtLoginOpensHome() {
        // No enter key is pressed, so four digits are enough for the PIN to be sent.
        EnterPIN p = open(new Intent().putExtra("isLogin", true), "1234");
        assertEquals(HomeActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void wrongPinIsRefusedAndTheScreenStays() {
        EnterPIN p = open(new Intent().putExtra("isLogin", true), "9999");
        assertEquals(p.getString(R.string.please_enter_valid_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
        assertFalse(p.isFinishing());
    }

    @Test
    public void shortPinIsNotSent() {
        // Enter after two digits is refused on the screen, so no VALIDATE_PIN call reaches the
        // server.
        EnterPIN p = open(new Intent().putExtra("isLogin", true), "12>");
        assertEquals(p.getString(R.string.please_enter_valid_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls.contains("VALIDATE_PIN"));
    }

    @Test
    public void rightPinBeforeARechargeReturnsToTheRechargeScreen() {
        EnterPIN p = open(new Intent().putExtra("isRecharge", true).putExtra("ServiceType", "Mobile"), "1234");
        // The answer goes back as the activity result, RESULT_OK plus an intent with Status true.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals(MobileRechargeConfirm.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("Status", false));
        assertTrue(p.isFinishing());
    }
}
