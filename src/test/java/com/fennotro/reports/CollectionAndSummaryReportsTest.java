package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

/** The recharge summary and the UPI QR collections that the server recorded for the user. */
public class CollectionAndSummaryReportsTest extends ServerTestBase {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void collection(State.User to, String payer, String time, String utr, String amount) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("customer_id", to.customerId);
        q.put("customerName", payer);
        q.put("created_at", time);
        q.put("upi_txn_id", "UPI" + utr);
        q.put("utr_number", utr);
        q.put("business_name", "Rao Mobiles");
        q.put("customer_display_id", "RT" + to.customerId);
        q.put("amount", amount);
        state.table("qr_collections").add(q);
    }

    @Test
    public void rechargeReportSumsTodaysRecharges() {
        State.User me = register("9876500401", "pass1234", "1234", 1000);
        state.debit(me, "RECHARGE", "Airtel", "9812345678", 199).extra.put("commission", "3.98");
        state.debit(me, "RECHARGE", "Jio", "9898989898", 250).extra.put("commission", "5");
        state.debit(me, "DMT", "IMPS", "50100012345", 500);
        loginAs(me);

        RechargeReport screen = Robolectric.buildActivity(RechargeReport.class).setup().get();
        settle();

        assertEquals("449.00", screen.todaysRechargeAmountView.getText().toString());
        assertEquals("2", screen.todaysTotalRechargeView.getText().toString());
        assertEquals("0", screen.yesterdaysTotalRechargeView.getText().toString());
        assertEquals("449.00", screen.thisMonthRechargeAmountView.getText().toString());
        assertEquals("8.98", screen.commissionEarnedView.getText().toString());
    }

    @Test
    public void qrCollectionsAreListedAndOpenTheirDetails() {
        State.User me = register("9876500411", "pass1234", "1234", 0);
        collection(me, "Ravi Kumar Sharma", "2026-12-01 14:03:09", "UTR111", "150.00");
        collection(me, "Asha Rao", "2026-12-02 09:30:00", "UTR222", "75.50");
        collection(register("9876500412", "pass1234", "1234", 0), "Gita", "2026-12-02 10:00:00", "UTR333", "10");
        loginAs(me);

        QRCollectionReport screen = Robolectric.buildActivity(QRCollectionReport.class).setup().get();
        settle();

        assertEquals(2, screen.totalCount);
        RecyclerView list = screen.findViewById(R.id.rvReport);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, screen.items.size());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("75.5", text(first, R.id.tvAmount));
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ravi K S", text(second, R.id.tvCustomerName));

        second.performClick();
        QRCollectionReportDetails details = Robolectric.buildActivity(QRCollectionReportDetails.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("150", details.amountView.getText().toString());
        assertEquals("01-12-2026 02:03:09 PM", details.dateView.getText().toString().toUpperCase());
        assertEquals("UTR111", details.upiReferenceView.getText().toString());
        assertEquals("UPIUTR111", details.transactionIdView.getText().toString());
    }
}
