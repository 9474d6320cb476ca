/*
 * Drives the Go Processing money transfer screens end to end against the server `State` tables and
 * checks what each screen shows, plus the user's balance afterwards. The first test takes a new
 * sender through the mobile check, registration, a second check that leads to the login OTP, two
 * beneficiary additions, one account verification and a transfer. The second test writes a
 * registered sender and one beneficiary straight into the tables and starts at the beneficiary
 * list. OTPs are read from `state.otps` under "gp:" plus the requesting screen's transaction id,
 * so each code can only be looked up after that screen has opened.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.ProviderFlowTestBase;
import com.sr_plus.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * Go Processing DMT from the AEPS money transfer screen: a new sender registers, signs in with the
 * OTP, adds two beneficiaries (each confirmed by OTP), verifies one's account and sends money to it.
 */
public class GPFlowTest extends ProviderFlowTestBase {

    /**
     * Both tests use this number; the second seeds its remitter row under it, so the mobile check
     * finds an existing sender.
     */
    private static final String MOBILE = "9876540003";

    /** Enters the number and presses Continue in the answer dialog. */
    private GPMobileVerification check(GPMobileVerification check) {
        // The number must be typed before `onRefresh`, because an empty field only produces the
        // "please enter mobile number" toast.
        check.mobileInput.setText(MOBILE);
        check.onRefresh();
        settle();
        // The Continue button lives in the dialog that the refresh's answer opened, so it is only
        // reachable after `settle()`.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        // Returns the same screen so callers can chain `follow(check(...))`. Which screen follows
        // depends on what the server holds for MOBILE: registration for a new number, the login
        // OTP after registering, or the list for a seeded sender.
        return check;
    }

    /**
     * Adds one beneficiary through the add screen and its OTP screen. Results are then returned in
     * reverse order (OTP to add, add to list), so the list receives the new row only after the OTP
     * step has completed.
     */
    private void addBeneficiary(GPBeneficiaries list, String name, int bank, String bankName, String ifsc, String account) {
        list.addButton.performClick();
        GPAddBeneficiary add = openForResult(list, GPAddBeneficiary.class);
        type(add, R.id.txtBeneficiaryName, name);
        // Picks the bank by drop-down index, as a tap on that row would. The field text is set
        // afterwards to the name the caller pairs with that index (0 with State Bank of India, 1
        // with HDFC Bank).
        add.bankInput.getOnItemClickListener().onItemClick(null, null, bank, bank);
        add.bankInput.setText(bankName);
        type(add, R.id.txtIFSCCode, ifsc);
        type(add, R.id.txtAccountNumber, account);
        add.onAddClick(null);
        settle();
        GPAddBeneficiaryVerificationCode otp = openForResult(add, GPAddBeneficiaryVerificationCode.class);
        // The OTP is keyed by the transaction id that the add screen put in this screen's intent.
        otp.otpView.setText(state.otps.get("gp:" + otp.getIntent().getStringExtra("TransactionID")));
        settle();
        returnResult(otp, add);
        returnResult(add, list);
    }

