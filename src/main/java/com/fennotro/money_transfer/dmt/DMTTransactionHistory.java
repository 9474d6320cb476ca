/*
 * Lists the user's money-transfer transactions, optionally filtered by a from date, a to date and
 * a transaction ID. loadTransactions runs once in onCreate and again on each search click. It
 * hides the list behind a shimmer placeholder, turns the dd/MM/yyyy inputs into yyyy-MM-dd request
 * parameters and sends the request with this activity as listener. onResponse swaps the shimmer
 * back for the list, flattens the JSON array into one string map per transaction and binds them
 * through TransactionAdapter, whose rows open DMTTransactionHistoryDetails with the chosen map.
 * The two date pickers only write into the date inputs; nothing is fetched until search is
 * pressed.
 */
package com.fennotro.money_transfer.dmt;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.TransactionStatus;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ParamsBuilder;

public class DMTTransactionHistory extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput, transactionIdInput;
    public ListView transactionList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionIdInput = findViewById(R.id.txtTransactionID);
        transactionList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The first load uses whatever the inputs hold when the screen opens, before any search is
        // pressed.
        loadTransactions();
        ViewUtils.applyClickGuard(searchButton, fromDateInput, toDateInput);
    }

    public void onSearchClick(View view) {
        loadTransactions();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds one row per transaction map; items is the same list handed to the ArrayAdapter
     * superclass and is read by position in getView.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.dmt_transaction_view, items);
            this.context = context;
            layoutResourceId = R.layout.dmt_transaction_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a new row, so the click listener set below is bound to this
            // position's map.
            View row = inflater.inflate(layoutResourceId, null);

            TextView amountView = row.findViewById(R.id.tvAmount);
            TextView statusView = row.findViewById(R.id.tvStatus);
            TextView senderView = row.findViewById(R.id.tvSender);
            TextView receiverView = row.findViewById(R.id.tvReceiver);
            TextView transactionIDView = row.findViewById(R.id.tvTransactionID);
            TextView dateView = row.findViewById(R.id.tvDate);
            TextView operatorView = row.findViewById(R.id.tvOperator);

            final HashMap<String, String> item = items.get(position);
            String amount = item.get("amount");
            String status = item.get("status");
            String sender = item.get("sender");
            // The keys read here must match those written in onResponse; the receiver column shows
            // banking_name.
            String receiver = item.get("banking_name");
            String transactionID = item.get("txn_id");
            String date = item.get("created_at");
            String operator = item.get("operator_name");

            amountView.setText(amount);
            operatorView.setText(operator);

            // Status text is matched against the TransactionStatus constants; a value matching
            // none of the five leaves the status view with the layout's own text and color.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                ParamsBuilder.applyStatusColor(context, R.color.green, statusView);
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                ParamsBuilder.applyStatusColor(context, android.R.color.holo_red_dark, statusView);
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                ParamsBuilder.applyStatusColor(context, R.color.yellow, statusView);
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                ParamsBuilder.applyStatusColor(context, R.color.blue, statusView);
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            senderView.setText(sender);
            receiverView.setText(receiver);
            transactionIDView.setText("Tx. ID " + transactionID);

            // created_at is expected as yyyy-MM-dd HH:mm:ss; if it fails to parse, d keeps the
            // current time and the row shows that instead.
            Date d = new Date();
            try {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The date is shown day first with a 12-hour clock, e.g. a 14:05:09 time becomes
            // 02:05:09 PM.
            String txnDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d);

            dateView.setText(txnDate);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(context, DMTTransactionHistoryDetails.class);
                    // The whole map travels to the details screen as a Serializable HashMap extra,
                    // including fields the row does not display such as ccf, gst and ref_no.
                    intent.putExtra("Transaction", item);
                    startActivity(intent);
                }
            });
            ViewUtils.applyClickGuard(row);
            return row;
        }
    }

    public final void loadTransactions() {
        // The shimmer stands in for the list until onResponse reverses these two visibilities.
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        String fromDate = "", toDate = "";
        // Each date input is converted from dd/MM/yyyy to yyyy-MM-dd, e.g. day 5 of month 3 of
        // year Y becomes Y-03-05; an empty or unparsable input leaves its value as the empty
        // string.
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
        ParamsBuilder.putDateParams(fromDate, params, "from_date", toDate, "to_date");
        // The transaction ID is always sent, trimmed and passed through AppHelper.encryptString,
        // even when the field is empty.
        params.put("transaction_id", AppHelper.encryptString(transactionIdInput.getText().toString().trim()));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, params, this, false);
        apiRequest.execute();
    }

    public void onFromDateClick(View view) {
        // The picker opens on the date already in the field, or on today when the field is empty;
        // a parse failure uses whatever FormUtils.handleParseError returns.
        final Calendar calendar = Calendar.getInstance();
        if (!InputHelper.textEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date date;
                try {
                    // DatePicker months are zero-based, hence month + 1. The value goes through
                    // parse and FormUtils.formatDate so the field keeps the dd/MM/yyyy form that
                    // loadTransactions and these click handlers parse back.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.handleParseError(e);
                }
                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);

        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onToDateClick(View view) {
        // Mirrors onFromDateClick for the to-date field; the two dates are not compared with each
        // other here.
        final Calendar calendar = Calendar.getInstance();
        if (!InputHelper.textEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.handleParseError(e);
                }
                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(selectedDate);
            }
        }, year, month, day);

        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onResponse(String response, boolean flag) {
        // Only flag false responses are handled; otherwise the shimmer stays visible and the list
        // stays hidden.
        if (!flag) {
            transactionList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> transactionArrayList = new ArrayList<>();
            try {
                // The body must be a JSON array of objects. Each key is read with getString, so
                // one missing key throws, ends the loop and keeps only the rows built before it.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    String sender = itemObject.getString("sender");
                    String account_number = itemObject.getString("account_number");
                    String amount = itemObject.getString("amount");
                    String gst = itemObject.getString("gst");
                    String status = itemObject.getString("status");
                    String ref_no = itemObject.getString("ref_no");
                    String txn_id = itemObject.getString("txn_id");
                    String description = itemObject.getString("description");
                    String banking_name = itemObject.getString("banking_name");
                    String created_at = itemObject.getString("created_at");
                    String operator_name = itemObject.getString("operator_name");
                    String ccf = itemObject.getString("customer_fee");
                    String bank_name = itemObject.getString("bank_name");

                    // Map keys differ from the JSON keys in places: customer_fee is stored as ccf,
                    // bank_name as name, and tds is always an empty string. The adapter reads
                    // amount, status, sender, banking_name, txn_id, created_at and operator_name.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("sender", sender);
                    map.put("account_number", account_number);
                    map.put("amount", amount);
                    map.put("ccf", ccf);
                    map.put("gst", gst);
                    map.put("tds", "");
                    map.put("status", status);
                    map.put("ref_no", ref_no);
                    map.put("txn_id", txn_id);
                    map.put("description", description);
                    map.put("banking_name", banking_name);
                    map.put("created_at", created_at);
                    map.put("name", bank_name);
                    map.put("operator_name", operator_name);

                    transactionArrayList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is set even when parsing failed or the array was empty, and in that case
            // the empty view shows in place of the list.
            TransactionAdapter transactionAdapter = new TransactionAdapter(this, transactionArrayList);
            transactionList.setAdapter(transactionAdapter);
            transactionList.setEmptyView(emptyView);
        }
    }
}
