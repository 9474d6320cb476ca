/*
 * Shows a list of fund requests fetched from the server, with optional filters for a date range
 * and a transaction number. onCreate binds the views, shows the shimmer placeholder and sends a
 * request with no filters. onSearchClick sends a request built from the current inputs. Both
 * requests report back to onResponse, which turns the JSON array into FundRequestItem objects with
 * reformatted dates, trimmed amounts and payment-mode labels, and hands them to
 * FundRequestAdapter. The two date handlers only write dd/MM/yyyy text into the inputs, and
 * onSearchClick later converts that text to yyyy-MM-dd.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.RequestStatus;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.core.ParamsBuilder;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class FundRequestSummary extends AppCompatActivity implements ResponseListener {

    /**
     * The date inputs hold dd/MM/yyyy text, as written by the picker handlers, and onSearchClick
     * reads them back in that format. All view fields are assigned in onCreate before any handler
     * can use them.
     */
    public EditText fromDateInput, toDateInput, transactionInput;
    public Button searchButton;

    public ListView listView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker seeded with the date already in the from field, or with today when the
     * field is empty, and writes the chosen day back as dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        // Only a non-empty field is parsed. If the text cannot be parsed, the date comes from
        // FormUtils.handleParseError instead.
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
                    // monthOfYear is zero-based, hence the +1: day 5, monthOfYear 2 and year Y
                    // build "5/3/Y", which parses as the fifth of March. The result is then
                    // formatted through FormUtils.formatDate with the same pattern.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.handleParseError(e);
                }
                String DATE = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(DATE);
            }
        }, mYear, mMonth, mDay);
        // The dialog is not shown anywhere else in this method; both the picker and the dialog are
        // handed to InputHelper.setMaxDateAndShow.
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Follows the same flow as onFromDateClick, but reads from and writes to toDateInput.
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

    /**
     * Builds filter parameters from the current inputs and sends the search request. The result
     * arrives later in onResponse.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> postData = new HashMap<String, String>();

        // Stays empty when the field is blank or its text does not parse as dd/MM/yyyy; a failed
        // parse only prints a stack trace. A field holding 05/03/Y is sent as Y-03-05.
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

        // Both converted strings, empty or not, go to ParamsBuilder.putDateRange under the keys
        // from_date and to_date.
        ParamsBuilder.putDateRange(from_date, postData, "from_date",
                to_date, "to_date");
        // The transaction number field goes in under the key txn_id.
        FormUtils.putText(transactionInput, postData, "txn_id");

        // The activity is passed as context, activity and listener. The final flag is true here,
        // while the initial load in onCreate passes false.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.FUND_REQUEST_SUMMARY, postData, this, true);
        apiRequest.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_summary);

        // This needs the theme to supply an action bar, because getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        searchButton = (Button) findViewById(R.id.btnSearch);

        listView = (ListView) findViewById(R.id.lvFundRequest);
        transactionInput = (EditText) findViewById(R.id.txtTransactionNumber);

        // Empty View
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Shimmer Layout
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Remove Keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first load sends an empty parameter map. The list stays hidden behind the shimmer
        // placeholder until a successful onResponse swaps the two.
        HashMap<String, String> postData = new HashMap<String, String>();
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.FUND_REQUEST_SUMMARY, postData, this, false);
        apiRequest.send();

        // ViewUtils.makeSameSize is given the search button and both date inputs.
        ViewUtils.makeSameSize(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<FundRequestItem> list = new ArrayList<FundRequestItem>();
            try {
                // The body must be a JSON array of objects. A JSONException, such as a missing key
                // in one element, ends the loop, and items added before it are still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String transaction_id = jsonObject.getString("utr_number");
                    String amount = jsonObject.getString("amount");
                    String from_bank = jsonObject.getString("from_bank");
                    String to_bank = jsonObject.getString("to_bank");
                    String status = jsonObject.getString("status");

                    // getString returns a JSON null as the text "null", so the bank is blanked
                    // rather than displayed as that word.
                    if (from_bank.equals("null")) {
                        from_bank = "";
                    }

                    String request_date = jsonObject.getString("request_date");
                    try {
                        // Server timestamps use a 24-hour clock, and the display uses 12 hours
                        // with an AM/PM marker, so 14:05:09 shows as 02:05:09 with the PM marker.
                        // Text that does not parse gives an empty date.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(request_date);
                        request_date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    } catch (ParseException e) {
                        request_date = "";
                        e.printStackTrace();
                    }

                    BigDecimal bigDecimal = null;
                    try {
                        // An amount that BigDecimal cannot parse falls back to zero, so the
                        // request is still listed.
                        bigDecimal = new BigDecimal(amount);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }

                    String payment_mode = jsonObject.getString("payment_mode");
                    // A payment_mode that is not numeric leaves mode at 0. That matches no case
                    // below, so the label stays empty. Only -1 and 1 through 12 map to string
                    // resources.
                    int mode = 0;
                    try {
                        mode = Integer.parseInt(payment_mode);
                    } catch (Exception e) {
                    }

                    String payTypeLabel = "";
                    switch (mode) {
                        case -1:
                            payTypeLabel = getResources().getString(R.string.fund_transfer);
                            break;
                        case 1:
                            payTypeLabel = getResources().getString(R.string.cash);
                            break;
                        case 2:
                            payTypeLabel = getResources().getString(R.string.cheque);
                            break;
                        case 3:
                            payTypeLabel = getResources().getString(R.string.neft);
                            break;
                        case 4:
                            payTypeLabel = getResources().getString(R.string.rtgs);
                            break;
                        case 5:
                            payTypeLabel = getResources().getString(R.string.imps);
                            break;
                        case 6:
                            payTypeLabel = getResources().getString(R.string.upi);
                            break;
                        case 7:
                            payTypeLabel = getResources().getString(R.string.third_party_app);
                            break;
                        case 8:
                            payTypeLabel = getResources().getString(R.string.upi_app_payment);
                            break;
                        case 9:
                            payTypeLabel = getResources().getString(R.string.collect_pay_request);
                            break;
                        case 10:
                            payTypeLabel = getResources().getString(R.string.upi_payment);
                            break;
                        case 11:
                            payTypeLabel = getResources().getString(R.string.qr);
                            break;
                        case 12:
                            payTypeLabel = getResources().getString(R.string.payment_gateway);
                            break;
                    }

                    String processDate = jsonObject.getString("process_date");
                    // A null process_date shows as empty, and so does one that fails to parse. Any
                    // other value is reformatted the same way as request_date.
                    if (!processDate.equals("null")) {
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(processDate);
                            processDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                        } catch (ParseException e) {
                            processDate = "";
                            e.printStackTrace();
                        }
                    } else {
                        processDate = "";
                    }

                    String remark = jsonObject.getString("remark");

                    String paymentDate = jsonObject.getString("payment_date");
                    try {
                        // payment_date carries no time, so it converts from yyyy-MM-dd to
                        // dd/MM/yyyy with no time part; a parse failure blanks it.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(paymentDate);
                        paymentDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    } catch (ParseException e) {
                        paymentDate = "";
                        e.printStackTrace();
                    }

                    // stripTrailingZeros followed by toPlainString turns 1500.50 into 1500.5 and
                    // 100.00 into 100 instead of 1E+2.
                    FundRequestItem fundRequestItem = new FundRequestItem(transaction_id, bigDecimal.stripTrailingZeros().toPlainString(), from_bank, to_bank, status, request_date, payTypeLabel, processDate, remark, paymentDate);
                    list.add(fundRequestItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each successful response installs a new adapter, so a search shows only its own
            // results. An empty list makes the ListView show emptyView.
            FundRequestAdapter adapter = new FundRequestAdapter(this, list);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);

            // A FundRequestSummaryItemClickListener built with this activity handles taps on rows.
            listView.setOnItemClickListener(new FundRequestSummaryItemClickListener(this));
        }
    }

    /**
     * Renders each FundRequestItem into a list_item_fund_request row showing amount, transaction
     * number, banks, request date and a coloured status. The payment mode, process date, remark
     * and payment date are not shown in the row.
     */
    public final class FundRequestAdapter extends ArrayAdapter<FundRequestItem> {
        public Context context;
        public int layoutResource;
        public ArrayList<FundRequestItem> items;

        public FundRequestAdapter(Context context, ArrayList<FundRequestItem> items) {
            super(context, R.layout.list_item_fund_request, items);
            this.context = context;
            this.layoutResource = R.layout.list_item_fund_request;
            this.items = items;
        }

        @SuppressLint({"ViewHolder", "InflateParams", "SetTextI18n"})
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(layoutResource, null);

            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            TextView tvTransactionNumber = (TextView) view.findViewById(R.id.tvTransactionNumber);
            TextView tvFromBank = (TextView) view.findViewById(R.id.tvFromBank);
            TextView tvToBank = (TextView) view.findViewById(R.id.tvToBank);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            TextView tvRequestDate = (TextView) view.findViewById(R.id.tvRequestDate);

            final FundRequestItem item = items.get(position);
            // The amount was already trimmed in onResponse, so here the rupee sign is only
            // prefixed.
            tvAmount.setText("₹ " + item.amount);
            tvTransactionNumber.setText("Tx. No. " + item.transactionId);
            tvFromBank.setText(item.fromBank);
            tvToBank.setText(item.toBank);
            tvRequestDate.setText(item.requestDate);

            // status is compared with the string form of each RequestStatus constant. Approved is
            // green, processing is yellow, and rejected and failed are dark red. Any other value
            // leaves the status view as the layout inflates it.
            if (item.status.equals(RequestStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else if (item.status.equals(RequestStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else if (item.status.equals(RequestStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (item.status.equals(RequestStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }

            return view;
        }
    }

    /**
     * Holds one request as display-ready strings produced in onResponse. An empty string stands
     * for a missing or unparseable date, a null bank or an unknown payment mode.
     */
    public final class FundRequestItem {
        public String transactionId, amount, fromBank, toBank, status, requestDate, paymentModeLabel, processDate, remark, paymentDate;

        public FundRequestItem(String transactionId, String amount, String fromBank, String toBank, String status, String requestDate, String paymentModeLabel, String processDate, String remark, String paymentDate) {
            this.transactionId = transactionId;
            this.amount = amount;
            this.fromBank = fromBank;
            this.toBank = toBank;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentModeLabel = paymentModeLabel;
            this.processDate = processDate;
            this.remark = remark;
            this.paymentDate = paymentDate;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
