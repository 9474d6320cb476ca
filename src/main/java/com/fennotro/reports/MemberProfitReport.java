/*
 * Shows one member's transactions over a date range, along with a total commission and a total
 * recharge amount. onCreate sets both date fields to today, reads the member from the "Details"
 * extra and loads the report without a loader; the search button reloads it with a loader.
 * loadReport converts the field dates to the request format, and onResponse parses the reply into
 * MyEarning.EarningItem rows, sums the totals and binds MyEarning.EarningAdapter. The two
 * date-click methods open pickers seeded from the matching field and write the picked date back
 * into it.
 */
package com.fennotro.reports;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Member;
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

public class MemberProfitReport extends AppCompatActivity implements ResponseListener {

    public ListView reportList;
    public EditText fromDateInput, toDateInput;
    public TextView commissionView, rechargeAmountView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Remains empty until onCreate finds the "Details" extra; it is sent through
     * AppHelper.encryptString as "id".
     */
    public String memberId = "";

    /**
     * showLoader is passed straight to ApiRequest; the first load passes false because the shimmer
     * is already showing.
     */
    public void loadReport(Boolean showLoader){
        HashMap<String, String> params = new HashMap<>();

        params.put("id", AppHelper.encryptString(memberId));

        // A blank field, or one that fails to parse as dd/MM/yyyy, leaves its date empty, and the
        // empty value is then sent.
        String fromDate = ""; String toDate = "";
        if(!InputHelper.textEquals(fromDateInput, "")){
            try {
                // Reorders day/month/year into year-month-day for the request.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e){
                e.printStackTrace();
            }
        }
        if(!InputHelper.textEquals(toDateInput, "")){
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e){
                e.printStackTrace();
            }
        }

        params.put("from_date", AppHelper.encryptString(fromDate));
        params.put("to_date", AppHelper.encryptString(toDate));

        // The reply arrives in onResponse.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MEMBER_PROFIT_REPORT, params, this, showLoader);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isArray) {
        // Only replies flagged false are handled; their text is parsed as a JSON array of
        // transaction objects.
        if(!isArray){
            reportList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<MyEarning.EarningItem> earningItems = new ArrayList<>();
            BigDecimal totalEarning = BigDecimal.ZERO, totalBalance = BigDecimal.ZERO;
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    String mobile = object.getString("number");
                    String amount = object.getString("recharge_amount");
                    String operatorID = object.getString("operator_id");
                    String operatorTitle = object.getString("operator_name");
                    String service = object.getString("service");
                    String creditAmount = object.getString("credit_amount");
                    String debitAmount = object.getString("debit_amount");
                    String walletBalance = object.getString("wallet_balance");
                    String transactionType = object.getString("transaction_type");
                    String rechargeID = object.getString("txn_id");
                    String remark = object.getString("remark");
                    String transactionDate = object.getString("recharge_date");
                    String memberName = object.getString("name");
                    String iconURL = object.getString("icon");
                    
                    // A credit_amount that is not numeric counts as zero, so one bad value does
                    // not stop the loop.
                    BigDecimal earningAmount = BigDecimal.ZERO;
                    try {
                        earningAmount = new BigDecimal(creditAmount);
                    } catch (Exception e){
                        earningAmount = BigDecimal.ZERO;
                    }

                    // recharge_amount feeds the balance column and the recharge total; a value
                    // that is not numeric is treated as zero.
                    BigDecimal balance = BigDecimal.ZERO;
                    try {
                        balance = new BigDecimal(amount);
                    } catch (Exception e){
                        balance = BigDecimal.ZERO;
                    }
                    
                    // If recharge_date does not parse, the row shows the current time instead.
                    Date formattedDate = new Date();
                    try {
                        formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Reformats the date to day-first order on a 12-hour clock with an AM/PM
                    // marker.
                    transactionDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(formattedDate);

                    // Worked example: credit "1.005" rounds HALF_UP to "1.01", recharge "100.50"
                    // strips to "100.5", and "100" stays "100" because toPlainString avoids
                    // exponent form.
                    MyEarning.EarningItem item = new MyEarning.EarningItem(mobile, balance.stripTrailingZeros().toPlainString(), operatorID, rechargeID, earningAmount.setScale(2, RoundingMode.HALF_UP).toPlainString(), operatorTitle, service, transactionDate, memberName, iconURL);
                    earningItems.add(item);

                    totalEarning = totalEarning.add(earningAmount);
                    totalBalance = totalBalance.add(balance);
                }
            } catch (JSONException e) {
                // A JSONException stops at the row where it occurs; the rows and totals built
                // before it are still shown.
                e.printStackTrace();
            }

            // Example: credits 1.5 and 2.255 sum to 3.755, which is shown as "₹ 3.76"; the
            // recharge total keeps its exact digits with trailing zeros removed.
            commissionView.setText("₹ " + totalEarning.setScale(2, RoundingMode.HALF_UP).toPlainString());
            rechargeAmountView.setText("₹ " + totalBalance.stripTrailingZeros().toPlainString());

            MyEarning.EarningAdapter earningAdapter = new MyEarning.EarningAdapter(MemberProfitReport.this, earningItems);
            reportList.setAdapter(earningAdapter);
            // When no rows were parsed, emptyView is shown in place of the list.
            reportList.setEmptyView(emptyView);

            // The click listener is given this activity.
            reportList.setOnItemClickListener(new MemberProfitReportItemClickListener(this));
        }
    }

    /**
     * Opens the picker on the date already in the field, or on today when the field is blank.
     */
    public void onFromDateClick(View v){
        Calendar calendar = Calendar.getInstance();
        if(!InputHelper.textEquals(fromDateInput, "")){
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e){
                // FormUtils.fallbackDate provides the date when the field text cannot be parsed.
                date = FormUtils.fallbackDate(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date pickedDate;
                try {
                    // The picker reports months from zero, so 1 is added before the values are
                    // joined into dd/MM/yyyy text and parsed back.
                    pickedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e){
                    pickedDate = FormUtils.fallbackDate(e);
                }
                String date = FormUtils.formatDate("dd/MM/yyyy", pickedDate);
                fromDateInput.setText(date);
            }
        }, year, month, day);

        // The dialog is shown through InputHelper.setMaxDateAndShow, which receives both the
        // picker and the dialog.
        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick, but reads from and writes to toDateInput.
     */
    public void onToDateClick(View v){
        Calendar calendar = Calendar.getInstance();
        if(!InputHelper.textEquals(toDateInput, "")){
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e){
                date = FormUtils.fallbackDate(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date pickedDate;
                try {
                    pickedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e){
                    pickedDate = FormUtils.fallbackDate(e);
                }
                String date = FormUtils.formatDate("dd/MM/yyyy", pickedDate);
                toDateInput.setText(date);
            }
        }, year, month, day);

        InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reloads the report for the current field values, this time with ApiRequest's loader.
     */
    public void onSearchClick(View v){
        loadReport(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profit_report);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        Button btnSearch = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        rechargeAmountView = findViewById(R.id.tvRechargeAmount);
        commissionView = findViewById(R.id.tvCommission);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // This title is replaced by the member's name and display ID when the "Details" extra is
        // present.
        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Because both fields default to today, the first load covers only the current day.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        // Without the extra, no report is requested and the shimmer is not turned on.
        if(intent.hasExtra("Details")){
            // The extra is cast to Member, and its ID becomes memberId for every later request.
            Member member = (Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            memberId = member.getID();

            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            loadReport(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
