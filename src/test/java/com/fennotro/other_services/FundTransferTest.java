/*
 * Exercises a distributor's fund screens. Helpers register members linked to an upline, open the
 * member list from a Settings tile, click a row and build FundTransferRequest from the intent it
 * started for a result. They then pick add or deduct from the funding drop-down. The tests check
 * balances in the server state after an add, after a member's percent commission and after a
 * refused over-large deduction. For DMT wallets reached from the banking screen, they also check
 * the credit and debit rows of the member report.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberCreditDebitDetails;
import com.fennotro.ui.HomeFragment;
import com.fennotro.ui.ReportsFragment;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** A distributor adds funds to one of two downline members from the member list. */
public class FundTransferTest extends ServerTestBase {

    /**
     * Registers a member and stores the upline's customer id as its upline_id, which puts it in
     * that upline's member list. The first name lets rows be told apart.
     */
    private State.User member(String mobile, String first, State.User upline, double balance) {
        State.User m = register(mobile, "pass1234", "1234", balance);
        m.firstName = first;
        m.extra.put("upline_id", upline.customerId);
        return m;
    }

    /**
     * Clicks the row through the ListView so its item listener runs, then builds the request
     * screen from the started intent. funding is the drop-down position: 0 is add funding, as the
     * first test asserts, and 1 is the deduction, as the capped-deduction test shows.
     */
    private FundTransferRequest pick(FundTransfer list, int row, int funding) {
        ListView members = list.findViewById(R.id.lvMemberList);
        members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        return choose(Robolectric.buildActivity(FundTransferRequest.class, next).setup().get(), funding);
    }

    private FundTransferRequest choose(FundTransferRequest request, int funding) {
        AutoCompleteTextView type = request.findViewById(R.id.txtSelectFunding);
        // what a row of the drop-down does when tapped
        type.setText(type.getAdapter().getItem(funding).toString(), false);
        // Setting the text does not fire the item listener, so it is called with the same position
        // to take the choice.
        type.getOnItemClickListener().onItemClick(null, null, funding, funding);
        return request;
    }

    /** A distributor's Settings tile "Add/Debit fund" (main wallets). */
    private FundTransfer open(State.User me) {
        // The role is set before loginAs, so the session starts as a distributor and the Add/Debit
        // fund tile is there to open.
        me.customerType = "Distributor";
        loginAs(me);
        return settingsTile(R.string.add_debit_fund);
    }

    @Test
    public void addedFundsMoveFromUplineToMember() {
        State.User me = register("9876544000", "pass1234", "1234", 1000);
        member("9876544001", "ANIL", me, 10);
        State.User sunita = member("9876544002", "SUNITA", me, 20);
        FundTransfer list = open(me);
        // Both members appear, and row 1 is SUNITA, as the balance asserted below confirms.
        assertEquals(2, ((ListView) list.findViewById(R.id.lvMemberList)).getCount());

        FundTransferRequest request = pick(list, 1, 0);
        assertEquals(request.getString(R.string.add_funding), ((TextView) request.findViewById(R.id.txtSelectFunding)).getText().toString());
        ((TextView) request.findViewById(R.id.txtAmount)).setText("250");
        request.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertTrue(request.isFinishing());

        // The request's result is handed to the list by hand. The success toast and refreshed row
        // follow from that result.
        shadowOf(list).receiveResult(request.getIntent(), Activity.RESULT_OK, shadowOf(request).getResultIntent());
        settle();
        assertEquals(list.getString(R.string.fund_transfer_successful), ShadowToast.getTextOfLatestToast());
        // 20 + 250 = 270 for SUNITA, and the upline goes from 1000 to 1000 − 250 = 750.
        assertEquals(270, sunita.balance, 0.001);
        assertEquals(750, me.balance, 0.001);
        ListView members = list.findViewById(R.id.lvMemberList);
        TextView balance = members.getAdapter().getView(1, null, members).findViewById(R.id.txtBalance);
        assertTrue(balance.getText().toString().contains("270.00"));
    }

    /** A member's percent commission is added to the amount, also when the amount was typed before "add funding" was picked. */
    @Test
    public void percentCommissionIsAddedToTheAmount() {
        State.User me = register("9876544030", "pass1234", "1234", 1000);
        State.User anil = member("9876544031", "ANIL", me, 10);
        // Commission type, value and is_percent are set on ANIL's record, for the server-side
        // transfer to read.
        anil.extra.put("commission_type", "2");
        anil.extra.put("commission", "2.5");
        anil.extra.put("is_percent", "1");
        // Deduct (1) is chosen, the amount typed, then add (0) chosen. Picking add funding after
        // the amount was typed must still apply the commission.
        FundTransferRequest request = pick(open(me), 0, 1);
        ((TextView) request.findViewById(R.id.txtAmount)).setText("200");
        choose(request, 0).findViewById(R.id.btnSubmit).performClick();
        settle();
        // 2.5% of 200 is 5, so ANIL gets 10 + 200 + 5 = 215 and the upline pays 200 + 5 = 205,
        // leaving 795.
        assertEquals(215, anil.balance, 0.001);
        assertEquals(795, me.balance, 0.001);
    }

