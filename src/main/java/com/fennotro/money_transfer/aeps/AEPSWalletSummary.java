/*
 * Fetches and lists wallet entries for a date range the user picks. onCreate binds the views,
 * fills both date fields with today's date and calls loadSummary. loadSummary turns the dd/MM/yyyy
 * field text into yyyy-MM-dd, encrypts it with AppHelper.encryptString and sends it through
 * ApiRequest with this activity as listener, so the reply comes back to onResponse. onResponse
 * turns the returned JSON array into Wallet rows for a WalletHistoryAdapter. The two date pickers
 * only rewrite the fields, and the search button runs loadSummary again with whatever they hold.
 */
package com.fennotro.money_transfer.aeps;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.WalletHistoryAdapter;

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

public class AEPSWalletSummary extends AppCompatActivity implements ResponseListener {

    /**
     * Assigned in onCreate by findViewById; loadSummary and onResponse both touch these views, so
     * neither may run before those assignments.
     */
    public ListView walletSummaryList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Shows the shimmer and hides the list until onResponse swaps them back. On an error
     * response both stay as they are.
     */
    public final void loadSummary() {
        walletSummaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        // A blank or unparseable field leaves its value empty, and that empty value is still
        // encrypted and sent, because both keys are always put below.
        String fDate = "";
        String tDate = "";

        if (!InputHelper.textEquals(fromDateInput, "")) {
            try {
                // Only the field order and separator change: day/month/year with slashes becomes
                // year-month-day with dashes and zero-padding.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!InputHelper.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                tDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppHelper.encryptString(fDate));
        params.put("to_date", AppHelper.encryptString(tDate));

        // The activity is passed as the ResponseListener, so the server reply, success or error,
        // arrives in onResponse.
        new ApiRequest(AEPSWalletSummary.this, this, ApiUrls.walletSummaryUrl, params, this, Boolean.FALSE).execute();
    }

    /**
     * Opens a date picker preset to the date already in fromDateInput, or to today when the field
     * is blank; if that text does not parse, FormUtils.fallbackDate supplies the date instead.
     */
    public void onFromDateClick(View view){
        final Calendar c = Calendar.getInstance();

        if (!InputHelper.textEquals(fromDateInput, "")) {
            try {
                Date FDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                c.setTime(FDate);
            } catch (ParseException e) {
                c.setTime(FormUtils.fallbackDate(e));
            }
        }

        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so it is
        // passed through without adjustment.
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Date fdate;
                        try {
                            // The picker's month is zero-based, hence the +1 before building text;
                            // for example day 9, monthOfYear 0 builds "9/1/" plus the year, which
                            // the format call below rewrites as "09/01/" plus the year.
                            fdate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            fdate = FormUtils.fallbackDate(e);
                        }
                        String date = FormUtils.formatDate("dd/MM/yyyy", fdate);
                        fromDateInput.setText(date);
                    }
                }, mYear, mMonth, mDay);
        // The dialog is not shown directly here; setting up and showing it is handed to
        // InputHelper.setMaxDateAndShow with the picker and the dialog.
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same steps as onFromDateClick, but it reads its preset from and writes the picked date to
     * toDateInput.
     */
    public void onToDateClick(View view){
        final Calendar c = Calendar.getInstance();

        if (!InputHelper.textEquals(toDateInput, "")) {
            try {
                Date FDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                c.setTime(FDate);
            } catch (ParseException e) {
                c.setTime(FormUtils.fallbackDate(e));
            }
        }

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Date fdate;
                        try {
                            fdate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            fdate = FormUtils.fallbackDate(e);
                        }
                        String date = FormUtils.formatDate("dd/MM/yyyy", fdate);
                        toDateInput.setText(date);
                    }
                }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_wallet_summary);
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        walletSummaryList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        // Both fields start on today's date, so the first load asks for today's entries only.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // Runs only after every findViewById above, since it hides walletSummaryList and shows
        // shimmerLayout.
        loadSummary();
        ViewUtils.bindClickGuard(fromDateInput, toDateInput, searchButton);
    }

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            walletSummaryList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            // Rows are added one by one, so if a JSONException stops the loop part-way, the rows
            // parsed so far are still bound below.
            ArrayList<Wallet> summaryList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Starts at the current time; if created_at does not parse as yyyy-MM-dd
                    // HH:mm:ss, the row shows the time of parsing instead.
                    Date temp = new Date();
                    String createdAt = jsonObject.getString("created_at");
                    try {
                        temp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Converts the 24-hour server time to 12-hour time with a marker, for example
                    // 14:05:09 becomes 02:05:09 PM.
                    String Date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(temp);
                    BigDecimal CreditAmount;
                    try {
                        // A missing or non-numeric credit_amount becomes zero instead of dropping
                        // the row; debit_amount and balance below follow the same rule.
                        CreditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        CreditAmount = BigDecimal.ZERO;
                    }

                    BigDecimal DebitAmount;
                    try {
                        DebitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        DebitAmount = BigDecimal.ZERO;
                    }

                    BigDecimal Balance;
                    try {
                        Balance = new BigDecimal(jsonObject.getString("balance"));
                    } catch (Exception e) {
                        Balance = BigDecimal.ZERO;
                    }
                    String Remarks = "";

                    // getString throws JSONException when transaction_type or created_at is
                    // absent, which ends the whole loop at that row.
                    String TransactionType = jsonObject.getString("transaction_type");
                    // Each amount is rounded to two places half-up, for example 10.005 becomes
                    // 10.01 and 7 becomes 7.00.
                    Wallet w = new Wallet(Date, CreditAmount.setScale(2, RoundingMode.HALF_UP), DebitAmount.setScale(2, RoundingMode.HALF_UP), Balance.setScale(2, RoundingMode.HALF_UP), Remarks, TransactionType);
                    summaryList.add(w);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WalletHistoryAdapter adapter = new WalletHistoryAdapter(this, summaryList);
            walletSummaryList.setAdapter(adapter);
            // With zero rows the list shows emptyView in its place.
            walletSummaryList.setEmptyView(emptyView);
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSearchClick(View view) {
        // Re-queries using the current text of both date fields.
        loadSummary();
    }
}
