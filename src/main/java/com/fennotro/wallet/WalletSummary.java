/*
 * Shows a wallet's transaction history as a list fetched from the WALLET_SUMMARY endpoint, with an
 * optional from/to date filter. onCreate sends an unfiltered request and hides the list behind a
 * shimmer placeholder. The date fields are filled through picker dialogs, and onSearchClick sends
 * a second request carrying both dates in yyyy-MM-dd form. onResponse parses each response's JSON
 * array into Wallet rows and binds them to the ListView through WalletHistoryAdapter, or binds an
 * empty adapter when the response reports no records. onMessage writes text into the balance
 * label.
 */
package com.fennotro.wallet;

import app.click.FormUtils;
import app.click.InputHelper;
import app.tracker.ApiResponseHandler;
import app.wallet.ui.WalletSummaryItemClickListener;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Wallet;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.WalletHistoryAdapter;

/**
 * The activity is handed to ApiRequest and ApiResponseHandler as their listener arguments;
 * onResponse and onMessage are the entry points through which it receives data.
 */
public class WalletSummary extends AppCompatActivity implements ResponseListener, MessageCallback {

    /**
     * Both fields hold text in dd/MM/yyyy, the pattern the pickers write and onSearchClick parses,
     * so text in any other format fails to parse in onSearchClick and is sent as an empty string.
     */
    public EditText txtToDate, txtFromDate;
    public Button btnSearch;
    public TextView tvWalletBalance;
    public ListView lvWalletSummary;
    /**
     * Placeholder shown while the first load is pending; onResponse hides it in both of its
     * branches.
     */
    public ShimmerFrameLayout shimmerFrameLayout;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        lvWalletSummary = findViewById(R.id.lvWalletSummary);
        shimmerFrameLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // Initial load without a date filter
        HashMap<String, String> postData = new HashMap<>();
        // The list stays hidden behind the shimmer placeholder until onResponse answers. If the
        // response says there are no records, onResponse shows the empty view instead.
        lvWalletSummary.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        // The empty map sends neither from_date nor to_date, unlike onSearchClick, which always
        // puts both keys.
        new ApiRequest(this, this, ApiUrls.WALLET_SUMMARY, postData, this, false).send();

        ViewUtils.setupDateFilter(txtFromDate, txtToDate, btnSearch);

