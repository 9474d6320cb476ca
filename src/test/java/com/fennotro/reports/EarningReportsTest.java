/*
 * Makes two recharges through the app as one user, then checks three screens opened from the
 * reports tiles: the earning list with its totals and details, the commission report grouped by
 * operator, and the day's sales grid. Each test calls seed() first, so the same two recharges back
 * every figure.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.recharge.PaymentTestBase;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

/** Earnings and commission: what the user's recorded recharges earned. */
public class EarningReportsTest extends PaymentTestBase {

    /** Two recharges made in the app: Airtel 199 and Jio 250, which earn 2% each. */
    private State.User seed() {
        State.User me = register("9876500021", "pass1234", "1234", 1000);
        loginAs(me);
        recharge("9812345678", "199", -1);
        recharge("7012345678", "250", -1);
        return me;
    }

    /**
     * Reads the text of a TextView found by id under the given view.
     */
    private String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myEarningListsCommissionsWithTotalsAndOpensDetails() {
        seed();
        MyEarning screen = reportsTile(R.string.my_earning);

        ListView list = screen.findViewById(R.id.lvEarning);
        assertEquals(2, list.getAdapter().getCount());
        // 3.98 + 5.00 = 8.98 commission and 199 + 250 = 449 amount over both recharges.
        assertEquals("Commission: ₹ 8.98", text(screen.getWindow().getDecorView(), R.id.tvTotalCommission));
        assertEquals("Amount: ₹ 449", text(screen.getWindow().getDecorView(), R.id.tvTotalAmount));

        // Row 1 is the Airtel recharge made first, since the Jio recharge made later is row 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyEarningDetails.class.getName(), opened.getComponent().getClassName());
        MyEarningDetails details = Robolectric.buildActivity(MyEarningDetails.class, opened).setup().get();
        assertEquals("9812345678", text(details.getWindow().getDecorView(), R.id.tvNumber));
        assertEquals("₹ 199", text(details.getWindow().getDecorView(), R.id.tvAmount));
    }

    @Test
    public void commissionReportGroupsByOperator() {
        seed();
        CommissionReport screen = reportsTile(R.string.commission_report);

        LinearLayout rows = screen.findViewById(R.id.linear);
        assertEquals(2, rows.getChildCount());
        // Jio comes before Airtel, and each operator's row holds only its own recharge: 2% of 250
        // is 5.00 and 2% of 199 is 3.98.
        assertEquals("Jio", text(rows.getChildAt(0), R.id.tvUserID));
        assertEquals("Airtel", text(rows.getChildAt(1), R.id.tvUserID));
        assertEquals("₹ 5.00", text(rows.getChildAt(0), R.id.tvTotalCommission));
        assertEquals("₹ 3.98", text(rows.getChildAt(1), R.id.tvTotalCommission));
        assertEquals("₹ 199.00", text(rows.getChildAt(1), R.id.tvDebitAmount));
    }

    @Test
    public void todaysSalesReportSumsTheDay() {
        seed();
        TodaysSalesReport screen = reportsTile(R.string.todays_sales_report);

        GridLayout grid = screen.findViewById(R.id.grid_layout);
        // The grid has eight cells; this test checks cells 0, 1 and 4.
        assertEquals(8, grid.getChildCount());
        assertEquals("Opening balance", text(grid.getChildAt(0), R.id.tvTitle));
        assertEquals("1000.00", text(grid.getChildAt(0), R.id.tvAmount).replace("₹", "").trim());
        assertEquals("Closing balance", text(grid.getChildAt(1), R.id.tvTitle));
        // Closing balance is 1000 − 449 = 551.00; the rupee sign is stripped before comparing.
        assertEquals("551.00", text(grid.getChildAt(1), R.id.tvAmount).replace("₹", "").trim());
        assertEquals("Total recharge", text(grid.getChildAt(4), R.id.tvTitle));
        assertEquals("449.00", text(grid.getChildAt(4), R.id.tvAmount).replace("₹", "").trim());
    }
}
