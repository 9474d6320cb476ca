package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;
import server.State;

/** Wallet summary: the balance and the wallet's entries from the server, newest first; an entry's details. */
public class WalletSummaryTest extends ServerTestBase {

    @Test
    public void listsTheEntriesAndOpensOnesDetails() {
        State.User me = register("9876500121", "pass1234", "1234", 1000);
        state.debit(me, "RECHARGE", "Airtel", "9812345678", 199);
        // Balance: 1000 − 199 + 500 = 1301.
        state.credit(me, "ONLINE_PAYMENT", "Razorpay", "", 500);
        loginAs(me);

        WalletSummary screen = Robolectric.buildActivity(WalletSummary.class).setup().get();
        settle();

        // The wallet balance is shown with two decimals: 1301 becomes "1301.00".
        assertEquals("1301.00", ((TextView) screen.findViewById(R.id.tvWalletBalance)).getText().toString());
        ListView list = screen.findViewById(R.id.lvWalletSummary);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Credits carry "+" and debits "-". The newest entry, the 500 credit, comes first.
        assertEquals("+ ₹ 500.00", ((TextView) first.findViewById(R.id.tvAmount)).getText().toString());
        // tvBalance is the balance after that entry, so the newest row shows the current 1301.
        assertEquals("₹ 1301.00", ((TextView) first.findViewById(R.id.tvBalance)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("- ₹ 199.00", ((TextView) second.findViewById(R.id.tvAmount)).getText().toString());

        list.performItemClick(second, 1, 1);
        WalletSummaryDetails details = follow(screen);
        // A debit's details mark the amount "Dr".
        assertEquals("₹ 199.00 Dr", ((TextView) details.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("Recharge", ((TextView) details.findViewById(R.id.tvTransactionID)).getText().toString());
        assertEquals("9812345678", ((TextView) details.findViewById(R.id.tvRechargeNumber)).getText().toString());
    }
}
