/*
 * Searches a member list on the server whenever the search text changes and shows the results.
 * Each change calls searchMembers, which swaps the list for a shimmer placeholder and sends the
 * encrypted text. A wrapping listener passes the reply on to onResponse only while the search text
 * is still the same, and onResponse rebuilds the list as maps handed to DownlineAdapter. The
 * adapter shows a details link only for members whose upline is the current customer, and that
 * link opens MemberDetails.
 */
package com.fennotro.reports;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownlineReport extends AppCompatActivity implements ResponseListener {

    public RelativeLayout emptyView;
    public ListView membersList;
    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);

        getSupportActionBar().setTitle(R.string.downline_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        membersList = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed search view expands it for typing.
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default, since results
                // already follow every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every text change sends a request; responses may arrive out of order, so only
                // a response for the current search text fills the list.
                searchMembers(query);
                return false;
            }
        });

        // The first request uses whatever query the view starts with, so the list is filled before
        // the user types.
        searchMembers(searchView.getQuery().toString());
        membersList.setEmptyView(this.emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each call hides the list and shows the shimmer until an accepted reply arrives.
     */
    public final void searchMembers(String query) {
        membersList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("string", AppHelper.encryptString(query));
        new ApiRequest(this, this, ApiUrls.DOWNLINE_SEARCH, params, new ResponseListener() {
            @Override
            public void onResponse(String response, boolean isError) {
                // query is the text captured when this request was sent. If the user has typed
                // since, this reply is dropped, so a slow reply for older text cannot overwrite
                // newer results, and the shimmer stays up until the reply for the current text
                // comes back.
                if (query.equals(searchView.getQuery().toString())) {
                    DownlineReport.this.onResponse(response, isError);
                }
            }
        }, Boolean.FALSE).execute();
    }

    /**
     * Error replies change nothing. Otherwise a new adapter is built from the whole reply each
     * time, so the list shows only the latest accepted result.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            membersList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            // A parse failure is caught after the loop, so the members read before it are still
            // shown. An empty or unreadable reply gives an empty adapter.
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String first_name = jsonObject.getString("first_name");
                    String last_name = jsonObject.getString("last_name");
                    String mobile = jsonObject.getString("mobile");
                    String customer_display_id = jsonObject.getString("customer_display_id");
                    String business_name = jsonObject.getString("business_name");
                    String customer_id = jsonObject.getString("customer_id");
                    String upline_id = jsonObject.getString("upline_id");

                    HashMap<String, String> map = new HashMap<>();
                    // First and last name are joined with one space into the single member_name
                    // entry that the adapter shows.
                    map.put("member_name", first_name + " " + last_name);
                    map.put("mobile_number", mobile);
                    map.put("customer_display_id", customer_display_id);
                    map.put("business_name", business_name);
                    map.put("customer_id", customer_id);
                    map.put("upline_id", upline_id);
                    arrayList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DownlineAdapter adapter = new DownlineAdapter(this, arrayList);
            membersList.setAdapter(adapter);
        }
    }

    /**
     * Holds the maps built in onResponse; each map needs member_name, mobile_number,
     * customer_display_id, business_name, customer_id and upline_id.
     */
    public final class DownlineAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public int layoutResId;

        public DownlineAdapter(Context context, ArrayList<HashMap<String,String>> items) {
            super(context, R.layout.downline_view, items);
            this.context = context;
            this.items = items;
            layoutResId = R.layout.downline_view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvName = view.findViewById(R.id.tvMemberName);
            TextView tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
            TextView tvDisplayID = view.findViewById(R.id.tvDisplayID);
            TextView tvBusinessName = view.findViewById(R.id.tvBusinessName);
            TextView tvViewDetails = view.findViewById(R.id.tvViewDetails);
            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);

            HashMap<String, String> map = items.get(position);

            final String member_name = map.get("member_name");
            final String mobile_number = map.get("mobile_number");
            final String customer_display_id = map.get("customer_display_id");
            final String business_name = map.get("business_name");
            final String customer_id = map.get("customer_id");
            final String upline_id = map.get("upline_id");

            tvName.setText(member_name);
            tvMobileNumber.setText(mobile_number);
            tvDisplayID.setText(customer_display_id);
            tvBusinessName.setText(business_name);

            // Details are only offered for members directly under the current user
            if(upline_id.equals(AppHelper.customerId)) {
                detailsLayout.setVisibility(View.VISIBLE);
            } else {
                detailsLayout.setVisibility(View.GONE);
            }

            // The listener captures this row's customer_id and starts MemberDetails through the
            // enclosing activity, passing the id as the customer_id extra.
            tvViewDetails.setOnClickListener(v -> {
                Intent intent = new Intent(context, MemberDetails.class);
                intent.putExtra("customer_id", customer_id);
                startActivity(intent);
            });

            return view;
        }
    }
}
