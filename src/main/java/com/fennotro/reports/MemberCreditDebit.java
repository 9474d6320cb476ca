/*
 * Shows a date-filtered list of member credit and debit transfers and opens a detail screen for a
 * tapped row. onCreate fills both date fields with today's date in dd/MM/yyyy and calls
 * fetchReport(false). fetchReport turns the fields into yyyy-MM-dd parameters and starts an
 * ApiRequest, with this activity as the ResponseListener, so the reply reaches onResponse.
 * onResponse turns the JSON array into string maps for CreditDebitAdapter. The selfReport flag,
 * read once from the launching intent, picks the endpoint, the title, the amount colour and
 * whether rows open MemberCreditDebitDetails.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCreditDebit extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public ListView reportList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Set only in onCreate from the "isSelfReport" extra, so it must be set before fetchReport
     * runs; the adapter reads it on every getView call.
     */
    public Boolean selfReport = false;

    /**
     * Binds each map built in onResponse to a member_cr_dr_view row, using the keys member_name,
     * date, amount and status.
     */
    public final class CreditDebitAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public int layoutViewId;

        public CreditDebitAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.member_cr_dr_view, items);
            this.context = context;
            this.items = items;
            layoutViewId = R.layout.member_cr_dr_view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(layoutViewId, null);

            TextView txtMemberName = view.findViewById(R.id.tvMemberName);
            TextView txtAmount = view.findViewById(R.id.tvAmount);
            TextView txtDate = view.findViewById(R.id.tvDate);
            TextView txtStatus = view.findViewById(R.id.tvStatus);

            // Self reports draw the amount in black; otherwise the layout's own colour stays.
            if (selfReport) {
                txtAmount.setTextColor(Color.BLACK);
            }
            
            HashMap<String, String> item = items.get(position);
            txtMemberName.setText(item.get("member_name"));
            txtDate.setText(item.get("date"));
            // The amount string was already normalised in onResponse, so only the currency symbol
            // and a space are added here.
            txtAmount.setText(getResources().getString(R.string.rupee) + " " + item.get("amount"));
            
            // Only the exact string "1" shows as credit; any other status, including an empty one,
            // shows as debit.
            if (item.get("status").equals("1")) {
                txtStatus.setText(R.string.credit);
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else {
                txtStatus.setText(R.string.debit);
                txtStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }

            // Only non-self rows are tappable; the whole row map goes into the "Details" extra as
            // a Serializable HashMap, and MemberCreditDebitDetails reads it back under the same
            // key and map keys.
            if (!selfReport) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, MemberCreditDebitDetails.class);
                        i.putExtra("Details", item);
                        startActivity(i);
                    }
                });
                ViewUtils.applyTouchFeedback(view);
            }

            return view;
        }
    }

    /**
     * Builds from_date and to_date and sends them to the chosen endpoint; isPost is passed
     * unchanged as the last ApiRequest argument, false on first load and true from onSearchClick.
     */
    public final void fetchReport(Boolean isPost) {
        String fromDate = "", toDate = "";
        HashMap<String, String> params = new HashMap<String, String>();

        // Converts dd/MM/yyyy field text to yyyy-MM-dd; if the field is empty or fails to parse,
        // the parameter is sent as an empty string instead.
        if (!InputHelper.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!InputHelper.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", fromDate);
        params.put("to_date", toDate);

        // Self reports use MEMBER_CREDIT_DEBIT_SELF, otherwise MEMBER_CREDIT_DEBIT; both take the
        // same date parameters.
        String url = ApiUrls.MEMBER_CREDIT_DEBIT;
        if (selfReport) {
            url = ApiUrls.MEMBER_CREDIT_DEBIT_SELF;
        }

        ApiRequest apiRequest = new ApiRequest(this, this, url, params, this, isPost);
        apiRequest.execute();

    }

    /**
     * Opens a date picker starting at the date already in the from field, or at today when the
     * field is empty.
     */
    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if (!InputHelper.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.dateOnError(e);
            }
            // On a parse failure the calendar takes whatever FormUtils.dateOnError returns.
            c.setTime(date);
        }

        // Calendar.MONTH is zero-based, as is the month argument of DatePickerDialog, so it is
        // passed through unchanged.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, so it is incremented before parsing: month
                    // index 0 builds the string "day/1/year".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.dateOnError(e);
                }
                String dateStr = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(dateStr);
            }
        }, year, month, day);
        // The dialog is handed to InputHelper.setMaxDateAndShow along with its DatePicker rather
        // than shown directly.
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same steps as onFromDateClick, but reads and writes the to field.
     */
    public void onToDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if (!InputHelper.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.dateOnError(e);
            }
            c.setTime(date);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.dateOnError(e);
                }
                String dateStr = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(dateStr);
            }
        }, year, month, day);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onResponse(String response, boolean flag) {
        if (!flag) {
            reportList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
            // One try covers the whole loop, so a bad element or a missing key stops parsing
            // there, yet rows built so far are still shown; a reply that is not a JSON array gives
            // an empty list.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String dt = jsonObject.getString("transfer_date");
                    String amt = jsonObject.getString("amount");
                    String status = jsonObject.getString("status");
                    String remark = jsonObject.getString("narration");

                    String memberName = "";
                    // Uses transferer_name when that key is present and downline_customer
                    // otherwise; if neither exists getString throws and the loop ends.
                    if (jsonObject.has("transferer_name")) {
                        memberName = jsonObject.getString("transferer_name");
                    } else {
                        memberName = jsonObject.getString("downline_customer");
                    }
                    String displayID = jsonObject.getString("customer_display_id");

                    String date = "";
                    try {
                        // Turns the 24-hour server time into a 12-hour display: hour 14 becomes
                        // "02" with the PM marker; if parsing fails the date stays an empty
                        // string.
                        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dt);
                        date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    BigDecimal amount = BigDecimal.ZERO;
                    try {
                        // An amount that BigDecimal cannot parse becomes zero, so the row still
                        // shows.
                        amount = new BigDecimal(amt);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("member_name", memberName);
                    data.put("date", date);
                    // Trailing zeros are removed and plain notation is kept: "12.500" gives
                    // "12.5", and "100.00" gives "100" rather than "1E+2".
                    data.put("amount", amount.stripTrailingZeros().toPlainString());
                    data.put("member_id", displayID);
                    data.put("remark", remark);
                    data.put("status", status);
                    items.add(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter replaces the old one on each reply; with an empty list, the ListView
            // shows emptyView.
            CreditDebitAdapter adapter = new CreditDebitAdapter(this, items);
            reportList.setAdapter(adapter);
            reportList.setEmptyView(emptyView);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // The title changes only when the extra is present and true; without it selfReport stays
        // false.
        if (intent.hasExtra("isSelfReport")) {
            selfReport = intent.getBooleanExtra("isSelfReport", false);
            if (selfReport) {
                getSupportActionBar().setTitle(R.string.credit_debit_report);
            }
        }

        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        ViewUtils.applyTouchFeedback(fromDateInput, toDateInput, searchButton);

        // The list stays hidden behind the shimmer until onResponse gets a reply with flag false.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        fetchReport(false);
    }

    /**
     * Queries again with whatever text the date fields hold now.
     */
    public void onSearchClick(View view) {
        fetchReport(true);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
