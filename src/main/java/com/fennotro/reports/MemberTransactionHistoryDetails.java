/*
 * Shows one member's transactions for a date range. onCreate puts today's date in both fields and
 * reads the member from the "Details" extra. Only when that extra is present does it hide the list
 * behind a shimmer and send the first request; onSearchClick sends it again with a progress
 * dialog. setMemberList turns each field from day-first into year-first text, encrypts the id and
 * both dates through AppHelper, and registers this activity with ApiRequest, so the reply lands in
 * onResponse. onResponse parses a JSON array into Transaction rows for TransactionAdapter, and the
 * two date handlers open pickers seeded from each field's current text.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Member;
import com.fennotro.data.Transaction;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import app.core.TransactionAdapter;
import core.ApiUrls;

public class MemberTransactionHistoryDetails extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput;
    public ListView reportList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Empty until onCreate reads a Member from the intent; with no "Details" extra it stays empty,
     * and onSearchClick still sends it.
     */
    public String memberId = "";

    /**
     * showProgressDialog goes straight to ApiRequest: onCreate passes false while the shimmer is
     * showing, and onSearchClick passes true.
     */
    public final void setMemberList(Boolean showProgressDialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppHelper.encryptString(memberId));
            // An empty field leaves this as "", and so does text that fails to parse, because the
            // ParseException is only printed. SimpleDateFormat is lenient by default, so a day
            // such as 32 rolls into the next month instead of failing.
            String fromDate = "";
            if(!InputHelper.textEquals(fromDateInput, "")) {
                try {
                    SimpleDateFormat fromDateFormat;
                    fromDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = fromDateFormat.parse(fromDateInput.getText().toString().trim());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // Rewrites day/month/year as year-month-day with dashes, the form the request
                    // sends.
                    fromDate = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String toDate = "";
            if(!InputHelper.textEquals(toDateInput, "")) {
                try {
                    SimpleDateFormat fromDateFormat;
                    fromDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = fromDateFormat.parse(toDateInput.getText().toString().trim());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    toDate = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Both date keys are always sent, even when empty, so the request has the same shape
            // whatever the fields hold.
            params.put("from_date", AppHelper.encryptString(fromDate));
            params.put("to_date", AppHelper.encryptString(toDate));

        // The activity is passed as context, as activity and as listener; the reply comes back
        // through onResponse.
        ApiRequest apiRequest = new ApiRequest(MemberTransactionHistoryDetails.this, MemberTransactionHistoryDetails.this, ApiUrls.MEMBER_TRANSACTION_HISTORY, params, MemberTransactionHistoryDetails.this, showProgressDialog);
        apiRequest.execute();
    }

    /**
     * The picker opens on today unless the field has text. Text that fails to parse is replaced by
     * FormUtils.defaultDate(e) before seeding the calendar.
     */
    public void onFromDateClick(View v) {
        // Create an instance of the calendar with the current date
        final Calendar calendar = Calendar.getInstance();
        if(!InputHelper.textEquals(fromDateInput, "")) {
            Date date;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                date = dateFormat.parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.defaultDate(e);
            }
            calendar.setTime(date);
        }
        // Get the year, month, and day from the calendar instance
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a DatePickerDialog with the on-click to update the selected value
        DatePickerDialog datePickerDialog = new DatePickerDialog(MemberTransactionHistoryDetails.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                SimpleDateFormat fromDateFormat;
                Date date;
                try {
                    fromDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // DatePicker months are zero-based, hence month + 1. Day 5 of month index 2
                    // becomes "5/3/…", which the dd/MM/yyyy parser accepts without leading zeros.
                    // The date is then written back through FormUtils.formatDate with the same
                    // pattern.
                    date = fromDateFormat.parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.defaultDate(e);
                }
                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes toDateInput; neither handler checks
     * one field against the other.
     */
    public void onToDateClick(View v) {
        // Create an instance of the calendar with the current date
        final Calendar calendar = Calendar.getInstance();
        if(!InputHelper.textEquals(toDateInput, "")) {
            Date date;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                date = dateFormat.parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.defaultDate(e);
            }
            calendar.setTime(date);
        }
        // Get the year, month, and day from the calendar instance
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a DatePickerDialog with the on-click to update the selected value
        DatePickerDialog datePickerDialog = new DatePickerDialog(MemberTransactionHistoryDetails.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                SimpleDateFormat toDateFormat;
                Date date;
                try {
                    toDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    date = toDateFormat.parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.defaultDate(e);
                }
                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(selectedDate);
            }
        }, year, month, day);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }


    @Override
    public final void onResponse(String resp, boolean isError) {
        if (!isError) {
            reportList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<Transaction> transactionList = new ArrayList<>();
            Transaction transaction;
            try {
                // A JSONException, including one from getString on a missing key, ends the loop.
                // Rows built before it are still shown.
                JSONArray jsonArray = new JSONArray(resp);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String operatorID = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String number = jsonObject.getString("number");
                    String status = jsonObject.getString("status");
                    String requestedAmount = jsonObject.getString("recharge_amount");
                    String txnID = jsonObject.getString("txn_id");
                    String rechargeDate = jsonObject.getString("recharge_date");
                    String requestedOption = jsonObject.getString("operator_reference");
                    // These locals are filled from the keys as they stand and passed to
                    // Transaction by position. A change to either side must keep the constructor's
                    // parameter order.
                    String offers = jsonObject.getString("circle_id");
                    String response = jsonObject.getString("circle_name");
                    String date = jsonObject.getString("service");
                    String gstStatus = jsonObject.getString("api_message");
                    String imagePath = jsonObject.getString("icon");
                    BigDecimal totalAmount;
                    try {
                        // A non-numeric amount becomes zero rather than dropping the row.
                        totalAmount = new BigDecimal(requestedAmount);
                    } catch (Exception e) {
                        totalAmount = BigDecimal.ZERO;
                    }
                    // Defaults to the current time, so a row whose date fails to parse shows when
                    // it was loaded.
                    Date rechargeDateParsed = new Date();
                    try {
                        rechargeDateParsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Switches to a 12-hour clock with an AM/PM marker: 13:05:09 becomes 01:05:09
                    // PM.
                    rechargeDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(rechargeDateParsed);
                    // Drops trailing zeros without scientific notation: "150.00" becomes "150" and
                    // "100.50" becomes "100.5".
                    requestedAmount = totalAmount.stripTrailingZeros().toPlainString();

                    transaction = new Transaction(operatorID, operatorName, number, status, requestedAmount, txnID, rechargeDate, requestedOption, offers, response, date, gstStatus, imagePath);
                    transactionList.add(transaction);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter replaces the old one on every successful reply, so each search shows
            // only its own results.
            TransactionAdapter transactionAdapter = new TransactionAdapter(MemberTransactionHistoryDetails.this, transactionList, true);
            reportList.setAdapter(transactionAdapter);
            // The empty view appears only after the first response, successful or not.
            reportList.setEmptyView(emptyView);
        } else {
            reportList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            reportList.setEmptyView(emptyView);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history_details);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        Button searchButton = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Both fields start at today, so the first request covers a single day.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        // Without the extra, no request is sent and the list keeps its layout visibility.
        if (intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            // The title becomes "First Last (DisplayID)" and replaces the generic string set
            // above.
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            memberId = member.getID();
            // The shimmer stands in for the list until onResponse swaps them back.
            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            setMemberList(false);
        }
    }

    public void onSearchClick(View v){
        setMemberList(true);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes the screen first, then the super call still returns its own
        // result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
