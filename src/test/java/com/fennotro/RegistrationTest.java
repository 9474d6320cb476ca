/*
 * Walks retailer sign-up from the login screen's register link, following each started activity
 * with follow(), and then logs in with the credentials the server created. The SMS code comes from
 * PhoneAuthProvider.deliverCode. The email code is read from state.otps under the email address.
 * The other tests open single steps directly to check that a taken mobile and wrong SMS or email
 * codes are refused.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.ServerTestBase;
import server.State;

/** Sign-up: mobile by SMS code, email by emailed code, then the registration form. */
public class RegistrationTest extends ServerTestBase {

    /**
     * Sets text on a TextView found by id; EditText fields work too, because EditText extends
     * TextView.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The login screen with location allowed and one fix delivered, as login needs. */
    private LoginActivity openLogin() {
        // Unlike the login tests' helper, this always delivers a fix, here a Pune location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        Location here = new Location("gps");
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        a.locationCallback.onLocationResult(LocationResult.create(java.util.Collections.singletonList(here)));
        return a;
    }

    @Test
    public void newRetailerSignsUpAndLogsInWithTheSentPasswordAndPin() {
        // The SMS code must be readied before the mobile step sends it.
        PhoneAuthProvider.deliverCode("+919876500011", "135790");
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvRegister).performClick();

        CustomerMobileVerification mobile = follow(login);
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
        // The emailed code is not known in advance, so it is read from where the server recorded
        // it.
        type(emailOtp, R.id.otp_view, state.otps.get("shop@example.com"));
        settle();

        Registration form = follow(emailOtp);
        assertEquals("9876500011", form.mobileField.getText().toString());
        // The tab at index 2 of the form must be hidden in this flow.
        assertEquals(View.GONE, form.tabHost.getTabWidget().getChildAt(2).getVisibility());
        form.accountTypeView.setText(form.getString(R.string.retailer));
        type(form, R.id.txtFirstName, "Asha");
        type(form, R.id.txtLastName, "Patil");
        type(form, R.id.txtBirthDate, "05/03/1990");
        type(form, R.id.txtAddress, "1 Main Road");
        type(form, R.id.txtCity, "Pune");
        type(form, R.id.txtPincode, "411001");
        // The district is expected to read PUNE in capitals once settle() runs after the pincode
        // is typed.
        settle();
        assertEquals("PUNE", form.districtField.getText().toString());
        // The first register click, with terms unchecked, only shows a toast. The second click,
        // after the box is checked, registers the user and finishes the form.
        form.registerButton.performClick();
        assertEquals(form.getString(R.string.please_check_terms_and_conditions), ShadowToast.getTextOfLatestToast());
        form.termsCheckBox.setChecked(true);
        form.registerButton.performClick();
        settle();
        assertEquals(form.getString(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // The server made the password and PIN and sent them, as it sends OTPs.
        State.User u = state.byMobile("9876500011");
        assertEquals("Retailer", u.customerType);
        // The password and PIN are made by the server and recorded in state.otps under the
        // "password:" and "pin:" keys. Logging in with that password must then reach home.
        assertEquals(state.otps.get("password:9876500011"), u.password);
        assertEquals(state.otps.get("pin:9876500011"), u.pin);
        LoginActivity again = openLogin();
        again.mobileInput.setText("9876500011");
        again.passwordInput.setText(u.password);
        again.termsCheckBox.setChecked(true);
        again.loginButton.performClick();
        settle();
        assertEquals(u.customerId, AppHelper.username);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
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
        // Picks a code that always differs from the sent one: 111111 if the sent code is 000000,
        // and 000000 otherwise.
        type(emailOtp, R.id.otp_view, sent.equals("000000") ? "111111" : "000000");
        // No settle() is called: the wrong code is reported as the field's error while the screen
        // stays open.
        assertFalse(emailOtp.isFinishing());
        assertEquals(emailOtp.getString(R.string.please_enter_valid_otp), ((TextView) emailOtp.findViewById(R.id.otp_view)).getError().toString());
    }

    @Test
    public void takenMobileIsRefused() {
        // The mobile is registered first, so the send step must report that it already exists and
        // stay open.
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
        // The readied code is 111111 but 222222 is typed, so the invalid-code toast must show.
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
