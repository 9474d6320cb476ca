package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;
import server.State;

/** Transaction history: the user's recharges and bill payments, a search by number, one transaction's details. */
public class TransactionHistoryTest extends ServerTestBase {

    /**
     * A null convertView inflates a new row on each call, so two calls for the same position give
     * separate views.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsSearchesAndOpensATransaction() {
        State.User me = register("9876500131", "pass1234", "1234", 1000);
        state.debit(me, "RECHARGE", "Airtel", "9812345678", 199);
        // The returned record is marked FAILED after it is added. Being the later one, it is
        // listed first.
        state.debit(me, "RECHARGE", "Jio", "9898989898", 239).status = "FAILED";
        loginAs(me);

        TransactionHistory screen = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lvTransactionList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("9898989898", ((TextView) row(list, 0).findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("Failed", ((TextView) row(list, 0).findViewById(R.id.tvStatus)).getText().toString());

        ((EditText) screen.findViewById(R.id.txtNumber)).setText("98123");
        screen.findViewById(R.id.btnSearch).performClick();
        settle();
        assertEquals(1, list.getAdapter().getCount());

        row(list, 0).performClick();
        TransactionHistoryDetails details = follow(screen);
        assertEquals("9812345678", ((TextView) details.findViewById(R.id.tvNumber)).getText().toString());
        // The details screen shows the amount as stored, 199, with no decimals.
        assertEquals("199", ((TextView) details.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("Success", ((TextView) details.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("Airtel", ((TextView) details.findViewById(R.id.tvOperator)).getText().toString());
    }
}
