/*
 * Shows one micro-ATM transaction received as a serialized string map under the "Transaction"
 * extra. onCreate copies its values into text views, marks status "1" as success in green and
 * anything else as failed in red, and reformats the amount and date. The receipt button then
 * rebuilds MATMReceipt's extras from the displayed texts and the saved status, so what the receipt
 * shows depends on that formatting.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.click.FormUtils;
import app.core.ViewUtils;

import com.fennotro.money_transfer.matm.MATMReceipt;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import androidx.core.content.ContextCompat;

public class MATMTransactionHistoryDetails extends AppCompatActivity {

    public TextView statusView,dateView,rrnView,bankView,cardNumberView,cardTypeView,operatorView,transactionIdView,transactionTypeView,amountView,descriptionView;
    public AppCompatButton receiptButton;
    /**
     * Holds the raw status from the transaction map; only "1" counts as success, both for the
     * status label and for the receipt's boolean "status" extra.
     */
    public String status = "";

    /**
     * Works out the receipt's service from the suffix of the displayed transaction type: text
     * ending in "BE" gives "BE" and also sends the amount as the balance, text ending in "CW"
     * gives "CW", and any other text leaves the service empty.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(this, MATMReceipt.class);

        String service = "";

        if (transactionTypeView.getText().toString().trim().endsWith("BE")) {
            FormUtils.putTextExtra(amountView, intent, "BalAmount");
            service = "BE";
        } else if (transactionTypeView.getText().toString().trim().endsWith("CW")) {
            service = "CW";
        }

        intent.putExtra("SERVICE", service);
        // Without a "Transaction" extra, status stays "" and the receipt gets false.
        intent.putExtra("status", status.equals("1"));
        FormUtils.putTextExtra(descriptionView, intent, "message");
        FormUtils.putTextExtra(amountView, intent, "TransAmount");
        FormUtils.putTextExtra(rrnView, intent, "BankRrn");
        FormUtils.putTextExtra(transactionIdView, intent, "TxnId");
        FormUtils.putTextExtra(transactionTypeView, intent, "TransType");
        FormUtils.putTextExtra(cardNumberView, intent, "CardNumber");
        FormUtils.putTextExtra(cardTypeView, intent, "CardType");
        FormUtils.putTextExtra(bankView, intent, "BankName");
        // Sends the date already converted to display format; the receipt path in MATMActivity
        // sends no "TransDate".
        intent.putExtra("TransDate", dateView.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        statusView = (TextView) findViewById(R.id.tvStatus);
        dateView = (TextView) findViewById(R.id.tvTransactionDate);
        rrnView = (TextView) findViewById(R.id.tvRRN);
        bankView = (TextView) findViewById(R.id.tvBank);
        cardNumberView = (TextView) findViewById(R.id.tvCardNumber);
        cardTypeView = (TextView) findViewById(R.id.tvCardType);
        operatorView = (TextView) findViewById(R.id.tvOperator);
        transactionIdView = (TextView) findViewById(R.id.tvTransactionID);
        transactionTypeView = (TextView) findViewById(R.id.tvTransactionType);
        amountView = (TextView) findViewById(R.id.tvAmount);
        descriptionView = (TextView) findViewById(R.id.tvDescription);
        receiptButton = (AppCompatButton) findViewById(R.id.btnReceipt);
        Intent intent = getIntent();

        // Without this extra the views keep their layout text, although the receipt button still
        // works from those texts.
        if (intent.hasExtra("Transaction")) {
            HashMap<String, String> transaction = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            String rrn = transaction.get("rrn");
            String txn_id = transaction.get("txn_id");
            String amount = transaction.get("amount");
            String bank_name = transaction.get("bank_name");
            String card_number = transaction.get("card_number");
            status = transaction.get("status");
            String description = transaction.get("description");
            String api_txn_type = transaction.get("api_txn_type");
            String card_type = transaction.get("card_type");
            String created_at = transaction.get("created_at");
            String operator_name = transaction.get("operator_name");

            cardNumberView.setText(card_number);
            // The operator name is displayed but is not passed to the receipt.
            operatorView.setText(operator_name);
            transactionIdView.setText(txn_id);
            rrnView.setText(rrn);
            bankView.setText(bank_name);
            cardTypeView.setText(card_type);
            transactionTypeView.setText(api_txn_type);
            descriptionView.setText(description);

            if (status.equals("1")) {
                statusView.setText(R.string.success);
                statusView.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                statusView.setText(R.string.failed);
                statusView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            BigDecimal bAmount;
            try {
                // An amount that is null or not a number falls back to 0.00. With HALF_UP at two
                // places, "150.005" is shown as "150.01" and "100" as "100.00".
                bAmount = new BigDecimal(amount);
            }catch (Exception e){
                bAmount = new BigDecimal("0.00");
            }

            bAmount = bAmount.setScale(2, RoundingMode.HALF_UP); // Round to 2 decimal places
            // toPlainString keeps the value out of scientific notation, so the receipt's
            // TransAmount text is a plain decimal.
            amountView.setText(bAmount.toPlainString());

            // If parsing fails, the current time is shown in place of the creation time.
            Date date = new Date();
            try {
                // Expects a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp; it is redisplayed as
                // day/month/year with a 12-hour clock and an AM/PM marker.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String txnDate = FormUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            dateView.setText(txnDate);
        }
        // The receipt button is styled whether or not a transaction was supplied.
        ViewUtils.applyStyle(receiptButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
