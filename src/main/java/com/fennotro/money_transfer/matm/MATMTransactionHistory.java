/*
 * Lists transactions fetched from the TRANSACTION_HISTORY endpoint, filtered by optional from and
 * to dates and a transaction ID. loadTransactions shows a shimmer placeholder, converts the
 * dd/MM/yyyy inputs to yyyy-MM-dd, encrypts the ID and sends an ApiRequest with this activity as
 * listener. onResponse parses the returned JSON array into string maps and binds them through
 * TransactionAdapter; tapping a row opens MATMTransactionHistoryDetails with that row's map. The
 * date pickers only write text into the inputs; nothing is fetched again until onSearchClick calls
 * loadTransactions.
 */
package com.fennotro.money_transfer.matm;

import util.DateHelper;
import app.click.FormUtils;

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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Format;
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
import androidx.core.content.ContextCompat;

/**
 * As ResponseListener, this activity receives the ApiRequest result in onResponse.
 */
public class MATMTransactionHistory extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput, transactionIdInput;
    public ListView transactionList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Binds rows to maps whose keys are the ones onResponse puts, such as txn_id, amount, status
     * and created_at.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public int layoutResID;
        public ArrayList<HashMap<String, String>> transactions;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> transactions) {
            super(context, R.layout.matm_transaction_view, transactions);
            this.context = context;
            this.layoutResID = R.layout.matm_transaction_view;
            this.transactions = transactions;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(layoutResID, null);

            TextView cardNumberView = (TextView) view.findViewById(R.id.tvCardNumber);
            TextView operatorView = (TextView) view.findViewById(R.id.tvOperator);
            TextView statusView = (TextView) view.findViewById(R.id.tvStatus);
            TextView amountView = (TextView) view.findViewById(R.id.tvAmount);
            TextView transactionIdView = (TextView) view.findViewById(R.id.tvTransactionID);
            TextView dateView = (TextView) view.findViewById(R.id.tvDate);

            HashMap<String, String> transaction = transactions.get(position);

            String transactionId = transaction.get("txn_id");
            String amount = transaction.get("amount");
            String cardNumber = transaction.get("card_number");
            String status = transaction.get("status");
            String createdAt = transaction.get("created_at");
            String operator_name = transaction.get("operator_name");

            cardNumberView.setText(cardNumber);
            operatorView.setText(operator_name);
            transactionIdView.setText(transactionId);

            // Only the status text "1" counts as success; any other value shows as failed in red.
            if (status.equals("1")) {
                statusView.setText(R.string.success);
                statusView.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else {
                statusView.setText(R.string.failed);
                statusView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }

            // A missing or non-numeric amount falls back to zero. The value is shown with two
            // decimals, rounding half up: "1500.5" shows as 1500.50 and "abc" as 0.00.
            BigDecimal enteredAmount;
            try {
                enteredAmount = new BigDecimal(amount);
            } catch (Exception e) {
                enteredAmount = BigDecimal.ZERO;
            }
            amountView.setText(getResources().getString(R.string.rupee) + " " + enteredAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // Starts as the current time, so a created_at that fails to parse shows the present
            // moment instead.
            Date date = new Date();
            try {
                Format dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = (Date) dbFormat.parseObject(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Format format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            dateView.setText(format.format(date));

            // The whole map goes into the extra named "Transaction", and the details screen must
            // read it under that key. HashMap is Serializable, so it fits in the intent.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MATMTransactionHistoryDetails.class);
                    intent.putExtra("Transaction", transaction);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }

    public final void loadTransactions() {
        // The list stays hidden behind the shimmer until a successful onResponse swaps them back.
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();

        // A filter stays an empty string when its field is blank or its text does not parse as
        // dd/MM/yyyy.
        String fromDate = "", toDate = "";
        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                Format inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                Format dbFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = (Date) inputFormat.parseObject(fromDateInput.getText().toString().trim());
                fromDate = dbFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Format inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                Format dbFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = (Date) inputFormat.parseObject(toDateInput.getText().toString().trim());
                toDate = dbFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The converted dates go to ParamsBuilder paired with the request keys from_date and
        // to_date.
        ParamsBuilder.addParams(fromDate, map, "from_date", toDate, "to_date");
        // The transaction ID is always encrypted with AppHelper.encryptString before it is sent,
        // even when the field is blank.
        map.put("txn_id", AppHelper.encryptString(transactionIdInput.getText().toString().trim()));
        ApiRequest apiRequest = new ApiRequest(MATMTransactionHistory.this, MATMTransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, map, MATMTransactionHistory.this, false);
        apiRequest.execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        transactionIdInput = (EditText) findViewById(R.id.txtTransactionID);
        transactionList = (ListView) findViewById(R.id.lvTransactionList);
        searchButton = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // The first load runs with whatever the fields hold at start-up, normally no filters.
        loadTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Opens the picker on the date already in the from field, or on today when the field is empty.
     * If that text does not parse, the picker uses the Date that DateHelper.dateFromException
     * returns.
     */
    public void onFromDateClick(View v) {
        Date selectedDate;
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                Format inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                selectedDate = (Date) inputFormat.parseObject(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                selectedDate = DateHelper.dateFromException(e);
            }
            calendar.setTime(selectedDate);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int year, int month, int dayOfMonth) {
                Date currentDate;
                try {
                    Format inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // DatePicker months start at zero, so a picked month index of 2 becomes 3
                    // before the text is parsed with the same dd/MM/yyyy pattern the inputs use.
                    currentDate = (Date) inputFormat.parseObject(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    currentDate = DateHelper.dateFromException(e);
                }
                // The parsed date is passed through DateHelper.formatDate with the input pattern
                // before it fills the field, so loadTransactions can parse it back.
                String formattedDate = DateHelper.formatDate("dd/MM/yyyy", currentDate);
                fromDateInput.setText(formattedDate);
            }
        }, year, month, day);
        // The dialog is shown by FormUtils.setMaxDateAndShow rather than directly here.
        FormUtils.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick for the to field.
     */
    public void onToDateClick(View v) {
        Date selectedDate;
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Format inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                selectedDate = (Date) inputFormat.parseObject(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                selectedDate = DateHelper.dateFromException(e);
            }
            calendar.setTime(selectedDate);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int year, int month, int dayOfMonth) {
                Date currentDate;
                try {
                    Format inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                    currentDate = (Date) inputFormat.parseObject(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    currentDate = DateHelper.dateFromException(e);
                }
                String formattedDate = DateHelper.formatDate("dd/MM/yyyy", currentDate);
                toDateInput.setText(formattedDate);
            }
        }, year, month, day);
        FormUtils.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onSearchClick(View v) {
        // Queries again with the current field values.
        loadTransactions();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Only a success result is handled. The response must be a top-level JSON array whose
        // objects each carry all eleven string fields read below.
        if (!isError) {
            transactionList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> transactions = new ArrayList<>();
            // A missing field makes getString throw, which ends the loop. Rows parsed before that
            // point are still shown, and any later rows are dropped.
            try {
                JSONArray arr = new JSONArray(response);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String rrn = obj.getString("rrn");
                    String txn_id = obj.getString("txn_id");
                    String amount = obj.getString("amount");
                    String bank_name = obj.getString("bank_name");
                    String card_number = obj.getString("card_number");
                    String status = obj.getString("status");
                    String description = obj.getString("description");
                    String api_txn_type = obj.getString("api_txn_type");
                    String card_type = obj.getString("card_type");
                    String created_at = obj.getString("created_at");
                    String operator_name = obj.getString("operator_name");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("rrn", rrn);
                    map.put("txn_id", txn_id);
                    map.put("amount", amount);
                    map.put("bank_name", bank_name);
                    map.put("card_number", card_number);
                    map.put("status", status);
                    map.put("description", description);
                    map.put("api_txn_type", api_txn_type);
                    map.put("card_type", card_type);
                    map.put("created_at", created_at);
                    map.put("operator_name", operator_name);
                    transactions.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter over a new list replaces the previous results instead of adding to
            // them.
            TransactionAdapter transactionAdapter = new TransactionAdapter(MATMTransactionHistory.this, transactions);
            transactionList.setAdapter(transactionAdapter);
            // The empty view appears whenever the list has no rows, including when the first
            // object failed to parse.
            transactionList.setEmptyView(emptyView);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the action bar's Up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
