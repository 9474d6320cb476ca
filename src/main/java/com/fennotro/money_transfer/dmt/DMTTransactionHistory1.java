/*
 * Shows a paged, filterable list of money-transfer history rows fetched from the server in two
 * steps. Each search first asks for a total count, and that reply triggers a request for one page
 * starting at the current offset. The field requestType is set just before each request, and it
 * decides how the shared onResponse callback parses the reply. The first page (offset 0) builds a
 * fresh adapter and scroll listener, later pages are appended, and offset then moves to the number
 * of rows held. Paging is marked finished once the rows reach the count or a page comes back
 * empty.
 */
package com.fennotro.money_transfer.dmt;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.DataAdapter;
import adapter.ItemList;
import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;
import app.core.ParamsBuilder;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.TransactionStatus;
import app.core.ViewUtils;

public class DMTTransactionHistory1 extends AppCompatActivity implements ResponseListener {

    /**
     * The date inputs hold text in dd/MM/yyyy form, written by the date pickers; both requests
     * convert it to yyyy-MM-dd before sending.
     */
    public EditText fromDateInput, toDateInput, transactionIdInput;

    public EmptyRecyclerView reportView;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    public DataAdapter adapter;
    /**
     * offset is both the starting row sent with the next page request and the test for a first
     * page, where 0 means the list is rebuilt. totalCount comes from the count reply and stays 0
     * if that reply cannot be read.
     */
    public int offset = 0, totalCount = 0;
    /**
     * Rows shown by adapter; the list is replaced on a first page and appended to afterwards.
     */
    public ItemList<HashMap<String, String>> items = new ItemList<>();
    public EndlessScrollListener paginator;
    /**
     * Set to countRequest or listRequest just before each request is sent, because one onResponse
     * serves both endpoints; it only reflects the most recent request.
     */
    public Integer requestType = 0;
    public final Integer countRequest = 1, listRequest = 2;

