/*
 * Runs a Netlink money transfer from the second banking screen's tile, covering several steps:
 * registration of a new sender, one beneficiary written straight into the server table, a second
 * added through the add screen, deletion of one, and a PIN-confirmed transfer. It checks the
 * charges, the receipt and the balance. Registration's result is handed back to the check screen
 * only after both beneficiaries exist, so the list that opens next loads two rows.
 */
package com.fennotro.money_transfer.dmt.netlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.ProviderFlowTestBase;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.sr_plus.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * Netlink DMT from the AEPS money transfer screen: a new sender registers, finds the two
 * beneficiaries the provider holds for the number, deletes one and sends money to the other.
 */
public class NetlinkFlowTest extends ProviderFlowTestBase {

    private static final String MOBILE = "9876540004";

    /**
     * Writes a beneficiary row for MOBILE directly into `netlink_beneficiaries`, as if the
     * provider already held it. Every row written this way gets the same IFSC.
     */
    private void beneficiaryOnServer(String id, String name, String account, String bank) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", id);
        b.put("sender", MOBILE);
        b.put("name", name);
        b.put("account", account);
        b.put("ifsc", "SBIN0000001");
        b.put("bank", bank);
        state.table("netlink_beneficiaries").add(b);
    }

    @Test
    public void newSenderRegistersDeletesOneAndSends() {
        // Starts with 5000; the transfer later takes 3030 of it.
        State.User me = register("9876500400", "pass1234", "1234", 5000);
        loginAs(me);

        // The second banking screen's "Bank 4 DMT" tile opens it.
        NetlinkMobileVerification check = follow(bankingTile(MoneyTransferAEPS3.class, R.id.glDMT, R.string.bank_4_DMT));
        // An empty number only produces the toast; the number is typed before the second refresh.
        check.onRefresh();
        assertEquals(check.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        check.mobileNumberInput.setText(MOBILE);
        check.onRefresh();
        settle();
        // A number the server does not know opens registration, prefilled with that number.
        NetlinkSenderRegistration reg = openForResult(check, NetlinkSenderRegistration.class);
        assertEquals(MOBILE, reg.mobileNumberInput.getText().toString());
        reg.nameInput.setText("Asha Patil");
        reg.onRegisterClick(null);
        settle();
        // Registration closes itself on success; its result is passed back to the check screen
        // later, at `returnResult(reg, check)`.
        assertTrue(reg.isFinishing());
        // BEN1 becomes row 0 of the list, because it is written before the add screen's row.
        beneficiaryOnServer("BEN1", "Ravi Kumar", "123456789012", "State Bank of India");

        // The second beneficiary through the add screen, its bank checked against the server's list.
        Intent addIntent = new Intent().putExtra("MobileNumber", MOBILE)
                .putExtra("SenderID", (String) state.table("netlink_remitters").get(0).get("id"));
        NetlinkAddBeneficiary add = Robolectric.buildActivity(NetlinkAddBeneficiary.class, addIntent).setup().get();
        settle();
        add.nameInput.setText("Meena Shah");
        add.bankInput.setText("State Bank of India");
        // The bank's id is set alongside its name, as choosing from the server's bank list would.
        add.bankIdView.setText("1");
        add.ifscInput.setText("SBIN0000001");
        add.accountInput.setText("998877665544");
        add.onAddClick(null);
        settle();
        // The table now holds BEN1 and the row just added.
        assertEquals(2, state.table("netlink_beneficiaries").size());
        // Only now does the check screen get registration's result and move on to the list.
        returnResult(reg, check);

        NetlinkBeneficiaries list = follow(check);
        assertEquals("Asha Patil", list.senderNameView.getText().toString());
        ListView rows = list.listView;
        assertEquals(2, rows.getCount());
        // Deletes row 1, the added Meena Shah, then confirms with the dialog's positive button.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, rows.getCount());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnSelect).performClick();
        NetlinkMoneyTransfer transfer = follow(list);
        transfer.amountInput.setText("3000");
        transfer.onViewChargesClick(null);
        settle();
        // The charge on 3000 is 30.00. The receipt total is 3000 + 30 = 3030, and the balance is
        // 5000 − 3030 = 1970.
        assertEquals("30.00", transfer.chargesText.getText().toString());
        transfer.onTransferClick(null);
        // Here PIN confirmation leads straight to the receipt, with no OTP step.
        DMTReceipt receipt = confirmWithPin(transfer);
        assertEquals("Ravi Kumar", ((TextView) receipt.findViewById(R.id.tvBeneficiaryName)).getText().toString());
        assertEquals("3030", ((TextView) receipt.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals(1970, me.balance, 0.001);
    }
}
