/*
 * Checks the add-bank form's validation order, then that a saved bank appears in the retailer's
 * bank list. Each Add click stops at the first problem: a field error for the missing bank name,
 * then a toast for the missing account type, until the server accepts the bank. The add screen's
 * result is then handed back to the list, which reloads with one row.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;

/** A retailer adds a settlement bank from the bank list (settings, "Add bank"): the form's checks, then the list. */
public class CustomerBanksTest extends ServerTestBase {

    /**
     * Sets a text field of the add form by its view id.
     */
    private static void type(AddBank a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addedBankJoinsTheList() {
        loginAs(register("9876588000", "pass1234", "1234", 0));
        CustomerBanks banks = Robolectric.buildActivity(CustomerBanks.class).setup().get();
        settle();
        banks.findViewById(R.id.fabAdd).performClick();
        AddBank add = follow(banks);

        add.findViewById(R.id.btnAdd).performClick();
        // With the form empty, the first Add click reports the bank name as a field error, not a
        // toast.
        assertEquals(add.getString(R.string.please_enter_bank), add.bankNameView.getError());
        // Passing false stops the drop-down from filtering on the typed text.
        add.bankNameView.setText("HDFC Bank", false);
        // what a row of the bank drop-down does when tapped
        add.bankNameView.getOnItemClickListener().onItemClick(null, null, 1, 1);
        type(add, R.id.txtAccountHolderName, "Test User");
        type(add, R.id.txtAccountNumber, "50100012345678");
        add.findViewById(R.id.btnAdd).performClick();
        // Name, holder and account number are filled, so the check now stops at the account type.
        assertEquals(add.getString(R.string.please_select_account_type), ShadowToast.getTextOfLatestToast());
        add.accountTypeView.setText(add.getString(R.string.saving), false);
        // Typed in lower case; the list row later shows it upper-cased as HDFC0000123.
        type(add, R.id.txtIFSCCode, "hdfc0000123");
        type(add, R.id.txtBranch, "Kothrud");
        type(add, R.id.txtMobileNumber, "9876588000");
        add.findViewById(R.id.btnAdd).performClick();
        settle();
        assertEquals(add.getString(R.string.bank_added_successfully), ShadowToast.getTextOfLatestToast());

        // The list's pending request intent and the add screen's result code and intent are passed
        // back, as Android does when the add screen finishes.
        shadowOf(banks).receiveResult(shadowOf(banks).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        ListView list = banks.findViewById(R.id.lvBanks);
        assertEquals(1, list.getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        // The saved IFSC comes back in upper case.
        assertEquals("HDFC0000123", ((TextView) row.findViewById(R.id.tvIFSCCode)).getText().toString());
    }
}
