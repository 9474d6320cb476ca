/*
 * Drives the DMT flow screen by screen against the test server: each step types or clicks, calls
 * settle(), then follows the activity the previous screen started. Helpers add a beneficiary, pick
 * the first beneficiary with IMPS and an amount, and run the confirm-and-PIN step whose result is
 * fed back to the transfer screen. The tests cover the full path from sender registration to
 * receipt, the app's messages on an empty number and a wrong OTP, and a sender whose monthly usage
 * leaves less than the amount asked.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/**
 * DMT: a new sender registers with the OTP sent to them, adds two beneficiaries (one with its name
 * from account verification), and sends money to one by IMPS with the retailer's PIN; the receipt
 * shows the transfer and the wallet pays amount plus charge.
 */
public class DMTTransferTest extends ServerTestBase {

    /**
     * Sets a field's text as if typed; the id must name a TextView or one of its subclasses.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the newest dialog is searched, so this must run while the wanted dialog is the latest
     * one shown.
     */
    private void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /**
     * Opens the add screen from the button, picks the bank by its label, and fills the fields.
     * When name is null it verifies the account instead of typing a name. After the add screen
     * finishes, RESULT_OK is handed back so the list shows the new entry; the same list is
     * returned.
     */
    private DMTBeneficiaries addBeneficiary(DMTBeneficiaries list, String name, String bank, String ifsc, String account) {
        list.findViewById(R.id.fabAdd).performClick();
        DMTAddBeneficiary add = follow(list);
        AutoCompleteTextView bankField = add.findViewById(R.id.txtBeneficiaryBank);
        // Every dropdown entry is checked, and each match is clicked through its listener, since
        // no popup is shown in the test; if a label occurs twice, the last match wins.
        for (int i = 0; i < bankField.getAdapter().getCount(); i++) {
            if (bankField.getAdapter().getItem(i).toString().equals(bank)) {
                bankField.getOnItemClickListener().onItemClick(null, null, i, i);
                // Passing false sets the text without filtering, so no suggestion list is
                // triggered.
                bankField.setText(bank, false);
            }
        }
        // A null IFSC leaves the field as the bank choice left it.
        if (ifsc != null) type(add, R.id.txtIFSCCode, ifsc);
        type(add, R.id.txtAccountNumber, account);
        if (name == null) {
            // Account verification fills in the holder's name that the bank has.
            add.findViewById(R.id.btnVerify).performClick();
            settle();
            assertEquals("Account verified", ShadowToast.getTextOfLatestToast());
            // After verification the name field is disabled, so the fetched name cannot be edited.
            assertEquals(false, add.findViewById(R.id.txtBeneficiaryName).isEnabled());
        } else {
            type(add, R.id.txtBeneficiaryName, name);
        }
        type(add, R.id.txtBeneficiaryMobile, "9000000001");
        add.findViewById(R.id.btnAdd).performClick();
        settle();
        assertTrue(add.isFinishing());
        // The add screen was started for a result, and the list learns of the new beneficiary only
        // when that result arrives, here RESULT_OK with an empty intent.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        settle();
        return list;
    }

