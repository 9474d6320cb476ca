/*
 * Seeds the server state with two recharges, a money transfer debit and three UPI QR payments,
 * then checks the recharge summary and the QR collection list and details screens. The entries are
 * written into the state, or made through the UPI app helper, before login, so each screen finds
 * them when it loads. Only this user's recharges and this user's QR payments should count.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;
import server.State;
import upiapp.UpiApp;

/** The recharge summary and the UPI QR collections that the server recorded for the user. */
public class CollectionAndSummaryReportsTest extends ServerTestBase {

    /**
     * Reads the text of a TextView found by id under the given view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeReportSumsTodaysRecharges() {
        State.User me = register("9876500401", "pass1234", "1234", 1000);
        state.debit(me, "RECHARGE", "Airtel", "9812345678", 199).extra.put("commission", "3.98");
        state.debit(me, "RECHARGE", "Jio", "9898989898", 250).extra.put("commission", "5");
        // A debit that is not a recharge, so the recharge totals below must leave its 500 out.
        state.debit(me, "DMT", "IMPS", "50100012345", 500);
        loginAs(me);

        RechargeReport screen = Robolectric.buildActivity(RechargeReport.class).setup().get();
        settle();

        // 199 + 250 = 449.00 from the two recharges; the 500 transfer is not counted.
        assertEquals("449.00", screen.todaysRechargeAmountView.getText().toString());
        assertEquals("2", screen.todaysTotalRechargeView.getText().toString());
        assertEquals("0", screen.yesterdaysTotalRechargeView.getText().toString());
        assertEquals("449.00", screen.thisMonthRechargeAmountView.getText().toString());
        // Commission is the sum of the commission extras: 3.98 + 5 = 8.98.
        assertEquals("8.98", screen.commissionEarnedView.getText().toString());
    }

    @Test
    public void qrCollectionsAreListedAndOpenTheirDetails() {
        State.User me = register("9876500411", "pass1234", "1234", 0);
        me.extra.put("business_name", "Rao Mobiles");
        // two customers scan the retailer's QR (a QR code of his UPI address) and pay in their UPI apps
        String qr = "upi://pay?pa=srplus." + me.customerId.toLowerCase() + "@icici&pn=SR%20Plus";
        // The UPI reference is cut from the payment response by dropping everything up to and
        // including ApprovalRefNo=, so it can be matched on the details screen later.
        String utr = UpiApp.payQr(qr, "320.00", "Ravi Kumar Sharma").getStringExtra("response").replaceAll(".*ApprovalRefNo=", "");
        UpiApp.payQr(qr, "95.25", "Asha Rao");
        // This payment goes to the QR of a second registered user, so it must not show in this
        // user's report or raise this user's balance.
        UpiApp.payQr(qr.replace(me.customerId.toLowerCase(), register("9876500412", "pass1234", "1234", 0).customerId.toLowerCase()), "10", "Gita");
        loginAs(me);

        QRCollectionReport screen = Robolectric.buildActivity(QRCollectionReport.class).setup().get();
        settle();

        assertEquals(2, screen.totalCount);
        // 320.00 + 95.25 = 415.25, starting from a zero balance.
        assertEquals(415.25, me.balance, 0.001);
        RecyclerView list = screen.findViewById(R.id.rvReport);
        // Measuring and laying out the RecyclerView makes it bind rows, so
        // findViewHolderForAdapterPosition can return holders.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, screen.items.size());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Asha's payment, made after Ravi's, is row 0.
        assertEquals("95.25", text(first, R.id.tvAmount));
        // The first name is kept and each later name is cut to its initial: Asha Rao gives Asha R,
        // and Ravi Kumar Sharma gives Ravi K S.
        assertEquals("Asha R", text(first, R.id.tvCustomerName));
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("320", text(second, R.id.tvAmount));
        assertEquals("Ravi K S", text(second, R.id.tvCustomerName));

        second.performClick();
        QRCollectionReportDetails details = Robolectric.buildActivity(QRCollectionReportDetails.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("320", details.amountView.getText().toString());
        assertEquals(utr, details.upiReferenceView.getText().toString());
        // The transaction id is the UPI reference with a leading T.
        assertEquals("T" + utr, details.transactionIdView.getText().toString());
        assertEquals("Rao Mobiles", details.businessNameView.getText().toString());
    }
}
