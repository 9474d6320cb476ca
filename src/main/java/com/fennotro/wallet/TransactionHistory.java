/*
 * Loads and lists recharge transactions for the signed-in user. onCreate builds request
 * parameters, either for one recharge when a recharge_id extra is present or for all of the user's
 * records, then hides the list behind a shimmer placeholder and sends the request. onSearchClick
 * sends another request filtered by the typed number. Every response arrives in onServiceResponse,
 * which turns the JSON array into Transaction rows, reformats amounts and dates, and replaces the
 * list's adapter.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.TransactionAdapter;
import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Transaction;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ParamsBuilder;

public class TransactionHistory extends AppCompatActivity implements ApiResponseCallback {

    public EditText number;
    public Button search;
    public ListView transactionHistoryList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        number = findViewById(R.id.txtNumber);
        search = findViewById(R.id.btnSearch);
        transactionHistoryList = findViewById(R.id.lvTransactionList);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        String rechargeId;

        if (intent.hasExtra("recharge_id")) {

            rechargeId = intent.getStringExtra("recharge_id");

            HashMap<String, String> params = new HashMap<>();
            // ParamsBuilder fills the map from the username and the recharge id. The other branch
            // instead puts only an encrypted username under "id".
            ParamsBuilder.addParams(AppHelper.username, params, "id", rechargeId, "recharge_id");

            // The shimmer placeholder is shown while loading. onServiceResponse swaps it back only
            // when error is false.
            transactionHistoryList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequest(TransactionHistory.this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, params, this, false).execute();

        } else {

            HashMap<String, String> params = new HashMap<>();
            params.put("id", AppHelper.encryptString(AppHelper.username));

            transactionHistoryList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequest(TransactionHistory.this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, params, this, false).execute();
        }

        ViewUtils.applyClickEffect(search);
    }

    @Override
    public final void onServiceResponse(String response, boolean error) {
        if (!error) {
            transactionHistoryList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<Transaction> transactionHistoryArrayList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String number_ = jsonObject.getString("number");
                    String status = jsonObject.getString("status");

                    // The amount is parsed as a BigDecimal so it can be normalised below. Text
                    // that is not a number becomes zero instead of failing the row, so "abc" shows
                    // as 0.
                    String recharge_amount = jsonObject.getString("recharge_amount");
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(recharge_amount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    String transaction_id = jsonObject.getString("txn_id");
                    String recharge_date = jsonObject.getString("recharge_date");
                    //Date Formating
                    SimpleDateFormat originalSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The server's 24-hour timestamp is rewritten day-first with a 12-hour clock
                    // and an AM/PM marker, so a time of 14:05:30 appears as 02:05:30 PM. Both
                    // formatters use the device's default locale and time zone.
                    SimpleDateFormat requiredSDF = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");

                    // If recharge_date cannot be parsed, originalDate keeps the current time, so
                    // the row shows the moment of parsing instead of failing.
                    Date originalDate = new Date();
                    try {
                        originalDate = originalSDF.parse(recharge_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String date = requiredSDF.format(originalDate);

                    String operator_reference = jsonObject.getString("operator_reference");
                    String circle_id = jsonObject.getString("circle_id");
                    String circle_name = jsonObject.getString("circle_name");
                    String service = jsonObject.getString("service");
                    String api_message = jsonObject.getString("api_message");
                    String icon = jsonObject.getString("icon");
                    // customer_name is the only optional key. Every other getString call throws on
                    // a missing key, which ends the loop through the outer catch and keeps only
                    // the rows already added.
                    String customer_name = "";
                    if (jsonObject.has("customer_name"))
                        customer_name = jsonObject.getString("customer_name");

                    // stripTrailingZeros().toPlainString() drops redundant decimals without using
                    // scientific notation: "100.50" becomes "100.5", and "100.00" becomes "100"
                    // rather than "1E+2".
                    Transaction transactionHistory = new Transaction(operator_id, operator_name, number_, status, amount.stripTrailingZeros().toPlainString(), transaction_id, date, operator_reference, circle_id, circle_name, service, api_message, icon, customer_name);
                    transactionHistoryArrayList.add(transactionHistory);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each successful response installs a new adapter, so a search result fully replaces
            // the earlier list.
            TransactionAdapter adapter = new TransactionAdapter(TransactionHistory.this, transactionHistoryArrayList, false);
            transactionHistoryList.setAdapter(adapter);

            // The empty view is attached after the adapter, so a response with no valid rows shows
            // the empty layout instead of a blank list.
            transactionHistoryList.setEmptyView(emptyView);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Unlike onCreate, this search does not switch the list to the shimmer. Its result still
     * arrives in onServiceResponse, which replaces the adapter. The typed number is trimmed and
     * then encrypted, like the username.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppHelper.encryptString(AppHelper.username));
        params.put("number", AppHelper.encryptString(number.getText().toString().trim()));

        new ApiRequest(TransactionHistory.this, TransactionHistory.this, ApiUrls.TRANSACTION_HISTORY, params, this, true).execute();
    }

}
