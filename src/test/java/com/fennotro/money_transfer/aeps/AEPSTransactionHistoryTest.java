package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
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

/** AEPS transaction history: the user's AEPS transactions (status 1 success, 3 pending), a pending one offering a status check. */
public class AEPSTransactionHistoryTest extends ServerTestBase {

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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersTransactionsWithAStatusCheckForPendingOnes() {
        State.User me = register("9876500001", "pass1234", "1234", 500);
        State.User other = register("9876500002", "pass1234", "1234", 500);
        txn(me, "1", "Cash Withdrawal", "1500", "1", "2026-12-01 10:00:00");
        txn(other, "2", "Cash Withdrawal", "900", "1", "2026-12-02 10:00:00");
        txn(me, "3", "Cash Withdrawal", "2000", "3", "2026-12-03 11:30:00");
        loginAs(me);

        AEPSTransactionHistory screen = Robolectric.buildActivity(AEPSTransactionHistory.class).setup().get();
        settle();

        ListView list = screen.findViewById(R.id.lvTransactionList);
        assertEquals(2, list.getAdapter().getCount());
        View pending = list.getAdapter().getView(0, null, list);
        assertEquals(screen.getString(R.string.rupee) + " 2000.00", text(pending, R.id.tvAmount));
        assertEquals(screen.getString(R.string.pending), text(pending, R.id.tvStatus));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.btnCheckStatus).getVisibility());
        View done = list.getAdapter().getView(1, null, list);
        assertEquals(screen.getString(R.string.success), text(done, R.id.tvStatus));
        assertEquals(View.GONE, done.findViewById(R.id.btnCheckStatus).getVisibility());
    }

    @Test
    public void aRowOpensItsDetailsAndTheReceiptThatPrints() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        State.User me = register("9876500003", "pass1234", "1234", 500);
        txn(me, "7", "Cash Withdrawal", "1500", "1", "2026-12-01 10:00:00");
        loginAs(me);
        AEPSTransactionHistory screen = Robolectric.buildActivity(AEPSTransactionHistory.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lvTransactionList);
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
