/*
 * Builds the Reports screen as a grid of labelled icons and opens a report activity when one is
 * tapped. onCreateView fills two parallel lists, labels from string resources and icons from
 * drawables, in the same order. Users whose current id starts with "DT" or "MD" get five extra
 * member-level entries. The click listener reads the tapped label back out of the label list. It
 * asks InputHelper.matchesReportResource, branch by branch, which string resource that label
 * belongs to, then starts the matching activity, sometimes with a boolean extra that picks a mode
 * inside a shared activity. onActivityCreated locks the host HomeActivity's drawer while this
 * screen is shown.
 */
package com.fennotro.ui;

import app.click.InputHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.reports.CommissionReport;
import com.fennotro.reports.DownlineReport;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberDownline;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyDownline;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TotalTeamMembers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.AppHelper;
import app.core.ImageTextAdapter;

/**
 * A no-argument public constructor is kept because the framework recreates fragments through it.
 * All screen content comes from onCreateView.
 */
public class ReportsFragment extends Fragment {

    /**
     * Set in onCreateView from the inflated layout; later code reaches the grid only through this
     * field.
     */
    public GridView menuGrid;

    public ReportsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it itself.
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        menuGrid = view.findViewById(R.id.gvMenu);

        // Final so the anonymous click listener can read it. Its order is the order of grid cells,
        // so the position passed to onItemClick indexes straight into it.
        final ArrayList<String> select_options = new ArrayList<>();
        select_options.add(getResources().getString(R.string.transaction_history));
        select_options.add(getResources().getString(R.string.wallet_summary));
        select_options.add(getResources().getString(R.string.my_earning));
        select_options.add(getResources().getString(R.string.commission_report));
        select_options.add(getResources().getString(R.string.payment_history));
        select_options.add(getResources().getString(R.string.todays_sales_report));
        select_options.add(getResources().getString(R.string.recharge_report));
        select_options.add(getResources().getString(R.string.transaction_report));
        // Must stay the same condition as the icon block below. Otherwise the two lists differ in
        // length and labels get the wrong icons. A regular user ends with 8 labels and a "DT"/"MD"
        // user with 13.
        if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")){
            select_options.add(getResources().getString(R.string.member_credit_debit_report));
            select_options.add(getResources().getString(R.string.member_report));
            select_options.add(getResources().getString(R.string.member_transaction_history));
            select_options.add(getResources().getString(R.string.member_profit_report));
            select_options.add(getResources().getString(R.string.member_wallet_topup));
        }

        // Parallel to select_options: icon i belongs to label i. Any entry added, removed or
        // reordered in one list must be mirrored at the same index in the other.
        ArrayList<Integer> select_options_icons = new ArrayList<>();
        select_options_icons.add(R.drawable.ic_transaction_history);
        select_options_icons.add(R.drawable.ic_wallet_summary);
        select_options_icons.add(R.drawable.ic_earning);
        select_options_icons.add(R.drawable.ic_commission);
        select_options_icons.add(R.drawable.ic_payment_history);
        select_options_icons.add(R.drawable.ic_sale);
        select_options_icons.add(R.drawable.ic_postpaid);
        select_options_icons.add(R.drawable.ic_transaction_report);
        // Same prefix test as for the labels, so the five extra icons line up with the five extra
        // labels at indexes 8 to 12.
        if (AppHelper.currentUser.getId().startsWith("DT") ||  AppHelper.currentUser.getId().startsWith("MD")){
            select_options_icons.add(R.drawable.ic_credit_debit);
            select_options_icons.add(R.drawable.ic_contact);
            select_options_icons.add(R.drawable.ic_records_search);
            select_options_icons.add(R.drawable.ic_member_profit);
            select_options_icons.add(R.drawable.ic_wallet_summary);
        }

        // The adapter pairs the two lists by index to draw each cell.
        ImageTextAdapter adapter = new ImageTextAdapter(requireContext(), select_options, select_options_icons);
        menuGrid.setAdapter(adapter);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The grid position maps directly to a label. For example, position 9 for a "DT"
                // user is the member_report string, which matches the MemberReport branch below.
                String option = select_options.get(position);
                // Stays null when no branch matches, and then the final check starts nothing.
                Intent intent = null;
                // Dispatch goes by the label text rather than by position, so the branch order
                // here does not need to follow the order of the lists.
                if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.transaction_history, option)) {
                    intent = new Intent(requireContext(), TransactionHistory.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.wallet_summary, option)) {
                    intent = new Intent(requireContext(), WalletSummary.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.my_earning, option)) {
                    intent = new Intent(requireContext(), MyEarning.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.commission_report, option)) {
                    intent = new Intent(requireContext(), CommissionReport.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.payment_history, option)) {
                    intent = new Intent(requireContext(), FundRequestSummary.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.todays_sales_report, option)) {
                    intent = new Intent(requireContext(), TodaysSalesReport.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.member_credit_debit_report, option)) {
                    // This branch starts the activity and returns at once instead of falling
                    // through to the common start below. The credit_debit_report branch opens the
                    // same activity with isSelfReport set.
                    intent = new Intent(requireContext(), MemberCreditDebit.class);
                    startActivity(intent);
                    return;
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.member_report, option)) {
                    intent = new Intent(requireContext(), MemberReport.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.member_transaction_history, option)) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.member_profit_report, option)) {
                    // Member transaction history, member profit and member wallet top-up all open
                    // MemberTransactionHistory. This branch and the wallet top-up branch add a
                    // boolean extra to choose their mode; the plain history branch adds none.
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isProfitReport", true);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.recharge_report, option)) {
                    intent = new Intent(requireContext(), RechargeReport.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.transaction_report, option)) {
                    intent = new Intent(requireContext(), TransactionReport.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.qr_collection_report, option)) {
                    intent = new Intent(requireContext(), QRCollectionReport.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.dmt_report, option)) {
                    intent = new Intent(requireContext(), DMTTransactionHistory.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.aeps_report, option)) {
                    intent = new Intent(requireContext(), AEPSTransactionHistory.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.dth_wrong_recharge, option)) {
                    intent = new Intent(requireContext(), DTHWrongRechargeList.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.deposit_history, option)) {
                    intent = new Intent(requireContext(), DepositHistory.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.credit_debit_report, option)) {
                    // Same target as the member credit/debit branch, but flagged as the user's own
                    // report.
                    intent = new Intent(requireContext(), MemberCreditDebit.class);
                    intent.putExtra("isSelfReport", true);
                    startActivity(intent);
                    return;
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.member_wallet_topup, option)) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    // The third mode of MemberTransactionHistory, chosen by this extra.
                    intent.putExtra("isWalletTopupReport", true);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.downline_report, option)) {
                    intent = new Intent(requireContext(), DownlineReport.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.my_downline, option)) {
                    intent = new Intent(requireContext(), MyDownline.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.member_downline, option)) {
                    intent = new Intent(requireContext(), MemberDownline.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.total_team_members, option)) {
                    intent = new Intent(requireContext(), TotalTeamMembers.class);
                } else if (InputHelper.matchesReportResource(ReportsFragment.this, R.string.internal_payment_transfer_report, option)) {
                    intent = new Intent(requireContext(), InternalPaymentTransferReport.class);
                }
                // Common launch for every branch that set an intent and did not already return.
                if (intent != null) startActivity(intent);
            }
        });

        return view;
    }

    /**
     * The cast needs this fragment to be hosted by HomeActivity; any other host throws
     * ClassCastException. lockDrawer runs only after super has attached the activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
