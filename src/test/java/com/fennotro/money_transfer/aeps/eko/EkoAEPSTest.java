package com.fennotro.money_transfer.aeps.eko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sr_plus.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Eko AEPS: an offline transfer to one of the retailer's banks, and a settlement account added. */
public class EkoAEPSTest extends ServerTestBase {

    private void bank(State.User u, String id, String name) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("customer", u.customerId);
        b.put("id", id);
        b.put("name", name);
        b.put("account_number", "6655" + id);
        b.put("ifsc", "SBIN0000001");
        b.put("ac_holder_name", "Test User");
        state.table("user_banks").add(b);
    }

    @Test
    public void anOfflineTransferIsSentAndListedInTheReport() {
        State.User me = register("9876500051", "pass1234", "1234", 100);
        loginAs(me);
        bank(me, "11", "State Bank of India");
        bank(me, "12", "Canara Bank");

        EkoOfflineBankTransfer screen = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        settle();
        assertEquals(2, screen.bankInput.getAdapter().getCount());
        screen.bankInput.setText("Canara Bank");
        screen.bankInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("1500");
        screen.findViewById(R.id.btnTransfer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("Status", true));
        settle();
        assertEquals("Transfer request of Rs. 1500.00 sent", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        EkoOfflineBankTransferReport report = Robolectric.buildActivity(EkoOfflineBankTransferReport.class).setup().get();
        settle();
        ListView list = report.findViewById(R.id.lvTransactionList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1500.00", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(report.getString(R.string.processing), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void aTransferWithoutABankPickedIsRefused() {
        State.User me = register("9876500052", "pass1234", "1234", 100);
        loginAs(me);
        bank(me, "11", "State Bank of India");
        EkoOfflineBankTransfer screen = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("1500");
        screen.findViewById(R.id.btnTransfer).performClick();
        assertEquals(screen.getString(R.string.please_enter_bank), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSettlementAccountIsAdded() {
        State.User me = register("9876500053", "pass1234", "1234", 100);
        loginAs(me);
        EkoAEPSAddBeneficiary screen = Robolectric.buildActivity(EkoAEPSAddBeneficiary.class).setup().get();
        settle();
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals(screen.getString(R.string.please_enter_beneficiary_name), screen.beneficiaryNameInput.getError().toString());
        ((EditText) screen.findViewById(R.id.txtBeneficiaryName)).setText("Test User");
        screen.bankInput.setText("HDFC Bank");
        screen.bankInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) screen.findViewById(R.id.txtIFSCCode)).setText("HDFC0001234");
        ((EditText) screen.findViewById(R.id.txtAccountNumber)).setText("50100012345");
        screen.findViewById(R.id.btnAdd).performClick();
        settle();
        assertEquals("Beneficiary added", ShadowToast.getTextOfLatestToast());
        assertEquals("HDFC Bank", state.table("eko_aeps_beneficiaries").get(0).get("bank"));
        assertTrue(screen.isFinishing());
    }
}