    @Test
    public void deductionIsCappedByTheMembersBalance() {
        State.User me = register("9876544010", "pass1234", "1234", 1000);
        member("9876544011", "ANIL", me, 10);
        FundTransfer list = open(me);
        FundTransferRequest request = pick(list, 0, 1);
        // No amount typed, so submit stops at the amount field's error.
        request.findViewById(R.id.btnSubmit).performClick();
        assertEquals(request.getString(R.string.please_enter_amount), ((EditText) request.findViewById(R.id.txtAmount)).getError());
        ((TextView) request.findViewById(R.id.txtAmount)).setText("50");
        request.findViewById(R.id.btnSubmit).performClick();
        assertEquals(request.getString(R.string.amount_should_be_less_than_or_equal_to_balance), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls.stream().filter(c -> c.equals("FUND_TRANSFER")).count());
    }

    /** A distributor's transfers from the banking screen's "Add/Debit fund" tile move DMT wallets (not main ones); both then show in the member credit/debit report. */
    @Test
    public void dmtWalletTransfersShowInTheMemberCreditDebitReport() {
        State.User me = register("9876544020", "pass1234", "1234", 1000);
        // Main balances (1000 and 500 each) are kept apart from DMT balances, so the test can show
        // that only DMT wallets move.
        me.customerType = "Distributor";
        me.dmtBalance = 1000;
        State.User anil = member("9876544021", "ANIL", me, 500);
        member("9876544022", "SUNITA", me, 500).dmtBalance = 20;
        anil.dmtBalance = 10;
        loginAs(me);
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ((HomeFragment) h.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment()).moneyTransferLayout.performClick();
        MoneyTransferAEPSNew banking = follow(h);
        // Clicks the banking grid cell whose visible text holds the Add/Debit fund label.
        for (int i = 0; i < banking.dmtGrid.getChildCount(); i++) {
            if (Screens.visibleText(banking.dmtGrid.getChildAt(i)).contains(banking.getString(R.string.add_debit_fund))) banking.dmtGrid.getChildAt(i).performClick();
        }
        FundTransfer list = follow(banking);
        // Opened from the banking screen, the list works on DMT wallets.
        assertEquals(true, list.isDmtWallet);
        ListView members = list.findViewById(R.id.lvMemberList);
        assertEquals(2, members.getCount());
        // Row 0 is ANIL and shows his DMT balance of 10, not his main 500.
        assertTrue(((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.txtBalance)).getText().toString().contains("10.00"));
        // Each entry is list row, funding position, amount and message: 250 added to SUNITA
        // ("stock"), then 5 deducted from ANIL ("returned").
        for (String[] t : new String[][]{{"1", "0", "250", "stock"}, {"0", "1", "5", "returned"}}) {
            FundTransferRequest request = pick(list, Integer.parseInt(t[0]), Integer.parseInt(t[1]));
            ((TextView) request.findViewById(R.id.txtAmount)).setText(t[2]);
            ((TextView) request.findViewById(R.id.txtOptionalMessage)).setText(t[3]);
            request.findViewById(R.id.btnSubmit).performClick();
            settle();
            shadowOf(list).receiveResult(request.getIntent(), Activity.RESULT_OK, shadowOf(request).getResultIntent());
            settle();
            assertEquals(list.getString(R.string.fund_transfer_successful), ShadowToast.getTextOfLatestToast());
        }
        // SUNITA's DMT wallet: 20 + 250 = 270.
        assertTrue(((TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.txtBalance)).getText().toString().contains("270.00"));
        // ANIL 10 − 5 = 5. The upline's DMT balance is 1000 − 250 + 5 = 755, and the main balance
        // stays at 1000.
        assertEquals(5, anil.dmtBalance, 0.001);
        assertEquals(755, me.dmtBalance, 0.001);
        assertEquals(1000, me.balance, 0.001);

        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_reports);
        settle();
        ((ReportsFragment) h.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                .getPrimaryNavigationFragment()).menuGrid.performItemClick(null, 8, 8);
        MemberCreditDebit report = follow(h);
        ListView rows = report.findViewById(R.id.lvReport);
        // Two transfers give two rows, newest first: the 5 debit on ANIL, then the credit to
        // SUNITA.
        assertEquals(2, rows.getAdapter().getCount());
        View debit = rows.getAdapter().getView(0, null, rows);
        assertEquals("ANIL User", ((TextView) debit.findViewById(R.id.tvMemberName)).getText().toString());
        assertEquals("₹ 5", ((TextView) debit.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("Debit", ((TextView) debit.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("Credit", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tvStatus)).getText().toString());
        debit.performClick();
        // The report starts the details screen with a plain start, not for a result, so
        // getNextStartedActivity is read.
        MemberCreditDebitDetails details = Robolectric.buildActivity(MemberCreditDebitDetails.class, shadowOf(report).getNextStartedActivity()).setup().get();
        assertEquals(anil.displayId(), ((TextView) details.findViewById(R.id.tvMemberID)).getText().toString());
        assertEquals("returned", ((TextView) details.findViewById(R.id.tvRemark)).getText().toString());
    }
}
