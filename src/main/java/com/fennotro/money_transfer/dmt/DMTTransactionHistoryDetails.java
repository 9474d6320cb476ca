/*
 * Shows one money-transfer record, passed in the Transaction extra as a string map whose keys
 * match the rows built by the history list. It also lets the user open a receipt or a dispute for
 * that record. onCreate fills the views and adjusts some labels, and the two click handlers then
 * read back the displayed text, so they depend on onCreate having set it. Without the extra, the
 * views keep their layout defaults.
 */
package com.fennotro.money_transfer.dmt;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.other_services.Dispute;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.core.TransactionStatus;
import app.core.ViewUtils;

public class DMTTransactionHistoryDetails extends AppCompatActivity {

    public TextView
            transactionDateView, senderView, receiverView, accountNumberView, bankView,
            modeView, referenceNumberView, transactionIdView, amountView, ccfView,
            gstView, tdsView, descriptionView, statusView, totalAmountView, ccfLabelView, referenceNoLabelView;
    public AppCompatButton receiptButton, raiseDisputeButton;
    public LinearLayout tdsLayout, bankLayout;

    /**
     * Builds the receipt from the displayed text rather than from the map, so it carries the
     * formatted date and the localised status label. The beneficiary code and IFSC are sent empty.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(this, DMTReceipt.class);
        intent.putExtra("BeneficiaryCode", "");
        FormUtils.putTextExtra(receiverView, intent, "BeneficiaryName");
        FormUtils.putTextExtra(accountNumberView, intent, "AccountNumber");
        intent.putExtra("Bank", bankView.getText().toString().trim());
        intent.putExtra("IFSCode", "");
        FormUtils.putTextExtra(modeView, intent, "Mode");
        FormUtils.putTextExtra(amountView, intent, "Amount");
        FormUtils.putTextExtra(referenceNumberView, intent, "ReferenceNumber");
        FormUtils.putTextExtra(transactionIdView, intent, "RequestID");
        FormUtils.putTextExtra(descriptionView, intent, "Message");

        // statusView holds the localised label set in onCreate, so it is compared with the same
        // strings. A success puts the amount in SuccessAmount, a failure puts it in FailedAmount,
        // and any other status sends "0" for both. For example, a failed 500 sends SuccessAmount
        // "0" and FailedAmount "500".
        String status = InputHelper.getTrimmedText(statusView);
        String successAmount = "0", failedAmount = "0";
        if (status.equals(getResources().getString(R.string.success))) {
            successAmount = InputHelper.getTrimmedText(amountView);
        } else if (status.equals(getResources().getString(R.string.failed))) {
            failedAmount = InputHelper.getTrimmedText(amountView);
        }
        intent.putExtra("SuccessAmount", successAmount);
        intent.putExtra("FailedAmount", failedAmount);

        FormUtils.putTextExtra(ccfView, intent, "CCF");
        FormUtils.putTextExtra(transactionDateView, intent, "TransactionDate");
        intent.putExtra("Status", statusView.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Passes the displayed transaction ID, with isDMT set to true.
     */
    public void onRaiseDisputeClick(View view) {
        Intent intent = new Intent(this, Dispute.class);
        intent.putExtra("TransactionID", transactionIdView.getText().toString().trim());
        intent.putExtra("isDMT", true);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get view by their ID
        transactionDateView = findViewById(R.id.tvTransactionDate);
        senderView = findViewById(R.id.tvSender);
        receiverView = findViewById(R.id.tvReceiver);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        bankView = findViewById(R.id.tvBank);
        modeView = findViewById(R.id.tvMode);
        referenceNumberView = findViewById(R.id.tvReferenceNumber);
        transactionIdView = findViewById(R.id.tvTransactionID);
        amountView = findViewById(R.id.tvAmount);
        ccfView = findViewById(R.id.tvCCF);
        gstView = findViewById(R.id.tvGST);
        tdsView = findViewById(R.id.tvTDS);
        descriptionView = findViewById(R.id.tvDescription);
        statusView = findViewById(R.id.tvStatus);
        raiseDisputeButton = findViewById(R.id.btnRaiseDispute);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        receiptButton = findViewById(R.id.btnReceipt);
        ccfLabelView = findViewById(R.id.tvCCFLabel);
        tdsLayout = findViewById(R.id.tds_layout);
        referenceNoLabelView = findViewById(R.id.tvReferenceNoLabel);
        LinearLayout gstLayout = findViewById(R.id.gst_layout);
        bankLayout = findViewById(R.id.bankLayout);

        // The customer fee and bank reference labels replace the layout's text. The TDS row is
        // always hidden, even though its value is filled in below.
        ccfLabelView.setText(R.string.customer_fee);
        tdsLayout.setVisibility(View.GONE);
        referenceNoLabelView.setText(R.string.bank_reference_number);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            String sender = map.get("sender");
            String accountNumber = map.get("account_number");
            String amount = map.get("amount");
            String ccf = map.get("ccf");
            String gst = map.get("gst");
            String tds = map.get("tds");
            String status = map.get("status");
            String referenceNumber = map.get("ref_no");
            String transactionID = map.get("txn_id");
            String message = map.get("description");
            String name = map.get("banking_name");
            String date = map.get("created_at");
            String bankName = map.get("name");
            String operatorName = map.get("operator_name");

            // An unparseable created_at shows the current time instead, in the same 12-hour format
            // used by the list.
            Date finalDate = new Date();
            try {
                finalDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String formattedDate = FormUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", finalDate);
            transactionDateView.setText(formattedDate);
            senderView.setText(sender);
            receiverView.setText(name);
            accountNumberView.setText(accountNumber);
            // The history list stores name as an empty string, so the bank row is hidden for its
            // rows; the text "null" is treated the same way.
            if (bankName.equals("") || bankName.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankView.setText(bankName);
            }
            modeView.setText(operatorName);
            referenceNumberView.setText(referenceNumber);
            transactionIdView.setText(transactionID);
            amountView.setText(amount);
            ccfView.setText(ccf);
            gstView.setText(gst);
            tdsView.setText(tds);
            descriptionView.setText(message);

            // Uses the same status-to-label and colour mapping as the list row, reading the
            // colours straight from resources.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // An amount or fee that isn't a valid number counts as zero. For example, amount
            // "100.00" with fee "10.50" gives 110.50, shown as "110.5" after trailing zeros are
            // stripped, while a fee of "abc" gives "100".
            BigDecimal bdAmount;
            try {
                bdAmount = new BigDecimal(amount);
            } catch (Exception e) {
                bdAmount = BigDecimal.ZERO;
            }

            BigDecimal bdCCF;
            try {
                bdCCF = new BigDecimal(ccf);
            } catch (Exception e) {
                bdCCF = BigDecimal.ZERO;
            }

            BigDecimal totalAmount = bdAmount.add(bdCCF);
            String tAmount = totalAmount.stripTrailingZeros().toPlainString();
            totalAmountView.setText(tAmount);
        }
        ViewUtils.applyEffect(raiseDisputeButton, receiptButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
