/*
 * Walks the Instant Pay money transfer screens against the test server. Mobile verification leads
 * either through remitter registration and OTP, or straight to the beneficiary list for a remitter
 * already seeded in the server's tables. Beneficiaries are added through INSTPayAddBeneficiary,
 * and one is then picked for INSTPayMoneyTransfer. Screens opened for result are closed with
 * returnResult so their caller receives the answer. Screens that need a location get a fix through
 * locate on their callback, after each test grants the fine-location permission. A transfer ends
 * with confirmWithPin, which yields the DMTReceipt.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.ProviderFlowTestBase;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * Instant Pay bank money transfer from the services grid: a new remitter registers and confirms the
 * OTP, adds two bank beneficiaries and sends money to one (the screens need a location fix).
 */
public class INSTPayFlowTest extends ProviderFlowTestBase {

    /**
     * The remitter's mobile number, shared by the seeded remitter and beneficiary rows and the
     * verification field.
     */
    private static final String MOBILE = "9876540002";

    /**
     * The bank picker's click listener is called directly, with bank as both position and id, and
     * the field's text is then set to the matching bank name. returnResult at the end hands the
     * add screen's answer back to the list.
     */
    private void addBeneficiary(INSTPayBeneficiaries list, String name, int bank, String bankName, String account) {
        list.addButton.performClick();
        INSTPayAddBeneficiary add = openForResult(list, INSTPayAddBeneficiary.class);
        locate(add.locationCallback);
        type(add, R.id.txtBeneficiaryName, name);
        add.bankInput.getOnItemClickListener().onItemClick(null, null, bank, bank);
        add.bankInput.setText(bankName);
        type(add, R.id.txtAccountNumber, account);
        type(add, R.id.txtBeneficiaryMobile, "9876511111");
        add.onAddClick(null);
        settle();
        returnResult(add, list);
    }

    /**
     * Seeds a remitter marked registered, with nothing used yet, so a test can skip registration
     * and OTP.
     */
    private void addRemitter() {
        java.util.Map<String, Object> remitter = new java.util.LinkedHashMap<>();
        remitter.put("id", "R1");
        remitter.put("mobile", MOBILE);
        remitter.put("name", "Asha");
        remitter.put("surname", "Patil");
        remitter.put("registered", "1");
        remitter.put("used", 0.0);
        state.table("instpay_remitters").add(remitter);
    }

