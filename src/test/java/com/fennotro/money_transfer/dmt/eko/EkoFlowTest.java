/*
 * Runs the Eko DMT path end to end through the Eko screens' fields and click handlers: mobile
 * check, customer registration confirmed by OTP, two recipients added, and a NEFT transfer that
 * needs a location fix. Screens opened for a result are built from their recorded intents, and
 * their results are handed back innermost first. The helpers for these steps come from
 * ProviderFlowTestBase.
 */
package com.fennotro.money_transfer.dmt.eko;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.ProviderFlowTestBase;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * Eko DMT from the AEPS money transfer screen: a new customer registers and confirms the OTP, adds
 * two recipients and sends money to one (the transfer needs a location fix).
 */
public class EkoFlowTest extends ProviderFlowTestBase {

    /**
     * The customer's mobile number used for the lookup, separate from the number the retailer logs
     * in with.
     */
    private static final String MOBILE = "9876540005";

    /**
     * bank is an index into the bank dropdown, picked through its item-click listener.
     * onAddClick(null) submits the form, and the finished screen's result is handed back so the
     * list includes the new recipient.
     */
    private void addRecipient(EkoRecipients list, String name, int bank, String account) {
        list.addButton.performClick();
        EkoAddRecipient add = openForResult(list, EkoAddRecipient.class);
        add.beneficiaryNameField.setText(name);
        add.bankField.getOnItemClickListener().onItemClick(null, null, bank, bank);
        add.accountNumberField.setText(account);
        add.beneficiaryMobileField.setText("9876511111");
        add.onAddClick(null);
        settle();
        returnResult(add, list);
    }

    @Test
    public void newCustomerRegistersAddsAndSends() {
        State.User me = register("9876500500", "pass1234", "1234", 5000);
        loginAs(me);
        // Fine location is granted first; the transfer screen's location callback then receives a
        // fixed point through locate().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The second banking screen's "Bank 3 DMT" tile opens it.
        EkoMobileVerification check = follow(bankingTile(MoneyTransferAEPS3.class, R.id.glDMT, R.string.bank_3_DMT));
        check.onRefresh();
        assertEquals(check.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        check.mobileNumberField.setText(MOBILE);
        check.onRefresh();
        settle();
        EkoCustomerRegistration reg = openForResult(check, EkoCustomerRegistration.class);
        reg.nameField.setText("Asha Patil");
        reg.birthDateField.setText("05/03/1990");
        reg.addressField.setText("MG Road, Pune");
        reg.onRegisterClick(null);
        settle();
        EkoVerifyOTP otp = openForResult(reg, EkoVerifyOTP.class);
        // The server keeps the OTP under "eko:" plus the reference id the OTP screen holds.
        otp.otpView.setText(state.otps.get("eko:" + otp.refId));
        settle();
        // The OTP result goes to registration first, then registration's result goes to the mobile
        // check, which then opens the recipients list.
        returnResult(otp, reg);
        returnResult(reg, check);

        EkoRecipients list = follow(check);
        assertEquals("Asha Patil", list.nameText.getText().toString());
        addRecipient(list, "Ravi Kumar", 0, "123456789012");
        addRecipient(list, "Meena Shah", 1, "998877665544");
        ListView rows = list.recipientsList;
        assertEquals(2, rows.getCount());

        // Row 1 is the second recipient added, Meena Shah, whose bank index 1 shows on the receipt
        // as HDFC Bank.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnSelect).performClick();
        EkoMoneyTransfer transfer = follow(list);
        locate(transfer.locationCallback);
        // Mode index 1 is picked, and the text is set to the app's NEFT string to match it.
        transfer.modeInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        transfer.modeInput.setText(transfer.getString(R.string.neft));
        transfer.amountInput.setText("2500");
        transfer.onViewChargesClick(null);
        settle();
        // 1% of 2500 = 25.00.
        assertEquals("25.00", transfer.ccfView.getText().toString());
        transfer.onTransferClick(null);
        DMTReceipt receipt = confirmWithPin(transfer);
        assertEquals("Meena Shah", ((TextView) receipt.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals("HDFC Bank", ((TextView) receipt.findViewById(R.id.tvBank)).getText().toString());
        // 2500 + 25 = 2525 is debited, leaving 5000 − 2525 = 2475.
        assertEquals("2525", ((TextView) receipt.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals(2475, me.balance, 0.001);
    }
}
