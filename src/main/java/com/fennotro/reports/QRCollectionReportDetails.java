/*
 * Displays the fields of a single QR collection record passed in the launching Intent under the
 * "QRCollection" extra. The amount and the transaction date are reformatted, while the remaining
 * fields are shown as they are. Without that extra the views keep their layout defaults.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.QRCollection;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCollectionReportDetails extends AppCompatActivity {

    public TextView amountView, dateView, transactionIdView, upiReferenceView, customerNameView, businessNameView, displayIdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report_details);

        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvTransactionDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        upiReferenceView = findViewById(R.id.tvUPIReferenceNumber);
        customerNameView = findViewById(R.id.tvCustomerName);
        businessNameView = findViewById(R.id.tvBusinessName);
        displayIdView = findViewById(R.id.tvDisplayID);

        Intent intent = getIntent();
        if (intent.hasExtra("QRCollection")) {
            QRCollection qrCollection = (QRCollection) intent.getSerializableExtra("QRCollection");

            BigDecimal amount;
            try {
                // A missing or non-numeric amount falls back to zero, so the view shows "0".
                amount = new BigDecimal(qrCollection.getAmount());
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }
            // stripTrailingZeros plus toPlainString removes padding zeros without using exponent
            // notation. For example, "150.00" becomes "150" and "1.50" becomes "1.5".
            amountView.setText(amount.stripTrailingZeros().toPlainString());

            String dateStr = "";
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Converts a 24-hour time into a 12-hour time with an AM/PM marker, for example
            // 14:05:00 becomes 02:05:00 PM. Both formats use the device's default locale.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
            try {
                Date date = inputFormat.parse(qrCollection.getTransactionDate());
                dateStr = outputFormat.format(date);
            } catch (ParseException e) {
                // When parsing fails, dateStr stays empty, so the date view is cleared rather than
                // showing the raw text.
                e.printStackTrace();
            }
            dateView.setText(dateStr);

            transactionIdView.setText(qrCollection.getTransactionID());
            upiReferenceView.setText(qrCollection.getUpiReferenceNumber());
            customerNameView.setText(qrCollection.getCustomerName());
            businessNameView.setText(qrCollection.getBusinessName());
            displayIdView.setText(qrCollection.getDisplayID());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
