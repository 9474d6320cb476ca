/*
 * Shows an activity with a grid of balance and amount totals for a date range. onCreate fills both
 * date fields with today's date in dd/MM/yyyy, shows the current user's name, id and mobile,
 * starts an OperatorListRequest and calls loadReport. loadReport turns the field text into
 * yyyy-MM-dd, passes each date through AppHelper.encryptString and sends an ApiRequest. onResponse
 * reads eight amounts from the JSON reply and hands title and value pairs to showSummaryItems,
 * which fills the grid and sizes its cells after the first layout pass. The date fields are
 * changed through picker dialogs, and the search button loads the report again.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConstants;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONObject;

public class TodaysSalesReport extends AppCompatActivity implements ResponseListener, ProfileListener {

    /**
     * Both date fields hold text in dd/MM/yyyy: onCreate sets them to today, the pickers overwrite
     * them, and loadReport reads them back.
     */
    public EditText txtFromDate, txtToDate;
    public Button btnSearch;
    public TextView tvCustomerName, tvUserID, tvMobileNumber;
    public GridLayout gridLayout;
    public ImageView photo;

    /**
     * Builds the request from the two date fields and sends it. Nothing is drawn here; the grid
     * changes only when the reply comes back through onResponse.
     */
    public final void loadReport() {
        HashMap<String, String> params = new HashMap<>();

        // Stays empty when the field is empty or its text does not parse, so the request still
        // goes out with an empty value for that bound.
        String fromDate = "";
        if(!InputHelper.textEquals(txtFromDate, "")) {
            try {
                // Parsing with dd/MM/yyyy and formatting with yyyy-MM-dd only reorders the parts
                // into year-month-day. SimpleDateFormat is lenient by default, so day 32 of a
                // month rolls into the next month instead of failing.
                Date d1 = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if(!InputHelper.textEquals(txtToDate, "")) {
            try {
                Date d2 = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(d2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always put, even when a date is empty.
        params.put("from_date", AppHelper.encryptString(fromDate));
        params.put("to_date", AppHelper.encryptString(toDate));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.GET_TODAYS_SALES_REPORT, params, this, Boolean.TRUE);
        apiRequest.execute();
    }

    /**
     * Opens a date picker set to the date already in the from field, or to today when the field is
     * empty, and writes the chosen date back in dd/MM/yyyy. It takes a View, the signature used
     * for click handlers named in a layout.
     */
    public void onFromDateClick(View v) {
        Calendar mcurrentDate = Calendar.getInstance();
        if(!InputHelper.textEquals(txtFromDate, "")) {
            Date current;
            try {
                current = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                // A parse failure does not stop the picker; the start date then comes from
                // FormUtils.fallbackDate.
                current = FormUtils.fallbackDate(e);
            }
            mcurrentDate.setTime(current);
        }
        int year = mcurrentDate.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects, so the value is passed on
        // unchanged.
        int month = mcurrentDate.get(Calendar.MONTH);
        int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    // The picker reports a zero-based month, so 1 is added before the text is
                    // built; month index 0 becomes 1. Parsing and formatting again with dd/MM/yyyy
                    // pads single digits, so day 5 of month 3 becomes 05/03.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = FormUtils.fallbackDate(e);
                }
                String dateStr = FormUtils.formatDate("dd/MM/yyyy", date);
                txtFromDate.setText(dateStr);
            }
        }, year, month, day);
        DatePicker pd = datePickerDialog.getDatePicker();
        InputHelper.setMaxDateAndShow(pd, datePickerDialog);
    }

    /**
     * Works the same way as onFromDateClick but reads and writes the to field.
     */
    public void onToDateClick(View v) {
        Calendar mcurrentDate = Calendar.getInstance();
        if(!InputHelper.textEquals(txtToDate, "")) {
            Date current;
            try {
                current = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                current = FormUtils.fallbackDate(e);
            }
            mcurrentDate.setTime(current);
        }
        int year = mcurrentDate.get(Calendar.YEAR);
        int month = mcurrentDate.get(Calendar.MONTH);
        int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                } catch (ParseException e) {
                    date = FormUtils.fallbackDate(e);
                }
                String dateStr = FormUtils.formatDate("dd/MM/yyyy", date);
                txtToDate.setText(dateStr);
            }
        }, year, month, day);
        DatePicker pd = datePickerDialog.getDatePicker();
        InputHelper.setMaxDateAndShow(pd, datePickerDialog);
    }

    //load photo
    @Override
    public final void populateFields() {
        if(!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            // The file name is appended to AppConstants.PHOTO_URL to form the download address.
            String PHOTO_URL = AppConstants.PHOTO_URL + AppHelper.currentUser.getPhoto_file();
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
            bitmapLoadTask.execute(PHOTO_URL);
        }
    }

    /**
     * Downloads the photo on a background thread and sets it on the main thread in onPostExecute.
     * As a non-static inner class, it writes to this activity's photo field.
     */
    public final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... params) {
            // Stays null if the URL is malformed, the stream fails or the data cannot be decoded;
            // a null bitmap then clears the image view.
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                // FirebasePerfUrlConnection.openStream opens the URL the same way URL.openStream
                // does, and Firebase Performance records the request.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            photo.setImageBitmap(bitmap);
        }
    }

    /**
     * Replaces the grid's contents with one inflated cell per item, in list order. Each map must
     * hold both title and value, or get returns null and toString throws.
     */
    public final void showSummaryItems(ArrayList<HashMap<String, String>> items) {
        // Clearing first stops repeated searches from stacking cells from earlier replies.
        gridLayout.removeAllViews();

        for (HashMap<String, String> item : items) {
            // The view is inflated with a null parent, so the grid gives it default GridLayout
            // params when addView is called. The later cast depends on this.
            View view_item = LayoutInflater.from(this).inflate(R.layout.sales_report_view, null);

            TextView tvTitle = view_item.findViewById(R.id.tvTitle);
            TextView tvAmount = view_item.findViewById(R.id.tvAmount);

            tvTitle.setText(item.get("title").toString());
            tvAmount.setText(item.get("value").toString());

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

            gridLayout.addView(view_item);
        }

        // Add layout listener to dynamically adjust the view size
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sizes are set once: setting them lays the grid out again, which would call this
                // listener again without end.
                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Calculate the desired width and height for each view
                int gridWidth = gridLayout.getWidth();
                int gridHeight = gridLayout.getHeight();
                int columnCount = gridLayout.getColumnCount();
                int rowCount = gridLayout.getRowCount();

                // Each cell gets an equal share by integer division. For example, a grid 1000
                // pixels wide with 2 columns gives 500; the view gets 490, and 5-pixel margins on
                // each side make up the other 10.
                int cellWidth = gridWidth / columnCount;
                int cellHeight = gridHeight / rowCount;

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // Children are read in row-major order. With 2 columns, row 1, column 0 is
                        // child 2, which matches the order addView placed them.
                        View view = gridLayout.getChildAt(i * columnCount + j);
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();

                        int width = cellWidth - 10;
                        int height = cellHeight - 10;

                        params.width = width;
                        params.height = height;
                        params.setMargins(5, 5, 5, 5);
                        // Setting the params again makes the child take its new size on the next
                        // layout pass.
                        gridLayout.getChildAt(i * columnCount + j).setLayoutParams(params);
                    }
                }
            }
        });

    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            if (response.equals("1")) {
                AppHelper.showToast(this, getResources().getString(R.string.failed_to_get_data));
            } else {
                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // getString throws if any of the eight keys is missing. Control then drops to
                    // the outer catch, and the grid keeps its earlier contents.
                    String openingBalance = jsonResponse.getString("opening_balance");
                    String closingBalance = jsonResponse.getString("closing_balance");
                    String totalRecharge = jsonResponse.getString("total_recharge");
                    String addBalance = jsonResponse.getString("add_balance");
                    String transferAmt = jsonResponse.getString("transfer_amt");
                    String refundAmt = jsonResponse.getString("refund_amt");
                    String commission = jsonResponse.getString("commission");
                    String surcharge = jsonResponse.getString("surcharge");

                    // Each amount falls back to zero when its text is not a valid number, such as
                    // the text "null" for a JSON null. This way one bad field does not hide the
                    // others.
                    BigDecimal bdOpeningBalance = BigDecimal.ZERO;
                    try { bdOpeningBalance = new BigDecimal(openingBalance); } catch (Exception e) { }

                    BigDecimal bdClosingBalance = BigDecimal.ZERO;
                    try { bdClosingBalance = new BigDecimal(closingBalance); } catch (Exception e) { }

                    BigDecimal bdTotalRecharge = BigDecimal.ZERO;
                    try { bdTotalRecharge = new BigDecimal(totalRecharge); } catch (Exception e) { }

                    BigDecimal bdAddBalance = BigDecimal.ZERO;
                    try { bdAddBalance = new BigDecimal(addBalance); } catch (Exception e) { }

                    BigDecimal bdTransferAmt = BigDecimal.ZERO;
                    try { bdTransferAmt = new BigDecimal(transferAmt); } catch (Exception e) { }

                    BigDecimal bdRefundAmt = BigDecimal.ZERO;
                    try { bdRefundAmt = new BigDecimal(refundAmt); } catch (Exception e) { }

                    BigDecimal bdCommission = BigDecimal.ZERO;
                    try { bdCommission = new BigDecimal(commission); } catch (Exception e) { }

                    BigDecimal bdSurcharge = BigDecimal.ZERO;
                    try { bdSurcharge = new BigDecimal(surcharge); } catch (Exception e) { }

                    // The order of these entries sets the order of cells in the grid: opening,
                    // closing, added balance, transfer, recharge, refund, commission, surcharge.
                    ArrayList<HashMap<String, String>> items = new ArrayList<>();

                    //Opening Balance
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("title", getResources().getString(R.string.opening_balance));
                    // Values are rounded half up to two places and printed without an exponent, so
                    // 12.345 shows as 12.35 and 1E+3 as 1000.00.
                    item.put("value", bdOpeningBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    //Closing Balance
                    item = new HashMap<>();
                    item.put("title", getResources().getString(R.string.closing_balance));
                    item.put("value", bdClosingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    //Add Balance
                    item = new HashMap<>();
                    item.put("title", getResources().getString(R.string.add_balance));
                    item.put("value", bdAddBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    //Balance Transfer
                    item = new HashMap<>();
                    item.put("title", getResources().getString(R.string.balance_transfer));
                    item.put("value", bdTransferAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    //Total Recharge
                    item = new HashMap<>();
                    item.put("title", getResources().getString(R.string.total_recharge));
                    item.put("value", bdTotalRecharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    //Old Refund
                    item = new HashMap<>();
                    item.put("title", getResources().getString(R.string.add_old_refund));
                    item.put("value", bdRefundAmt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    //Commission
                    item = new HashMap<>();
                    item.put("title", getResources().getString(R.string.commission));
                    item.put("value", bdCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    //Surcharge
                    item = new HashMap<>();
                    item.put("title", getResources().getString(R.string.surcharge));
                    item.put("value", bdSurcharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    items.add(item);

                    showSummaryItems(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_sales_report);

        getSupportActionBar().setTitle(R.string.todays_sales_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvUserID = findViewById(R.id.tvUserID);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        gridLayout = findViewById(R.id.grid_layout);
        photo = findViewById(R.id.ivPhoto);

        // Both bounds start at today, so the first load covers a single day.
        txtFromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // Reads AppHelper.currentUser, which must already be set when this activity starts.
        tvCustomerName.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        tvUserID.setText(AppHelper.currentUser.getId());
        tvMobileNumber.setText(AppHelper.currentUser.getMobile());

        // The activity is passed as the listener as well, so any profile callback from this
        // request reaches populateFields.
        OperatorListRequest operatorListRequest = new OperatorListRequest(this, this, this, false, 6);
        operatorListRequest.execute();

        ViewUtils.prepareViews(txtFromDate, txtToDate, btnSearch);

        // The first report is fetched right away, without waiting for a search tap.
        loadReport();
    }

    /**
     * Runs loadReport again with whatever the date fields hold now.
     */
    public void onSearchClick(View v) {
        loadReport();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
