/*
 * Exercises the AEPS wallet screens against server state seeded by retailer(): a main balance of
 * 100, an AEPS balance of 3000, one saved bank beneficiary and one cash-withdrawal credit in the
 * wallet ledger. The tests add a beneficiary and pay it, settle part of the AEPS balance into the
 * main wallet, and check the refusals for an amount over the balance and for an unknown bank. Each
 * money movement goes through confirmWithPin(), which confirms the dialog and answers the PIN
 * screen before the balances are checked.
 */
package com.fennotro.money_transfer.aeps;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import app.core.SettlementType;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** The AEPS wallet (3000.00 from a cash withdrawal): its bank beneficiaries, a transfer to one of them, a settlement to the main wallet, the summary. */
public class AEPSWalletTest extends ServerTestBase {

    private State.User me;

    private void retailer() {
        me = register("9876500031", "pass1234", "1234", 100);
        me.aepsBalance = 3000;
        loginAs(me);
        // The current user's mobile is set to the registered one, the same value the saved
        // beneficiary row carries, so that row shows in this user's list.
        AppHelper.currentUser.setMobile(me.mobile);
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("BeneficiaryCode", "AB1");
        saved.put("mobile", me.mobile);
        saved.put("BeneficiaryName", "Sita Devi");
        saved.put("AccountNumber", "50100200300");
        saved.put("IFSC", "SBIN0000001");
        saved.put("Bankname", "State Bank of India");
        state.table("aeps_beneficiaries").add(saved);
        Map<String, Object> withdrawal = new LinkedHashMap<>();
        withdrawal.put("customer", me.customerId);
        // The ledger row is stamped with the current time.
        withdrawal.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        withdrawal.put("credit_amount", "3000.00");
        withdrawal.put("debit_amount", "0.00");
        // The running balance after the credit equals the AEPS balance set above, so the ledger
        // and the wallet agree.
        withdrawal.put("balance", "3000.00");
        withdrawal.put("transaction_type", "CASH_WITHDRAWAL");
        state.table("aeps_wallet").add(withdrawal);
    }

    /** Answers the PIN screen the way EnterPIN does after a right PIN, then confirms the dialog. */
    private void confirmWithPin(Activity screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the PIN screen, whose intent is popped here and answered with
        // RESULT_OK and Status true.
        Intent pin = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        settle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void addABeneficiaryTransferToItAndSeeTheSummary() {
        retailer();
        AEPSBeneficiaries list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup().get();
        settle();
        list.findViewById(R.id.fabAdd).performClick();
        AEPSAddBeneficiary add = follow(list);
        ((EditText) add.findViewById(R.id.txtBeneficiaryName)).setText("Ravi Kumar");
        ((EditText) add.findViewById(R.id.txtBeneficiaryBank)).setText("HDFC Bank");
        ((EditText) add.findViewById(R.id.txtIFSCCode)).setText("HDFC0000001");
        ((EditText) add.findViewById(R.id.txtAccountNumber)).setText("1234567890");
        add.findViewById(R.id.btnAdd).performClick();
        settle();
        assertTrue(add.isFinishing());
        // peek leaves the started intent in the queue. The add screen's result is paired with it,
        // and the list then holds the new row.
        shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();

        ListView rows = list.findViewById(R.id.lvBeneficiaries);
        // The list holds the saved row plus the new one, with the new beneficiary second.
        assertEquals(2, rows.getAdapter().getCount());
        View ravi = rows.getAdapter().getView(1, null, rows);
        assertEquals("Ravi Kumar", text(ravi, R.id.tvBeneficiaryName));
        ravi.findViewById(R.id.btnTransfer).performClick();
        AEPSFundTransfer transfer = follow(list);
        assertEquals("1234567890", ((TextView) transfer.findViewById(R.id.txtAccountNumber)).getText().toString());
        // The mode is written straight into the dropdown's text with filtering off.
        transfer.modeDropdown.setText(transfer.getString(R.string.imps), false);
        ((EditText) transfer.findViewById(R.id.txtAmount)).setText("1000");
        transfer.findViewById(R.id.btnTransfer).performClick();
        confirmWithPin(transfer);
        assertEquals("Rs. 1000.00 sent to Ravi Kumar", ShadowToast.getTextOfLatestToast());
        // 3000 - 1000 - 5 = 1995. The summary below shows the debit as 1005, the 1000 sent plus a
        // 5 charge.
        assertEquals(1995.0, me.aepsBalance, 0.001);

        AEPSWalletSummary summary = Robolectric.buildActivity(AEPSWalletSummary.class).setup().get();
        settle();
        ListView lines = summary.findViewById(R.id.lvWalletSummary);
        // Newest first: the transfer debit comes first, then the seeded cash-withdrawal credit.
        assertEquals(2, lines.getAdapter().getCount());
        List<String> shown = Screens.visibleText(lines.getAdapter().getView(0, null, lines));
        assertTrue(shown.toString(), shown.contains("- ₹ 1005.00"));
        assertTrue(shown.contains("₹ 1995.00"));
        assertTrue(shown.contains(summary.getString(R.string.fund_transfer)));
        shown = Screens.visibleText(lines.getAdapter().getView(1, null, lines));
        assertTrue(shown.toString(), shown.contains("+ ₹ 3000.00"));
        assertTrue(shown.contains(summary.getString(R.string.cash_withdrawal)));
    }

    @Test
    public void settlementMovesTheAmountToTheMainWallet() {
        retailer();
        Intent intent = new Intent().putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
        // The component is set by class name under the app's package, so the intent names this
        // screen.
        intent.setClassName("com.sr_plus", SettlementTransfer.class.getName());
        SettlementTransfer screen = Robolectric.buildActivity(SettlementTransfer.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("2500");
        screen.findViewById(R.id.btnTransfer).performClick();
        confirmWithPin(screen);
        // AEPS goes 3000 - 2500 = 500 and main goes 100 + 2500 = 2600, so the full amount moves
        // with no charge.
        assertEquals(500.0, me.aepsBalance, 0.001);
        assertEquals(2600.0, me.balance, 0.001);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSettlementAboveTheBalanceKeepsTheFormOpen() {
        retailer();
        Intent intent = new Intent().putExtra("SettlementType", SettlementType.RECHARGE_WALLET);
        intent.setClassName("com.sr_plus", SettlementTransfer.class.getName());
        SettlementTransfer screen = Robolectric.buildActivity(SettlementTransfer.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("5000");
        screen.findViewById(R.id.btnTransfer).performClick();
        confirmWithPin(screen);
        // 5000 exceeds the 3000 AEPS balance. The form and PIN still go through, and the refusal
        // comes back as a toast, leaving the balance and the screen as they were.
        assertEquals("Insufficient AEPS wallet balance", ShadowToast.getTextOfLatestToast());
        assertEquals(3000.0, me.aepsBalance, 0.001);
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aBankNotInTheListIsRefused() {
        retailer();
        AEPSAddBeneficiary add = Robolectric.buildActivity(AEPSAddBeneficiary.class).setup().get();
        settle();
        ((EditText) add.findViewById(R.id.txtBeneficiaryName)).setText("Ravi Kumar");
        ((EditText) add.findViewById(R.id.txtBeneficiaryBank)).setText("Unknown Bank");
        add.findViewById(R.id.btnAdd).performClick();
        // An unknown bank name puts the error on the bank field, and the table still holds only
        // the seeded beneficiary.
        assertEquals(add.getString(R.string.please_enter_valid_bank), add.bankInput.getError().toString());
        assertTrue(state.table("aeps_beneficiaries").size() == 1);
    }
}
