/*
 * Drives the offline bank transfer and settlement-account screens end to end against the test
 * server. Each test registers and logs in a retailer and works the real activities through
 * Robolectric. It then checks toasts, list adapters and the rows the server stored in state.table.
 * The addBank helper fills in the add-bank screen that another screen just opened and passes its
 * result back so the opener reloads its bank list. It must therefore be called right after the
 * opener started that screen.
 */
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

import com.fennotro.other_services.AddBank;
import com.fennotro.other_services.CustomerBanks;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** Eko AEPS: an offline transfer to one of the retailer's banks, and a settlement account added. */
public class EkoAEPSTest extends ServerTestBase {

    /** Adds a bank in the add-bank screen that the given screen opened, and hands its result back. */
    private void addBank(Activity from, int position, String name, String account) {
        // follow returns the activity that from has just started; the position argument goes
        // unchanged to the bank drop-down's click listener, so each call can choose a different
        // bank.
        AddBank add = follow(from);
        add.bankNameView.setText(name, false);
        add.bankNameView.getOnItemClickListener().onItemClick(null, null, position, position);
        ((EditText) add.findViewById(R.id.txtAccountHolderName)).setText("Test User");
        ((EditText) add.findViewById(R.id.txtAccountNumber)).setText(account);
        // The false argument sets the text without filtering, so the account-type drop-down does
        // not open over the form.
        add.accountTypeView.setText(add.getString(R.string.saving), false);
        ((EditText) add.findViewById(R.id.txtIFSCCode)).setText(name.startsWith("State") ? "SBIN0000001" : "HDFC0000001");
        ((EditText) add.findViewById(R.id.txtBranch)).setText("Kothrud");
        ((EditText) add.findViewById(R.id.txtMobileNumber)).setText("9876500051");
        add.findViewById(R.id.btnAdd).performClick();
        settle();
        // Robolectric does not deliver results by itself. The add screen's result code and intent
        // are passed back to the opener, matched to the request it started. The settle that
        // follows lets the opener finish reloading before the caller asserts.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
    }

    @Test
    public void anOfflineTransferIsSentAndListedInTheReport() {
        State.User me = register("9876500051", "pass1234", "1234", 100);
        loginAs(me);
        // With no bank yet the screen opens the add-bank screen, and lists the bank added there.
        EkoOfflineBankTransfer first = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        settle();
        // The first bank goes in through the add-bank screen that the transfer screen opened on
        // its own.
        addBank(first, 0, "State Bank of India", "665511");
        assertEquals(1, first.bankInput.getAdapter().getCount());
        CustomerBanks banks = Robolectric.buildActivity(CustomerBanks.class).setup().get();
        settle();
        // The second bank goes in through the customer banks screen's add button, with the
        // drop-down's next position.
        banks.findViewById(R.id.fabAdd).performClick();
        addBank(banks, 1, "HDFC Bank", "665512");

        // A new transfer screen is built so that its list loads with both banks.
        EkoOfflineBankTransfer screen = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        settle();
        assertEquals(2, screen.bankInput.getAdapter().getCount());
        // The text is set before the listener gets position 0. The stored account number checked
        // at the end, 665512, shows that the second bank was the one sent.
        screen.bankInput.setText("HDFC Bank");
        screen.bankInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("1500");
        screen.findViewById(R.id.btnTransfer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("Status", true));
        settle();
        // The amount typed as 1500 comes back in the toast with two decimals, 1500.00.
        assertEquals("Transfer request of Rs. 1500.00 sent", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        EkoOfflineBankTransferReport report = Robolectric.buildActivity(EkoOfflineBankTransferReport.class).setup().get();
        settle();
        ListView list = report.findViewById(R.id.lvTransactionList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1500.00", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        // A transfer that has just been sent is listed with the processing status.
        assertEquals(report.getString(R.string.processing), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("665512", state.table("eko_offline_transfers").get(0).get("account_number"));
    }

    @Test
    public void aTransferWithoutABankPickedIsRefused() {
        State.User me = register("9876500052", "pass1234", "1234", 100);
        loginAs(me);
        // A bank is added first so that the second screen opens on a bank list rather than the
        // add-bank screen; that bank is then left unpicked.
        EkoOfflineBankTransfer first = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        settle();
        addBank(first, 0, "State Bank of India", "665511");
        EkoOfflineBankTransfer screen = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("1500");
        // With an amount entered but no bank chosen, the transfer is refused with a toast.
        screen.findViewById(R.id.btnTransfer).performClick();
        assertEquals(screen.getString(R.string.please_enter_bank), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSettlementAccountIsAdded() {
        State.User me = register("9876500053", "pass1234", "1234", 100);
        loginAs(me);
        EkoAEPSAddBeneficiary screen = Robolectric.buildActivity(EkoAEPSAddBeneficiary.class).setup().get();
        settle();
        // Pressing add on an empty form puts the error on the name field first.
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
        // The stored row holds the bank name that was typed and then picked from the drop-down.
        assertEquals("HDFC Bank", state.table("eko_aeps_beneficiaries").get(0).get("bank"));
        assertTrue(screen.isFinishing());
    }
}
