/*
 * Seeds the test server's dmt_transfers table with rows for a user, then opens the history,
 * earnings, wallet summary and paged history screens and checks what each lists. ListView rows are
 * rendered by asking the adapter for a view, and the details screen is built from the intent the
 * history list starts on a click. Each test registers the user before seeding and logs in
 * afterwards, so each screen loads the seeded rows when it opens.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.sr_plus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;
import server.State;

/** DMT transaction history and earnings: the user's transfers, newest first, and the commission on each. */
public class DMTTransactionHistoryTest extends ServerTestBase {

    /**
     * Builds one transfer row in the shape the server table holds: a nested beneficiary map, IMPS
     * mode, a 10.00 charge and a 5000.00 balance, tied to the user's customer id. LinkedHashMap
     * keeps the fields in insertion order.
     */
    private void transfer(State.User u, String txnId, String name, double amount, String time) {
        Map<String, Object> beneficiary = new LinkedHashMap<>();
        beneficiary.put("name", name);
        beneficiary.put("account", "123456789012");
        beneficiary.put("bank", "State Bank of India");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("customer", u.customerId);
        row.put("sender", "9123456780");
        row.put("beneficiary", beneficiary);
        row.put("mode", "IMPS");
        row.put("amount", amount);
        row.put("ccf", 10.0);
        row.put("ref_no", "1000" + txnId);
        row.put("txn_id", txnId);
        row.put("time", time);
        row.put("balance", 5000.0);
        // Each row is inserted at index 0, so a later call sits ahead of earlier ones in the
        // table.
        state.table("dmt_transfers").add(0, row);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTransfersAndOpensTheDetailsOfOne() {
        State.User me = register("9876500001", "pass1234", "1234", 5000);
        transfer(me, "TXN1001", "Ravi Kumar", 1000, "2026-12-01 10:15:00");
        transfer(me, "TXN1002", "Meena Shah", 2500, "2026-12-02 18:40:00");
        loginAs(me);

        DMTTransactionHistory screen = Robolectric.buildActivity(DMTTransactionHistory.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lvTransactionList);
        assertEquals(2, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a fresh row, which can be read
        // without laying out the ListView.
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("Meena Shah", text(latest, R.id.tvReceiver));
        assertEquals("2500.00", text(latest, R.id.tvAmount));
        // The seeded rows carry no status field, yet the row still shows the success text.
        assertEquals(screen.getString(R.string.success), text(latest, R.id.tvStatus));

        latest.performClick();
        // The click on the row starts the details screen; its recorded intent is replayed to build
        // that screen with the transfer's fields.
        Intent details = shadowOf(screen).getNextStartedActivity();
        DMTTransactionHistoryDetails detail = Robolectric.buildActivity(DMTTransactionHistoryDetails.class, details).setup().get();
        assertEquals("Meena Shah", ((TextView) detail.findViewById(R.id.tvReceiver)).getText().toString());
        assertEquals("123456789012", ((TextView) detail.findViewById(R.id.tvAccountNumber)).getText().toString());
    }

    @Test
    public void myEarningShowsTheCommissionOnEachTransfer() {
        State.User me = register("9876500001", "pass1234", "1234", 5000);
        transfer(me, "TXN1001", "Ravi Kumar", 1000, "2026-12-01 10:15:00");
        transfer(me, "TXN1002", "Meena Shah", 2500, "2026-12-02 18:40:00");
        loginAs(me);

        DMTMyEarning screen = Robolectric.buildActivity(DMTMyEarning.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lvEarningList);
        assertEquals(2, list.getAdapter().getCount());
        // 1% charge (25.00), 40% of it earned, less GST: 8.47.
        View latest = list.getAdapter().getView(0, null, list);
        // 25.00 × 0.40 = 10.00, and 10.00 / 1.18 = 8.47.
        assertEquals("8.47", text(latest, R.id.tvCommission));
        assertEquals("Tx. ID TXN1002", text(latest, R.id.tvTransactionID));
        // The 10.00 minimum charge on 1000: 3.39.
        assertEquals("3.39", text(list.getAdapter().getView(1, null, list), R.id.tvCommission));
    }

    @Test
    public void walletSummaryAndPagedHistoryShowTodaysTransfers() {
        State.User me = register("9876500001", "pass1234", "1234", 5000);
        // Today's date, in the same form the seeded time uses, so the second transfer falls inside
        // the summary's default date range and the 2020 one does not.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        transfer(me, "TXN1001", "Ravi Kumar", 1000, "2020-01-01 10:15:00");
        transfer(me, "TXN1002", "Meena Shah", 2500, today + " 18:40:00");
        loginAs(me);

        // The wallet summary opens on today's dates: only the second transfer.
        DMTWalletSummary summary = Robolectric.buildActivity(DMTWalletSummary.class).setup().get();
        settle();
        ListView rows = summary.findViewById(R.id.lvWalletSummary);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The debit is the amount plus the charge, 2500 + 10.00 = 2510.00; the balance is the
        // 5000.00 stored on the row.
        assertEquals("- \u20B9 2510.00", text(row, R.id.tvAmount));
        assertEquals("\u20B9 5000.00", text(row, R.id.tvBalance));

        DMTTransactionHistory1 history = Robolectric.buildActivity(DMTTransactionHistory1.class).setup().get();
        settle();
        RecyclerView list = history.findViewById(R.id.rvReport);
        // A RecyclerView binds no children until it is measured and laid out, so without this
        // getChildAt(0) would have nothing to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        settle();
        // The paged history opens without dates: every transfer, newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Meena Shah", text(list.getChildAt(0), R.id.tvReceiver));

        // A search after the first page lists only what it finds.
        ((TextView) history.findViewById(R.id.txtTransactionID)).setText("TXN1001");
        // The click handler is called directly, with null in place of the clicked view.
        history.onSearchClick(null);
        settle();
        // A second layout pass rebinds the children to the adapter's new contents before they are
        // read.
        list.layout(0, 0, 1080, 1920);
        // The search result replaces the page already loaded instead of being appended to it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ravi Kumar", text(list.getChildAt(0), R.id.tvReceiver));
    }
}
