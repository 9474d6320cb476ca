/*
 * Displays one wallet transaction received through the intent extra "Wallet" as a Serializable
 * Wallet. onCreate copies its date, amounts and remark into fields and picks the amount text and
 * colour from the credit and debit values. It reveals the number row only when a recharge number
 * is present, and maps the transaction type string to a label resource by comparing it with
 * TransactionTypes values. Without the extra, each view keeps its layout default and the number
 * row stays hidden.
 */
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

import app.core.TransactionTypes;

/**
 * Nothing on this screen is sent back or edited; its only interaction besides display is
 * navigating up.
 */
public class WalletSummaryDetails extends AppCompatActivity {

    public TextView tvTransactionDate, tvTransactionID, tvAmount, tvNarration, tvRechargeNumber;
    /**
     * Set in onCreate from getCreditAmount and getDebitAmount of the received Wallet; together
     * they decide which amount and suffix are displayed.
     */
    public BigDecimal cr, dr;
    /**
     * Copies of the Wallet's date and remark, shown as given without reformatting.
     */
    public String transactionDate, customerRemark;
    public LinearLayout numberLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary_details);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvAmount = findViewById(R.id.tvAmount);
        tvNarration = findViewById(R.id.tvNarration);
        numberLayout = findViewById(R.id.numberLayout);
        tvRechargeNumber = findViewById(R.id.tvRechargeNumber);

        // Hidden first so the row shows only when the Wallet carries a non-null recharge number.
        numberLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Wallet")) {
            // The extra's presence is checked but not its type; a Serializable of another class
            // stored under "Wallet" would throw ClassCastException on this cast.
            Wallet w = (Wallet) intent.getSerializableExtra("Wallet");
            transactionDate = w.getTransactionDate();
            cr = w.getCreditAmount();
            dr = w.getDebitAmount();
            customerRemark = w.getCustomerRemark();

            // The date string is displayed as stored; a Wallet built by WalletSummary.onResponse
            // already carries it in dd/MM/yyyy hh:mm:ss aa form.
            tvTransactionDate.setText(transactionDate);
            // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means greater than zero. A positive
            // credit wins even when the debit is also positive: credit 10.00 with debit 5.00 shows
            // "₹ 10.00 Cr" in green.
            if(cr.compareTo(BigDecimal.ZERO) == 1) {
                tvAmount.setTextColor(getResources().getColor(R.color.green));
                // toPlainString avoids exponent notation, so a value held as 1E+3 prints as 1000.
                tvAmount.setText("₹ " + cr.toPlainString() + " Cr");
            } else if (dr.compareTo(BigDecimal.ZERO) == 1) {
                tvAmount.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvAmount.setText("₹ " + dr.toPlainString() + " Dr");
            } else {
                tvAmount.setTextColor(getResources().getColor(R.color.green));
                tvAmount.setText("₹ " + cr.toPlainString() + " Cr");
            }
            tvNarration.setText(customerRemark);

            // A null number keeps the row hidden, while an empty string still shows it with blank
            // text.
            if(w.getRechargeNumber() != null) {
                tvRechargeNumber.setText(w.getRechargeNumber());
                numberLayout.setVisibility(View.VISIBLE);
            }

            // The transaction type is matched against each TransactionTypes value's toString(). A type
            // with no match leaves tvTransactionID with its layout default.
            String tType = w.getTransactionType();
            // equals is called on tType itself, so a null transaction type throws
            // NullPointerException here; matching is exact and case-sensitive.
            if (tType.equals(TransactionTypes.RECHARGE.toString())) {
                tvTransactionID.setText(R.string.recharge);
            } else if (tType.equals(TransactionTypes.COMMISSION.toString())) {
                tvTransactionID.setText(R.string.commission);
            } else if (tType.equals(TransactionTypes.FUND_REQUEST.toString())) {
                tvTransactionID.setText(R.string.fund_request);
            } else if (tType.equals(TransactionTypes.FUND_TRANSFER.toString())) {
                tvTransactionID.setText(R.string.fund_transfer);
            } else if (tType.equals(TransactionTypes.MANUAL.toString())) {
                tvTransactionID.setText(R.string.manual);
            } else if (tType.equals(TransactionTypes.SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.surcharge);
            } else if (tType.equals(TransactionTypes.REFUND.toString())) {
                tvTransactionID.setText(R.string.refund);
            } else if (tType.equals(TransactionTypes.CASHBACK.toString())) {
                tvTransactionID.setText(R.string.cashback);
            } else if (tType.equals(TransactionTypes.REFUND_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.refund_commission);
            } else if (tType.equals(TransactionTypes.REFUND_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.refund_surcharge);
            } else if (tType.equals(TransactionTypes.DMT.toString())) {
                tvTransactionID.setText(R.string.dmt);
            } else if (tType.equals(TransactionTypes.DMT_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.dmt_commission);
            } else if (tType.equals(TransactionTypes.DMT_ACTIVATION.toString())) {
                tvTransactionID.setText(R.string.dmt_activation);
            } else if (tType.equals(TransactionTypes.DMT_REFUND.toString())) {
                tvTransactionID.setText(R.string.dmt_refund);
            } else if (tType.equals(TransactionTypes.DMT_REFUND_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.dmt_refund_commission);
            } else if (tType.equals(TransactionTypes.ACCOUNT_ACTIVATION.toString())) {
                tvTransactionID.setText(R.string.account_activation);
            } else if (tType.equals(TransactionTypes.BALANCE_CHECK.toString())) {
                tvTransactionID.setText(R.string.balance_check);
            } else if (tType.equals(TransactionTypes.AEPS_COMMISSION.toString())) {
                // AEPS_COMMISSION and AEPS_SURCHARGE reuse the commission and surcharge labels, so
                // on screen they read the same as COMMISSION and SURCHARGE.
                tvTransactionID.setText(R.string.commission);
            } else if (tType.equals(TransactionTypes.AEPS_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.surcharge);
            } else if (tType.equals(TransactionTypes.CASH_WITHDRAWAL.toString())) {
                tvTransactionID.setText(R.string.cash_withdrawal);
            } else if (tType.equals(TransactionTypes.MINI_STATEMENT.toString())) {
                tvTransactionID.setText(R.string.mini_statement);
            } else if (tType.equals(TransactionTypes.SETTLEMENT.toString())) {
                tvTransactionID.setText(R.string.settlement);
            } else if (tType.equals(TransactionTypes.AEPS_CREDIT.toString())) {
                tvTransactionID.setText(R.string.aeps_credit);
            } else if (tType.equals(TransactionTypes.ONLINE_PAYMENT.toString())) {
                tvTransactionID.setText(R.string.online_payment);
            } else if (tType.equals(TransactionTypes.SHOPPING_PAYMENT.toString())) {
                tvTransactionID.setText(R.string.shopping_payment);
            } else if (tType.equals(TransactionTypes.INTERNAL_PAYMENT_TRANSFER.toString())) {
                tvTransactionID.setText(R.string.internal_payment_transfer);
            } else if (tType.equals(TransactionTypes.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
                tvTransactionID.setText(R.string.internal_payment_transfer_charges);
            } else if (tType.equals(TransactionTypes.DMT_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.dmt_surcharge);
            } else if (tType.equals(TransactionTypes.PAN_APPLICATION.toString())) {
                tvTransactionID.setText(R.string.pan_application);
            } else if (tType.equals(TransactionTypes.REFUND_RECHARGE_PAYMENT.toString())) {
                tvTransactionID.setText(R.string.refund_recharge_payment);
            } else if (tType.equals(TransactionTypes.FORM_CHARGES.toString())) {
                tvTransactionID.setText(R.string.form_charges);
            } else if (tType.equals(TransactionTypes.FORM_CHARGES_REFUND.toString())) {
                tvTransactionID.setText(R.string.form_charges_refund);
            } else if (tType.equals(TransactionTypes.PAYMENT_GATEWAY_CHARGES.toString())) {
                tvTransactionID.setText(R.string.payment_gateway_charges);
            } else if (tType.equals(TransactionTypes.MATM_TRANSACTION.toString())) {
                // A new transaction type needs its own branch in this chain and a string resource
                // before it shows a label.
                tvTransactionID.setText(R.string.matm_transaction);
            } else if (tType.equals(TransactionTypes.MATM_COMMISSION.toString())) {
                tvTransactionID.setText(R.string.matm_commission);
            } else if (tType.equals(TransactionTypes.MATM_SURCHARGE.toString())) {
                tvTransactionID.setText(R.string.matm_surcharge);
            } else if (tType.equals(TransactionTypes.CANCELLATION_CHARGES.toString())) {
                tvTransactionID.setText(R.string.cancellation_charges);
            } else if (tType.equals(TransactionTypes.REFER_INCOME.toString())) {
                tvTransactionID.setText(R.string.refer_income);
            } else if (tType.equals(TransactionTypes.SHOPPING_PAYMENT_REFUND.toString())) {
                tvTransactionID.setText(R.string.shopping_payment_refund);
            } else if (tType.equals(TransactionTypes.DMT_SURCHARGE_REFUND.toString())) {
                tvTransactionID.setText(R.string.dmt_surcharge_refund);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before the superclass handles the up action, and the
        // returned value is whatever the superclass reports.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