    /**
     * Opens a date picker starting on the date already typed in the from field, or on today when
     * the field is empty, and writes the choice back as dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {

        Calendar calendar = Calendar.getInstance(); // Instance of Calendar class
        if (!InputHelper.textEquals(fromDateInput, "")) {
            String fromDateString = fromDateInput.getText().toString().trim();
            Date fromDate;
            try {
                fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateString);
            } catch (ParseException e) {
                // If the typed text can't be parsed, FormUtils.fallbackDate supplies the starting
                // date instead.
                fromDate = FormUtils.fallbackDate(e);
            }
            calendar.setTime(fromDate);
        }
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // Get day from calendar
        int month = calendar.get(Calendar.MONTH); // Get month from calendar
        int year = calendar.get(Calendar.YEAR); // Get year from calendar

        // The picker's month is zero-based, hence the +1. Day 5 with month index 2 gives "5/3/"
        // plus the year, and the parse and format steps turn it into "05/03/" plus the year,
        // padding both fields to two digits.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, selectedYear, selectedMonth, selectedDayOfMonth) -> {
            String date = selectedDayOfMonth + "/" + (selectedMonth + 1) + "/" + selectedYear; // Save date in a variable which user selected
            Date parsedDate;
            try {
                parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(date); // Parse date
            } catch (ParseException e) {
                parsedDate = FormUtils.fallbackDate(e);
            }
            date = FormUtils.formatDate("dd/MM/yyyy", parsedDate); // Format date in given pattern
            fromDateInput.setText(date); // Set date in edit text
        }, year, month, dayOfMonth);
        // The dialog is shown only through InputHelper.setMaxDateAndShow, never by calling show
        // directly.
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works the same as onFromDateClick but for the to field; neither picker compares the two
     * dates.
     */
    public void onToDateClick(View view) {

        Calendar calendar = Calendar.getInstance(); // Instance of Calendar class
        if (!InputHelper.textEquals(toDateInput, "")) {
            String toDateString = toDateInput.getText().toString().trim();
            Date toDate;
            try {
                toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateString);
            } catch (ParseException e) {
                toDate = FormUtils.fallbackDate(e);
            }
            calendar.setTime(toDate);
        }
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // Get day from calendar
        int month = calendar.get(Calendar.MONTH); // Get month from calendar
        int year = calendar.get(Calendar.YEAR); // Get year from calendar

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, selectedYear, selectedMonth, selectedDayOfMonth) -> {
            String date = selectedDayOfMonth + "/" + (selectedMonth + 1) + "/" + selectedYear; // Save date in a variable which user selected
            Date parsedDate;
            try {
                parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(date); // Parse date
            } catch (ParseException e) {
                parsedDate = FormUtils.fallbackDate(e);
            }
            date = FormUtils.formatDate("dd/MM/yyyy", parsedDate); // Format date in given pattern
            toDateInput.setText(date); // Set date in edit text
        }, year, month, dayOfMonth);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Starts a search by requesting the total row count for the current filters. It shows the
     * shimmer and hides the list, and the list only returns once a page reply arrives. Callers
     * that want a fresh list must reset offset first, as onSearchClick does.
     */
    public final void fetchCount() {

        shimmerLayout.setVisibility(View.VISIBLE);
        reportView.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();

        String fromDate = "";
        // A date that fails to parse is logged and left empty, so the request is built the same as
        // if that field were blank.
        if(!InputHelper.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if(!InputHelper.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Dates go under from_date and to_date and the trimmed ID under transaction_id.
        // fetchTransactions uses the same keys, so the count and the page use one filter.
        ParamsBuilder.putDateRange(fromDate, params, "from_date", toDate, "to_date");
        FormUtils.putTrimmedParam(transactionIdInput, params, "transaction_id");

        // This must be set before execute so that the reply is parsed as a count.
        requestType = countRequest;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_TRANSACTION_COUNT, params, this, false);
        apiRequest.execute();
    }

    /**
     * Requests one page starting at offset, using the same filters as fetchCount. The input fields
     * are read again when this runs, which is after the count reply arrives.
     */
    public final void fetchTransactions() {

        HashMap<String, String> params = new HashMap<>();

        String fromDate = "";
        if(!InputHelper.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if(!InputHelper.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ParamsBuilder.putDateRange(fromDate, params, "from_date", toDate, "to_date");
        FormUtils.putTrimmedParam(transactionIdInput, params, "transaction_id");
        // The offset is passed through AppHelper.encryptString before it is added.
        params.put("offset", AppHelper.encryptString(String.valueOf(offset)));

        requestType = listRequest;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, params, this, false);
        apiRequest.execute();
    }

    /**
     * Handles both replies, choosing the parsing by requestType. Replies flagged as needing an OTP
     * are ignored, so nothing on screen changes for them.
     */
    @Override
    public final void onResponse(String response, boolean isOTPRequired) {
        if(!isOTPRequired) {
            if (requestType.compareTo(countRequest) == 0) {

                // Parse JSON response
                int count = 0;
                // Any failure to read or convert count leaves it at 0. With totalCount 0, the
                // first page sets offset to its own size, which is at least 0, so paging ends
                // after that page.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        count = Integer.parseInt(jsonObject.getString("count")); // Get total element count
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;

                // The count reply chains straight into the page request, so every search makes two
                // calls in this order.
                fetchTransactions();
            } else if(requestType.compareTo(listRequest) == 0) {

                ArrayList<HashMap<String, String>> transactionList = new ArrayList<>();

                // Parse JSON response
                try {
                    // Every field is read with getString, which throws if a key is missing. The
                    // throw leaves the loop, so the rows already built are kept and the rest of
                    // the page is dropped.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String sender = jsonObject.getString("sender");
                        String accountNumber = jsonObject.getString("account_number");
                        String amount = jsonObject.getString("amount");
                        String gst = jsonObject.getString("gst");
                        String status = jsonObject.getString("status");
                        String referenceNumber = jsonObject.getString("ref_no");
                        String transactionID = jsonObject.getString("txn_id");
                        String message = jsonObject.getString("description");
                        String name = jsonObject.getString("banking_name");
                        String date = jsonObject.getString("created_at");
                        String operatorName = jsonObject.getString("operator_name");
                        String charges = jsonObject.getString("charges");
                        String tds = jsonObject.getString("tds");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("sender", sender);
                        map.put("account_number", accountNumber);
                        map.put("amount", amount);
                        // The server's charges are stored under ccf, and name is set empty. The
                        // details screen reads these same keys, and an empty name hides its bank
                        // row.
                        map.put("ccf", charges);
                        map.put("gst", gst);
                        map.put("tds", tds);
                        map.put("status", status);
                        map.put("ref_no", referenceNumber);
                        map.put("txn_id", transactionID);
                        map.put("description", message);
                        map.put("banking_name", name);
                        map.put("created_at", date);
                        map.put("name", "");
                        map.put("operator_name", operatorName);
                        transactionList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A first page replaces the adapter, item list, scroll listener and observer, so a
                // new search drops every row from the previous one.
                if (offset == 0) {
                    adapter = new DataAdapter();
                    reportView.setAdapter(adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    reportView.setHasFixedSize(true);
                    reportView.setLayoutManager(layoutManager);

                    items = new ItemList<>();
                    items.addItems(transactionList);

                    TransactionAdapter transactionAdapter = new TransactionAdapter(this);
                    adapter.addItemType(transactionAdapter);
                    adapter.setItemList(items);

                    paginator = new EndlessScrollListener(this, reportView);
                    adapter.setEndlessScrollListener(paginator);
                    adapter.registerAdapterDataObserver(new HistoryAdapterObserver(this));
                } else {
                    // Later pages append to the same list, and resetPaging is called on the
                    // listener before the refresh.
                    items.addItems(transactionList);
                    paginator.resetPaging();
                    adapter.notifyDataSetChanged();
                }

                // For example, with totalCount 45 and pages of 20 rows, offset goes 20, 40, 45,
                // and the third page ends paging.
                offset = items.getSize();

                reportView.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);

                // Paging stops once the loaded rows reach or pass the server count, or when a page
                // brings no rows.
                if (offset >= totalCount || transactionList.isEmpty())
                    paginator.markEnd();
            }
        }
    }

    /**
     * Binds each transaction map to a row of dmt_transaction_view. isViewType accepts any HashMap,
     * so every entry in items is drawn by this type.
     */
    public final class TransactionAdapter extends RecyclerAdapterBase {

        public Context context;
        public int layoutId;

        public TransactionAdapter(Context context) {
            this.context = context;
            this.layoutId = R.layout.dmt_transaction_view;
        }

        @Override
        public final ViewHolderBase createViewHolder(ViewGroup parent) {
            return new TransactionAdapter.TransactionViewHolder(inflate(parent, layoutId));
        }

        public final class TransactionViewHolder extends ViewHolderBase<HashMap<String, String>> {

            public TextView amountView, statusView, senderView, receiverView,
                    transactionIdView, dateView, operatorView;

            public TransactionViewHolder(View itemView) {
                super(itemView);

                this.amountView = itemView.findViewById(R.id.tvAmount);
                this.statusView = itemView.findViewById(R.id.tvStatus);
                this.senderView = itemView.findViewById(R.id.tvSender);
                this.receiverView = itemView.findViewById(R.id.tvReceiver);
                this.transactionIdView = itemView.findViewById(R.id.tvTransactionID);
                this.dateView = itemView.findViewById(R.id.tvDate);
                this.operatorView = itemView.findViewById(R.id.tvOperator);
            }
        }

        @Override
        public final boolean isViewType(Object item) {
            return item instanceof HashMap;
        }

        @Override
        public final void bindViewHolder(ViewHolderBase holder, Object item) {
            TransactionAdapter.TransactionViewHolder viewHolder = (TransactionAdapter.TransactionViewHolder) holder;
            HashMap<String, String> transaction = (HashMap<String, String>) item;

            String amount = transaction.get("amount");
            String status = transaction.get("status");
            String sender = transaction.get("sender");
            String receiver = transaction.get("banking_name");
            String transactionID = transaction.get("txn_id");
            String date = transaction.get("created_at");
            String operatorName = transaction.get("operator_name");

            // Set Data on view
            viewHolder.amountView.setText(amount);
            viewHolder.operatorView.setText(operatorName);
            // Status codes are compared case-sensitively with the TransactionStatus names and
            // shown as a localised label with its own colour. An unmatched code leaves the status
            // text and colour unchanged.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                ParamsBuilder.setTextColor(context, R.color.green, viewHolder.statusView);
                viewHolder.statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                ParamsBuilder.setTextColor(context, android.R.color.holo_red_dark, viewHolder.statusView);
                viewHolder.statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                ParamsBuilder.setTextColor(context, R.color.yellow, viewHolder.statusView);
                viewHolder.statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                ParamsBuilder.setTextColor(context, R.color.blue, viewHolder.statusView);
                viewHolder.statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.gray));
                viewHolder.statusView.setText(R.string.request);
            }
            viewHolder.senderView.setText(sender);
            viewHolder.receiverView.setText(receiver);
            viewHolder.transactionIdView.setText("Tx. ID " + transactionID);
            // If created_at doesn't match yyyy-MM-dd HH:mm:ss, the current time is shown instead.
            // A matching time such as 14:05:00 shows as 02:05:00 with the PM marker.
            Date finalDate = new Date();
            try {
                finalDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String formattedDate = FormUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", finalDate);
            viewHolder.dateView.setText(formattedDate);

            // Each row gets its own TransactionClickListener, which holds that row's map.
            viewHolder.itemView.setOnClickListener(new TransactionClickListener(this, transaction));
            ViewUtils.applyEffect(viewHolder.itemView);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmttransaction_history1);

        // Set up the action bar
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get view by their ID
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionIdInput = findViewById(R.id.txtTransactionID);
        reportView = findViewById(R.id.rvReport);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        reportView.setEmptyView(emptyView);

        fetchCount();

        ViewUtils.applyEffect(searchButton, fromDateInput, toDateInput); // Apply view effect on views
    }

    /**
     * Resetting offset to 0 makes the next page reply rebuild the list instead of appending to it.
     */
    public void onSearchClick(View view) {
        offset = 0;
        fetchCount();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
