/*
 * Shows one fund request from the extras of the Intent that started this screen, with no server
 * call. The fields are filled only when all ten expected extras are present. The status then sets
 * a colour and text, and either labels the process date as approved or rejected, or hides
 * relativeLayout and the divider for requests that are processing or failed.
 */
package com.fennotro.reports;

import app.click.InputHelper;
import app.core.RequestStatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

public class FundRequestDetails extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_details);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView tvAmount = findViewById(R.id.tvAmount);
        TextView tvTransactionNumber = findViewById(R.id.tvTransactionNumber);
        TextView tvFromBank = findViewById(R.id.tvFromBank);
        TextView tvToBank = findViewById(R.id.tvToBank);
        TextView tvStatus = findViewById(R.id.tvStatus);
        TextView tvRequestDate = findViewById(R.id.tvRequestDate);
        TextView tvPaymentMode = findViewById(R.id.tvPaymentMode);
        TextView tvPaymentDate = findViewById(R.id.tvPaymentDate);
        TextView tvProcessDate = findViewById(R.id.tvApprovedDate);
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
        TextView tvRemark = findViewById(R.id.tvRemark);
        TextView tvPaymentModeLabel = findViewById(R.id.tvPaymentModeLabel);
        TextView tvPaymentDateLabel = findViewById(R.id.tvPaymentDateLabel);
        TextView tvProcessDateLabel = findViewById(R.id.tvApprovedDateLabel);
        TextView tvRemarkLabel = findViewById(R.id.tvRemarkLabel);
        View viewDivider = findViewById(R.id.view);

        Intent intent = getIntent();

        // If any one of these extras is missing, nothing is filled and every view keeps its layout
        // default. The status views below do the same when Status matches none of the four values.
        if(intent.hasExtra("TransactionNumber") && intent.hasExtra("Amount") && intent.hasExtra("FromBank") && intent.hasExtra("ToBank") && intent.hasExtra("Status") && intent.hasExtra("RequestDate") && intent.hasExtra("PaymentMode") && intent.hasExtra("ProcessDate") && intent.hasExtra("Remark") && intent.hasExtra("PaymentDate")) {
            // The amount is shown after a rupee sign and a space, exactly as passed, with no
            // number formatting.
            tvAmount.setText(InputHelper.buildStringBuilder("₹ ").append(intent.getStringExtra("Amount")).toString());
            tvTransactionNumber.setText("Tx. No. " + intent.getStringExtra("TransactionNumber"));
            tvFromBank.setText(intent.getStringExtra("FromBank"));
            tvToBank.setText(intent.getStringExtra("ToBank"));
            tvRequestDate.setText(intent.getStringExtra("RequestDate"));
            tvPaymentMode.setText(intent.getStringExtra("PaymentMode"));
            tvPaymentDate.setText(intent.getStringExtra("PaymentDate"));
            tvRemark.setText(intent.getStringExtra("Remark"));

            // Labels are built from string resources with a colon added, so every language gets
            // the same format.
            tvPaymentModeLabel.setText(getResources().getString(R.string.payment_mode) + ":");
            tvPaymentDateLabel.setText(getResources().getString(R.string.payment_date) + ":");
            tvRemarkLabel.setText(getResources().getString(R.string.remark) + ":");

            // The process date is read once and shown only for approved or rejected requests, each
            // under its own label.
            String processDate = intent.getStringExtra("ProcessDate");

            // Status is matched against the text of the RequestStatus constants, so the sender
            // must put exactly that text in the extra.
            if(intent.getStringExtra("Status").equals(RequestStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
                tvProcessDateLabel.setText(getResources().getString(R.string.approved_date) + ":");
                tvProcessDate.setText(processDate);
            } else if(intent.getStringExtra("Status").equals(RequestStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
                tvProcessDateLabel.setText(getResources().getString(R.string.rejected_date) + ":");
                tvProcessDate.setText(processDate);
            } else if(intent.getStringExtra("Status").equals(RequestStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
                // For processing and failed requests the process date is not set, and
                // relativeLayout and the divider are hidden instead.
                relativeLayout.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
            } else if(intent.getStringExtra("Status").equals(RequestStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
                relativeLayout.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The action bar's Up arrow is handled as a Back press.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
