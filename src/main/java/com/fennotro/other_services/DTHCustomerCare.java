/*
 * Shows DTH operators with their customer care numbers, fetched from the server, and lets the user
 * dial a number by tapping its row. onCreate hides the list behind a shimmer placeholder and sends
 * one request with no parameters. onResponse turns the reply's JSON array into string maps and
 * hands them to the inner adapter. The adapter renders each map. On a tap it checks the CALL_PHONE
 * permission and only starts an ACTION_CALL intent when that permission is already granted. A
 * network error leaves the shimmer showing and the list hidden.
 */
package com.fennotro.other_services;

import app.click.InputHelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;
import androidx.core.content.ContextCompat;
import permission.PermissionRequester;

public class DTHCustomerCare extends AppCompatActivity implements ResponseListener {

    public ListView operatorList;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    /**
     * Inner, non-static adapter, so row taps can use the enclosing activity for the permission
     * check, the permission request and startActivity.
     */
    public final class CustomerCareAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> items;
        /**
         * Number from the last tapped row, overwritten on every tap and read from the row's
         * displayed text rather than from the map.
         */
        public String dialNumber;

        public CustomerCareAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.customer_care_view, items);

            this.context = context;
            layoutResourceId = R.layout.customer_care_view;
            this.items = items;
        }

        /**
         * ACTION_CALL places the call directly rather than opening the dialer, which is why the
         * tap handler checks CALL_PHONE first; for example "1800123" becomes the URI tel:1800123.
         */
        public final void call(String number) {
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:" + number));
            DTHCustomerCare.this.startActivity(i);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so rows are not
            // recycled; with a null root the layout's own root layout params are not applied.
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView ivOperator = row.findViewById(R.id.ivOperator);
            ImageView ivCall = row.findViewById(R.id.ivCall);
            TextView tvOperatorName = row.findViewById(R.id.tvOperatorName);
            TextView tvCustomerCare = row.findViewById(R.id.tvCustomerCare);

            HashMap<String, String> map = items.get(position);
            String operatorId = map.get("operator_id");
            String operatorName = map.get("operator_name");
            String careNumber = map.get("care_number");
            String operatorImage = map.get("operator_image");

            // operator_image holds the value that onResponse read from the JSON "icon" field.
            AppHelper.loadBannerImage(context, ivOperator, operatorImage);
            tvOperatorName.setText(operatorName);
            tvCustomerCare.setText(careNumber);
            row.setOnClickListener((v) -> {
                // Trimming the displayed care number means surrounding spaces from the server
                // never reach the tel: URI.
                dialNumber = InputHelper.getTrimmedText(tvCustomerCare);
                int result = ContextCompat.checkSelfPermission(DTHCustomerCare.this, Manifest.permission.CALL_PHONE);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // Both branches request CALL_PHONE with request code 6479; this path only asks
                    // for the permission and does not dial.
                    if (DTHCustomerCare.this.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        PermissionRequester.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                    } else {
                        PermissionRequester.requestPermissions(DTHCustomerCare.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                    }
                } else {
                    call(dialNumber);
                }
            });
            ViewUtils.applyStyle(row);
            return row;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_care);

        getSupportActionBar().setTitle(R.string.customer_care);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorList = findViewById(R.id.listView);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);
        operatorList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The activity is passed as the ResponseListener, so the server reply arrives in
        // onResponse below.
        new ApiRequest(DTHCustomerCare.this, DTHCustomerCare.this, ApiUrls.DTH_CUSTOMER_CARE, new HashMap<>(), DTHCustomerCare.this, false).execute();

    }

    @Override
    public final void onResponse(String response, boolean isNetworkError) {
        // On a network error nothing is changed, so the shimmer keeps running and no adapter is
        // set.
        if (!isNetworkError) {
            operatorList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<HashMap<String, String>> customerCareDetails = new ArrayList<>();
            // getString throws on a missing key, and the catch then ends the loop. Operators
            // parsed before the bad element are still shown, and a reply that is not a JSON array
            // gives an empty list.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operatorID = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String careNumber = jsonObject.getString("care_number");
                    // The server field "icon" is stored under "operator_image", the key the
                    // adapter reads.
                    String operatorImage = jsonObject.getString("icon");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("operator_id", operatorID);
                    map.put("operator_name", operatorName);
                    map.put("care_number", careNumber);
                    map.put("operator_image", operatorImage);
                    customerCareDetails.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CustomerCareAdapter adapter = new CustomerCareAdapter(DTHCustomerCare.this, customerCareDetails);
            operatorList.setAdapter(adapter);
            // With an empty list, for example a reply of "[]" or a failure on the first element,
            // the list view shows emptyView instead of rows.
            operatorList.setEmptyView(emptyView);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
