/*
 * Builds a user with members beneath it and checks the member screens: the profit report, the
 * member details and the wallet top-up history. member() ties each member to the user through
 * upline_id and package id 2, and giveOnAirtel() walks the package editing screens as the
 * logged-in user to set what members get. loginAs switches who acts, so members recharge under
 * their own logins before the user opens the reports. Screens that return a result are answered by
 * hand with receiveResult, each in the order the screens were started.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.other_services.create_package.EditCommission;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.EditPackageDetails;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.recharge.PaymentTestBase;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Member reports: the user's members listed and searched, and one member's profit report. */
public class MemberReportsTest extends PaymentTestBase {

    /**
     * Registers a member under the upline with the given first name and balance, on package id 2.
     */
    private State.User member(State.User upline, String mobile, String first, double balance) {
        State.User m = register(mobile, "pass1234", "1234", balance);
        m.firstName = first;
        m.extra.put("upline_id", upline.customerId);
        m.extra.put("package_id", "2");
        return m;
    }

    /** Settings, Create package: the members' package (RETAILER GOLD) gives them that percent on Airtel. */
    private void giveOnAirtel(String percent) {
        Packages packages = settingsTile(R.string.create_package);
        ListView list = packages.findViewById(R.id.lvPackages);
        // Row 1 of the package list is edited; its Edit button starts EditPackage for a result.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnEdit).performClick();
        EditPackage edit = Robolectric.buildActivity(EditPackage.class, shadowOf(packages).getNextStartedActivityForResult().intent).setup().get();
        settle();
        ListView services = edit.findViewById(R.id.lvServices);
        // Service row 0 opens its per-operator commission list, and row 0 of that list is then
        // edited.
        services.getAdapter().getView(0, null, services).performClick();
        EditPackageDetails mobile = Robolectric.buildActivity(EditPackageDetails.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = mobile.findViewById(R.id.lvCommission);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        Intent toCommission = shadowOf(mobile).getNextStartedActivityForResult().intent;
        EditCommission commission = Robolectric.buildActivity(EditCommission.class, toCommission).setup().get();
        ((TextView) commission.findViewById(R.id.txtGivenCommission)).setText(percent);
        commission.findViewById(R.id.btnOk).performClick();
        // Results go back one level at a time: the commission to the operator list, then the
        // operator list's result to EditPackage.
        shadowOf(mobile).receiveResult(toCommission, Activity.RESULT_OK, shadowOf(commission).getResultIntent());
        mobile.findViewById(R.id.btnProceed).performClick();
        shadowOf(edit).receiveResult(mobile.getIntent(), Activity.RESULT_OK, shadowOf(mobile).getResultIntent());
        edit.findViewById(R.id.btnUpdate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void memberProfitReportShowsWhatTheChosenMemberEarnedTheUser() {
        State.User me = register("9876500201", "pass1234", "1234", 500);
        me.customerType = "Distributor";
        State.User asha = member(me, "9876500202", "Asha", 120);
        State.User ravi = member(me, "9876500203", "Ravi", 400);
        loginAs(me);
        // The rate is set before the members recharge, so their recharges come after the change.
        giveOnAirtel("1.5");
        loginAs(asha);
        recharge("9812345678", "100", -1);
        loginAs(ravi);
        recharge("9812345678", "100", -1);
        recharge("9812345678", "250", -1);
        loginAs(me);

        MemberTransactionHistory members = reportsTile(R.string.member_profit_report);
        ListView list = members.findViewById(R.id.lvMembers);
        assertEquals(2, list.getAdapter().getCount());

        ((SearchView) members.findViewById(R.id.searchView)).setQuery("ravi", false);
        settle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent opened = shadowOf(members).getNextStartedActivity();
        assertEquals(MemberProfitReport.class.getName(), opened.getComponent().getClassName());
        MemberProfitReport report = Robolectric.buildActivity(MemberProfitReport.class, opened).setup().get();
        settle();
        ListView rows = report.findViewById(R.id.lvReport);
        // Only Ravi's two recharges are listed and Asha's is left out; row 1 is his 100 recharge.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("₹ 0.50", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tvCommission)).getText().toString());
        // The figures are 0.5% of each recharge: 100 gives 0.50 and 250 gives 1.25, together 1.75
        // on a 350 total.
        assertEquals("₹ 1.75", report.commissionView.getText().toString());
        assertEquals("₹ 350", report.rechargeAmountView.getText().toString());
    }

    @Test
    public void memberReportOpensTheMembersDetails() {
        State.User me = register("9876500211", "pass1234", "1234", 500);
        member(me, "9876500212", "Asha", 120);
        loginAs(me);

        MemberReport screen = Robolectric.buildActivity(MemberReport.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lvMembers);
        // The member's balance shows with two decimals: 120 gives ₹ 120.00.
        assertEquals("₹ 120.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvBalance)).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MemberDetails details = Robolectric.buildActivity(MemberDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("9876500212", ((TextView) details.findViewById(R.id.tvMobileNumber)).getText().toString());
    }

    @Test
    public void memberWalletTopupShowsTheMembersFundRequests() {
        State.User me = register("9876500221", "pass1234", "1234", 500);
        State.User asha = member(me, "9876500222", "Asha", 0);
        // Credited as a fund request with its UTR and banks in extra; the Jio debit after it must
        // not appear in the top-up list.
        State.Txn topup = state.credit(asha, "FUND_REQUEST", "", "", 2000);
        topup.extra.put("utr_number", "UTR555");
        topup.extra.put("from_bank", "HDFC Bank");
        topup.extra.put("to_bank", "State Bank of India");
        state.debit(asha, "RECHARGE", "Jio", "9898989898", 100);
        loginAs(me);

        // The isWalletTopupReport extra makes a member click open WalletTopup instead of the
        // MemberProfitReport that the first test opens.
        Intent opening = new Intent(RuntimeEnvironment.getApplication(), MemberTransactionHistory.class).putExtra("isWalletTopupReport", true);
        MemberTransactionHistory members = Robolectric.buildActivity(MemberTransactionHistory.class, opening).setup().get();
        settle();
        ListView list = members.findViewById(R.id.lvMembers);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(members).getNextStartedActivity();
        assertEquals(WalletTopup.class.getName(), opened.getComponent().getClassName());

        WalletTopup report = Robolectric.buildActivity(WalletTopup.class, opened).setup().get();
        settle();
        ListView rows = report.findViewById(R.id.lvFundRequest);
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("₹ 2000", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("Tx. No. UTR555", ((TextView) row.findViewById(R.id.tvTransactionNumber)).getText().toString());
        assertEquals("HDFC Bank", ((TextView) row.findViewById(R.id.tvFromBank)).getText().toString());
    }
}
