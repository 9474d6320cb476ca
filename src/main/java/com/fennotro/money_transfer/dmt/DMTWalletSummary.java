/*
 * Screen listing wallet transactions between two dates. On creation both date fields default to
 * today and loadWalletSummary sends that range right away. The dates are converted from dd/MM/yyyy
 * to yyyy-MM-dd and encrypted. onResponse turns the JSON array reply into Wallet rows shown
 * through WalletHistoryAdapter. The date pickers opened by onFromDateClick and onToDateClick only
 * fill the fields, and onSearchClick reloads with them. While a load runs, the list is hidden
 * behind a shimmer placeholder.
 */
package com.fennotro.money_transfer.dmt;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.WalletHistoryAdapter;

public class DMTWalletSummary extends AppCompatActivity implements ResponseListener {

    public ListView walletList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply changes nothing, so the shimmer placeholder stays in place of the list.
        if (!isError) {
            walletList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<Wallet> items = new ArrayList<>();
            try {
                // The reply must be a top-level JSON array; a JSONException stops the loop, and
                // the rows parsed before it are still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String date = jsonObject.getString("created_at");
                    // Defaults to the current time, which is what a row shows if created_at does
                    // not parse as yyyy-MM-dd HH:mm:ss.
                    Date initialDate = new Date();
                    try {
                        initialDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Re-displays the time in 12-hour form, so 14:05:09 shows as 02:05:09 PM.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    date = formatter.format(initialDate);

                    // A missing or non-numeric amount, such as the text "null", falls back to zero
                    // instead of dropping the row.
                    BigDecimal credit = BigDecimal.ZERO;
                    try {
                        credit = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception ignore) {
                    }

                    BigDecimal debit = BigDecimal.ZERO;
                    try {
                        debit = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception ignore) {
                    }

                    BigDecimal walletBalance = BigDecimal.ZERO;
                    try {
                        walletBalance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception ignore) {
                    }
                    String txnID = jsonObject.getString("txn_id");
                    // A JSON null txn_id reads back as the text "null" and is shown as empty.
                    if (txnID.equals("null")) txnID = "";
                    // transaction_type is required; without it, getString throws and the loop ends
                    // at this row.
                    String transactionType = jsonObject.getString("transaction_type");

                    // Amounts are rounded to two places half up, so 12.345 becomes 12.35 and
                    // 12.344 becomes 12.34.
                    Wallet wallet = new Wallet(date, credit.setScale(2, RoundingMode.HALF_UP), debit.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP), txnID, transactionType);
                    items.add(wallet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is set even with no rows, and setEmptyView then shows emptyView in place
            // of the list.
            WalletHistoryAdapter adapter = new WalletHistoryAdapter(this, items);
            walletList.setAdapter(adapter);
            walletList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        walletList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields start at today, so the first load covers only today's transactions.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        loadWalletSummary();

        ViewUtils.setupInputs(fromDateInput, toDateInput, searchButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Up navigation behaves like the back button.
        return super.onSupportNavigateUp();
    }

    public void loadWalletSummary() {
        // The list stays hidden under the shimmer until a non-error reply arrives in onResponse.
        walletList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        String fromDateString = "";
        // An empty field sends an empty string, and text that fails to parse does too, since the
        // default is kept.
        if (!InputHelper.textEquals(fromDateInput, "")) {
            try {
                Date fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // The day/month/year order shown to the user is reordered into year-month-day for
                // the request.
                fromDateString = new SimpleDateFormat("yyyy-MM-dd").format(fromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDateString = "";
        if (!InputHelper.textEquals(toDateInput, "")) {
            try {
                Date toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDateString = new SimpleDateFormat("yyyy-MM-dd").format(toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both dates are always sent, encrypted, even when empty.
        params.put("from_date", AppHelper.encryptString(fromDateString));
        params.put("to_date", AppHelper.encryptString(toDateString));

        ApiRequest apiRequest = new ApiRequest(DMTWalletSummary.this, DMTWalletSummary.this, ApiUrls.DMT_WALLET_SUMMARY, params, DMTWalletSummary.this, false);
        apiRequest.execute();
    }

    public void onFromDateClick(View view) {
        Calendar mcurrentDate = Calendar.getInstance();
        // The picker opens on the date already in the field, or today when it is empty; a parse
        // failure takes the date from FormUtils.handleParseError.
        if (!InputHelper.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            mcurrentDate.setTime(date);
        }
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    // DatePicker months count from 0, so 1 is added before building the
                    // day/month/year text; a selectedMonth of 0 becomes "1", January.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = FormUtils.handleParseError(e);
                }
                // Uses the same dd/MM/yyyy pattern that loadWalletSummary and the picker setup
                // parse back.
                String formattedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                // Picking a date only fills the field; the new range is sent on the next search.
                fromDateInput.setText(formattedDate);
            }
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(mDatePicker.getDatePicker(), mDatePicker);
    }

    /**
     * Same as onFromDateClick, but reads and fills the to-date field.
     */
    public void onToDateClick(View view) {
        Calendar mcurrentDate = Calendar.getInstance();
        if (!InputHelper.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            mcurrentDate.setTime(date);
        }
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = FormUtils.handleParseError(e);
                }
                String formattedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(formattedDate);
            }
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(mDatePicker.getDatePicker(), mDatePicker);
    }

    public void onSearchClick(View view) {
        // Reloads with whatever the two fields hold now.
        loadWalletSummary();
    }
}
