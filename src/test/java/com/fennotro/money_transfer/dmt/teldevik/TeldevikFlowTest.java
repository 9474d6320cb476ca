/*
 * Runs a Teldevik money transfer end to end. The mobile check for an unknown number opens remitter
 * registration, which needs the OTP the lookup sent. Two beneficiaries are then added, the first
 * is verified with birth date, address and pincode, and money is sent to it. The asserted charge,
 * receipt total and balance all follow from the 1000 sent and the 5000 starting balance.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.ProviderFlowTestBase;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * Teldevik DMT from the bank-2 money transfer tile: an unknown remitter registers with the OTP the
 * lookup sent, adds two beneficiaries, verifies one and sends money to it.
 */
public class TeldevikFlowTest extends ProviderFlowTestBase {

    private static final String MOBILE = "9876540001";

    /**
     * Adds one beneficiary: the bank is picked by drop-down index, and the form also takes the
     * remitter's birth date, address and pincode. The add screen's result is returned to the list
     * so that the list shows the new row.
     */
    private void addBeneficiary(TeldevikBeneficiaries list, String name, int bank, String account, String ifsc) {
        list.fabAdd.performClick();
        TeldevikAddBeneficiary add = openForResult(list, TeldevikAddBeneficiary.class);
        type(add, R.id.txtBeneficiaryName, name);
        add.actvBank.getOnItemClickListener().onItemClick(null, null, bank, bank);
        type(add, R.id.txtAccountNumber, account);
        type(add, R.id.txtIFSCCode, ifsc);
        type(add, R.id.txtBirthDate, "05/03/1990");
        type(add, R.id.txtAddress, "MG Road, Pune");
        type(add, R.id.txtPincode, "411001");
        add.onAddClick(null);
        settle();
        returnResult(add, list);
    }

    @Test
    public void newRemitterRegistersAddsVerifiesAndSends() {
        State.User me = register("9876500100", "pass1234", "1234", 5000);
        loginAs(me);

        // The check screen is built directly instead of being opened through a tile.
        TeldevikMobileVerification check = Robolectric.buildActivity(TeldevikMobileVerification.class).setup().get();
        check.onRefresh();
        assertEquals(check.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        check.mobileNumberField.setText(MOBILE);
        // Terms are accepted before the second refresh, which performs the lookup for MOBILE.
        check.termsCheckBox.setChecked(true);
        check.onRefresh();
        settle();

        TeldevikRemitterRegistration reg = openForResult(check, TeldevikRemitterRegistration.class);
        assertEquals(MOBILE, reg.mobileNumberField.getText().toString());
        type(reg, R.id.txtFirstName, "Asha");
        type(reg, R.id.txtLastName, "Patil");
        type(reg, R.id.txtAddress, "MG Road, Pune");
        type(reg, R.id.txtPincode, "411001");
        // Unlike the Go Processing flow, this OTP is stored under the mobile number rather than a
        // transaction id.
        type(reg, R.id.txtOTP, state.otps.get("teldevik:" + MOBILE));
        reg.onRegisterClick(null);
        settle();
        returnResult(reg, check);

        TeldevikBeneficiaries list = follow(check);
        assertEquals("Asha Patil", list.tvSenderName.getText().toString());
        // The list header shows the full name from both name fields and the remitter's limit.
        assertEquals("25000.00", list.tvLimit.getText().toString());
        addBeneficiary(list, "Ravi Kumar", 0, "123456789012", "SBIN0000001");
        addBeneficiary(list, "Meena Shah", 1, "998877665544", "HDFC0000001");
        ListView rows = list.lvBeneficiaries;
        assertEquals(2, rows.getCount());

        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        row.findViewById(R.id.btnVerify).performClick();
        // The verify screen opens with the row's account number already filled in.
        TeldevikVerifyBeneficiary verify = openForResult(list, TeldevikVerifyBeneficiary.class);
        assertEquals("123456789012", verify.accountNumberView.getText().toString());
        type(verify, R.id.txtBirthDate, "05/03/1990");
        type(verify, R.id.txtAddress, "MG Road, Pune");
        type(verify, R.id.txtPincode, "411001");
        verify.onVerifyClick(null);
        settle();
        returnResult(verify, list);
        row = rows.getAdapter().getView(0, null, rows);
        // The row view is rebuilt from the adapter; a verified row hides its Verify button.
        assertEquals(View.GONE, row.findViewById(R.id.btnVerify).getVisibility());

        row.findViewById(R.id.btnSelect).performClick();
        TeldevikMoneyTransfer transfer = follow(list);
        // The mode is set by its displayed text, the IMPS string resource, not by a drop-down
        // index.
        transfer.modeField.setText(transfer.getString(R.string.imps));
        type(transfer, R.id.txtAmount, "1000");
        transfer.onViewChargesClick(null);
        settle();
        // The charge on 1000 is 10.00. The receipt total is 1010, and the balance is 5000 − 1010 =
        // 3990.
        assertEquals("10.00", transfer.chargesView.getText().toString());
        // The transfer form repeats the birth date, address and pincode given when adding, and
        // carries a remark.
        type(transfer, R.id.txtBirthDate, "05/03/1990");
        type(transfer, R.id.txtAddress, "MG Road, Pune");
        type(transfer, R.id.txtPincode, "411001");
        type(transfer, R.id.txtRemark, "Rent");
        transfer.onTransferClick(null);
        DMTReceipt receipt = confirmWithPin(transfer);
        assertEquals("Ravi Kumar", ((TextView) receipt.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals("1010", ((TextView) receipt.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals(3990, me.balance, 0.001);
    }
}
