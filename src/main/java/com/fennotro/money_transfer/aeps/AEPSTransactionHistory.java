/*
 * Shows a searchable list of past transactions and lets the user check the status of pending ones.
 * loadTransactions reads the optional from and to dates, which are typed as dd/MM/yyyy and sent as
 * yyyy-MM-dd, and the optional transaction id, then posts them. The activity's onResponse turns
 * the returned JSON array into one string map per row for the nested adapter. Tapping a row opens
 * the details screen with that row's map. A pending row shows a check-status button; the adapter
 * handles that response, shows a toast and reloads the whole list through loadTransactions. While
 * a load is in flight the shimmer placeholder replaces the list.
 */
package com.fennotro.money_transfer.aeps;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.core.ParamsBuilder;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the history response itself, while the adapter receives check-status responses. The
 * view fields are bound in onCreate and must be set before loadTransactions runs, because it
 * changes the visibility of transactionList and shimmerLayout directly.
 */
public class AEPSTransactionHistory extends AppCompatActivity implements ResponseListener {
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public ListView transactionList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response nothing changes, so the list stays hidden and the shimmer keeps
        // showing until the next successful load.
        if (!isError) {
            transactionList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> accountNumbers = new ArrayList<>();
            // One try covers the whole loop. A response that is not an array, or an element
            // missing a key read with getString, ends parsing at that point. Rows already
            // collected are still shown, and an empty result falls through to emptyView.
            try {
                JSONArray jArray = new JSONArray(response);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);

                    String rrn = jsonObject.getString("rrn");
                    String transactionID = jsonObject.getString("txn_id");
                    String operatorID = jsonObject.getString("operator_id");
                    String amountString = jsonObject.getString("amount");
                    // bank_name is optional and becomes "" when absent. Every other key read with
                    // getString in this block must be present, or parsing stops.
                    String bank = jsonObject.has("bank_name") ? jsonObject.getString("bank_name") : "";
                    String date = jsonObject.getString("created_at");
                    String status = jsonObject.getString("status");
                    String surchargeString = jsonObject.getString("surcharge");
                    String commissionString = jsonObject.getString("commission");
                    String message = jsonObject.getString("description");
                    String operatorName = jsonObject.getString("operator_name");
                    String id = jsonObject.getString("id");

                    // Text that is not a number becomes zero instead of dropping the row; for
                    // example, "abc" is stored as "0.00". The same fallback applies to commission
                    // and surcharge.
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(amountString);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    BigDecimal commission;
                    try {
                        commission = new BigDecimal(commissionString);
                    } catch (Exception e) {
                        commission = BigDecimal.ZERO;
                    }

                    BigDecimal surcharge;
                    try {
                        surcharge = new BigDecimal(surchargeString);
                    } catch (Exception e) {
                        surcharge = BigDecimal.ZERO;
                    }

                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("rrn", rrn);
                    hm.put("txn_id", transactionID);
                    hm.put("operator_id", operatorID);
                    // Values are scaled to two decimals with half-up rounding, so "12.345" becomes
                    // "12.35" and "5" becomes "5.00". toPlainString keeps large values out of
                    // exponent form such as "1E+3".
                    hm.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    hm.put("bank_name", bank);
                    hm.put("txn_date", date);
                    hm.put("status", status);
                    hm.put("surcharge", surcharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    hm.put("commission", commission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    hm.put("description", message);
                    hm.put("operator_name", operatorName);
                    hm.put("id", id);

                    // These fields are added only when the JSON has them. The adapter and the
                    // details screen therefore test containsKey instead of null. Note that
                    // aadhaar_uid is stored as aadhaar_number and api_txn_id as order_id, the
                    // names those readers use.
                    if (jsonObject.has("account_number"))
                        hm.put("account_number", jsonObject.getString("account_number"));
                    if (jsonObject.has("ifsc"))
                        hm.put("ifsc", jsonObject.getString("ifsc"));
                    if (jsonObject.has("bene_name"))
                        hm.put("bene_name", jsonObject.getString("bene_name"));
                    if (jsonObject.has("aadhaar_uid"))
                        hm.put("aadhaar_number", jsonObject.getString("aadhaar_uid"));
                    if (jsonObject.has("api_txn_id"))
                        hm.put("order_id", jsonObject.getString("api_txn_id"));

                    accountNumbers.add(hm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on every successful response, so the rows of an earlier
            // search are replaced, not appended.
            TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(AEPSTransactionHistory.this, accountNumbers);
            transactionList.setAdapter(adapter);
            transactionList.setEmptyView(emptyView);
        }
    }

    /**
     * Renders one row per transaction map. It is also the listener for the check-status request
     * started from a row's button, so its onResponse can refresh the outer list.
     */
    public final class TransactionHistoryAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {
        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public int layoutResId;

        public TransactionHistoryAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.aeps_transaction_view, items);
            this.context = context;
            this.layoutResId = R.layout.aeps_transaction_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh view is inflated on every call and convertView is never reused. Each row
            // therefore starts from the layout's defaults, with no state left from another row.
            convertView = inflater.inflate(layoutResId, null);

            TextView bankNameText = convertView.findViewById(R.id.tvBankName);
            TextView operatorNameText = convertView.findViewById(R.id.tvOperator);
            TextView statusText = convertView.findViewById(R.id.tvStatus);
            TextView amountText = convertView.findViewById(R.id.tvAmount);
            TextView transactionIDText = convertView.findViewById(R.id.tvTransactionID);
            TextView dateText = convertView.findViewById(R.id.tvDate);
            Button checkStatusButton = convertView.findViewById(R.id.btnCheckStatus);

            LinearLayout otherLayout = convertView.findViewById(R.id.otherLayout);
            TextView aadhaarNumber = convertView.findViewById(R.id.tvAadhaarNumber);
            TextView bank = convertView.findViewById(R.id.tvBank);
            TextView message = convertView.findViewById(R.id.tvDescription);

            // Both start hidden. Nothing in this method shows otherLayout, and the check-status
            // button is shown only for a pending status.
            otherLayout.setVisibility(View.GONE);
            checkStatusButton.setVisibility(View.GONE);

            final HashMap<String, String> item = items.get(position);

            String bankName = item.get("bank_name");
            String operatorName = item.get("operator_name");
            final String status = item.get("status");
            final String amount = item.get("amount");
            String txnID = item.get("txn_id");
            String date = item.get("txn_date");
            final String id = item.get("id");
            String msg = item.get("description");

            amountText.setText(getResources().getString(R.string.rupee) + " " + amount);
            // The status text is matched against the three TransactionStatus names. Any other
            // value leaves statusText at its layout default, and the button stays hidden.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                ParamsBuilder.setTextColor(context, R.color.green, statusText);
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                ParamsBuilder.setTextColor(context, android.R.color.holo_red_dark, statusText);
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                FormUtils.setColoredText(context, R.color.yellow, statusText, R.string.pending);
                checkStatusButton.setVisibility(View.VISIBLE);
            }

            // When an account number is present, the first line reads "A/c No. " followed by the
            // number, and the bank name is not shown there.
            if (item.containsKey("account_number")) {
                bankNameText.setText(InputHelper.buildStringBuilder("A/c No. ").append(item.get("account_number")).toString());
            } else {
                bankNameText.setText(bankName);
            }

            operatorNameText.setText(operatorName);
            transactionIDText.setText("Tx. ID " + txnID);
            message.setText(msg);

            // If created_at does not match yyyy-MM-dd HH:mm:ss, the row shows the current time.
            // When it does match, it is shown as day/month/year with a 12-hour clock and an AM/PM
            // marker.
            Date oldDate = new Date();
            try {
                oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat newDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            dateText.setText(newDateFormat.format(oldDate));

            bank.setText(bankName);

            if (item.containsKey("aadhaar_number")) {
                // The regex replaces a character only when four word characters follow it. So
                // "123456789012" becomes "XXXXXXXX9012", and a separator such as a space stops the
                // masking in the group before it.
                String aadhaar = item.get("aadhaar_number");
                // Mask every character except the last four
                String aadhaarNumStr = aadhaar.replaceAll("\\w(?=\\w{4})", "X");
                aadhaarNumber.setText(aadhaarNumStr);
            }

            // The listener is attached on every row but only takes effect where the button was
            // made visible, that is, for pending rows.
            checkStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> postData = new HashMap<>();
                    // The row id is sent encrypted. The response goes to this adapter's
                    // onResponse.
                    postData.put("id", AppHelper.encryptString(id));
                    new ApiRequest(context, AEPSTransactionHistory.this, ApiUrls.AEPS_CHECK_STATUS, postData, TransactionHistoryAdapter.this, true).send();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AEPSTransactionHistoryDetails.class);
                    // The row's map is passed whole as the "Transaction" extra, which the details
                    // screen reads back as a HashMap.
                    intent.putExtra("Transaction", item);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(convertView, checkStatusButton);

            return convertView;
        }

