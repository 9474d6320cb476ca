/*
 * Tests B2C sign-up as a chain of activity results. The login screen starts UserRegistration for
 * request 6487 with the Google account's details, and the form starts the SMS code screen.
 * answer() passes each result back by hand. The user must exist on the server only after login has
 * received the form's result.
 */
package com.fennotro.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fennotro.LoginActivity;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/**
 * B2C registration: the form opened for a result by the login screen with the Google account's
 * details (request 6487, which LoginActivity answers by registering), the SMS code, then the account.
 */
public class UserRegistrationTest extends ServerTestBase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Takes the intent of from's latest startActivityForResult and delivers opened's result code
     * and data to it, as happens when opened finishes. The opened activity must already have set
     * its result.
     */
    private static void answer(Activity from, Activity opened) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private UserRegistration formSent(LoginActivity login, String mobile) {
        // PhoneNumber is put as a null extra and PhotoUrl as empty. The form must show the display
        // name upper-cased, RAVI KALE.
        login.startActivityForResult(new Intent(login, UserRegistration.class).putExtra("DisplayName", "Ravi Kale")
                .putExtra("Email", "ravi@example.com").putExtra("PhoneNumber", (String) null).putExtra("PhotoUrl", ""), 6487);
        UserRegistration form = follow(login);
        assertEquals("RAVI KALE", ((TextView) form.findViewById(R.id.tvName)).getText().toString());
        type(form, R.id.txtMobileNumber, mobile);
        type(form, R.id.txtAddress, "MAIN ROAD");
        type(form, R.id.txtCity, "PUNE");
        type(form, R.id.txtPincode, "411001");
        // settle() runs after the fields are typed and again after the verify click, before the
        // caller follows the code screen.
        settle();
        form.findViewById(R.id.btnVerifyMobile).performClick();
        settle();
        return form;
    }

    @Test
    public void userIsRegisteredAfterTheSmsCode() {
        PhoneAuthProvider.deliverCode("+919876500031", "246810");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        UserRegistration form = formSent(login, "9876500031");
        UserRegVerifyOTP otp = follow(form);
        type(otp, R.id.otp_view, "246810");
        settle();
        assertTrue(otp.isFinishing());
        // Results go back innermost first, from the code screen to the form and then from the form
        // to login. Only then is the user registered and the login-success toast shown.
        answer(form, otp);
        assertTrue(form.isFinishing());
        answer(login, form);
        settle();

        State.User u = state.byMobile("9876500031");
        assertNotNull(u);
        assertEquals("RAVI KALE", u.firstName);
        assertEquals("ravi@example.com", u.email);
        assertEquals("Customer", u.customerType);
        // The district is compared ignoring case.
        assertTrue("Pune".equalsIgnoreCase(u.extra.get("district")));
        assertEquals(login.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSmsCodeKeepsTheCodeScreen() {
        PhoneAuthProvider.deliverCode("+919876500032", "246810");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        UserRegVerifyOTP otp = follow(formSent(login, "9876500032"));
        type(otp, R.id.otp_view, "111111");
        settle();
        assertFalse(otp.isFinishing());
        assertEquals(otp.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        // With the wrong code, no user is created for that mobile.
        assertNull(state.byMobile("9876500032"));
    }
}
