/*
 * Covers mobile recharge through MobileActivity, which runs as prepaid or postpaid depending on
 * the ServiceType extra. Entering a number makes the screen look up its operator and circle. An
 * unknown number falls back to the operator and circle pickers, whose results are handed back with
 * answer. Plans, commission, the confirm screen and the PIN each run as separate screens. The
 * tests check the wallet, the recent recharges strip, the transaction history with its retry, and
 * the three reports that total the day's recharges.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Prepaid mobile recharge from the home tile: number, operator and circle, plan, confirm, PIN. */
public class MobileRechargeTest extends PaymentTestBase {

    /**
     * Builds the prepaid screen from an explicit intent carrying the ServiceType extra;
     * setClassName points it at MobileActivity under the com.sr_plus package.
     */
    private MobileActivity open() {
        Intent intent = new Intent().putExtra("ServiceType", "Prepaid-Mobile");
        intent.setClassName("com.sr_plus", MobileActivity.class.getName());
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    @Test
    public void prepaidRechargeDebitsTheWalletAndShowsInRecentRecharges() {
        State.User u = register("9876500001", "pass1234", "1234", 500);
        loginAs(u);
        MobileActivity screen = open();

        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("9812345678");
        // Setting the number triggers the operator and circle lookup; settle lets its answer fill
        // both fields before they are read.
        settle();
        assertEquals("Airtel", text(screen, R.id.txtOperator));
        assertEquals("Delhi NCR", text(screen, R.id.txtCircle));

        screen.findViewById(R.id.btnPlans).performClick();
        settle();
        PlansActivity plans = follow(screen);
        ListView list = plans.findViewById(R.id.lvPlans);
        assertEquals(2, list.getAdapter().getCount());
        // The first of the two plans is picked; once answer delivers the PlansActivity result, its
        // 199 amount and description are copied back into the form.
        list.getAdapter().getView(0, null, list).performClick();
        answer(screen, plans);
        assertEquals("199", text(screen, R.id.txtAmount));
        assertEquals("1.5 GB/day, unlimited calls, 28 days", text(screen, R.id.tvPlan));

        screen.findViewById(R.id.btnProceed).performClick();
        MobileRechargeConfirm confirm = follow(screen);
        assertEquals("9812345678", text(confirm, R.id.tvMobileNumber));
        assertEquals("Airtel, Delhi NCR", text(confirm, R.id.tvOperatorCircle));
        // The receipt dialog lists number, operator, circle and amount; 500 less 199 leaves 301.
        assertEquals("[Recharge request submitted, 9812345678, Airtel, Delhi NCR, \u20b9 199, OK]",
                confirmWithPin(screen, confirm, R.id.btnConfirm));
        assertTrue(confirm.isFinishing());
        assertEquals(301.0, u.balance, 0.001);
        // A freshly built screen reads the recent recharges again, so the one successful recharge
        // appears as a single row.
        MobileActivity again = open();
        LinearLayout recent = again.findViewById(R.id.recent_recharge_layout);
        assertEquals(1, recent.getChildCount());
        View row = recent.getChildAt(0);
        assertEquals("9812345678", ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("199", ((TextView) row.findViewById(R.id.tvRechargeAmount)).getText().toString());
        assertEquals("Success", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void postpaidScreenOffersTheBillAndFetchesIt() {
        loginAs(register("9876500001", "pass1234", "1234", 1000));
        Intent intent = new Intent().putExtra("ServiceType", "Postpaid-Mobile");
        intent.setClassName("com.sr_plus", MobileActivity.class.getName());
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        settle();
        View viewBill = screen.findViewById(R.id.btnViewPostpaidBill);
        assertEquals(View.VISIBLE, viewBill.getVisibility());

        set(screen, R.id.txtMobileNumber, "9812345678");
        settle();
        // Operator 0 and circle row 0 are picked by hand here before the bill is requested.
        chooseOperator(screen, 0);
        screen.findViewById(R.id.txtCircle).performClick();
        SelectCircle circles = follow(screen);
        ListView list = circles.findViewById(R.id.lvCircle);
        list.getAdapter().getView(0, null, list).performClick();
        answer(screen, circles);
        set(screen, R.id.txtAmount, "499");
        viewBill.performClick();
        settle();
        // The fetched bill screen shows the 499 entered as 499.00.
        assertEquals("499.00", text(follow(screen), R.id.tvBillAmount));
    }

    @Test
    public void unknownNumberTakesOperatorAndCircleByHandAndLowBalanceDebitsNothing() {
        State.User u = register("9876500001", "pass1234", "1234", 100);
        loginAs(u);
        MobileActivity screen = open();
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter mobile number", ((EditText) screen.findViewById(R.id.txtMobileNumber)).getError().toString());

        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("6012345678");
        settle();
        // 6012345678 has no operator record, so the lookup shows a toast and leaves operator and
        // circle to be picked: grid position 2 gives Vi and circle row 3 gives Tamil Nadu.
        assertEquals("Record not found", ShadowToast.getTextOfLatestToast());
        chooseOperator(screen, 2);
        screen.findViewById(R.id.txtCircle).performClick();
        SelectCircle circles = follow(screen);
        ListView list = circles.findViewById(R.id.lvCircle);
        list.getAdapter().getView(3, null, list).performClick();
        answer(screen, circles);
        assertEquals("Vi", text(screen, R.id.txtOperator));
        assertEquals("Tamil Nadu", text(screen, R.id.txtCircle));

        ((EditText) screen.findViewById(R.id.txtAmount)).setText("199");
        // The cashback button asks for the commission on the entered 199 and shows it in a plain
        // alert's message view.
        screen.findViewById(R.id.btnCashback).performClick();
        settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Commission: \u20b9 3.98", message.getText().toString());

        screen.findViewById(R.id.btnProceed).performClick();
        MobileRechargeConfirm confirm = follow(screen);
        // The wallet holds 100, less than 199, so confirming with the PIN leaves the balance at
        // 100 and records no transaction.
        enterPin(confirm, R.id.btnConfirm);
        assertEquals(100.0, u.balance, 0.001);
        assertTrue(state.transactionsOf(u).isEmpty());

        // Low balance: Add money asks the server for the payment options and offers them.
        screen.findViewById(R.id.btnAddMoney).performClick();
        settle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertTrue(options.findViewById(R.id.upi_layout) != null);
    }

    @Test
    public void twoRechargesShowInTheReportsAndRetryReopensTheForm() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        loginAs(u);
        // Each pass opens a new screen and relies on the lookup to fill operator and circle for
        // these known numbers, so only number and amount are set.
        for (String[] recharge : new String[][]{{"9812345678", "199"}, {"9912345678", "249"}}) {
            MobileActivity screen = open();
            set(screen, R.id.txtMobileNumber, recharge[0]);
            settle();
            set(screen, R.id.txtAmount, recharge[1]);
            screen.findViewById(R.id.btnProceed).performClick();
            confirmWithPin(screen, follow(screen), R.id.btnConfirm);
        }
        // 1000 less 199 and 249 leaves 552.
        assertEquals(552.0, u.balance, 0.001);

        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        settle();
        ListView list = history.findViewById(R.id.lvTransactionList);
        // The history lists the newest first, so row 1 is the earlier 199 recharge; its Retry
        // opens the prepaid form with that number and amount filled.
        list.getAdapter().getView(1, null, list).performClick();
        TransactionHistoryDetails details = follow(history);
        details.findViewById(R.id.btnRetry).performClick();
        MobileActivity retry = follow(details);
        assertEquals("9812345678", text(retry, R.id.txtMobileNumber));
        assertEquals("199", text(retry, R.id.txtAmount));

        TransactionReport report = Robolectric.buildActivity(TransactionReport.class).setup().get();
        settle();
        ListView rows = report.findViewById(R.id.lvReport);
        // The report also lists the newest first: 249, then 199.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("249", text(rows.getAdapter().getView(0, null, rows), R.id.tvRechargeAmount));
        assertEquals("199", text(rows.getAdapter().getView(1, null, rows), R.id.tvRechargeAmount));
        RechargeReport summary = Robolectric.buildActivity(RechargeReport.class).setup().get();
        settle();
        // The summary's fields are read directly; 199 plus 249 gives 448.00 across 2 recharges.
        assertEquals("448.00", summary.todaysRechargeAmountView.getText().toString());
        assertEquals("2", summary.todaysTotalRechargeView.getText().toString());
        TodaysSalesReport sales = Robolectric.buildActivity(TodaysSalesReport.class).setup().get();
        settle();
        GridLayout grid = sales.findViewById(R.id.grid_layout);
        // The amount in child 4 of the sales grid, with the rupee sign stripped, is the same
        // 448.00.
        assertEquals("448.00", text(grid.getChildAt(4), R.id.tvAmount).replace("\u20b9", "").trim());
    }
}
