/*
 * Shows one credit or debit row passed from MemberCreditDebit as the "Details" HashMap extra. It
 * uses the same map keys, the same currency prefix and the same status colouring as that list's
 * rows, and it adds the member ID and the remark.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sr_plus.R;

import java.util.HashMap;

public class MemberCreditDebitDetails extends AppCompatActivity {

    public TextView txtMemberID, txtRemark, txtMemberName, txtAmount, txtDate, txtStatus;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit_details);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtMemberID = findViewById(R.id.tvMemberID);
        txtRemark = findViewById(R.id.tvRemark);
        txtMemberName = findViewById(R.id.tvMemberName);
        txtAmount = findViewById(R.id.tvAmount);
        txtDate = findViewById(R.id.tvDate);
        txtStatus = findViewById(R.id.tvStatus);

        Intent intent = getIntent();
        // Without the extra, every field keeps its layout default.
        if (intent.hasExtra("Details")) {
            // The extra is written as a HashMap<String, String> by MemberCreditDebit, so the
            // unchecked cast matches what is sent.
            @SuppressWarnings("unchecked")
            HashMap<String, String> item = (HashMap<String, String>) intent.getSerializableExtra("Details");
            txtMemberName.setText(item.get("member_name"));
            txtDate.setText(item.get("date"));
            txtAmount.setText(getResources().getString(R.string.rupee) + " " + item.get("amount"));

            // As in the list, only "1" counts as credit, and every other value shows as debit.
            if (item.get("status").equals("1")) {
                txtStatus.setText(R.string.credit);
                txtStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                txtStatus.setText(R.string.debit);
                txtStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            txtMemberID.setText(item.get("member_id"));
            txtRemark.setText(item.get("remark"));
        }

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Finishes through onBackPressed, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
