/*
 * Shows the history of offline bank transfers, optionally limited to a date range. loadReport
 * hides the list behind a shimmer and converts the from and to dates from dd/MM/yyyy to
 * yyyy-MM-dd. It then encrypts both dates and posts them. onResponse parses the JSON array into
 * one string map per transfer and gives them to TransferReportAdapter, which draws each row with a
 * colored status and a reformatted date. The two date-click handlers open pickers seeded from
 * their fields and write the picked day back; onSearchClick reloads with whatever the fields hold.
 */
package com.fennotro.money_transfer.aeps.eko;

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
import app.core.RequestStatus;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class EkoOfflineBankTransferReport extends AppCompatActivity implements ResponseListener {

    public ListView transactionList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onResponse(String response, boolean isError) {
        // Every response swaps the shimmer back for the list. An error also shows a message.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On a failed request, the previous adapter and rows stay in place and only a toast is
        // shown.
        if (!isError) {
            // Every key is read with getString, which throws if the key is missing. That stops the
            // loop, but rows parsed before the bad entry are still shown.
            ArrayList<HashMap<String, String>> requestList = new ArrayList<>();
            try {
                JSONArray ja = new JSONArray(response);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String amount = jo.getString("amount");
                    String status = jo.getString("status");
                    String txn_id = jo.getString("txn_id");
                    String created_at = jo.getString("created_at");
                    String account_number = jo.getString("account_number");
                    String ifsc = jo.getString("ifsc");
                    String ac_holder_name = jo.getString("ac_holder_name");
                    // The bank name comes from the "name" key and is kept under "name" for the
                    // adapter.
                    String bank_name = jo.getString("name");
                    HashMap<String, String> item = new HashMap<>();
                    item.put("amount", amount);
                    item.put("status", status);
                    item.put("txn_id", txn_id);
                    item.put("created_at", created_at);
                    item.put("account_number", account_number);
                    item.put("ifsc", ifsc);
                    item.put("ac_holder_name", ac_holder_name);
                    item.put("name", bank_name);
                    requestList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter for each reply replaces all rows from earlier searches.
            TransferReportAdapter adapter = new TransferReportAdapter(this, requestList);
            transactionList.setAdapter(adapter);

            // emptyView is shown when no row was parsed, for example on an empty array or a
            // failure at the first entry.
            transactionList.setEmptyView(emptyView);
        } else {
            AppHelper.showToast(this, "Unable to load the report. Please try again.");
        }
    }

    /**
     * Draws one transfer per row from the parsed maps. Its onResponse shows the server message and
     * reloads the whole report.
     */
    public final class TransferReportAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {

        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> items;

        public TransferReportAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.offline_transfer_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.offline_transfer_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for every position instead of reusing convertView, so no state
            // carries over between rows.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvAmount = convertView.findViewById(R.id.tvAmount);
            TextView tvStatus = convertView.findViewById(R.id.tvStatus);
            TextView tvName = convertView.findViewById(R.id.tvName);
            TextView tvBankName = convertView.findViewById(R.id.tvBankName);
            TextView tvAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView tvTransactionID = convertView.findViewById(R.id.tvTransactionID);
            TextView tvDate = convertView.findViewById(R.id.tvDate);

            HashMap<String, String> item = items.get(position);
            String amount = item.get("amount");
            String status = item.get("status");
            String txn_id = item.get("txn_id");
            String created_at = item.get("created_at");
            String account_number = item.get("account_number");
            String ifsc = item.get("ifsc");
            String ac_holder_name = item.get("ac_holder_name");
            String bank_name = item.get("name");

            tvAmount.setText(amount);
            // Status text is compared with the RequestStatus names; a value matching none of the
            // four leaves the label with its layout default text and color.
            if (status.equals(RequestStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else if (status.equals(RequestStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else if (status.equals(RequestStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (status.equals(RequestStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }
            tvTransactionID.setText("Tx. ID " + txn_id);
            // Defaults to the current time, so a created_at that does not match yyyy-MM-dd
            // HH:mm:ss shows as now.
            Date cDate = new Date();
            try {
                cDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            }catch (ParseException e) {
                e.printStackTrace();
            }
            // Converts 24-hour time to 12-hour with a marker, e.g. 14:05:09 becomes 02:05:09 PM.
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(cDate));
            tvAccountNumber.setText(account_number);
            tvIFSCCode.setText(ifsc);
            tvName.setText(ac_holder_name);
            tvBankName.setText(bank_name);

            return convertView;
        }

        @Override
        public final void onResponse(String response, boolean isError) {
            // Any parsed reply shows its message and reloads the report whatever its status;
            // errors and unparsable replies change nothing.
            if (! isError) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");
                    AppHelper.showToast(context, message);
                    loadReport();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the report request; onResponse undoes the visibility swap made here.
     */
    public final void loadReport() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        // An empty field, or text that does not parse as dd/MM/yyyy, sends an empty string, which
        // gives that end of the range no date.
        String fromDate = "";
        if (! InputHelper.editTextEquals(fromDateInput, "")) {
            try {
                Date afrDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(afrDate);
            }catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (! InputHelper.editTextEquals(toDateInput, "")) {
            try {
                Date atoDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(atoDate);
            }catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always sent encrypted, even when empty, so the request shape is the same
        // for filtered and unfiltered searches.
        params.put("from_date", AppHelper.encryptString(fromDate));
        params.put("to_date", AppHelper.encryptString(toDate));

        ApiRequest apiRequest = new ApiRequest(EkoOfflineBankTransferReport.this, EkoOfflineBankTransferReport.this, ApiUrls.OFFLINE_BANK_TRANSFER_REPORT, params, EkoOfflineBankTransferReport.this, true);
        apiRequest.execute();
    }

    /**
     * Seeds the picker with the date in the field, or today when the field is empty.
     */
    public void onFromDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (! InputHelper.editTextEquals(fromDateInput, "")) {
            Date fdate;
            try {
                fdate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                fdate = FormUtils.fallbackDate(e);
            }
            cal.setTime(fdate);
        }
        // Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, hence the +1: month 0, day 5 builds
                    // "5/1/year". Formatting with dd/MM/yyyy then writes it with two-digit day and
                    // month.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.fallbackDate(e);
                }
                String d = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(d);
            }
        }, year, month, day);

        InputHelper.setMaxDateAndShow(dialog.getDatePicker(), dialog);
    }

    /**
     * Mirrors onFromDateClick for the end of the range.
     */
    public void onToDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (! InputHelper.editTextEquals(toDateInput, "")) {
            Date tdate;
            try {
                tdate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                tdate = FormUtils.fallbackDate(e);
            }
            cal.setTime(tdate);
        }
        // Zero-based month again, as the picker requires.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // Same +1 month adjustment as the from-date picker before parsing and
                    // re-formatting.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.fallbackDate(e);
                }
                String d = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(d);
            }
        }, year, month, day);

        InputHelper.setMaxDateAndShow(dialog.getDatePicker(), dialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer_report);
        getSupportActionBar().setTitle(R.string.offline_bank_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The first load runs with both fields empty, so it sends no date limits.
        loadReport();

        ViewUtils.setupViews(searchButton, fromDateInput, toDateInput);

    }

    /**
     * Picking dates alone does not reload; the list changes only when this is clicked.
     */
    public void onSearchClick(View v) {
        loadReport();
    }

    /**
     * Goes back, then lets the superclass handle up navigation.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