    @Test
    public void newSenderRegistersAddsVerifiesAndSends() {
        // The last argument is the starting balance that the final assertion subtracts from: 5000
        // − 1515 = 3485.
        State.User me = register("9876500300", "pass1234", "1234", 5000);
        loginAs(me);

        // The banking screen's "Bank money transfer 3" tile opens it.
        GPMobileVerification first = follow(bankingTile(MoneyTransferAEPSNew.class, R.id.glDMT, R.string.bank_money_transfer_3));
        // With nothing typed yet, refreshing only shows the toast; the helper below then types the
        // number.
        first.onRefresh();
        assertEquals(first.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        check(first);
        GPSenderRegistration reg = follow(first);
        assertEquals(MOBILE, reg.mobileNumberField.getText().toString());
        type(reg, R.id.txtCustomerName, "Asha Patil");
        type(reg, R.id.txtAddress, "MG Road");
        type(reg, R.id.txtCity, "Pune");
        reg.stateSpinner.setSelection(0);
        type(reg, R.id.txtPincode, "411001");
        reg.onRegisterClick(null);
        settle();

        // After registering, the same number goes through the check again, and this time it leads
        // to the login OTP instead of registration.
        GPMobileVerification again = check(follow(reg));
        GPVerificationCode login = follow(again);
        login.otpView.setText(state.otps.get("gp:" + login.transactionId));
        settle();

        GPBeneficiaries list = follow(login);
        // The list header shows the name given at registration.
        assertEquals("Asha Patil", list.senderNameView.getText().toString());
        addBeneficiary(list, "Ravi Kumar", 0, "State Bank of India", "SBIN0000001", "123456789012");
        addBeneficiary(list, "Meena Shah", 1, "HDFC Bank", "HDFC0000001", "998877665544");
        ListView rows = list.beneficiaryList;
        assertEquals(2, rows.getCount());

        // Verifying the account asks for an OTP first.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnVerify).performClick();
        settle();
        GPVerifyBeneficiaryVerificationCode verifyOtp = openForResult(list, GPVerifyBeneficiaryVerificationCode.class);
        verifyOtp.otpView.setText(state.otps.get("gp:" + verifyOtp.transactionId));
        settle();
        returnResult(verifyOtp, list);
        AlertDialog verified = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog shows the name returned by the verification in upper case,
        // unlike the "Ravi Kumar" typed when adding.
        assertEquals("RAVI KUMAR", ((TextView) verified.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        verified.findViewById(R.id.btnOK).performClick();
        settle();
        View row = rows.getAdapter().getView(0, null, rows);
        // The row view is rebuilt from the adapter to read the updated state: once verified, row 0
        // hides its Verify button.
        assertEquals(View.GONE, row.findViewById(R.id.btnVerify).getVisibility());

        row.findViewById(R.id.btnSelect).performClick();
        GPMoneyTransfer transfer = follow(list);
        // Index 0 of the mode drop-down; the receipt later reports this mode as IMPS.
        transfer.modeDropdown.getOnItemClickListener().onItemClick(null, null, 0, 0);
        transfer.amountField.setText("1500");
        transfer.onViewChargesClick(null);
        settle();
        // The charge on 1500 is 15.00, which is 1% of the amount. The receipt total adds it: 1500
        // + 15 = 1515.
        assertEquals("15.00", transfer.customerFeeText.getText().toString());
        transfer.onTransferClick(null);
        // So does the transfer, once the PIN is given.
        GPTransferVerificationCode transferOtp = confirmWithPin(transfer);
        // A wrong code gets only an "Invalid OTP" toast; the same screen then accepts the right
        // code and completes the transfer.
        transferOtp.otpView.setText("000000");
        settle();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        transferOtp.otpView.setText(state.otps.get("gp:" + transferOtp.transactionId));
        settle();
        returnResult(transferOtp, transfer);
        DMTReceipt receipt = follow(transfer);
        assertEquals("Ravi Kumar", ((TextView) receipt.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals("IMPS", ((TextView) receipt.findViewById(R.id.tvMode)).getText().toString());
        assertEquals("1515", ((TextView) receipt.findViewById(R.id.tvTotalAmount)).getText().toString());
        // The wallet pays the amount plus the charge: 5000 − 1515 = 3485.
        assertEquals(3485, me.balance, 0.001);
    }

    @Test
    public void inANewLoginTheListAsksForTheSendersOtp() {
        State.User me = register("9876500301", "pass1234", "1234", 5000);
        // Seeds a sender who is registered and verified, and one unverified beneficiary, directly
        // in the server tables, so the flow skips registration.
        Map<String, Object> sender = new LinkedHashMap<>(), payee = new LinkedHashMap<>();
        sender.put("mobile", MOBILE);
        sender.put("name", "Asha Patil");
        sender.put("registered", "1");
        // `used` is stored as a number, while every other field is a string; the map is typed
        // `Object` to hold both.
        sender.put("used", 0.0);
        sender.put("verified", "1");
        state.table("gp_remitters").add(sender);
        // Each pair is a column name and its value, copied into the beneficiary row in order.
        for (String[] f : new String[][]{{"id", "B1"}, {"sender", MOBILE}, {"name", "Ravi Kumar"}, {"account", "123456789012"},
                {"ifsc", "SBIN0000001"}, {"bank", "State Bank of India"}, {"bank_code", "SBIN"}, {"active", "1"}, {"verified", "0"}}) payee.put(f[0], f[1]);
        state.table("gp_beneficiaries").add(payee);
        loginAs(me);

        // A sender who signed in before goes straight to the list, which asks for the OTP in this login.
        GPBeneficiaries list = follow(check(follow(bankingTile(MoneyTransferAEPSNew.class, R.id.glDMT, R.string.bank_money_transfer_3))));
        // The list itself opens the OTP screen, because the seeded sender has not signed in during
        // this login.
        GPBeneficiaryVerificationCode otp = openForResult(list, GPBeneficiaryVerificationCode.class);
        // Kept so the test can show that resending issues a new transaction id.
        String first = otp.transactionId;
        otp.onResendCodeClick(null);
        settle();
        assertEquals("OTP sent again to " + MOBILE, ShadowToast.getTextOfLatestToast());
        // The code is looked up under the transaction id the resend produced; the first id's code
        // is never typed.
        otp.otpView.setText(state.otps.get("gp:" + otp.transactionId));
        settle();
        assertEquals(false, first.equals(otp.transactionId));
        returnResult(otp, list);
        assertEquals("Asha Patil", list.senderNameView.getText().toString());
        assertEquals(1, list.beneficiaryList.getCount());
        // Searching that list finds the beneficiary by name.
        list.searchView.setQuery("ravi", false);
        assertEquals(1, list.beneficiaryList.getCount());
    }
}
