/*
 * Walks a retailer through registering a downline member with Robolectric and the test server. The
 * mobile number is checked with an SMS code queued on PhoneAuthProvider, the email with a code
 * read from the server state, then the form is filled and submitted. choose selects an account
 * type and a package the way a user would. The other tests cover an already-registered mobile and
 * the order in which the form reports missing fields, with nothing sent to the server.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.data.User;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.ServerTestBase;
import server.State;

/** A retailer registers a downline member: mobile by SMS code, email by emailed code, then the form. */
public class MemberRegistrationTest extends ServerTestBase {

    /**
     * Sets the text of any TextView subclass, EditText included, found by id on the screen.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Registers and logs in the upline, and sets the static current user to a User whose id is
     * "RT" followed by the customer id.
     */
    private State.User upline() {
        State.User me = register("9876511000", "pass1234", "1234", 500);
        loginAs(me);
        AppHelper.currentUser = new User();
        AppHelper.currentUser.setId("RT" + me.customerId);
        return me;
    }

    /** Picks an account type from the drop-down, then a package from the dialog the field opens. */
    private void choose(MemberRegistration form, int type, String packageName) {
        AutoCompleteTextView accountType = form.findViewById(R.id.txtAccountType);
        // what a row of the drop-down does when tapped: its text in the field, then the item listener
        accountType.setText(accountType.getAdapter().getItem(type).toString(), false);
        accountType.getOnItemClickListener().onItemClick(null, null, type, type);
        settle();
        // The package field opens a dialog with a list. The row whose text equals packageName is
        // clicked; if no row matches, nothing is picked.
        form.findViewById(R.id.txtSelectPackage).performClick();
        ListView packages = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        for (int i = 0; i < packages.getCount(); i++) {
            if (packages.getItemAtPosition(i).toString().equals(packageName)) {
                packages.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void retailerRegistersMemberAfterMobileAndEmailChecks() {
        State.User me = upline();
        // Queues 246810 as the code for the number in its +91 form, so the code typed below
        // matches.
        PhoneAuthProvider.deliverCode("+919876511001", "246810");

        MobileVerification mobile = Robolectric.buildActivity(MobileVerification.class).setup().get();
        type(mobile, R.id.txtMobileNumber, "9876511001");
        ((CheckBox) mobile.findViewById(R.id.cbTerms)).setChecked(true);
        mobile.findViewById(R.id.btnSend).performClick();
        settle();

        VerifyFirebaseMobileOTP mobileOtp = follow(mobile);
        // Only the code is typed, with no button pressed; filling the OTP view is enough to move
        // on to email verification.
        type(mobileOtp, R.id.otp_view, "246810");
        settle();

        EmailVerification email = follow(mobileOtp);
        type(email, R.id.txtEmailID, "member@example.com");
        email.findViewById(R.id.btnSend).performClick();
        settle();

        VerifyEmailOTP emailOtp = follow(email);
        // The emailed code is taken from the server state's otps map for this address.
        type(emailOtp, R.id.otp_view, state.otps.get("member@example.com"));
        settle();

        MemberRegistration form = follow(emailOtp);
        // The verified mobile and email arrive prefilled on the form.
        assertEquals("9876511001", text(form, R.id.txtMobileNumber));
        assertEquals("member@example.com", text(form, R.id.txtEmailID));
        // Position 1 of the account type drop-down is retailer, as the next assertion shows.
        choose(form, 1, "RETAILER GOLD");
        assertEquals(form.getString(R.string.retailer), text(form, R.id.txtAccountType));
        assertEquals("RETAILER GOLD", text(form, R.id.txtSelectPackage));
        type(form, R.id.txtFirstName, "asha");
        type(form, R.id.txtLastName, "rao");
        // The date typed as 5/3/1990 (day/month/year) is stored as 1990-03-05, as asserted below.
        type(form, R.id.txtBirthDate, "5/3/1990");
        type(form, R.id.txtAddress, "MG ROAD");
        type(form, R.id.txtCity, "PUNE");
        type(form, R.id.txtPincode, "411001");
        settle();
        // Pincode 411001 fills the taluka field, compared in upper case.
        assertEquals("PUNE CITY", text(form, R.id.txtTaluka).toUpperCase());
        form.findViewById(R.id.btnRegister).performClick();
        settle();

        assertEquals(form.getString(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        State.User member = state.byMobile("9876511001");
        assertNotNull(member);
        // The lower-case names typed are stored upper-cased, giving "ASHA RAO".
        assertEquals("ASHA RAO", member.name());
        // RETAILER GOLD is stored as package_id "2", and upline_id holds the logged-in retailer's
        // customer id.
        assertEquals("2", member.extra.get("package_id"));
        assertEquals("1990-03-05", member.extra.get("date_of_birth"));
        assertEquals(me.customerId, member.extra.get("upline_id"));
    }

    @Test
    public void registeredMobileIsRefused() {
        upline();
        register("9876511002", "pass1234", "1234", 0);
        MobileVerification mobile = Robolectric.buildActivity(MobileVerification.class).setup().get();
        type(mobile, R.id.txtMobileNumber, "9876511002");
        ((CheckBox) mobile.findViewById(R.id.cbTerms)).setChecked(true);
        mobile.findViewById(R.id.btnSend).performClick();
        settle();
        assertFalse(mobile.isFinishing());
        assertEquals(mobile.getString(R.string.mobile_number_already_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksFieldsInOrderAndNeedsAPackage() {
        upline();
        MemberRegistration form = Robolectric.buildActivity(MemberRegistration.class).setup().get();
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(form.getString(R.string.please_select_account_type), ShadowToast.getTextOfLatestToast());

        // Typing the account type text directly, without the drop-down, passes that check, so the
        // next failure is the first name.
        type(form, R.id.txtAccountType, form.getString(R.string.customer));
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(form.getString(R.string.please_enter_first_name), ((EditText) form.findViewById(R.id.txtFirstName)).getError());

        type(form, R.id.txtFirstName, "A");
        type(form, R.id.txtLastName, "B");
        // "98765" has too few digits, so the mobile field gets the invalid-number error.
        type(form, R.id.txtMobileNumber, "98765");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(form.getString(R.string.please_enter_valid_mobile_number), ((EditText) form.findViewById(R.id.txtMobileNumber)).getError());

        type(form, R.id.txtMobileNumber, "9876511003");
        type(form, R.id.txtEmailID, "b@example.com");
        form.findViewById(R.id.btnRegister).performClick();
        // With every field but the package set, the package check fails last, and no
        // memberRegistration call or new user results.
        assertEquals(form.getString(R.string.please_select_package), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls.stream().filter(c -> c.equals("memberRegistration")).count());
        assertNull(state.byMobile("9876511003"));
    }
}
