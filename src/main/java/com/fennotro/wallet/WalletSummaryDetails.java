package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Wallet;
import com.sr_plus.R;

import java.math.BigDecimal;

import app.core.ServiceIds;

/**
 * Shows a single Wallet passed in through the "Wallet" intent extra. Without that extra, the
 * screen keeps its layout defaults.
 */
public class WalletSummaryDetails extends AppCompatActivity {

    public TextView tvTransactionDate, tvTransactionID, tvAmount, tvNarration, tvRechargeNumber;
    public BigDecimal cr, dr;
    public String transactionDate, customerRemark;
    public LinearLayout numberLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary_details);

        getSupportActionBar().v(R.string.wallet_summary);
        getSupportActionBar().o(true);
        getSupportActionBar().t(true);

        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvAmount = findViewById(R.id.tvAmount);
        tvNarration = findViewById(R.id.tvNarration);
        numberLayout = findViewById(R.id.numberLayout);
        tvRechargeNumber = findViewById(R.id.tvRechargeNumber);

        // The number row starts hidden and is only shown when the Wallet carries a recharge
        // number.
        numberLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Wallet")) {
            Wallet w = (Wallet) intent.getSerializableExtra("Wallet");
            transactionDate = w.getTransactionDate();
            cr = w.getCreditAmount();
            dr = w.getDebitAmount();
            customerRemark = w.getCustomerRemark();

            tvTransactionDate.setText(transactionDate);
            // A positive credit is shown as Cr, otherwise a positive debit is shown as Dr. If both
            // are zero or negative, the credit is shown as Cr. The check compares to 1, so this
            // depends on compareTo returning exactly 1.
            if(cr.compareTo(BigDecimal.ZERO) == 1) {
                tvAmount.setTextColor(getResources().getColor(R.color.green));
                // toPlainString avoids exponent notation, so the already-scaled 1500.00 shows as
                // "₹ 1500.00 Cr".
                tvAmount.setText("₹ " + cr.toPlainString() + " Cr");
            } else if (dr.compareTo(BigDecimal.ZERO) == 1) {
                tvAmount.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvAmount.setText("₹ " + dr.toPlainString() + " Dr");
            } else {
                tvAmount.setTextColor(getResources().getColor(R.color.green));
                tvAmount.setText("₹ " + cr.toPlainString() + " Cr");
            }
            tvNarration.setText(customerRemark);

            if(w.getRechargeNumber() != null) {
                tvRechargeNumber.setText(w.getRechargeNumber());
                numberLayout.setVisibility(View.VISIBLE);
            }

            // The transaction type is matched against each ServiceIds value's toString(). A type
            // with no match leaves tvTransactionID with its layout default.
            String tType = w.getTransactionType();
            // A null transaction type throws here, because equals is called on tType.
            if (tType.equals(ServiceIds.RECHARGE.toString())) {
                tvTransactionID.setText(R.string.recharge);
            } else if (tType.equals(ServiceIds.COMMISSION.toString())) {
                tvTransactionID.setText(R.string.commission);
            } else if (tType.equals(ServiceIds.FUND_REQUEST.toString())) {
                tvTransactionID.setText(R.string.fund_request);
            } else if (tType.equals(ServiceIds.FUND_TRANSFER.toString())) {
                tvTransactionID.setText(R.string.fund_transfer);
            } else if (tType.equals(ServiceIds.MANUAL.toString())) {
                tvTransactionID.setText(R.string.manual);
            } else if (tType.equals(ServiceIds.SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.surcharge);
            } else if (tType.equals(ServiceIds.REFUND.toString())) {
                tvTransactionID.setText(R.string.refund);
            } else if (tType.equals(ServiceIds.CASHBACK.toString())) {
                tvTransactionID.setText(R.string.cashback);
            } else if (tType.equals(ServiceIds.REFUND_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.refund_commission);
            } else if (tType.equals(ServiceIds.REFUND_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.refund_surcharge);
            } else if (tType.equals(ServiceIds.DMT.toString())) {
                tvTransactionID.setText(R.string.dmt);
            } else if (tType.equals(ServiceIds.DMT_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.dmt_commission);
            } else if (tType.equals(ServiceIds.DMT_ACTIVATION.toString())) {
                tvTransactionID.setText(R.string.dmt_activation);
            } else if (tType.equals(ServiceIds.DMT_REFUND.toString())) {
                tvTransactionID.setText(R.string.dmt_refund);
            } else if (tType.equals(ServiceIds.DMT_REFUND_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.dmt_refund_commission);
            } else if (tType.equals(ServiceIds.ACCOUNT_ACTIVATION.toString())) {
                tvTransactionID.setText(R.string.account_activation);
            } else if (tType.equals(ServiceIds.BALANCE_CHECK.toString())) {
                tvTransactionID.setText(R.string.balance_check);
            } else if (tType.equals(ServiceIds.AEPS_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.commission);
            } else if (tType.equals(ServiceIds.AEPS_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.surcharge);
            } else if (tType.equals(ServiceIds.CASH_WITHDRAWAL.toString())) {
                tvTransactionID.setText(R.string.cash_withdrawal);
            } else if (tType.equals(ServiceIds.MINI_STATEMENT.toString())) {
                tvTransactionID.setText(R.string.mini_statement);
            } else if (tType.equals(ServiceIds.SETTLEMENT.toString())) {
                tvTransactionID.setText(R.string.settlement);
            } else if (tType.equals(ServiceIds.AEPS_CREDIT.toString())) {
                tvTransactionID.setText(R.string.aeps_credit);
            } else if (tType.equals(ServiceIds.ONLINE_PAYMENT.toString())) {
                tvTransactionID.setText(R.string.online_payment);
            } else if (tType.equals(ServiceIds.SHOPPING_PAYMENT.toString())) {
                tvTransactionID.setText(R.string.shopping_payment);
            } else if (tType.equals(ServiceIds.INTERNAL_PAYMENT_TRANSFER.toString())) {
                tvTransactionID.setText(R.string.internal_payment_transfer);
            } else if (tType.equals(ServiceIds.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
                tvTransactionID.setText(R.string.internal_payment_transfer_charges);
            } else if (tType.equals(ServiceIds.DMT_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.dmt_surcharge);
            } else if (tType.equals(ServiceIds.PAN_APPLICATION.toString())) {
                tvTransactionID.setText(R.string.pan_application);
            } else if (tType.equals(ServiceIds.REFUND_RECHARGE_PAYMENT.toString())) {
                tvTransactionID.setText(R.string.refund_recharge_payment);
            } else if (tType.equals(ServiceIds.FORM_CHARGES.toString())) {
                tvTransactionID.setText(R.string.form_charges);
            } else if (tType.equals(ServiceIds.FORM_CHARGES_REFUND.toString())) {
                tvTransactionID.setText(R.string.form_charges_refund);
            } else if (tType.equals(ServiceIds.PAYMENT_GATEWAY_CHARGES.toString())) {
                tvTransactionID.setText(R.string.payment_gateway_charges);
            } else if (tType.equals(ServiceIds.MATM_TRANSACTION.toString())) {
                tvTransactionID.setText(R.string.matm_transaction);
            } else if (tType.equals(ServiceIds.MATM_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.matm_commission);
            } else if (tType.equals(ServiceIds.MATM_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.matm_surcharge);
            } else if (tType.equals(ServiceIds.CANCELLATION_CHARGES.toString())) {
                tvTransactionID.setText(R.string.cancellation_charges);
            } else if (tType.equals(ServiceIds.REFER_INCOME.toString())) {
                tvTransactionID.setText(R.string.refer_income);
            } else if (tType.equals(ServiceIds.SHOPPING_PAYMENT_REFUND.toString())) {
                tvTransactionID.setText(R.string.shopping_payment_refund);
            } else if (tType.equals(ServiceIds.DMT_SURCHARGE_REFUND.toString())) {
                tvTransactionID.setText(R.string.dmt_surcharge_refund);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
