/*
 * Writes internal transfers straight into the server state. It checks that the transfer report
 * lists only those the logged-in user sent or received, and marks each one as a debit or a credit.
 * The test also puts the user's mobile into the static AppHelper.username, which the @After method
 * clears so that later tests do not see it.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.core.AppHelper;
import server.ServerTestBase;
import server.State;

/** Internal payment transfers: money the user sent to or got from others, as the server recorded it. */
public class TransferReportsTest extends ServerTestBase {

    /**
     * Adds one transfer record dated now, with a fresh id from newId("IPT").
     */
    private void transfer(String from, String fromName, String to, String toName, String amount, String status) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("transfer_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        t.put("transferer_id", from);
        t.put("transferer", fromName);
        t.put("downline_id", to);
        t.put("receiver", toName);
        t.put("txn_id", state.newId("IPT"));
        t.put("amount", amount);
        t.put("status", status);
        state.table("internal_transfers").add(t);
    }

    @After
    public void forgetLogin() {
        AppHelper.username = "";
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTransfersSentAndReceived() {
        State.User me = register("9876500301", "pass1234", "1234", 500);
        loginAs(me);
        // Set along with loginAs and cleared again in forgetLogin.
        AppHelper.username = me.mobile;
        transfer(me.mobile, "Test User", "9876500302", "Asha Rao", "250.00", "0");
        transfer("1", "Admin", me.mobile, "Test User", "1000.00", "1");
        // A transfer between two other numbers, so it must be left out.
        transfer("9876500303", "Ravi", "9876500304", "Gita", "75.00", "1");

        InternalPaymentTransferReport screen = Robolectric.buildActivity(InternalPaymentTransferReport.class).setup().get();
        settle();

        ListView list = screen.findViewById(R.id.lvTransactionList);
        assertEquals(2, list.getAdapter().getCount());
        View sent = list.getAdapter().getView(0, null, list);
        assertEquals("₹ 250", text(sent, R.id.tvAmount));
        // The user sent this one, so it reads Debit and names the receiver.
        assertEquals("Debit", text(sent, R.id.tvStatus));
        assertEquals("Asha Rao", text(sent, R.id.tvFromBank));
        View received = list.getAdapter().getView(1, null, list);
        assertEquals("Credit", text(received, R.id.tvStatus));
        // The user received this one, so it reads Credit and names the sender, Admin, in upper
        // case.
        assertEquals("ADMIN", text(received, R.id.tvFromBank));
    }
}
