/*
 * Lists the user's disputes and opens the Dispute form to raise a new one. onCreate reads the
 * isDMT flag, shows a shimmer and loads the list. onResponse parses the JSON array into
 * DisputeItem objects, reformats each date and installs the adapter. The floating button starts
 * Dispute with request code 1234 and passes on isDMT. When that screen returns RESULT_OK, the list
 * is fetched again with a dialog. isDMT also adds an encrypted dispute_type of "2" to the list
 * request, so the list and the form work on the same kind of dispute.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.DisputeStatus;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class DisputeSummary extends AppCompatActivity implements ResponseListener {

    /**
     * A new row is inflated on each getView call and convertView is ignored, so rows are not
     * recycled.
     */
    public final class DisputeSummaryAdapter extends ArrayAdapter<DisputeItem>{

        public Context context;
        public int layoutResourceId;
        public ArrayList<DisputeItem> items;

        public DisputeSummaryAdapter(Context context, ArrayList<DisputeItem> items) {
            super(context, R.layout.list_item_dispute, items);

            this.context = context;
            layoutResourceId = R.layout.list_item_dispute;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvTransactionID = row.findViewById(R.id.tvTransactionID);
            TextView tvStatus = row.findViewById(R.id.tvStatus);
            TextView tvDate = row.findViewById(R.id.tvDate);
            TextView tvMessage = row.findViewById(R.id.tvMessage);
            TextView tvAdminRemark = row.findViewById(R.id.tvAdminRemark);

            DisputeItem item = items.get(position);
            tvTransactionID.setText(item.transactionId);
            tvDate.setText(item.date);
            tvMessage.setText(item.message);
            // The remark is prefixed with the localized label and a colon; for example, a remark
            // of "Refunded" is shown as the label followed by ": Refunded".
            tvAdminRemark.setText(getResources().getString(R.string.admin_remark) + ": " + item.adminRemark);
            // Status is compared case-insensitively with the DisputeStatus values. A status
            // matching none of the three keeps the text and color set in the row layout.
            if(item.status.equalsIgnoreCase(DisputeStatus.PROCESSED.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.processed);
            }else if(item.status.equalsIgnoreCase(DisputeStatus.PROCESSING.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            }else if(item.status.equalsIgnoreCase(DisputeStatus.PENDING.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }
            return row;
        }
    }

    /**
     * Holds one display-ready row. transactionId already contains the final label, and date is
     * already formatted, or empty if parsing failed.
     */
    public final class DisputeItem{
        public String transactionId, message, status, adminRemark, date;

        public DisputeItem(String transactionId, String message, String status, String adminRemark, String date) {
            this.transactionId = transactionId;
            this.message = message;
            this.status = status;
            this.adminRemark = adminRemark;
            this.date = date;
        }
    }

    public ListView disputeList;
    public FloatingActionButton addDisputeButton;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute_summary);

        getSupportActionBar().setTitle(R.string.raise_dispute_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent i = getIntent();
        if(i.hasExtra("isDMT")){
            isDmt = i.getBooleanExtra("isDMT", false);
        }

        disputeList = findViewById(R.id.lvDisputeList);
        addDisputeButton = findViewById(R.id.fabDispute);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);
        disputeList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        fetchDisputes(false);


        addDisputeButton.setOnClickListener(view -> {
            Intent intent = new Intent(DisputeSummary.this, Dispute.class);
            intent.putExtra("isDMT", isDmt);
            startActivityForResult(intent, 1234);
        });

        ViewUtils.applyStyle(addDisputeButton);
    }

    /**
     * isDialog is passed to ApiRequest as is: false on the first load, where the shimmer shows
     * progress, and true on the reload after a dispute is raised.
     */
    public final void fetchDisputes(Boolean isDialog) {
        HashMap<String, String> params = new HashMap<>();
        if(isDmt){
            params.put("dispute_type", AppHelper.encryptString("2"));
        }
        new ApiRequest(DisputeSummary.this, DisputeSummary.this, ApiUrls.DISPUTE_LIST, params, DisputeSummary.this, isDialog).execute();
    }

    @Override
    public final void onResponse(String response, boolean isNetworkError) {
        // On a network error the shimmer stays and the list stays hidden.
        if (!isNetworkError) {
            disputeList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<DisputeItem> disputes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String disputeID = jsonObject.getString("dispute_id");
                    String disputeMessage = jsonObject.getString("dispute_message");
                    String status = jsonObject.getString("status");
                    String adminRemark = jsonObject.getString("admin_remark");
                    String disputeDate = jsonObject.getString("dispute_date");

                    // Stays empty if the server date cannot be parsed, so that row shows a blank
                    // date rather than the raw value.
                    String date = "";
                    try {
                        // The server's 24-hour value is rewritten as day/month/year with a 12-hour
                        // clock and AM/PM marker, so a time of 14:05:09 is shown as 02:05:09 PM.
                        // Both formats use the device's default locale and time zone, so the time
                        // is not shifted.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date parsedDate = sdf.parse(disputeDate);
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        date = formatter.format(parsedDate);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }

                    // When the reply has "number", that value replaces the whole label with no
                    // prefix. Otherwise txn_id is appended, so "98765" becomes "Tx. ID 98765".
                    String txnID = "Tx. ID ";
                    if(jsonObject.has("number")) {
                        txnID = jsonObject.getString("number");
                    } else {
                        txnID = txnID + jsonObject.getString("txn_id");
                    }

                    disputes.add(new DisputeItem(txnID, disputeMessage, status, adminRemark, date));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DisputeSummaryAdapter disputeSummaryAdapter = new DisputeSummaryAdapter(DisputeSummary.this, disputes);
            disputeList.setAdapter(disputeSummaryAdapter);
            // An empty result shows emptyView instead of rows.
            disputeList.setEmptyView(emptyView);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished Dispute screen that returned RESULT_OK causes a reload, which Dispute
        // sends only after the server reports the dispute was raised.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            fetchDisputes(true);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
