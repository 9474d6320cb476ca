/*
 * Shows one transaction's details taken from ten string extras on the Intent that started it,
 * filling a header block and a separate detail block with the same values. No request is made
 * here. If any one extra is missing, no view is filled and the layout's own text stays.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import app.core.AppHelper;

public class MyEarningDetails extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning_details);
        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView operatorLogo = (ImageView) findViewById(R.id.ivOperator);
        TextView tv_number = (TextView) findViewById(R.id.tvNumber);
        TextView tv_operator = (TextView) findViewById(R.id.tvOperator);
        TextView tv_commission = (TextView) findViewById(R.id.tvCommission);
        TextView tv_amount = (TextView) findViewById(R.id.tvAmount);
        TextView tv_transaction_id = (TextView) findViewById(R.id.tvTransactionID);
        TextView tv_date_time = (TextView) findViewById(R.id.tvDateTime);
        TextView tv_commissionLabel = (TextView) findViewById(R.id.tvCommissionLabel);
        TextView tv_operatorName = (TextView) findViewById(R.id.tvOperatorName);
        TextView tv_serviceType = (TextView) findViewById(R.id.tvServiceType);
        TextView tv_transactionId = (TextView) findViewById(R.id.txtTransactionID);
        TextView tv_amount1 = (TextView) findViewById(R.id.txtAmount);
        TextView tv_commission1 = (TextView) findViewById(R.id.txtCommission);
        TextView tv_customerName = (TextView) findViewById(R.id.tvCustomerName);
        TextView tv_commissionLabel1 = (TextView) findViewById(R.id.tvCommissionLabel1);

        // The header label carries a trailing colon, while the detail-row label is the bare
        // resource string.
        tv_commissionLabel.setText(getResources().getString(R.string.commission) + ": ");
        tv_commissionLabel1.setText(getResources().getString(R.string.commission));

        Intent intent = getIntent();
        // All ten extras must be present; one missing key skips every assignment below.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("RechargeAmount") && intent.hasExtra("OperatorID") && intent.hasExtra("TransactionID") &&
                intent.hasExtra("Commission") && intent.hasExtra("OperatorName") && intent.hasExtra("ServiceType") && intent.hasExtra("TransactionDate") &&
                intent.hasExtra("CustomerName") && intent.hasExtra("OperatorImage")) {
            AppHelper.loadBannerImage(this, operatorLogo, intent.getStringExtra("OperatorImage"));
            tv_number.setText(intent.getStringExtra("MobileNumber"));
            // The operator name appears twice: in the header, where it may be hidden below, and in
            // the detail row, which is always shown.
            tv_operator.setText(intent.getStringExtra("OperatorName"));
            tv_amount.setText("₹ " + intent.getStringExtra("RechargeAmount"));
            tv_transaction_id.setText("Tx. ID. " + intent.getStringExtra("TransactionID"));
            tv_date_time.setText(intent.getStringExtra("TransactionDate"));
            tv_operatorName.setText(intent.getStringExtra("OperatorName"));
            tv_serviceType.setText(intent.getStringExtra("ServiceType"));
            tv_transactionId.setText(intent.getStringExtra("TransactionID"));
            tv_amount1.setText("₹ " + intent.getStringExtra("RechargeAmount"));
            tv_commission1.setText("₹ " + intent.getStringExtra("Commission"));
            tv_customerName.setText(intent.getStringExtra("CustomerName"));
            tv_commission.setText("₹ " + intent.getStringExtra("Commission"));
            // Follows the list row's rule: the header operator name is visible only when
            // OperatorImage is empty.
            tv_operator.setVisibility(intent.getStringExtra("OperatorImage").equals("")? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The up arrow acts as the back button, returning to the previous screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
