/*
 * Writes fund requests for two users straight into the server state. It checks that the payment
 * history screen lists only the logged-in user's requests, with the one added later first, and
 * that clicking a row opens that request's details.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import server.ServerTestBase;
import server.State;

/** Fund requests the server recorded: the payment history list and a request's details. */
public class FundRequestReportsTest extends ServerTestBase {

    /**
     * Builds one fund request record for the user; process_date is filled only when the status is
     * APPROVED and is left empty otherwise.
     */
    private void request(State.User u, String utr, String amount, String status) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("customer_id", u.customerId);
        f.put("from_bank", "HDFC Bank");
        f.put("to_bank", "State Bank of India");
        f.put("amount", amount);
        f.put("payment_mode", "3");
        f.put("utr_number", utr);
        f.put("payment_date", "2026-12-01");
        f.put("remark", "Top up");
        f.put("status", status);
        f.put("request_date", "2026-12-01 10:15:00");
        f.put("process_date", status.equals("APPROVED") ? "2026-12-01 11:00:00" : "");
        state.fundRequests.add(f);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentHistoryListsRequestsAndOpensDetails() {
        State.User me = register("9876500031", "pass1234", "1234", 0);
        request(me, "UTR000111", "5000.00", "APPROVED");
        request(me, "UTR000222", "2500.00", "PROCESSING");
        // This request belongs to another user, so the list must still hold only two rows.
        request(register("9876500032", "pass1234", "1234", 0), "UTR000333", "100.00", "APPROVED");
        loginAs(me);

        FundRequestSummary screen = Robolectric.buildActivity(FundRequestSummary.class).setup().get();
        settle();

        ListView list = screen.findViewById(R.id.lvFundRequest);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The PROCESSING request added later is row 0; the amount loses its .00 and the status
        // shows in title case.
        assertEquals("₹ 2500", text(first, R.id.tvAmount));
        assertEquals("Processing", text(first, R.id.tvStatus));

        // Row 1 is the APPROVED request; its details show UTR000111 and the bank it came from.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        FundRequestDetails details = Robolectric.buildActivity(FundRequestDetails.class, opened).setup().get();
        View root = details.getWindow().getDecorView();
        assertEquals("Tx. No. UTR000111", text(root, R.id.tvTransactionNumber));
        assertEquals("Approved", text(root, R.id.tvStatus));
        assertEquals("HDFC Bank", text(root, R.id.tvFromBank));
    }
}
