/*
 * Shows a recharge summary: commission earned, plus amount and total figures for today, yesterday,
 * this month and last month. onCreate finds the nine text views, labels the commission card, and
 * starts an ApiResponseHandler with this activity as its listener. showSummary then copies the
 * nine strings it receives straight into those views, without any formatting.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.sr_plus.R;

import common.RechargeSummaryListener;

import app.tracker.ApiResponseHandler;

public class RechargeReport extends AppCompatActivity implements RechargeSummaryListener {

    /**
     * Each view is filled only by showSummary, so until that call runs they show whatever the
     * layout defines.
     */
    public TextView commissionEarnedView, todaysRechargeAmountView, todaysTotalRechargeView, yesterdaysRechargeAmountView, yesterdaysTotalRechargeView,
            thisMonthRechargeAmountView, thisMonthTotalRechargeView, lastMonthRechargeAmountView, lastMonthTotalRechargeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);

        getSupportActionBar().setTitle(R.string.recharge_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionEarnedView = findViewById(R.id.tvCommissionEarned);
        todaysRechargeAmountView = findViewById(R.id.tvTodaysRechargeAmount);
        todaysTotalRechargeView = findViewById(R.id.tvTodaysTotalRecharge);
        yesterdaysRechargeAmountView = findViewById(R.id.tvYesterdaysRechargeAmount);
        yesterdaysTotalRechargeView = findViewById(R.id.tvYesterdaysTotalRecharge);
        thisMonthRechargeAmountView = findViewById(R.id.tvThisMonthRechargeAmount);
        thisMonthTotalRechargeView = findViewById(R.id.tvThisMonthTotalRecharge);
        lastMonthRechargeAmountView = findViewById(R.id.tvLastMonthRechargeAmount);
        lastMonthTotalRechargeView = findViewById(R.id.tvLastMonthTotalRecharge);

        CardView cvCommission = findViewById(R.id.cvCommission);

        TextView tvCommissionEarned = findViewById(R.id.tvCommissionEarnedLabel);
        // The commission label text is set from a string resource in code rather than left to the
        // layout.
        tvCommissionEarned.setText(R.string.commission_earned);

        // The activity itself is passed as the summary listener, so the figures arrive through
        // showSummary.
        new ApiResponseHandler(this, this, this, true, 5).execute();
    }

    @Override
    public void showSummary(String commissionEarned, String todaysRechargeAmount, String todaysTotalRecharge, String yesterdaysRechargeAmount,
                            String yesterdaysTotalRecharge, String thisMonthRechargeAmount, String thisMonthTotalRecharge, String lastMonthRechargeAmount,
                            String lastMonthTotalRecharge) {
        // Parameters map to views strictly by position, so reordering the arguments on either side
        // puts the figures under the wrong labels.
        commissionEarnedView.setText(commissionEarned);
        todaysRechargeAmountView.setText(todaysRechargeAmount);
        todaysTotalRechargeView.setText(todaysTotalRecharge);
        yesterdaysRechargeAmountView.setText(yesterdaysRechargeAmount);
        yesterdaysTotalRechargeView.setText(yesterdaysTotalRecharge);
        thisMonthRechargeAmountView.setText(thisMonthRechargeAmount);
        thisMonthTotalRechargeView.setText(thisMonthTotalRecharge);
        lastMonthRechargeAmountView.setText(lastMonthRechargeAmount);
        lastMonthTotalRechargeView.setText(lastMonthTotalRecharge);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