    @Test
    public void newRemitterRegistersAddsAndSends() {
        State.User me = register("9876500200", "pass1234", "1234", 5000);
        loginAs(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), INSTPayMobileVerification.class).putExtra("bank_mt", true);
        INSTPayMobileVerification check = Robolectric.buildActivity(INSTPayMobileVerification.class, open).setup().get();
        // With an empty field the check stops at a toast; only after a number is entered and the
        // terms box is checked does it reach the server.
        check.onRefresh();
        assertEquals(check.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        check.mobileNumberField.setText(MOBILE);
        check.termsCheckBox.setChecked(true);
        check.onRefresh();
        settle();

        INSTPayRemitterRegistration reg = openForResult(check, INSTPayRemitterRegistration.class);
        type(reg, R.id.txtFirstName, "Asha");
        type(reg, R.id.txtLastName, "Patil");
        type(reg, R.id.txtPincode, "411001");
        reg.onRegisterClick(null);
        settle();
        INSTPayRemitterVerificationCode otp = openForResult(reg, INSTPayRemitterVerificationCode.class);
        // The first OTP the server has stored is entered. No button is pressed: entering the code
        // and settling is all the screen is given before its result is returned.
        otp.otpView.setText(state.otps.values().iterator().next());
        settle();
        // Results go back innermost first: OTP screen to registration, then registration to
        // verification, which then opens the beneficiary list.
        returnResult(otp, reg);
        returnResult(reg, check);

        INSTPayBeneficiaries list = follow(check);
        assertEquals("Asha Patil", list.senderNameView.getText().toString());
        // A newly registered remitter shows 25000 as available.
        assertEquals("25000", list.availableView.getText().toString());
        addBeneficiary(list, "Ravi Kumar", 0, "State Bank of India", "123456789012");
        addBeneficiary(list, "Meena Shah", 1, "HDFC Bank", "998877665544");
        ListView rows = list.listView;
        assertEquals(2, rows.getCount());

        // Row 1 is the second beneficiary added, so the receipt must name that one.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer transfer = follow(list);
        locate(transfer.locationCallback);
        transfer.modeInput.setText(transfer.getString(R.string.imps));
        transfer.amountInput.setText("2000");
        transfer.onViewChargesClick(null);
        settle();
        // IMPS charges on 2000 are 20.00 (1%), so the receipt total is 2000 + 20 = 2020 and the
        // wallet drops from 5000 to 2980.
        assertEquals("20.00", transfer.chargesText.getText().toString());
        type(transfer, R.id.txtRemark, "Fees");
        transfer.onTransferClick(null);
        DMTReceipt receipt = confirmWithPin(transfer);
        assertEquals("Meena Shah", ((TextView) receipt.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals("HDFC Bank", ((TextView) receipt.findViewById(R.id.tvBank)).getText().toString());
        assertEquals("2020", ((TextView) receipt.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals(2980, me.balance, 0.001);
    }

    @Test
    public void aUpiBeneficiaryIsAddedByItsUpiId() {
        loginAs(register("9876500201", "pass1234", "1234", 5000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        addRemitter();

        // The banking screen's "UPI money transfer" tile opens it.
        INSTPayMobileVerification check = follow(bankingTile(MoneyTransferAEPSNew.class, R.id.glDMT, R.string.upi_money_transfer));
        check.mobileNumberField.setText(MOBILE);
        check.termsCheckBox.setChecked(true);
        check.onRefresh();
        settle();
        INSTPayBeneficiaries list = follow(check);
        list.addButton.performClick();
        INSTPayAddBeneficiary add = openForResult(list, INSTPayAddBeneficiary.class);
        locate(add.locationCallback);
        // Opened from the UPI tile, the add screen shows the UPI fields and hides the bank fields.
        assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.upiLayout).getVisibility());
        assertEquals(android.view.View.GONE, add.findViewById(R.id.bankLayout).getVisibility());
        type(add, R.id.txtPhonePeUPIID, "9876511111");
        type(add, R.id.txtUPISuffix, "@ybl");
        type(add, R.id.txtMobileNumber, "9876511111");
        add.onAddClick(null);
        // Adding without an account name puts an error on that field instead of adding; the second
        // try succeeds.
        assertEquals(add.getString(R.string.please_enter_account_name), ((TextView) add.findViewById(R.id.txtUPIAccountName)).getError().toString());
        type(add, R.id.txtUPIAccountName, "Ravi Kumar");
        add.onAddClick(null);
        settle();
        returnResult(add, list);
        assertEquals(1, list.listView.getCount());
        // The UPI handle and suffix are typed separately and listed joined as one account number.
        assertEquals("9876511111@ybl", ((TextView) list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.tvAccountNumber)).getText().toString());
    }

    @Test
    public void aPendingTransferOpensAPendingReceipt() {
        loginAs(register("9876500202", "pass1234", "1234", 5000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        addRemitter();
        java.util.Map<String, Object> bene = new java.util.LinkedHashMap<>();
        bene.put("id", "BEN1");
        bene.put("sender", MOBILE);
        bene.put("name", "Ravi Kumar");
        bene.put("account", "123456789012");
        bene.put("ifsc", "SBIN0000001");
        bene.put("bank", "State Bank of India");
        bene.put("mobile", "9876511111");
        state.table("instpay_beneficiaries").add(bene);
        // This setting makes the test server answer bank transfers as pending, so the receipt must
        // show the pending status.
        state.settings.put("instpay_bank_pending", "1");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), INSTPayMobileVerification.class).putExtra("bank_mt", true);
        INSTPayMobileVerification check = Robolectric.buildActivity(INSTPayMobileVerification.class, open).setup().get();
        check.mobileNumberField.setText(MOBILE);
        check.termsCheckBox.setChecked(true);
        check.onRefresh();
        settle();
        INSTPayBeneficiaries list = follow(check);
        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer transfer = follow(list);
        locate(transfer.locationCallback);
        transfer.modeInput.setText(transfer.getString(R.string.imps));
        transfer.amountInput.setText("1000");
        transfer.onViewChargesClick(null);
        settle();
        type(transfer, R.id.txtRemark, "Rent");
        transfer.onTransferClick(null);
        DMTReceipt receipt = confirmWithPin(transfer);
        assertEquals(receipt.getString(R.string.pending), ((TextView) receipt.findViewById(R.id.tvStatus)).getText().toString());
    }
}
