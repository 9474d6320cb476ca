package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import server.ServerTestBase;
import server.State;

/** Deposit history: the user's fund requests, as the server recorded them, newest first. */
public class DepositHistoryTest extends ServerTestBase {

    private void deposit(State.User u, String utr, String amount, String mode, String status) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("customer_id", u.customerId);
        f.put("amount", amount);
        f.put("payment_mode", mode);
        f.put("utr_number", utr);
        f.put("status", status);
        // Each deposit gets the next day: the first gets day 1, the second day 2. So later rows
        // are newer, and at most nine fit before the day turns three digits.
        f.put("request_date", "2026-12-0" + (state.fundRequests.size() + 1) + " 10:15:00");
        state.fundRequests.add(f);
    }

    @Test
    public void listsTheUsersDepositsNewestFirst() {
        State.User me = register("9876500081", "pass1234", "1234", 0);
        deposit(me, "UTR1", "1500.00", "3", "APPROVED");
        deposit(me, "123456789012", "700.00", "6", "PROCESSING");
        // This deposit belongs to another user and must not be listed.
        deposit(register("9876500082", "pass1234", "1234", 0), "UTR3", "100.00", "1", "APPROVED");
        loginAs(me);

        DepositHistory screen = Robolectric.buildActivity(DepositHistory.class).setup().get();
        settle();

        RecyclerView list = screen.findViewById(R.id.rvReport);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list must be measured and laid out before it makes child views; until then
        // getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        // The last deposit added is shown first, with its amount "700.00" shown as "700".
        assertEquals("700", ((TextView) first.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("Tx. No. 123456789012", ((TextView) first.findViewById(R.id.tvTransactionNumber)).getText().toString());
        assertEquals("Processing", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("Approved", ((TextView) list.getChildAt(1).findViewById(R.id.tvStatus)).getText().toString());
    }
}
