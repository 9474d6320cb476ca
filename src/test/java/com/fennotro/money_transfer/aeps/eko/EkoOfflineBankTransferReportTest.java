/*
 * Checks the offline transfer report against rows written straight into the server's table. It
 * first reads the full list as the banking screen's tile opens it, then the list left after a date
 * range is searched. One helper seeds a transfer row and the other reads a text view from a list
 * row.
 */
package com.fennotro.money_transfer.aeps.eko;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.sr_plus.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import server.ServerTestBase;
import server.State;

/** Eko offline bank transfer report: the user's transfers, narrowed by the dates entered. */
public class EkoOfflineBankTransferReportTest extends ServerTestBase {

    /**
     * Rows are inserted at index 0, so the transfer seeded last sits first in the table. Every row
     * has the same account, bank and holder, so only the id, amount, status and time tell them
     * apart.
     */
    private void transfer(State.User u, String id, String amount, String status, String time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("customer", u.customerId);
        row.put("txn_id", id);
        row.put("amount", amount);
        row.put("status", status);
        row.put("account_number", "123456789012");
        row.put("ifsc", "SBIN0000001");
        row.put("ac_holder_name", "Ravi Kumar");
        row.put("bank_name", "State Bank of India");
        row.put("time", time);
        state.table("eko_offline_transfers").add(0, row);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTransfersWithinTheDatesEntered() {
        State.User me = register("9876500001", "pass1234", "1234", 500);
        transfer(me, "EKO1", "2500", "APPROVED", "2026-11-20 09:00:00");
        transfer(me, "EKO2", "1200", "REJECTED", "2026-12-05 16:45:00");
        loginAs(me);

        // The banking screen's AEPS tile "Offline bank transfer report" opens it.
        EkoOfflineBankTransferReport screen = follow(bankingTile(MoneyTransferAEPSNew.class, R.id.glAEPS, R.string.offline_bank_transfer_report));
        ListView list = screen.findViewById(R.id.lvTransactionList);
        // Both seeded rows are listed, newest first. The 1200 transfer, seeded second, is row 0
        // and shows the rejected status string.
        assertEquals(2, list.getAdapter().getCount());
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("1200", text(latest, R.id.tvAmount));
        assertEquals(screen.getString(R.string.rejected), text(latest, R.id.tvStatus));

        ((EditText) screen.findViewById(R.id.txtFromDate)).setText("01/12/2026");
        ((EditText) screen.findViewById(R.id.txtToDate)).setText("31/12/2026");
        // The range entered covers only the second transfer's time, so the search leaves one row,
        // the 1200.
        screen.findViewById(R.id.btnSearch).performClick();
        settle();
        list = screen.findViewById(R.id.lvTransactionList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1200", text(list.getAdapter().getView(0, null, list), R.id.tvAmount));
    }
}
