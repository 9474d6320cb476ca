/*
 * Lists internal payment transfers, optionally limited to a date range. onCreate binds the views
 * and calls loadTransfers, which onSearchClick calls again. loadTransfers shows the shimmer,
 * converts the dd/MM/yyyy inputs to yyyy-MM-dd and passes each one through
 * AppHelper.encryptString. onResponse keeps the raw JSON objects, and TransferHistoryAdapter reads
 * their fields only when a row is drawn. Each row is labelled credit or debit and names the other
 * party relative to AppHelper.username.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.annotation.SuppressLint;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalPaymentTransferReport extends AppCompatActivity implements ResponseListener {

    public ListView listView;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;

    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer_report);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);

        listView = (ListView) findViewById(R.id.lvTransactionList);
        searchButton = (Button) findViewById(R.id.btnSearch);

        // Empty View
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Shimmer Layout
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Loads once right away. The date fields are still empty at this point, so both dates go
        // out as empty strings passed through encryptString.
        loadTransfers();

        ViewUtils.makeSameSize(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Hides the list behind the shimmer before every request. onResponse reverses this only on
     * success, so an error leaves the shimmer showing.
     */
    public final void loadTransfers() {
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<String, String>();

        // Blank or unparseable input leaves the date empty and only prints a stack trace. Input of
        // 05/03/Y is sent as Y-03-05.
        String from_date = "";
        if (!InputHelper.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse((fromDateInput.getText().toString().trim()));
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String to_date = "";
        if (!InputHelper.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always put, each value passed through AppHelper.encryptString even when it
        // is empty.
        postData.put("from_date", AppHelper.encryptString(from_date));
        postData.put("to_date", AppHelper.encryptString(to_date));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.INTERNAL_PAYMENT_TRANSFER_REPORT, postData, this, true);
        apiRequest.send();
    }

    /**
     * Opens a date picker seeded from the from field, or from today when it is empty, and writes
     * the choice back as dd/MM/yyyy. Picking a date does not reload; only onSearchClick does.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!InputHelper.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            calendar.setTime((date));
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // monthOfYear is zero-based, so 1 is added before parsing: monthOfYear 0
                    // becomes month 1.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.handleParseError(e);
                }
                String DATE = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(DATE);
            }
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick for toDateInput.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!InputHelper.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse((toDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.handleParseError(e);
                }
                String DATE = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(DATE);
            }
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TransferHistoryAdapter adapter = new TransferHistoryAdapter(this, list);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Binds raw transfer JSON into list_item_fund_request rows. It reuses the bank views for the
     * other party and always hides toLayout.
     */
    public final class TransferHistoryAdapter extends ArrayAdapter<JSONObject> {
        public Context context;
        public int layoutResource;
        public ArrayList<JSONObject> items;

        public TransferHistoryAdapter(Context context, ArrayList<JSONObject> items) {
            super(context, R.layout.list_item_fund_request, items);
            this.context = context;
            this.layoutResource = R.layout.list_item_fund_request;
            this.items = items;
        }

        @SuppressLint({"ViewHolder", "InflateParams", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(layoutResource, null);

            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = (TextView) view.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = (TextView) view.findViewById(R.id.tvFromBank);
            TextView tvToBank = (TextView) view.findViewById(R.id.tvToBank);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            TextView tvRequestDate = (TextView) view.findViewById(R.id.tvRequestDate);

            RelativeLayout toLayout = (RelativeLayout) view.findViewById(R.id.toLayout);
            TextView tvRequestedFrom = (TextView) view.findViewById(R.id.tv1);

            // The fields are cleared first, so if reading the JSON throws partway, the row shows
            // blanks rather than the layout's own text.
            tvAmount.setText("");
            tvTransactionNumber.setText("");
            tvFromBank.setText("");
            tvToBank.setText("");
            tvStatus.setText("");
            tvRequestDate.setText("");

            JSONObject jsonObject = items.get(position);
            try {
                final String transfer_date = jsonObject.getString("transfer_date");
                final String transferer_id = jsonObject.getString("transferer_id");

                // txn_id is optional. When it is absent or empty, the transaction number view
                // stays blank.
                String txn_id = "";
                if (jsonObject.has("txn_id")) {
                    txn_id = jsonObject.getString("txn_id");
                }

                final String amount = jsonObject.getString("amount");
                final String status = jsonObject.getString("status");
                final String transferer = jsonObject.getString("transferer");
                final String downline_id = jsonObject.getString("downline_id");
                final String receiver = jsonObject.getString("receiver");

                // An unparseable amount shows as 0. Otherwise trailing zeros are stripped, so
                // 250.00 shows as 250.
                BigDecimal bigDecimal = null;
                try {
                    bigDecimal = new BigDecimal(amount);
                } catch (Exception e) {
                    bigDecimal = BigDecimal.ZERO;
                }

                tvAmount.setText("₹ " + bigDecimal.stripTrailingZeros().toPlainString());

                String req_date = "";
                try {
                    // The transfer time converts from 24-hour to 12-hour with an AM/PM marker. Any
                    // failure leaves the date view blank.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transfer_date);
                    req_date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tvRequestDate.setText(req_date);

                if (!txn_id.equals("")) {
                    tvTransactionNumber.setText("Tx. No. " + txn_id);
                }

                toLayout.setVisibility(View.GONE);
                // Status "1" counts as a credit and is shown in green. Every other value shows as
                // a debit in dark red.
                if (status.equals("1")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.credit);
                } else {
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                }

                // If someone other than the current user made the transfer, the row names that
                // transferer, and a transferer_id of "1" shows as ADMIN. Otherwise, if the
                // downline is another user, the receiver is shown. If both ids equal
                // AppHelper.username, neither branch runs: the from field stays blank and tv1
                // keeps its layout text.
                if (!transferer_id.equals(AppHelper.username)) {
                    tvRequestedFrom.setText(status.equals("1") ? "Credited by:" : "Debited by:");
                    tvFromBank.setText(transferer_id.equals("1") ? "ADMIN" : transferer);
                } else if (!downline_id.equals(AppHelper.username)) {
                    tvRequestedFrom.setText(status.equals("1") ? "Credited to:" : "Debited from:");
                    tvFromBank.setText(receiver);
                }

            } catch (Exception e) {
                // A missing key or any other failure stops filling the row, and the fields already
                // set stay as they are.
                e.printStackTrace();
            }


            return view;
        }
    }


    /**
     * Runs the load again with whatever the date inputs now hold.
     */
    public void onSearchClick(View view) {
        loadTransfers();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed handles the up arrow like the back button before the default up handling
        // runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
