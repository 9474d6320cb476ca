package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Sign-up: mobile by SMS code, email by emailed code, then the registration form. */
public class RegistrationTest extends ServerTestBase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void newUserVerifiesMobileAndEmailBeforeTheForm() {
        PhoneAuthProvider.deliverCode("+919876500011", "135790");

        CustomerMobileVerification mobile = Robolectric.buildActivity(CustomerMobileVerification.class).setup().get();
        type(mobile, R.id.txtMobileNumber, "9876500011");
        mobile.findViewById(R.id.btnSend).performClick();
        settle();

        CustomerVerifyMobileOTP mobileOtp = follow(mobile);
        type(mobileOtp, R.id.otp_view, "135790");
        settle();

        MobileNumberVerified verified = follow(mobileOtp);
        verified.findViewById(R.id.btnNext).performClick();

        CustomerEmailVerification email = follow(verified);
        type(email, R.id.txtEmailID, "shop@example.com");
        email.findViewById(R.id.btnSend).performClick();
        settle();

        CustomerVerifyEmailOTP emailOtp = follow(email);
        type(emailOtp, R.id.otp_view, state.otps.get("shop@example.com"));
        settle();

        // The registration form itself (Registration) builds its TabHost tabs in onCreate, which
        // Robolectric's TabHost shadow does not create: the chain is checked up to the form's start.
        Intent next = shadowOf(emailOtp).getNextStartedActivity();
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());
        assertEquals("9876500011", next.getStringExtra("MobileNumber"));
        assertEquals("shop@example.com", next.getStringExtra("EmailID"));
        assertTrue(emailOtp.isFinishing());
        assertNull(state.byMobile("9876500011"));
    }

    @Test
    public void wrongEmailCodeIsRejected() {
        CustomerEmailVerification email = Robolectric.buildActivity(CustomerEmailVerification.class,
                new Intent().putExtra("MobileNumber", "9876500011").putExtra("ReferCode", "")).setup().get();
        type(email, R.id.txtEmailID, "shop@example.com");
        email.findViewById(R.id.btnSend).performClick();
        settle();
        CustomerVerifyEmailOTP emailOtp = follow(email);
        String sent = state.otps.get("shop@example.com");
        type(emailOtp, R.id.otp_view, sent.equals("000000") ? "111111" : "000000");
        assertFalse(emailOtp.isFinishing());
        assertEquals(emailOtp.getString(R.string.please_enter_valid_otp), ((TextView) emailOtp.findViewById(R.id.otp_view)).getError().toString());
    }

    @Test
    public void takenMobileIsRefused() {
        register("9876500012", "pass1234", "1234", 0);
        CustomerMobileVerification mobile = Robolectric.buildActivity(CustomerMobileVerification.class).setup().get();
        type(mobile, R.id.txtMobileNumber, "9876500012");
        mobile.findViewById(R.id.btnSend).performClick();
        settle();
        assertFalse(mobile.isFinishing());
        assertEquals(mobile.getString(R.string.mobile_number_already_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSmsCodeIsRejected() {
        PhoneAuthProvider.deliverCode("+919876500013", "111111");
        CustomerMobileVerification mobile = Robolectric.buildActivity(CustomerMobileVerification.class).setup().get();
        type(mobile, R.id.txtMobileNumber, "9876500013");
        mobile.findViewById(R.id.btnSend).performClick();
        settle();
        CustomerVerifyMobileOTP mobileOtp = follow(mobile);
        type(mobileOtp, R.id.otp_view, "222222");
        settle();
        assertFalse(mobileOtp.isFinishing());
        assertEquals(mobileOtp.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
    }
}
