package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.ServerTestBase;
import server.State;

/**
 * DMT: a new sender registers with the OTP sent to them, adds two beneficiaries, and sends money to
 * one by IMPS; the receipt shows the transfer and the wallet pays amount plus charge.
 */
public class DMTTransferTest extends ServerTestBase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void clickDialogButton(int id) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        settle();
    }

    private DMTBeneficiaries addBeneficiary(DMTBeneficiaries list, String name, String bank, String ifsc, String account) {
        list.findViewById(R.id.fabAdd).performClick();
        DMTAddBeneficiary add = follow(list);
        AutoCompleteTextView bankField = add.findViewById(R.id.txtBeneficiaryBank);
        for (int i = 0; i < bankField.getAdapter().getCount(); i++) {
            if (bankField.getAdapter().getItem(i).toString().equals(bank)) {
                bankField.getOnItemClickListener().onItemClick(null, null, i, i);
                bankField.setText(bank, false);
            }
        }
        type(add, R.id.txtBeneficiaryName, name);
        if (ifsc != null) type(add, R.id.txtIFSCCode, ifsc);
        type(add, R.id.txtAccountNumber, account);
        type(add, R.id.txtBeneficiaryMobile, "9000000001");
        add.findViewById(R.id.btnAdd).performClick();
        settle();
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        settle();
        return list;
    }

    @Test
    public void newSenderRegistersAddsBeneficiariesAndTransfers() {
        State.User me = register("9876500001", "pass1234", "1234", 10000);
        loginAs(me);

        DMTMobileVerification verify = org.robolectric.Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        type(verify, R.id.txtMobileNumber, "9123456780");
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
        String otp = state.otps.entrySet().iterator().next().getValue();
        type(code, R.id.otp_view, otp);
        settle();

        DMTBeneficiaries list = follow(code);
        assertEquals("Asha Rao", text(list, R.id.tvSenderName));
        assertEquals("25000", text(list, R.id.tvAvailable));
        addBeneficiary(list, "Ravi Kumar", "State Bank of India", null, "123456789012");
        // HDFC asks for the full IFSC (the bank list marks it required).
        addBeneficiary(list, "Meena Shah", "HDFC Bank", "HDFC0001234", "555566667777");
        ListView rows = list.findViewById(R.id.lvBeneficiaries);
        assertEquals(2, rows.getAdapter().getCount());

        android.view.View first = rows.getAdapter().getView(0, null, rows);
        first.findViewById(R.id.btnSelect).performClick();
        DMTMoneyTransfer transfer = follow(list);
        assertEquals("Ravi Kumar", text(transfer, R.id.txtBeneficiaryName));
        AutoCompleteTextView mode = transfer.findViewById(R.id.txtMode);
        mode.getOnItemClickListener().onItemClick(null, null, 0, 0);
        mode.setText("IMPS", false);
        type(transfer, R.id.txtAmount, "1000");
        transfer.findViewById(R.id.btnViewCharges).performClick();
        settle();
        assertEquals("10.00", text(transfer, R.id.tvCCF));

        transfer.findViewById(R.id.btnTransfer).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Yes, then the PIN screen answers that the PIN was right.
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pin = shadowOf(transfer).getNextStartedActivityForResult().intent;
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        settle();

        DMTReceipt receipt = follow(transfer);
        assertEquals("Ravi Kumar", text(receipt, R.id.tvBeneficiaryName));
        assertEquals("1010", text(receipt, R.id.tvTotalAmount));
        assertEquals(8990, me.balance, 0.001);
    }

    @Test
    public void emptyNumberAndWrongOtpShowTheAppsMessages() {
        loginAs(register("9876500001", "pass1234", "1234", 10000));

        DMTMobileVerification verify = org.robolectric.Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        verify.onRefresh();
        settle();
        assertEquals(verify.getString(R.string.please_enter_mobile_number), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
        type(code, R.id.otp_view, "000000".equals(state.otps.values().iterator().next()) ? "111111" : "000000");
        settle();
        assertEquals("Invalid OTP", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(code).getNextStartedActivity());
    }
}
