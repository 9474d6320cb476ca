/*
 * Shows a member's wallet top-up history, filtered by an optional date range. onCreate wires the
 * views; when a Member arrives in the Details extra, it titles the screen with that member, keeps
 * the member's ID as downlineId and clicks the search button at once. The date fields are filled
 * through pickers as dd/MM/yyyy. onSearchClick converts them to yyyy-MM-dd and sends them with the
 * encrypted downline id, and onResponse turns the JSON array reply into rows that
 * FundRequestAdapter renders as fund requests or fund transfers.
 */
package com.fennotro.reports;

import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Member;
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

import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import app.core.TransactionTypes;
import core.ApiUrls;
import app.core.ViewUtils;
import app.click.FormUtils;
import app.core.ParamsBuilder;

public class WalletTopup extends AppCompatActivity implements ResponseListener {

    public EditText fromDateField, toDateField;
    public Button searchButton;
    public ListView listView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Stays empty unless a Member arrives in the Details extra; onSearchClick encrypts and sends
     * it as downline_id either way.
     */
    public String downlineId = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);
        getSupportActionBar().setTitle(R.string.member_wallet_topup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        listView = findViewById(R.id.lvFundRequest);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        if (intent.hasExtra("Details")) {
            Member m = (Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(m.getFirstName() + " " + m.getLastName() + " (" + m.getDisplayID() + ")");
            downlineId = m.getID();

            // The list stays hidden behind the shimmer until a successful reply reaches
            // onResponse; an error reply leaves the shimmer showing.
            listView.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            // This click happens before ViewUtils.setupDateFilter runs below, so whatever that
            // call sets up on the button is not yet in effect for it.
            searchButton.performClick();
        }

        ViewUtils.setupDateFilter(searchButton, fromDateField, toDateField);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves as back; the superclass call still runs afterwards and its result
        // is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a date picker preset to the date already in the from field, or to today when the field
     * is empty, and writes the chosen date back in dd/MM/yyyy.
     */
    public void onFromDateClick(View v) {
        Calendar newCalendar = Calendar.getInstance();
        Date tdate = null;
        if (!InputHelper.textEquals(fromDateField, "")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                tdate = dateFormat.parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                // Text that does not parse gets its date from FormUtils.handleParseError, and that
                // value goes straight into setTime.
                tdate = FormUtils.handleParseError(e);
            }
            newCalendar.setTime(tdate);
        }

        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                // DatePicker months are zero-based, so 1 is added: month index 0 becomes 1 in the
                // day/month/year text parsed here.
                date = dateFormat.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            String formattedDate = FormUtils.formatDate("dd/MM/yyyy", date);
            fromDateField.setText(formattedDate);
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        InputHelper.showDatePicker(fromDatePickerDialog.getDatePicker(), fromDatePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, reading and writing the to field instead.
     */
    public void onToDateClick(View v) {
        Calendar newCalendar = Calendar.getInstance();
        Date tdate = null;
        if (!InputHelper.textEquals(toDateField, "")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                tdate = dateFormat.parse(toDateField.getText().toString().trim());
            } catch (ParseException e) {
                tdate = FormUtils.handleParseError(e);
            }
            newCalendar.setTime(tdate);
        }

        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date;
            try {
                date = dateFormat.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = FormUtils.handleParseError(e);
            }
            String formattedDate = FormUtils.formatDate("dd/MM/yyyy", date);
            toDateField.setText(formattedDate);
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        InputHelper.showDatePicker(toDatePickerDialog.getDatePicker(), toDatePickerDialog);
    }

    /**
     * Sends the top-up report request. Each non-empty date field is parsed as dd/MM/yyyy and
     * re-formatted as yyyy-MM-dd, so day-first text becomes year-first for the request.
     */
    public void onSearchClick(View v) {
        HashMap<String, String> params = new HashMap<>();

        String fromDate = "", toDate = "";
        if (!InputHelper.textEquals(fromDateField, "")) {
            try {
                SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yyyy");
                Date parsedDate = inputSdf.parse(fromDateField.getText().toString().trim());
                SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = outputSdf.format(parsedDate);
            } catch (ParseException e) {
                // A date that fails to parse is logged and left as the empty string, so putDates
                // receives it the same as an empty field.
                e.printStackTrace();
            }
        }

        if (!InputHelper.textEquals(toDateField, "")) {
            try {
                SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yyyy");
                Date parsedDate = inputSdf.parse(toDateField.getText().toString().trim());
                SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd");
                toDate = outputSdf.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        ParamsBuilder.putDates(fromDate, params, "from_date", toDate, "to_date");
        // downline_id is added on every search, encrypted, even when downlineId is still empty.
        params.put("downline_id", AppHelper.encryptString(downlineId));

        // The activity is also the ResponseListener, so the reply is handled in onResponse.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.WALLET_TOPUP_REPORT, params, this, true);
        apiRequest.send();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Error replies change nothing, so the shimmer and any previous list stay as they were.
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<JSONObject> items = new ArrayList<>();
            // A reply that is not a JSON array is logged and yields no rows; a bad element midway
            // keeps the objects read before it.
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FundRequestAdapter adapter = new FundRequestAdapter(this, items);
            listView.setAdapter(adapter);
            // With no rows, the list shows emptyView in its place.
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Renders report rows from JSON objects in the fund request row layout. Fund requests and fund
     * transfers fill it differently, and any other transaction_type shows only the amount and
     * date.
     */
    public final class FundRequestAdapter extends ArrayAdapter<JSONObject> {

        public Context context;
        public int resource;
        public ArrayList<JSONObject> items;

        public FundRequestAdapter(Context context, ArrayList<JSONObject> items) {
            super(context, R.layout.list_item_fund_request, items);
            this.context = context;
            this.resource = R.layout.list_item_fund_request;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is not reused, so a
            // toLayout hidden or a label changed for a transfer row never carries into another
            // row.
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView amount = view.findViewById(R.id.tvAmount);
            TextView utrNumber = view.findViewById(R.id.tvTransactionNumber);
            TextView fromBank = view.findViewById(R.id.tvFromBank);
            TextView toBank = view.findViewById(R.id.tvToBank);
            TextView status = view.findViewById(R.id.tvStatus);
            TextView requestDate = view.findViewById(R.id.tvRequestDate);
            RelativeLayout toLayout = view.findViewById(R.id.toLayout);
            TextView label1 = view.findViewById(R.id.tv1);

            // All eighteen getString calls below run before any text is set, so one missing key
            // throws to the outer catch and leaves these six fields blank.
            amount.setText("");
            utrNumber.setText("");
            fromBank.setText("");
            toBank.setText("");
            status.setText("");
            requestDate.setText("");
            JSONObject row = items.get(position);
            try {
                String creditAmount = row.getString("credit_amount");
                String debitAmount = row.getString("debit_amount");
                String txnType = row.getString("transaction_type");
                String remarks = row.getString("remark");
                String createdAt = row.getString("created_at");
                String fundTransferId = row.getString("fund_transfer_id");
                String fundRequestId = row.getString("fund_request_id");
                String isDownline = row.getString("downline_id");
                String downlineCustomer = row.getString("downline_customer");
                String transfererId = row.getString("transferer_id");
                String transferer = row.getString("transferer");
                String paymentMode = row.getString("payment_mode");
                String utr = row.getString("utr_number");
                String upiTxId = row.getString("upi_txn_id");
                String upiApp = row.getString("upi_app_name");
                String fromBankID = row.getString("from_bank_id");
                String fromBankName = row.getString("from_bank");
                String toBankName = row.getString("to_bank");

                // An amount text that is not a valid decimal counts as zero.
                BigDecimal creditAmt, debitAmt;
                try {
                    creditAmt = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    creditAmt = BigDecimal.ZERO;
                }

                try {
                    debitAmt = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    debitAmt = BigDecimal.ZERO;
                }

                // The credit is shown when it is above zero, otherwise the debit. Credit 0.00 with
                // debit 150.50 shows ₹ 150.5, and 100.00 shows as 100 because toPlainString avoids
                // the 1E+2 form that stripTrailingZeros produces.
                BigDecimal transactionAmount = creditAmt.compareTo(BigDecimal.ZERO) == 1 ? creditAmt : debitAmt;

                amount.setText("₹ " + transactionAmount.stripTrailingZeros().toPlainString());

                String formattedDate = "";
                try {
                    // created_at is read as 24-hour yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy
                    // with a 12-hour clock and AM/PM marker; a value that fails to parse leaves
                    // the date blank.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(createdAt);
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    formattedDate = targetFormat.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestDate.setText(formattedDate);

                // Fund request rows are always marked approved in green and show the UTR as the
                // transaction number, with both bank names.
                if (txnType.equals(TransactionTypes.FUND_REQUEST.toString())) {
                    utrNumber.setText("Tx. No. " + utr);
                    fromBank.setText(fromBankName);
                    toBank.setText(toBankName);
                    status.setTextColor(getResources().getColor(R.color.green));
                    status.setText(R.string.approved);
                } else if (txnType.equals(TransactionTypes.FUND_TRANSFER.toString())) {
                    // Fund transfers hide the to-bank block and use the from-bank line for the
                    // other party. A credit above zero gives green Credit and "Credited by:";
                    // anything else gives red Debit and "Debited by:". A transferer_id of "1"
                    // shows ADMIN instead of the transferer's name.
                    utrNumber.setText("FUND TRANSFER");
                    toLayout.setVisibility(View.GONE);

                    if (creditAmt.compareTo(BigDecimal.ZERO) == 1) {
                        status.setTextColor(getResources().getColor(R.color.green));
                        status.setText(R.string.credit);
                    } else {
                        status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        status.setText(R.string.debit);
                    }

                    label1.setText(creditAmt.compareTo(BigDecimal.ZERO) == 1 ? "Credited by:" : "Debited by:");
                    fromBank.setText(transfererId.equals("1") ? "ADMIN" : transferer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