    /** Picks the first beneficiary, IMPS and the amount on the transfer screen it opens. */
    private DMTMoneyTransfer transferTo(DMTBeneficiaries list, String amount) {
        // Row 0 is always chosen; in the first test that is the verified beneficiary, RAVI KUMAR.
        ListView rows = list.findViewById(R.id.lvBeneficiaries);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnSelect).performClick();
        DMTMoneyTransfer transfer = follow(list);
        AutoCompleteTextView mode = transfer.findViewById(R.id.txtMode);
        // Mode item 0 is taken to be IMPS, and the text is set to match it without filtering.
        mode.getOnItemClickListener().onItemClick(null, null, 0, 0);
        mode.setText("IMPS", false);
        type(transfer, R.id.txtAmount, amount);
        return transfer;
    }

    /** Transfer, Yes, then the PIN screen checks the retailer's PIN with the server and answers. */
    private void confirmWithPin(DMTMoneyTransfer transfer) {
        // The transfer button shows a Yes/No dialog, and its positive button starts the PIN screen
        // for a result.
        transfer.findViewById(R.id.btnTransfer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EnterPIN pin = follow(transfer);
        // Typing the 4-digit PIN is all the PIN screen needs; after settle() it has checked the
        // PIN and set its result.
        type(pin, R.id.otp_view, "1234");
        settle();
        Intent asked = shadowOf(transfer).getNextStartedActivityForResult().intent;
        // The PIN screen's own result code and intent are delivered unchanged, so the transfer
        // screen acts on the real outcome of the PIN check.
        shadowOf(transfer).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        settle();
    }

    @Test
    public void newSenderRegistersAddsBeneficiariesAndTransfers() {
        // The wallet starts at 10000, and after sending 1000 with a 10.00 charge it should hold
        // 8990.
        State.User me = register("9876500001", "pass1234", "1234", 10000);
        loginAs(me);

        DMTMobileVerification verify = Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        type(verify, R.id.txtMobileNumber, "9123456780");
        // onRefresh is called directly to run the sender lookup.
        verify.onRefresh();
        settle();
        assertEquals("Sender not registered", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        clickDialogButton(R.id.btnContinue);

        DMTSenderRegistration registration = follow(verify);
        assertEquals("9123456780", text(registration, R.id.txtMobileNumber));
        type(registration, R.id.txtSenderName, "Asha Rao");
        registration.findViewById(R.id.btnRegister).performClick();
        settle();

        DMTVerificationCode code = follow(registration);
        // Takes the first stored OTP, which assumes this test has issued only one.
        String otp = state.otps.entrySet().iterator().next().getValue();
        type(code, R.id.otp_view, otp);
        settle();

        DMTBeneficiaries list = follow(code);
        assertEquals("Asha Rao", text(list, R.id.tvSenderName));
        // A new sender's available limit is 25000.
        assertEquals("25000", text(list, R.id.tvAvailable));
        // With null for both name and IFSC, the name comes from account verification and the IFSC
        // from the bank choice.
        addBeneficiary(list, null, "State Bank of India", null, "123456789012");
        // HDFC asks for the full IFSC (the bank list marks it required).
        addBeneficiary(list, "Meena Shah", "HDFC Bank", "HDFC0001234", "555566667777");
        assertEquals(2, ((ListView) list.findViewById(R.id.lvBeneficiaries)).getAdapter().getCount());

        DMTMoneyTransfer transfer = transferTo(list, "1000");
        // The name is shown in capitals, as account verification returned it.
        assertEquals("RAVI KUMAR", text(transfer, R.id.txtBeneficiaryName));
        transfer.findViewById(R.id.btnViewCharges).performClick();
        settle();
        // 1% of 1000 is 10.00, which is also the minimum charge.
        assertEquals("10.00", text(transfer, R.id.tvCCF));
        confirmWithPin(transfer);

        DMTReceipt receipt = follow(transfer);
        assertEquals("RAVI KUMAR", text(receipt, R.id.tvBeneficiaryName));
        assertEquals("1010", text(receipt, R.id.tvTotalAmount));
        // 10000 − (1000 + 10.00) = 8990.
        assertEquals(8990, me.balance, 0.001);
    }

    @Test
    public void emptyNumberAndWrongOtpShowTheAppsMessages() {
        loginAs(register("9876500001", "pass1234", "1234", 10000));

        DMTMobileVerification verify = Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        verify.onRefresh();
        settle();
        assertEquals(verify.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        // No server call was made: the empty number is refused before any request.
        assertTrue(server.calls.isEmpty());

        type(verify, R.id.txtMobileNumber, "9123456780");
        verify.onRefresh();
        settle();
        clickDialogButton(R.id.btnContinue);
        DMTSenderRegistration registration = follow(verify);
        type(registration, R.id.txtSenderName, "Asha Rao");
        registration.findViewById(R.id.btnRegister).performClick();
        settle();
        DMTVerificationCode code = follow(registration);
        // Picks an OTP sure to differ from the one issued: 000000, or 111111 if 000000 happens to
        // be the real one.
        type(code, R.id.otp_view, "000000".equals(state.otps.values().iterator().next()) ? "111111" : "000000");
        settle();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // After a wrong OTP nothing new is started and the user stays on the code screen.
        assertEquals(null, shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void registeredSenderOverTheMonthlyLimitIsRefused() {
        State.User me = register("9876500001", "pass1234", "1234", 10000);
        loginAs(me);
        // A verified sender who has already used 24500; Map.of is copied into a HashMap so the row
        // can be changed, which a Map.of map cannot.
        state.table("dmt_senders").add(new HashMap<>(Map.of("mobile", "9123456780", "name", "Asha Rao", "verified", "1", "used", 24500.0)));
        state.table("dmt_beneficiaries").add(new HashMap<>(Map.of("code", "B1", "sender", "9123456780", "name", "RAVI KUMAR",
                "account", "123456789012", "ifsc", "SBIN0000001", "bank", "State Bank of India")));

        DMTMobileVerification verify = Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        type(verify, R.id.txtMobileNumber, "9123456780");
        verify.onRefresh();
        settle();
        assertEquals("Asha Rao", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSenderName)).getText().toString());
        clickDialogButton(R.id.btnContinue);
        DMTBeneficiaries list = follow(verify);
        // 25000 − 24500 = 500 is left, less than the 1000 this test then sends.
        assertEquals("500", text(list, R.id.tvAvailable));
        confirmWithPin(transferTo(list, "1000"));

        assertEquals("Sender limit exceeded", ShadowToast.getTextOfLatestToast());
        assertTrue(state.table("dmt_transfers").isEmpty());
        // The refused transfer adds no row and leaves the wallet at its starting 10000.
        assertEquals(10000, me.balance, 0.001);
    }
}