        new ApiResponseHandler(this, this, this, false, 3).execute();
    }

    /**
     * Opens a picker for the start date, preset to the date already in txtFromDate or, if the
     * field is empty, to the current date from Calendar.getInstance().
     */
    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        // Only non-empty text is parsed; on a ParseException the calendar is set from whatever
        // Date FormUtils.dateOnError returns instead.
        if(!InputHelper.textEquals(txtFromDate, "")) {
            Date date;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                date = formatter.parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.dateOnError(e);
            }
            c.setTime(date);
        }

        int selectedYear = c.get(Calendar.YEAR);
        int selectedMonth = c.get(Calendar.MONTH);
        int selectedDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickerDialog = new DatePickerDialog(this, (view1, year, month, dayOfMonth) -> {
            Date selectedDate;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                // DatePicker reports months zero-based, so month + 1 is needed: month 0 with day 5
                // builds "5/1/<year>", which dd/MM/yyyy parsing accepts despite the single digits
                // because "/" separates the fields; the result then goes through
                // FormUtils.formatDate with the same pattern.
                selectedDate = formatter.parse(dayOfMonth + "/" + (month + 1) + "/" + year);
            } catch (ParseException e) {
                selectedDate = FormUtils.dateOnError(e);
            }
            String date = FormUtils.formatDate("dd/MM/yyyy", selectedDate);
            txtFromDate.setText(date);
        }, selectedYear, selectedMonth, selectedDay);
        InputHelper.setMaxDateAndShow(pickerDialog.getDatePicker(), pickerDialog);
    }

    /**
     * Mirrors onFromDateClick for txtToDate with the same parsing and zero-based month handling,
     * so a format change has to be made in both.
     */
    public void onToDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if(!InputHelper.textEquals(txtToDate, "")) {
            Date date;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                date = formatter.parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.dateOnError(e);
            }
            c.setTime(date);
        }

        int selectedYear = c.get(Calendar.YEAR);
        int selectedMonth = c.get(Calendar.MONTH);
        int selectedDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickerDialog = new DatePickerDialog(this, (view1, year, month, dayOfMonth) -> {
            Date selectedDate;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                selectedDate = formatter.parse(dayOfMonth + "/" + (month + 1) + "/" + year);
            } catch (ParseException e) {
                selectedDate = FormUtils.dateOnError(e);
            }
            String date = FormUtils.formatDate("dd/MM/yyyy", selectedDate);
            txtToDate.setText(date);
        }, selectedYear, selectedMonth, selectedDay);
        InputHelper.setMaxDateAndShow(pickerDialog.getDatePicker(), pickerDialog);
    }

    /**
     * Sends a filtered request; a field that is empty or fails to parse contributes an empty
     * string, so from_date and to_date are both present in postData on every search.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> postData = new HashMap<>();

        String sDate = "", eDate = "";
        if(!InputHelper.textEquals(txtFromDate, "")) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = simpleDateFormat.parse(txtFromDate.getText().toString().trim());
                // Converts the displayed day/month/year text into the year-month-day order sent in
                // the request, e.g. "05/03/<year>" becomes "<year>-03-05".
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                sDate = simpleDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(!InputHelper.textEquals(txtToDate, "")) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = simpleDateFormat.parse(txtToDate.getText().toString().trim());
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                eDate = simpleDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        postData.put("from_date", AppHelper.encode(sDate));
        postData.put("to_date", AppHelper.encode(eDate));
        // Unlike the load in onCreate, this call neither shows the shimmer nor hides the list, and
        // it passes true as its last argument.
        new ApiRequest(this, this, ApiUrls.WALLET_SUMMARY, postData, this, true).send();
    }

    @Override
    public void onMessage(String message) {
        // Any text received goes straight into the balance label with no formatting.
        tvWalletBalance.setText(message);
    }

    @Override
    public void onResponse(String response, boolean noRecords) {
        // When records exist, the response is read as a JSON array of transaction objects, each
        // turned into one Wallet in array order.
        if(!noRecords) {
            lvWalletSummary.setVisibility(View.VISIBLE);
            shimmerFrameLayout.setVisibility(View.GONE);
            ArrayList<Wallet> walletArrayList = new ArrayList<>();

            JSONArray jsonArray;
            try {
                // A JSONException here or anywhere in the loop ends parsing; objects already added
                // are still shown, and if none were, the empty view set below takes over.
                jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String transactionDate = jsonObject.getString("created_at");

                    // Starts as the current time, so a created_at that fails to parse still
                    // displays, as the moment of parsing.
                    Date date1 = new Date();
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        date1 = simpleDateFormat.parse(transactionDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Re-formats to 12-hour time with an AM/PM marker: an hour of 13 in the
                    // server's HH field prints as 01 with PM.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    transactionDate = simpleDateFormat.format(date1);

                    BigDecimal creditAmount;
                    try {
                        // A missing key (JSONException) and non-numeric text
                        // (NumberFormatException) both fall back to zero, and the debit and
                        // balance amounts below follow the same rule.
                        creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception ignored) {
                        creditAmount = BigDecimal.ZERO;
                    }

                    BigDecimal debitAmount;
                    try {
                        debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception ignored) {
                        debitAmount = BigDecimal.ZERO;
                    }

                    BigDecimal walletBalance;
                    try {
                        walletBalance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception ignored) {
                        walletBalance = BigDecimal.ZERO;
                    }

                    // remark and transaction_type have no fallback: a missing key throws and stops
                    // the whole loop.
                    String customerRemark = jsonObject.getString("remark");
                    String transactionType = jsonObject.getString("transaction_type");

                    String phone = null;
                    // With org.json a JSON null read through getString comes back as the text
                    // "null", so that text is treated as no number and phone stays null.
                    if(jsonObject.has("number") && !jsonObject.getString("number").equals("null"))
                        phone = jsonObject.getString("number");

                    // All three amounts are rounded to two places half-up, e.g. "12.345" becomes
                    // 12.35 and "7" becomes 7.00.
                    Wallet wallet = new Wallet(transactionDate, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP), customerRemark, transactionType, phone);
                    walletArrayList.add(wallet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WalletHistoryAdapter walletHistoryAdapter = new WalletHistoryAdapter(this, walletArrayList);
            lvWalletSummary.setAdapter(walletHistoryAdapter);
            // Item clicks go to a WalletSummaryItemClickListener built with this activity.
            lvWalletSummary.setOnItemClickListener(new WalletSummaryItemClickListener(this));
            // The empty view appears if parsing left the list empty.
            lvWalletSummary.setEmptyView(emptyView);
        } else {
            shimmerFrameLayout.setVisibility(View.GONE);
            lvWalletSummary.setVisibility(View.VISIBLE);
            // Binding an empty adapter replaces rows left from an earlier response, so a search
            // with no results clears the list and lets the empty view show.
            lvWalletSummary.setAdapter(new WalletHistoryAdapter(this, new ArrayList<>()));
            lvWalletSummary.setEmptyView(emptyView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
