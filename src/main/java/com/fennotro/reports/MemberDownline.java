/*
 * Shows a member list and a live member search in one activity. onCreate shows the shimmer
 * placeholder and hands the floating search view three listener objects built around the activity.
 * searchMembers sends a search request with the activity as listener; onResponse turns the reply
 * into MemberFilter suggestions for the search view. onDataLoaded replaces the shimmer with the
 * list, whose rows come from DownlineAdapter.
 */
package com.fennotro.reports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.DataCallback;
import app.core.ResponseListener;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * Serves as both the ResponseListener for search replies and the DataCallback that receives the
 * list rows.
 */
public class MemberDownline extends AppCompatActivity implements ResponseListener, DataCallback {

    public ListView listView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    public FloatingSearchView searchView;
    public MemberFilter memberFilter;

    @Override
    public void onResponse(String message, boolean isArray) {
        // Only replies flagged false are handled, and their text is still parsed as a JSON array
        // of member objects.
        if (!isArray) {
            ArrayList<MemberFilter> suggestions = new ArrayList<>();
            // A malformed reply or a missing key ends the loop early, but the suggestions built up
            // to that point are still shown and the progress indicator is still hidden.
            try {
                JSONArray jsonArray = new JSONArray(message);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("customer_id");
                    String name = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String displayID = jsonObject.getString("customer_display_id");
                    // Example: first_name "X", last_name "Y" and customer_display_id "D1" give a
                    // suggestion whose body reads "X Y (D1)".
                    suggestions.add(new MemberFilter(id, name + " " + lastName, displayID));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The suggestions are swapped even when the list is empty, so earlier suggestions are
            // cleared by a reply with no matches.
            searchView.swapSuggestions(suggestions);
            searchView.hideProgress();
        }
    }

    @Override
    public void onDataLoaded(ArrayList<HashMap<String, String>> items) {
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);

        DownlineAdapter downlineAdapter = new DownlineAdapter(MemberDownline.this, items);
        listView.setAdapter(downlineAdapter);
        // When items is empty, the list shows emptyView in its place.
        listView.setEmptyView(emptyView);
    }

    // Searches only once at least three characters have been typed
    public static void searchMembers(final MemberDownline downline, String query) {
        // For example, "ab" is ignored and "abc" sends a request; a short query also leaves the
        // earlier suggestions in place and shows no progress indicator.
        if (query.length() >= 3) {
            downline.searchView.showProgress();
            HashMap<String, String> params = new HashMap<>();
            // The typed text goes through AppHelper.encryptString and is sent under the key
            // "string".
            params.put("string", AppHelper.encryptString(query));
            // The last argument fills the same slot that MemberProfitReport fills with its
            // showLoader flag; the reply comes back through onResponse.
            ApiRequest apiRequest = new ApiRequest(downline, downline, ApiUrls.MEMBER_SEARCH, params, downline, false);
            apiRequest.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_downline);

        listView = findViewById(R.id.lvMembers);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        searchView = findViewById(R.id.floating_search_view);

        // The list stays hidden behind the shimmer until onDataLoaded swaps the two.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        searchView.setSearchFocused(true);
        // Each listener is given this activity.
        searchView.setOnQueryChangeListener(new MemberDownlineQueryListener(this));
        searchView.setOnSearchListener(new MemberDownlineFilterListener(this));
        searchView.setOnHomeActionClickListener(new MemberDownlineNavigationListener(this));
    }

    /**
     * A search suggestion for one member; getBody and toString both produce "name (display_id)".
     */
    public static class MemberFilter implements Serializable, SearchSuggestion {

        private String id;
        private String name;
        private String display_id;

        public MemberFilter(String id, String name, String display_id){
            this.id = id;
            this.name = name;
            this.display_id = display_id;
        }

        @Override
        public String getBody() {
            return name + " (" + display_id + ")";
        }

        @NonNull
        @Override
        public String toString(){
            return name + " (" + display_id + ")";
        }

        /**
         * Rebuilds from a parcel holding the id, the name and the display id, in that order.
         */
        public MemberFilter(Parcel in) {
            this(in.readString(), in.readString(), in.readString());
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDisplay_id() {
            return display_id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDisplay_id(String display_id) {
            this.display_id = display_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the order that MemberFilter(Parcel) reads in; swapping
            // two writes would put each value in the wrong field.
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(display_id);
        }

        /**
         * Parcelable lookup uses this static CREATOR to rebuild entries through
         * MemberFilterCreator.
         */
        public static final Parcelable.Creator<MemberFilter> CREATOR = new MemberFilterCreator();
    }

    /**
     * Binds each map of member fields to a downline_view row.
     */
    public final class DownlineAdapter extends ArrayAdapter<HashMap<String, String>> {

        public ArrayList<HashMap<String, String>> items;
        public Context context;
        public int layout;

        public DownlineAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.downline_view, items);
            this.context = context;
            this.items = items;
            this.layout = R.layout.downline_view;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Each call inflates a new row and does not reuse convertView.
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(layout, null);

            TextView tvCustomerName = view.findViewById(R.id.tvMemberName);
            TextView tvDisplayID = view.findViewById(R.id.tvDisplayID);
            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);

            HashMap<String, String> item = items.get(position);

            // Reads the first_name, last_name and customer_display_id keys, the same keys the
            // search reply uses.
            String name = (item.get("first_name")) + " " + (item.get("last_name"));
            tvCustomerName.setText(name);
            tvDisplayID.setText(item.get("customer_display_id"));
            // The details section of the row layout is always hidden in this list.
            detailsLayout.setVisibility(View.GONE);

            return view;
        }
    }
}
