/*
 * Shows one transaction from the "Transaction" map that the history list passes in. Optional rows
 * are hidden first and revealed only when their value is present, non-empty and not the text
 * "null". If the extra is missing, those rows stay hidden and the other views keep their layout
 * defaults. onReceiptClick then copies the text now shown in the views, not the map, into extras
 * for the receipt screen, so the formatted date, masked Aadhaar and chosen commission-or-surcharge
 * label carry over.
 */
package com.fennotro.money_transfer.aeps;

import app.click.FormUtils;
import app.core.TransactionStatus;
import app.core.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AEPSTransactionHistoryDetails extends AppCompatActivity {
    /**
     * Filled only in onCreate; onReceiptClick later reads their displayed text.
     */
    public TextView dateText, rrnText, transactionIDText, operatorText, amountText, bankText, messageText, statusText,
            accountNumberText, ifscText, beneNameText, commissionLabelText, commissionText, aadhaarText, orderIDText;
    public LinearLayout accountNumberLayout, ifscLayout, beneNameLayout, bankLayout, aadhaarLayout, orderIDLayout;
    public AppCompatButton receiptButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dateText = findViewById(R.id.tvTransactionDate);
        rrnText = findViewById(R.id.tvRRN);
        operatorText = findViewById(R.id.tvOperator);
        commissionText = findViewById(R.id.tvCommission);
        bankText = findViewById(R.id.tvBank);
        commissionLabelText = findViewById(R.id.tvCommissionLabel);
        transactionIDText = findViewById(R.id.tvTransactionID);
        amountText = findViewById(R.id.tvAmount);
        messageText = findViewById(R.id.tvDescription);
        statusText = findViewById(R.id.tvStatus);
        bankLayout = findViewById(R.id.bank_layout);
        accountNumberLayout = findViewById(R.id.account_number_layout);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        ifscLayout = findViewById(R.id.ifsc_layout);
        ifscText = findViewById(R.id.tvIFSCCode);
        beneNameLayout = findViewById(R.id.bene_name_layout);
        beneNameText = findViewById(R.id.tvBeneficiaryName);
        receiptButton = findViewById(R.id.btnReceipt);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        aadhaarText = findViewById(R.id.tvAadhaarNumber);
        orderIDLayout = findViewById(R.id.order_id_layout);
        orderIDText = findViewById(R.id.tvOrderID);
        LinearLayout commissionLayout = findViewById(R.id.commissionLayout);

        // These start hidden until a usable value is found. bankLayout works the other way: it
        // starts visible and is hidden only when the bank is "" or "null".
        accountNumberLayout.setVisibility(View.GONE);
        ifscLayout.setVisibility(View.GONE);
        beneNameLayout.setVisibility(View.GONE);
        aadhaarLayout.setVisibility(View.GONE);
        orderIDLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")) {
            // The map is the one built by the list screen, so its required keys hold strings, and
            // bank_name holds "" when the server sent none.
            HashMap<String, String> item = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            String rrn = item.get("rrn");
            String transactionID = item.get("txn_id");
            String operatorID = item.get("operator_id");
            String amount = item.get("amount");
            String bank = item.get("bank_name");
            String date = item.get("txn_date");
            String status = item.get("status");
            String surchargeValue = item.get("surcharge");
            String commissionValue = item.get("commission");
            String msg = item.get("description");
            String operatorName = item.get("operator_name");

            // A date that fails to parse leaves the current time in place, matching the list row's
            // behavior.
            Date oldDate = new Date();
            try {
                oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String newDate = FormUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", oldDate);

            dateText.setText(newDate);
            rrnText.setText(rrn);
            transactionIDText.setText(transactionID);
            operatorText.setText(operatorName);
            amountText.setText(amount);

            // The text "null" is checked too, since a JSON null read with getString arrives as
            // that string.
            if (bank.equals("") || bank.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankText.setText(bank);
            }
            amountText.setText(amount);
            messageText.setText(msg);
            // A status outside these three leaves statusText at its layout default.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            }

            // surchargeValue is the two-decimal text from the list, for example "0.00". Text that
            // is not a number counts as zero here.
            BigDecimal surcharge;
            try {
                surcharge = new BigDecimal(surchargeValue);
            } catch (Exception e) {
                surcharge = BigDecimal.ZERO;
            }

            // A positive surcharge is shown in place of the commission
            if (surcharge.compareTo(BigDecimal.ZERO) == 1) {
                // compareTo returns -1, 0 or 1, so a value of 1 means the surcharge is above zero.
                // For example, "2.50" shows the surcharge label with 2.50, while "0.00" shows the
                // commission.
                commissionLabelText.setText(R.string.surcharge);
                commissionText.setText(surchargeValue);
            } else {
                commissionLabelText.setText(R.string.commission);
                commissionText.setText(commissionValue);
            }

            // Each optional row needs its key present, a non-empty value and not the text "null";
            // only then is it filled and made visible.
            if (item.containsKey("account_number") && !item.get("account_number").equals("") && !item.get("account_number").equals("null")) {
                accountNumberText.setText(item.get("account_number"));
                accountNumberLayout.setVisibility(View.VISIBLE);
            }

            if (item.containsKey("ifsc") && !item.get("ifsc").equals("") && !item.get("ifsc").equals("null")) {
                ifscText.setText(item.get("ifsc"));
                ifscLayout.setVisibility(View.VISIBLE);
            }

            if (item.containsKey("bene_name") && !item.get("bene_name").equals("") && !item.get("bene_name").equals("null")) {
                beneNameText.setText(item.get("bene_name"));
                beneNameLayout.setVisibility(View.VISIBLE);
            }

            // The value is masked with the same regex as the list row before it is displayed.
            if (item.containsKey("aadhaar_number") && !item.get("aadhaar_number").equals("") && !item.get("aadhaar_number").equals("null")) {
                String aadhaar = item.get("aadhaar_number");
                // Mask every character except the last four
                String aadhaarNumStr = aadhaar.replaceAll("\\w(?=\\w{4})", "X");
                aadhaarText.setText(aadhaarNumStr);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }

            if (item.containsKey("order_id") && !item.get("order_id").equals("") && !item.get("order_id").equals("null")) {
                orderIDText.setText(item.get("order_id"));
                orderIDLayout.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.applyClickEffect(receiptButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends the current text of each view to the receipt screen. Rows left hidden still send
     * whatever text their view holds.
     */
    public void onReceiptClick(View v) {
        Intent intent = new Intent(AEPSTransactionHistoryDetails.this, AEPSReceipt.class);
        FormUtils.putTextExtra(amountText, intent, "Amount");
        FormUtils.putTextExtra(dateText, intent, "Date");
        FormUtils.putTextExtra(beneNameText, intent, "BeneficiaryName");
        FormUtils.putTextExtra(accountNumberText, intent, "AccountNumber");
        FormUtils.putTextExtra(bankText, intent, "Bank");
        FormUtils.putTextExtra(ifscText, intent, "IFSCCode");
        FormUtils.putTextExtra(operatorText, intent, "Operator");
        FormUtils.putTextExtra(rrnText, intent, "RRN");
        FormUtils.putTextExtra(transactionIDText, intent, "TransactionID");
        FormUtils.putTextExtra(commissionLabelText, intent, "CommissionLabel");
        FormUtils.putTextExtra(commissionText, intent, "Commission");
        FormUtils.putTextExtra(messageText, intent, "Message");
        FormUtils.putTextExtra(statusText, intent, "Status");
        FormUtils.putTextExtra(aadhaarText, intent, "AadhaarNumber");
        // The order id is trimmed and put directly rather than through FormUtils.putTextExtra.
        intent.putExtra("OrderID", orderIDText.getText().toString().trim());
        startActivity(intent);
    }
}
