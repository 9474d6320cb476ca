/*
 * Follows a password reset across VerifyMobile, VerifyOTP and ForgotPassword, with follow picking
 * up each screen the previous one started. The user is registered in the server state first and
 * the SMS code is set ahead, so the typed code matches. The other cases check that refused input
 * never reaches the server.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.firebase.auth.PhoneAuthProvider;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Forgot password: mobile check, the SMS code, then a new password the server keeps. */
public class ForgotPasswordTest extends ServerTestBase {

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void verifiedMobileSetsANewPassword() {
        // u is the server's own record, so its password field shows what the reset changed.
        State.User u = register("9876500001", "oldpass123", "1234", 0);
        // The code is keyed by the number with +91 in front, while the form takes ten digits.
        PhoneAuthProvider.deliverCode("+919876500001", "246810");

        VerifyMobile verify = Robolectric.buildActivity(VerifyMobile.class).setup().get();
        type(verify, R.id.txtMobileNumber, "9876500001");
        verify.findViewById(R.id.btnSend).performClick();
        settle();

        VerifyOTP otp = follow(verify);
        type(otp, R.id.otp_view, "246810");
        // Typing the six digits and settling moves on with no button press.
        settle();

        ForgotPassword reset = follow(otp);
        // The mobile number is carried from the first screen to the reset screen.
        assertEquals("9876500001", reset.mobileNumber);
        type(reset, R.id.txtNewPassword, "newpass123");
        type(reset, R.id.txtConfirmPassword, "newpass123");
        reset.findViewById(R.id.btnSetPassword).performClick();
        settle();

        assertTrue(reset.isFinishing());
        assertEquals("newpass123", u.password);
        assertEquals("Password set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownMobileIsRefused() {
        VerifyMobile verify = Robolectric.buildActivity(VerifyMobile.class).setup().get();
        // 9876500009 was never registered, so the screen stays open with a toast.
        type(verify, R.id.txtMobileNumber, "9876500009");
        verify.findViewById(R.id.btnSend).performClick();
        settle();

        assertFalse(verify.isFinishing());
        assertEquals(verify.getString(R.string.no_account_registered_with_this_mobile_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyMobileShowsTheFieldError() {
        VerifyMobile verify = Robolectric.buildActivity(VerifyMobile.class).setup().get();
        verify.findViewById(R.id.btnSend).performClick();
        // An empty field is reported on the field itself, not by a toast, and nothing is sent.
        assertEquals(verify.getString(R.string.please_enter_mobile_number), ((EditText) verify.findViewById(R.id.txtMobileNumber)).getError().toString());
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void mismatchedPasswordsAreNotSent() {
        // Opened straight with the MobileNumber extra, skipping both earlier steps.
        ForgotPassword reset = Robolectric.buildActivity(ForgotPassword.class,
                new android.content.Intent().putExtra("MobileNumber", "9876500001")).setup().get();
        type(reset, R.id.txtNewPassword, "newpass123");
        type(reset, R.id.txtConfirmPassword, "newpass124");
        reset.findViewById(R.id.btnSetPassword).performClick();
        settle();
        assertEquals(reset.getString(R.string.new_password_and_confirm_password_do_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls.isEmpty());
    }
}
