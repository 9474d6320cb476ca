/*
 * Records one fund request credit and two recharge debits for a user, then checks the transaction
 * report. All three are listed with the newest first, a search keeps only one number, and a report
 * opened with a recharge id shows just that recharge. seed() also keeps the Airtel debit in the
 * airtel field, so the third test can pass its id.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import server.ServerTestBase;
import server.State;

/** Transaction report: the wallet movements the server recorded for the user, filtered by number. */
public class TransactionReportTest extends ServerTestBase {

    /**
     * The Airtel recharge from seed(), kept for its id; each seed() call sets it again.
     */
    private State.Txn airtel;

    private State.User seed() {
        State.User me = register("9876500011", "pass1234", "1234", 0);
        // The oldest entry, so it is the last row; it carries a fund_request_id extra.
        State.Txn topup = state.credit(me, "FUND_REQUEST", "", "", 1000);
        topup.extra.put("fund_request_id", "FR1");
        State.Txn recharge = airtel = state.debit(me, "RECHARGE", "Airtel", "9812345678", 199);
        recharge.extra.put("commission", "3.98");
        State.Txn other = state.debit(me, "RECHARGE", "Jio", "9898989898", 239);
        other.extra.put("commission", "4.78");
        loginAs(me);
        return me;
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsRecordedTransactionsNewestFirst() {
        seed();
        TransactionReport screen = Robolectric.buildActivity(TransactionReport.class).setup().get();
        settle();

        ListView list = screen.findViewById(R.id.lvReport);
        // One credit and two debits give three rows.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        // Row 0 is the Jio debit, which was made last.
        assertEquals("9898989898", ((TextView) first.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("Success", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.operator_view).getVisibility());
        View last = row(list, 2);
        // The fund request row shows its fund request block and hides the operator block.
        assertEquals(View.VISIBLE, last.findViewById(R.id.fund_request_view).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.operator_view).getVisibility());
    }

    @Test
    public void searchByNumberKeepsOnlyThatNumber() {
        seed();
        TransactionReport screen = Robolectric.buildActivity(TransactionReport.class).setup().get();
        settle();
        ((TextView) screen.findViewById(R.id.txtNumber)).setText("9812345678");
        // Searching by the typed number keeps only the Airtel recharge.
        screen.findViewById(R.id.btnSearch).performClick();
        settle();

        ListView list = screen.findViewById(R.id.lvReport);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) row(list, 0).findViewById(R.id.tvOperator)).getText().toString().contains("Airtel"));
    }

    @Test
    public void openedForOneRechargeShowsOnlyThatRecharge() {
        seed();
        // A recharge_id extra on the opening intent limits the report to that one recharge.
        Intent fromHistory = new Intent(RuntimeEnvironment.getApplication(), TransactionReport.class)
                .putExtra("recharge_id", airtel.id);
        TransactionReport screen = Robolectric.buildActivity(TransactionReport.class, fromHistory).setup().get();
        settle();

        ListView list = screen.findViewById(R.id.lvReport);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("9812345678", ((TextView) row(list, 0).findViewById(R.id.tvNumber)).getText().toString());
    }
}