        /**
         * The response must be a JSON object with status and message. status is read only so that
         * a missing key throws, and its value is ignored. The message is toasted, and then the
         * whole list reloads with the current filter values.
         */
        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppHelper.showToast(context, message);

                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history);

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

        loadTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    public void loadTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();

        // An empty field sends "". Text that does not parse as dd/MM/yyyy also sends "", because
        // outputDate stays empty after the exception. For example, "05/01/<year>" is sent as
        // "<year>-01-05".
        String inputDate = (InputHelper.textEquals(fromDateInput, "")) ? "" : fromDateInput.getText().toString().trim();
        String outputDate = "";
        if (!inputDate.equals("")) {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = df.parse(inputDate);
                outputDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        postData.put("from_date", outputDate);

        inputDate = (InputHelper.textEquals(toDateInput, "")) ? "" : toDateInput.getText().toString().trim();
        // outputDate is reset here so a from-date value can never be sent as the to date when the
        // to field is empty or unparseable.
        outputDate = "";
        if (!inputDate.equals("")) {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = df.parse(inputDate);
                outputDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        postData.put("to_date", outputDate);

        // The id is trimmed and encrypted even when it is empty.
        postData.put("transaction_id", AppHelper.encryptString(transactionIdInput.getText().toString().trim()));

        // Results arrive in this activity's onResponse.
        new ApiRequest(AEPSTransactionHistory.this, this, ApiUrls.AEPS_TRANSACTION_HISTORY, postData, this, true).send();
    }

    /**
     * Opens a date picker preset to the date already in the from field, or to today when the field
     * is empty. Unparseable text falls back to whatever FormUtils.handleParseException returns.
     */
    public void onFromDateClick(View v) {
        Calendar today = Calendar.getInstance();
        if (!InputHelper.textEquals(fromDateInput, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                d = FormUtils.handleParseException(e);
            }
            today.setTime(d);
        }
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, hence the +1. Parsing and then formatting
                    // pads single digits, so day 5 with month index 0 becomes "05/01/<year>" in
                    // the field.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.handleParseException(e);
                }
                String strDate = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(strDate);
            }
        }, year, month, day);
        DatePicker datePicker = dpd.getDatePicker();
        InputHelper.setMaxDateAndShow(datePicker, dpd);
    }

    /**
     * Same flow as onFromDateClick but for the to field. The two dates are not compared with each
     * other here.
     */
    public void onToDateClick(View v) {
        Calendar today = Calendar.getInstance();
        if (!InputHelper.textEquals(toDateInput, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                d = FormUtils.handleParseException(e);
            }
            today.setTime(d);
        }
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.handleParseException(e);
                }
                String strDate = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(strDate);
            }
        }, year, month, day);
        DatePicker datePicker = dpd.getDatePicker();
        InputHelper.setMaxDateAndShow(datePicker, dpd);
    }

    /**
     * Re-runs the request with whatever the three filter fields hold now.
     */
    public void onSearchClick(View v) {
        loadTransactions();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
