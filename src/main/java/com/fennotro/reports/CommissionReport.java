/*
 * Shows commission totals per member for a date range, fetched from the server and drawn as one
 * inflated row per result. onCreate fills both date fields with today and requests at once. After
 * that, the date pickers only rewrite the fields, and a new request is sent only when the search
 * button calls fetchReport again. fetchReport turns the displayed day/month/year text into
 * year-month-day strings, encrypts them and passes this activity to ApiRequest as the listener.
 * The reply therefore arrives in onResponse, which replaces every row in reportContainer.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionReport extends AppCompatActivity implements ResponseListener {

    /**
     * Both date fields hold text in the dd/MM/yyyy pattern, and onCreate, fetchReport and both
     * picker handlers all read or write that same pattern, so a change to it must be made in every
     * one of them.
     */
    public EditText fromDate, toDate;
    public Button searchButton;
    public LinearLayout reportContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_report);

        getSupportActionBar().setTitle(R.string.commission_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        reportContainer = findViewById(R.id.linear);

        // Both fields start at today, so the first request covers only the current day.
        fromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // The first report is requested without any user action, using the two values just set.
        fetchReport();
        ViewUtils.applyFieldStyles(fromDate, toDate, searchButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void fetchReport() {
        HashMap<String, String> params = new HashMap<>();
        // Empty strings are the fallback: a blank field or text that does not parse still sends an
        // encrypted empty value under its key rather than leaving the key out.
        String start = "";
        String end = "";

        if(!InputHelper.textEquals(fromDate, "")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"), sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                // The display pattern is parsed and written out again as year-month-day.
                // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls
                // into the next month instead of failing.
                date = sdf.parse(fromDate.getText().toString().trim());
                start = sdf2.format(date);
            } catch(ParseException e) {
                e.printStackTrace();
            }
        }

        if(!InputHelper.textEquals(toDate, "")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"), sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = sdf.parse(toDate.getText().toString().trim());
                end = sdf2.format(date);
            } catch(ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppHelper.encryptString(start));
        params.put("to_date", AppHelper.encryptString(end));
        // This activity is the listener, so the server reply is handled by onResponse below.
        new ApiRequest(this, this, ApiUrls.COMMISSION_REPORT, params, this, Boolean.TRUE).execute();
    }

    /**
     * Opens a date picker set to the current from-date text, or to today when the field is empty.
     * Choosing a date only rewrites the field and does not fetch.
     */
    public void onFromDateClick(View v) {
        Calendar calendar = Calendar.getInstance();

        if(!InputHelper.textEquals(fromDate, "")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = sdf.parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                // Text that does not parse takes the date from FormUtils.fallbackDate instead, so
                // the picker still opens.
                date = FormUtils.fallbackDate(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, yearSelected, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // The picker reports monthOfYear counting from zero, hence the +1. For example,
                // day 5 with monthOfYear 2 builds "5/3/" plus the year, which dd/MM/yyyy still
                // parses before it is formatted with that same pattern for the field.
                date = sdf.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + yearSelected);
            } catch (ParseException e) {
                date = FormUtils.fallbackDate(e);
            }
            String dateString = FormUtils.formatDate("dd/MM/yyyy", date);
            fromDate.setText(dateString);

        }, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        InputHelper.setMaxDateAndShow(datePicker, datePickerDialog);
    }

    /**
     * Works the same way as onFromDateClick but for the to-date field.
     */
    public void onToDateClick(View v) {
        Calendar calendar = Calendar.getInstance();

        if(!InputHelper.textEquals(toDate, "")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = sdf.parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.fallbackDate(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, yearSelected, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                date = sdf.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + yearSelected);
            } catch (ParseException e) {
                date = FormUtils.fallbackDate(e);
            }
            String dateString = FormUtils.formatDate("dd/MM/yyyy", date);
            toDate.setText(dateString);

        }, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        InputHelper.setMaxDateAndShow(datePicker, datePickerDialog);
    }

    /**
     * Sends a new request with whatever the two fields now hold.
     */
    public void onSearchClick(View v) {
        fetchReport();
    }

    /**
     * Error replies leave the current rows untouched. Otherwise the reply must be a JSON array of
     * objects, each with recharge_count, commission, total_credit, total_debit and name.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            try {
                // Rows are cleared before parsing, so a repeated search replaces the list instead
                // of adding to it.
                reportContainer.removeAllViews();
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a key is missing. The catch below then
                    // ends the loop, keeps the rows already added and skips the no-records toast.
                    String recharge_count = jsonObject.getString("recharge_count");
                    String commission = jsonObject.getString("commission");
                    String total_credit = jsonObject.getString("total_credit");
                    String total_debit = jsonObject.getString("total_debit");
                    String name = jsonObject.getString("name");

                    BigDecimal commissionAmount;
                    // An amount that BigDecimal cannot parse, such as an empty string, shows as
                    // zero instead of stopping the row.
                    try {
                        commissionAmount = new BigDecimal(commission);
                    } catch(Exception e) {
                        commissionAmount = BigDecimal.ZERO;
                    }

                    BigDecimal creditAmount;
                    try {
                        creditAmount = new BigDecimal(total_credit);
                    } catch(Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }

                    BigDecimal debitAmount;
                    try {
                        debitAmount = new BigDecimal(total_debit);
                    } catch(Exception e) {
                        debitAmount = BigDecimal.ZERO;
                    }

                    View view = LayoutInflater.from(this).inflate(R.layout.commission_report_view, null);

                    TextView tvUserID = view.findViewById(R.id.tvUserID);
                    TextView tvTotalRecharges = view.findViewById(R.id.tvTotalRecharges);
                    TextView tvCreditAmount = view.findViewById(R.id.tvCreditAmount);
                    TextView tvTotalCommission = view.findViewById(R.id.tvTotalCommission);
                    TextView tvDebitAmount = view.findViewById(R.id.tvDebitAmount);

                    tvUserID.setText(name);
                    tvTotalRecharges.setText(recharge_count);
                    // Each amount is rounded half-up to two places after the rupee string, so
                    // "12.345" shows as 12.35 and a fallback zero shows as 0.00.
                    tvTotalCommission.setText(getResources().getString(R.string.rupee) + " " + commissionAmount.setScale(2, RoundingMode.HALF_UP));
                    tvCreditAmount.setText(getResources().getString(R.string.rupee) + " " + creditAmount.setScale(2, RoundingMode.HALF_UP));
                    tvDebitAmount.setText(getResources().getString(R.string.rupee) + " " + debitAmount.setScale(2, RoundingMode.HALF_UP));

                    reportContainer.addView(view);
                }
                // The count can only be zero here when the array was empty, because every element
                // that parses adds exactly one row.
                if(reportContainer.getChildCount() <= 0) {
                    AppHelper.showToast(this, getResources().getString(R.string.record_not_found));
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
