/*
 * Checks that one seeded AEPS transaction opens from the history list into its details and its
 * receipt, and that printing the receipt draws it to a bitmap. The transaction row is written
 * straight into the server's aeps_transactions table before login, and each screen is reached
 * through follow().
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerTestBase;
import server.State;

/** AEPS transaction history: a row's details and receipt (the list and a pending row's status check: InstantPayAEPSTest). */
public class AEPSTransactionHistoryTest extends ServerTestBase {

    /**
     * Builds one transaction row for the customer, with the RRN and transaction id derived from
     * `id`: id "7" gives "41237" and "AEPS7". Rows go in at index 0, so the last row added comes
     * first in the table.
     */
    private void txn(State.User u, String id, String operator, String amount, String status, String time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("customer", u.customerId);
        row.put("id", id);
        row.put("rrn", "4123" + id);
        row.put("txn_id", "AEPS" + id);
        row.put("operator_id", "1");
        row.put("operator_name", operator);
        row.put("amount", amount);
        row.put("bank_name", "State Bank of India");
        row.put("status", status);
        row.put("surcharge", "0");
        row.put("commission", "5");
        row.put("description", "Cash withdrawal");
        row.put("aadhaar_uid", "123412341234");
        row.put("time", time);
        state.table("aeps_transactions").add(0, row);
    }

    @Test
    public void aRowOpensItsDetailsAndTheReceiptThatPrints() {
        // The storage permission is granted before any screen opens, so the print step below runs
        // with it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        State.User me = register("9876500003", "pass1234", "1234", 500);
        txn(me, "7", "Cash Withdrawal", "1500", "1", "2026-12-01 10:00:00");
        loginAs(me);
        AEPSTransactionHistory screen = Robolectric.buildActivity(AEPSTransactionHistory.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lvTransactionList);
        // The row view is built straight from the adapter for position 0 and clicked itself, so
        // the ListView needs no layout pass.
        list.getAdapter().getView(0, null, list).performClick();
        AEPSTransactionHistoryDetails details = follow(screen);
        details.findViewById(R.id.btnReceipt).performClick();
        AEPSReceipt receipt = follow(details);
        assertEquals("AEPS7", ((TextView) receipt.findViewById(R.id.tvTransactionID)).getText().toString());
        assertEquals("41237", ((TextView) receipt.findViewById(R.id.tvRRN)).getText().toString());
        assertEquals("State Bank of India", ((TextView) receipt.findViewById(R.id.tvBank)).getText().toString());
        // Print draws the receipt for its PDF (the native PDF writer is Android's, not Robolectric's).
        receipt.findViewById(R.id.btnPrint).performClick();
        assertTrue(receipt.receiptBitmap.getHeight() > 0);
    }
}
