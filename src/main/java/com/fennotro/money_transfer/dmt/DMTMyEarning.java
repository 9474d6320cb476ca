/*
 * Lists the user's money-transfer earnings and lets them filter by an optional date range and
 * transaction ID. onCreate looks up the views and runs one query with whatever the fields hold.
 * The search button runs the query again, and the two date fields open pickers that write
 * dd/MM/yyyy text. loadEarnings converts those dates to yyyy-MM-dd, encrypts the transaction ID
 * and sends both to the earnings endpoint. onResponse turns the JSON array into string maps, and
 * EarningAdapter reads them back using the same seven keys, so the key names must stay identical
 * in both places.
 */
package com.fennotro.money_transfer.dmt;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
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
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.ParamsBuilder;

/**
 * ApiRequest gets this activity as its listener, so the server's reply arrives in onResponse.
 */
public class DMTMyEarning extends AppCompatActivity implements ResponseListener {

    /**
     * loadEarnings reads these three fields afresh on every query, so their current text is the
     * filter; the date fields hold dd/MM/yyyy text.
     */
    public EditText fromDate, toDate, transactionID;
    public ListView earningList;
    public Button btnSearch;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_my_earning);
        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        transactionID = findViewById(R.id.txtTransactionID);
        earningList = findViewById(R.id.lvEarningList);
        btnSearch = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        // The first query runs only after every view is looked up, because loadEarnings
        // immediately changes the visibility of earningList and shimmerLayout.
        loadEarnings();

        ViewUtils.setupSearch(btnSearch, fromDate, toDate);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the action-bar up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Turns each map built in onResponse into one row showing amount, customer, commission,
     * transaction ID and time.
     */
    public final class EarningAdapter extends ArrayAdapter<HashMap<String, String>> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> data;

        public EarningAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            super(context, R.layout.dmt_my_earning_view, data);
            this.context = context;
            this.layoutResourceId = R.layout.dmt_my_earning_view;
            this.data = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so no text carries over from
            // another position.
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvAmount = row.findViewById(R.id.tvAmount);
            TextView tvDisplayID = row.findViewById(R.id.tvDisplayID);
            TextView tvName = row.findViewById(R.id.tvName);
            TextView tvCommission = row.findViewById(R.id.tvCommission);
            TextView tvTransactionID = row.findViewById(R.id.tvTransactionID);
            TextView tvDate = row.findViewById(R.id.tvDate);

            // These keys must match the ones onResponse puts into each map; a missing key gives
            // null here.
            HashMap<String, String> hp = data.get(position);
            String creditAmount = hp.get("credit_amount");
            String amount = hp.get("amount");
            String transactionID = hp.get("txn_id");
            String displayID = hp.get("customer_display_id");
            String firstName = hp.get("first_name");
            String lastName = hp.get("last_name");
            String transactionDate = hp.get("created_at");

            tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
            tvTransactionID.setText("Tx. ID " + transactionID);
            tvDisplayID.setText(displayID);
            tvName.setText(firstName + " " + lastName);

            // credit_amount is parsed as a BigDecimal; a null or non-numeric value falls back to
            // zero, and the result shows with two decimals rounded half-up, e.g. "12.345" shows
            // "12.35" and "abc" shows "0.00".
            BigDecimal amt;
            try {
                amt = new BigDecimal(creditAmount);
            } catch (Exception e) {
                amt = BigDecimal.ZERO;
            }

            tvCommission.setText(amt.setScale(2, RoundingMode.HALF_UP).toPlainString());


            // Starts as the current time, so if created_at is not in yyyy-MM-dd HH:mm:ss form the
            // row shows now instead.
            Date lastLoginDateTime = new Date();
            try {
                lastLoginDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reformats to a 12-hour clock with an AM/PM marker, e.g. a time of 14:07:09 shows as
            // 02:07:09 PM.
            SimpleDateFormat loginDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");

            tvDate.setText(loginDateFormat.format(lastLoginDateTime));
            return row;
        }
    }

    public void onSearchClick(View view) {
        // Re-runs the query with whatever the three fields hold now.
        loadEarnings();
    }

    public void onFromDateClick(View view) {
        // The picker opens on today unless the field already holds a date; if that text fails to
        // parse, FormUtils.getDateOnError supplies the date instead.
        Calendar newCalendar = Calendar.getInstance();

        if (!InputHelper.textEquals(fromDate, "")) {
            Date fromDate_date;
            try {
                fromDate_date = new SimpleDateFormat("dd/MM/yyyy").parse(this.fromDate.getText().toString().trim());
            } catch (ParseException e) {
                fromDate_date = FormUtils.getDateOnError(e);
            }
            newCalendar.setTime(fromDate_date);
        }

        int mYear = newCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        int mMonth = newCalendar.get(Calendar.MONTH);
        int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                Date fromDate_date;
                String fromDate_str;
                try {
                    // monthOfYear is zero-based, hence the +1. The parse-then-format round trip
                    // writes the field in dd/MM/yyyy form; for example, day 5 with month index 2
                    // becomes "5/3/…" and is reformatted with that pattern.
                    fromDate_date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    fromDate_date = FormUtils.getDateOnError(e);
                }
                fromDate_str = FormUtils.formatDate("dd/MM/yyyy", fromDate_date);
                fromDate.setText(fromDate_str);
            }
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(mDate.getDatePicker(), mDate);
    }

    public void onToDateClick(View view) {
        // Mirrors onFromDateClick for the end of the range; the two pickers are independent of
        // each other.
        Calendar newCalendar = Calendar.getInstance();

        if (!InputHelper.textEquals(toDate, "")) {
            Date todate_date;
            try {
                todate_date = new SimpleDateFormat("dd/MM/yyyy").parse(this.toDate.getText().toString().trim());
            } catch (ParseException e) {
                todate_date = FormUtils.getDateOnError(e);
            }
            newCalendar.setTime(todate_date);
        }

        int mYear = newCalendar.get(Calendar.YEAR);
        int mMonth = newCalendar.get(Calendar.MONTH);
        int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                Date todate_date;
                String todate_str;
                try {
                    todate_date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    todate_date = FormUtils.getDateOnError(e);
                }
                todate_str = FormUtils.formatDate("dd/MM/yyyy", todate_date);
                toDate.setText(todate_str);
            }
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(mDate.getDatePicker(), mDate);
    }

    public final void loadEarnings() {
        // The list is hidden and the shimmer placeholder shown while the request runs; onResponse
        // swaps them back on a successful reply.
        earningList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        // Dates are entered as dd/MM/yyyy and sent as yyyy-MM-dd
        String fromDate_ = "";
        // An empty field leaves the value as ""; text that fails to parse also leaves "", because
        // the assignment comes after a successful parse.
        if (!InputHelper.textEquals(fromDate, "")){
            try {
                Date fromDate_date = new SimpleDateFormat("dd/MM/yyyy").parse(this.fromDate.getText().toString().trim());
                fromDate_ = new SimpleDateFormat("yyyy-MM-dd").format(fromDate_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String todate_ = "";
        if (!InputHelper.textEquals(toDate, "")){
            try {
                Date todate_date = new SimpleDateFormat("dd/MM/yyyy").parse(this.toDate.getText().toString().trim());
                todate_ = new SimpleDateFormat("yyyy-MM-dd").format(todate_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both converted dates are handed to ParamsBuilder under the from_date and to_date names,
        // even when they are empty.
        ParamsBuilder.putDateRange(fromDate_, params, "from_date", todate_, "to_date");

        // The transaction ID is always sent, encrypted through AppHelper, even when the field is
        // blank.
        params.put("transaction_id", AppHelper.encryptString(transactionID.getText().toString().trim()));
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_MY_EARNING, params, this, false);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Only a non-error reply changes the views.
        if (!isError) {
            earningList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
            try {
                // The body must be a top-level JSON array. getString throws on a missing key,
                // which ends the loop, but the rows already added stay in dataList because it is
                // declared outside the try.
                JSONArray jsonResponse = new JSONArray(response);
                for (int i = 0; i < jsonResponse.length(); i++) {
                    JSONObject jsonObject = jsonResponse.getJSONObject(i);

                    String creditAmount = jsonObject.getString("credit_amount");
                    String amount = jsonObject.getString("amount");
                    String transactionID = jsonObject.getString("txn_id");
                    String displayID = jsonObject.getString("customer_display_id");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String transactionDate = jsonObject.getString("created_at");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("credit_amount", creditAmount);
                    map.put("amount", amount);
                    map.put("txn_id", transactionID);
                    map.put("customer_display_id", displayID);
                    map.put("first_name", firstName);
                    map.put("last_name", lastName);
                    map.put("created_at", transactionDate);
                    dataList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every reply builds a new adapter that replaces the previous list; setEmptyView shows
            // emptyView when zero rows were parsed.
            EarningAdapter adapter = new EarningAdapter(DMTMyEarning.this, dataList);
            earningList.setAdapter(adapter);
            earningList.setEmptyView(emptyView);
        }
    }
}
