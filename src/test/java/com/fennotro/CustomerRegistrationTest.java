/*
 * Walks registration through CustomerRegistration, then CustomerVerifyOTP, and checks the account
 * in the server state kept by ServerTestBase. The mobile code is set ahead through
 * PhoneAuthProvider.deliverCode, and the email code is read back from state.otps, so the test
 * types what each side expects.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Customer registration: the form, then the mobile and email codes, then the account on the server. */
public class CustomerRegistrationTest extends ServerTestBase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Fills every field with fixed values and ticks the terms box; the account type is typed as
     * the customer string from the resources.
     */
    private CustomerRegistration filledForm(String mobile, String email) {
        CustomerRegistration form = Robolectric.buildActivity(CustomerRegistration.class).setup().get();
        type(form, R.id.txtAccount, form.getString(R.string.customer));
        type(form, R.id.txtFirstName, "ASHA");
        type(form, R.id.txtLastName, "PATIL");
        type(form, R.id.txtMobileNumber, mobile);
        type(form, R.id.txtEmailID, email);
        type(form, R.id.txtBirthDate, "12/08/1992");
        type(form, R.id.txtAddress, "STATION ROAD");
        type(form, R.id.txtCity, "PUNE");
        type(form, R.id.txtPincode, "411001");
        // settle() lets work started by the typed fields finish before the form is returned; the
        // district, which is never typed, is read only after this.
        settle();
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        return form;
    }

    @Test
    public void customerIsRegisteredAfterBothCodes() {
        // The code is set for the number with the +91 prefix, while the form gets the bare ten
        // digits.
        PhoneAuthProvider.deliverCode("+919876500021", "424242");
        CustomerRegistration form = filledForm("9876500021", "asha@example.com");
        assertTrue("Pune".equalsIgnoreCase(((TextView) form.findViewById(R.id.txtDistrict)).getText().toString()));
        form.findViewById(R.id.btnRegister).performClick();

        CustomerVerifyOTP otp = follow(form);
        assertEquals("Enter OTP sent to 9876500021", ((TextView) otp.findViewById(R.id.tvMobileOTP)).getText().toString());
        // The email code is read from the server state, keyed by the address typed on the form.
        type(otp, R.id.email_otp_view, state.otps.get("asha@example.com"));
        type(otp, R.id.mobile_otp_view, "424242");
        settle();
        otp.findViewById(R.id.btnProceed).performClick();
        settle();

        State.User u = state.byMobile("9876500021");
        assertNotNull(u);
        assertEquals("ASHA", u.firstName);
        // The account type reaches the server as "Customer".
        assertEquals("Customer", u.customerType);
        assertTrue("Pune".equalsIgnoreCase(u.extra.get("district")));
        // Success closes the code screen with RESULT_OK and a toast.
        assertTrue(otp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertEquals(otp.getString(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proceedWithoutTheMobileCodeIsRefused() {
        CustomerRegistration form = filledForm("9876500022", "b@example.com");
        form.findViewById(R.id.btnRegister).performClick();
        CustomerVerifyOTP otp = follow(form);
        // With neither code typed, the toast asks for a valid mobile code and no account exists
        // for the number.
        otp.findViewById(R.id.btnProceed).performClick();
        settle();
        assertEquals(otp.getString(R.string.please_enter_valid_mobile_otp), ShadowToast.getTextOfLatestToast());
        assertNull(state.byMobile("9876500022"));
    }

    @Test
    public void formWithoutAccountTypeIsNotSent() {
        CustomerRegistration form = Robolectric.buildActivity(CustomerRegistration.class).setup().get();
        // Nothing is filled in, so the account type check stops the form before any screen starts.
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(form.getString(R.string.please_select_account_type), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }
}
