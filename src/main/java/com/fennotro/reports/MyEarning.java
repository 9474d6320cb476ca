/*
 * Lists transactions with their amount and commission and shows running totals for them. On
 * creation it requests ApiUrls.MY_EARNING with only the encrypted username and keeps the list
 * hidden behind a shimmer placeholder until onResponse runs. The two date fields are filled
 * through date pickers that read and write dd/MM/yyyy text. onSearchClick converts that same text
 * to yyyy-MM-dd and sends a filtered request to the same endpoint. Each successful response is
 * turned into EarningItem rows and totals and bound through a new EarningAdapter, so a search
 * replaces the list shown before it.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class MyEarning extends AppCompatActivity implements ResponseListener {
    
    public ListView listView;
    public EditText fromDateInput, toDateInput, numberInput;
    public Button searchButton;
    public TextView commissionTotalView, amountTotalView;
    public RelativeLayout emptyView;

    /**
     * Loading placeholder shown while the first request is pending; onResponse hides it only for a
     * non-error response.
     */
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);
        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.lvEarning);
        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        numberInput = (EditText) findViewById(R.id.txtNumber);
        searchButton = (Button) findViewById(R.id.btnSearch);
        commissionTotalView = (TextView) findViewById(R.id.tvTotalCommission);
        amountTotalView = (TextView) findViewById(R.id.tvTotalAmount);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden when the activity opens, so the list and inputs are not
        // covered at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppHelper.encryptString(AppHelper.username));

        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The first load sends only the id, with Boolean.FALSE where onSearchClick passes TRUE;
        // both requests report back to this activity's onResponse.
        new ApiRequest(this, this, ApiUrls.MY_EARNING, params, this, Boolean.FALSE).execute();

        ViewUtils.setupSearchInputs(fromDateInput, toDateInput, searchButton);
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        // An empty field leaves the calendar on the current date; otherwise the picker opens on
        // the date already in the field.
        if (!InputHelper.textEquals(fromDateInput, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException exc) {
                d = FormUtils.fallbackDate(exc);
            }
            calendar.setTime(d);
        }
        final int mYear = calendar.get(Calendar.YEAR);
        final int mMonth = calendar.get(Calendar.MONTH);
        final int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                // The picker's monthOfYear is zero-based, so March arrives as 2 and is written as
                // 3 before parsing back into a Date.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException exc) {
                date = FormUtils.fallbackDate(exc);
            }
            String strDate = FormUtils.formatDate("dd/MM/yyyy", date);
            fromDateInput.setText(strDate);
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works like onFromDateClick, but reads and writes toDateInput.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!InputHelper.textEquals(toDateInput, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException exc) {
                d = FormUtils.fallbackDate(exc);
            }
            calendar.setTime(d);
        }
        final int mYear = calendar.get(Calendar.YEAR);
        final int mMonth = calendar.get(Calendar.MONTH);
        final int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view12, year, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException exc) {
                date = FormUtils.fallbackDate(exc);
            }
            String strDate = FormUtils.formatDate("dd/MM/yyyy", date);
            toDateInput.setText(strDate);
        }, mYear, mMonth, mDay);
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppHelper.encryptString(AppHelper.username));
        // An empty number is still sent, as the encrypted empty string, so the request always
        // carries the number key.
        params.put("number", (InputHelper.textEquals(numberInput,"")) ? AppHelper.encryptString("") : AppHelper.encryptString(numberInput.getText().toString().trim()));

        String strFromDate = "";
        if(!InputHelper.textEquals(fromDateInput,"")) {
            try {
                // Day-first field text is reordered into the year-first form the request uses.
                Date fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(fromDate);
            } catch (ParseException e) {
                // If parsing fails, strFromDate stays empty because format is never reached, so
                // unreadable text is sent as if the field were blank.
                e.printStackTrace();
            }
        }

        String strToDate = "";
        if(!InputHelper.textEquals(toDateInput,"")) {
            try {
                Date toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                strToDate = new SimpleDateFormat("yyyy-MM-dd").format(toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both date keys are always sent; an empty value means that bound was not set.
        params.put("from_date", AppHelper.encryptString(strFromDate));
        params.put("to_date", AppHelper.encryptString(strToDate));

        new ApiRequest(this, this, ApiUrls.MY_EARNING, params, this, Boolean.TRUE).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error nothing changes: after the first load the shimmer stays up, and after a
        // search the previous list and totals remain.
        if(!isError) {
            listView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<EarningItem> earningItems = new ArrayList<>();
            BigDecimal commissionTotal = BigDecimal.ZERO;
            BigDecimal amountTotal = BigDecimal.ZERO;
            try {
                // The response must be a JSON array; anything else throws JSONException, caught
                // below, leaving an empty list and zero totals.
                JSONArray providerArray = new JSONArray(response);
                for (int i = 0; i < providerArray.length(); i++) {
                    JSONObject providerJSONObject = providerArray.getJSONObject(i);

                    // getString throws on any absent key, which ends the loop; rows and totals
                    // gathered before that entry are still shown.
                    String mobile = providerJSONObject.getString("number");
                    String amount = providerJSONObject.getString("recharge_amount");
                    String operatorID = providerJSONObject.getString("operator_id");
                    String operatorName = providerJSONObject.getString("operator_name");
                    String serviceType = providerJSONObject.getString("service");
                    String commission = providerJSONObject.getString("credit_amount");
                    String dedit = providerJSONObject.getString("debit_amount");
                    String wallet_balance = providerJSONObject.getString("wallet_balance");
                    String transactionType = providerJSONObject.getString("transaction_type");
                    String transactionID = providerJSONObject.getString("txn_id");
                    String remark = providerJSONObject.getString("remark");
                    String dateTime = providerJSONObject.getString("recharge_date");
                    String customerName = providerJSONObject.getString("name");
                    String image = providerJSONObject.getString("icon");

                    BigDecimal a;
                    try {
                        // An unreadable amount counts as zero both in its row and in amountTotal.
                        a = new BigDecimal(amount);
                    } catch (Exception ex) {
                        a = BigDecimal.ZERO;
                    }

                    BigDecimal b;
                    try {
                        b = new BigDecimal(commission);
                    } catch (Exception ex) {
                        b = BigDecimal.ZERO;
                    }

                    // Starts as the current time, so a recharge_date that fails to parse is shown
                    // as now.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Shown in 12-hour form with an AM/PM marker.
                    String date_time = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // The amount drops trailing zeros ("150.50" becomes "150.5") while the
                    // commission is fixed at two places with half-up rounding ("1.005" becomes
                    // "1.01").
                    earningItems.add(new EarningItem(
                        mobile,
                        a.stripTrailingZeros().toPlainString(),
                        operatorID,
                        transactionID,
                        b.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                        operatorName,
                        serviceType,
                        date_time,
                        customerName,
                        image
                    ));

                    // Unrounded values are summed and rounded once at display, so two commissions
                    // of 0.125 show as 0.13 each but total 0.25.
                    commissionTotal = commissionTotal.add(b);
                    amountTotal = amountTotal.add(a);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The commission total is shown with two decimals; the amount total has trailing zeros
            // removed, matching the row formats.
            commissionTotalView.setText(getResources().getString(R.string.commission) + ": ₹ " + commissionTotal.setScale(2, RoundingMode.HALF_UP).toPlainString());
            amountTotalView.setText(getResources().getString(R.string.amount) + ": ₹ " + amountTotal.stripTrailingZeros().toPlainString());

            // A new adapter is built on every successful response, discarding the previous rows.
            EarningAdapter previousRechargeAdapter = new EarningAdapter(MyEarning.this, earningItems);
            listView.setAdapter(previousRechargeAdapter);
            // emptyView is shown in place of the list when no rows were built.
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(new MyEarningItemClickListener(this));
        }
    }

    /**
     * Holds display-ready strings for one row; the amounts and date are already formatted by
     * onResponse.
     */
    public static final class EarningItem {
        public String number, rechargeAmount, operatorId, transactionId, commission;
        public String operatorName, service, dateTime, icon, customerName;

        /**
         * customerName comes before icon here, the reverse of the field declarations, so
         * positional callers must follow this parameter order.
         */
        public EarningItem(String number, String rechargeAmount, String operatorId, String transactionId, String commission, String operatorName, String service, String dateTime, String customerName, String icon) {
            this.number = number;
            this.rechargeAmount = rechargeAmount;
            this.operatorId = operatorId;
            this.transactionId = transactionId;
            this.commission = commission;
            this.operatorName = operatorName;
            this.service = service;
            this.dateTime = dateTime;
            this.customerName = customerName;
            this.icon = icon;
        }
    }

    public static final class EarningAdapter extends ArrayAdapter<EarningItem> {
        public Context context;
        public int layoutResId;
        public ArrayList<EarningItem> items;

        /**
         * The same list is handed to the ArrayAdapter superclass and kept in items, so getView's
         * position indexes the rows the adapter counts.
         */
        public EarningAdapter(Context context, ArrayList<EarningItem> items) {
            super(context, R.layout.list_item_earning, items);
            this.context = context;
            this.layoutResId = R.layout.list_item_earning;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = LayoutInflater.from(context).inflate(layoutResId, null);
            ImageView iv_operator_logo = listItem.findViewById(R.id.ivOperator);
            TextView tv_circle = listItem.findViewById(R.id.tvNumber);
            TextView tv_operator = listItem.findViewById(R.id.tvOperator);
            TextView tv_commission = listItem.findViewById(R.id.tvCommission);
            TextView tv_amount = listItem.findViewById(R.id.tvAmount);
            TextView tv_transaction_id = listItem.findViewById(R.id.tvTransactionID);
            TextView tv_date_time = listItem.findViewById(R.id.tvDateTime);
            TextView tv_commissionLabel = listItem.findViewById(R.id.tvCommissionLabel);
            TextView tv_operatorName = listItem.findViewById(R.id.tvCustomerName);

            // The label is built from the string resource plus a colon rather than set in the
            // layout.
            tv_commissionLabel.setText(context.getResources().getString(R.string.commission) + ": ");

            EarningItem earningItem = items.get(position);
            AppHelper.loadBannerImage(context, iv_operator_logo, earningItem.icon);
            tv_circle.setText(earningItem.number);
            tv_operator.setText(earningItem.operatorName);
            // rechargeAmount and commission are shown with a rupee sign and no further formatting.
            tv_amount.setText("₹ " + earningItem.rechargeAmount);
            tv_transaction_id.setText("Tx. ID. " + earningItem.transactionId);
            tv_date_time.setText(earningItem.dateTime);
            tv_commission.setText("₹ " + earningItem.commission);
            // The operator name is shown only when there is no operator icon
            tv_operator.setVisibility(earningItem.icon.equals("")? View.VISIBLE : View.GONE);
            tv_operatorName.setText(earningItem.customerName);

            return listItem;
        }
    }
}
