/*
 * Shows the current user's commission and surcharge rates per operator, grouped by service.
 * onCreate sends the user id to the commission list endpoint and shows a shimmer placeholder.
 * onResponse parses the JSON array into Commission objects held in the commissions field and
 * builds one chip per distinct service. Checking a chip runs the listener set in onCreate, which
 * keeps that service's rows and installs a fresh CommissionAdapter, so onResponse checks the first
 * chip to fill the list. The adapter builds each row's rate text from its type and code pair, and
 * offers a filter on operator name.
 */
package com.fennotro.other_services;

import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CommissionType;
import app.core.CodeSetC;
import app.core.ResponseListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommission extends AppCompatActivity implements ResponseListener {

    /**
     * Position of the chip that is checked automatically after the chips are built, so the first
     * service in response order is shown first.
     */
    private static final int DEFAULT_INDEX = 0;

    private ListView commissionList;
    private ChipGroup chipGroup;
    private ShimmerFrameLayout loadingLayout;
    private RelativeLayout emptyView;
    /**
     * All rows from the last successful response. The chip listener filters from this list, and
     * onResponse replaces it rather than appending to it.
     */
    private ArrayList<Commission> commissions = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, boolean isError) {
        // On an error the shimmer stays visible and the list stays hidden, as onCreate left them.
        if (!isError) {

            commissionList.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            commissions = new ArrayList<>();
            // Distinct service names in first-seen order. The contains check below keeps out
            // duplicates, so services A, B, A give chips A and B.
            ArrayList<String> serviceTypes = new ArrayList<>();
            try {
                // Every element must have every key read below. getString throws JSONException on
                // a missing key, which skips the rest of the parsing and the chip rebuild but
                // keeps the rows already added to commissions.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operatorName = jsonObject.getString("operator_name").trim();
                    String serviceType = jsonObject.getString("service");
                    String commissionSurcharge = jsonObject.getString("commission_surcharge");
                    String surchargeType = jsonObject.getString("type");
                    String flatType = jsonObject.getString("is_flat_percent");
                    String operatorID = jsonObject.getString("operator_id");
                    String operatorImage = jsonObject.getString("icon");
                    BigDecimal commissionValue;
                    // An unparseable commission falls back to zero instead of dropping the row.
                    try {
                        commissionValue = new BigDecimal(commissionSurcharge);
                    } catch (Exception e) {
                        commissionValue = BigDecimal.ZERO;
                    }
                    // Removes trailing zeros without scientific notation. "2.500" becomes "2.5",
                    // "10.00" becomes "10" rather than "1E+1", and an unparseable value shows as
                    // "0".
                    String commissionValueText = commissionValue.stripTrailingZeros().toPlainString();
                    Commission commission = new Commission(operatorName, serviceType, commissionValueText, surchargeType, flatType, operatorID, operatorImage);
                    commissions.add(commission);

                    if (!serviceTypes.contains(serviceType)) {
                        serviceTypes.add(serviceType);
                    }
                }
                // Clearing first keeps chips from an earlier response from piling up.
                chipGroup.removeAllViews();
                for (int i = 0; i < serviceTypes.size(); i++) {
                    // The chip is inflated without a parent, so addView supplies its layout
                    // parameters.
                    @SuppressLint("InflateParams") Chip menuChip = (Chip) LayoutInflater.from(this).inflate(R.layout.commission_chip_view, null);
                    menuChip.setText(serviceTypes.get(i));
                    chipGroup.addView(menuChip);
                }
                // Checking the first chip fires the listener set in onCreate, which fills the
                // list. With an empty array no chip exists, so no adapter and no empty view are
                // set and the list stays blank.
                if (serviceTypes.size() > 0) {
                    Chip firstChip = (Chip) chipGroup.getChildAt(DEFAULT_INDEX);
                    firstChip.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_commission);
        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionList = findViewById(R.id.lvCommission);
        chipGroup = findViewById(R.id.chip_group);
        loadingLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> params = new HashMap<>();
        // The request's only parameter is the user name, passed through AppHelper.encryptString.
        params.put("user_id", AppHelper.encryptString(AppHelper.username));

        // The shimmer placeholder shows until a successful response swaps it for the list.
        commissionList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        new ApiRequest(this, this, ApiUrls.COMMISSION_LIST, params, this, false).execute();

        // Runs on every selection change. The null check skips ids that match no chip, such as
        // when nothing is checked.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Chip selectedChip = group.findViewById(checkedId);
            if (selectedChip != null) {
                String category = selectedChip.getText().toString();
                ArrayList<Commission> commissionDetails = new ArrayList<>();
                // A chip with empty text shows the whole commissions list. Any other text keeps
                // only rows whose service equals it exactly, with case mattering.
                if (category.equals("")) {
                    commissionDetails = commissions;
                } else {
                    for (Commission commission : commissions) {
                        if (commission.serviceType.equals(category)) {
                            commissionDetails.add(commission);
                        }
                    }
                }
                // A new adapter is built for each selection rather than updating the old one. The
                // empty view is attached here, so it can only appear after some chip has been
                // checked.
                CommissionAdapter commissionAdapter = new CommissionAdapter(this, commissionDetails);
                commissionList.setAdapter(commissionAdapter);
                commissionList.setEmptyView(emptyView);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders Commission rows from the list it is given and keeps that list as items, which is
     * also the source for its name filter.
     */
    private final class CommissionAdapter extends ArrayAdapter<Commission> {

        Context context;
        int layoutResourceId;

        ArrayList<Commission> items;
        CommissionFilter filter;

        CommissionAdapter(Context context, ArrayList<Commission> items) {
            super(context, R.layout.list_item_commission, items);
            this.context = context;
            this.layoutResourceId = R.layout.list_item_commission;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated on each call, and convertView is not used.
            @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView tvOperator = v.findViewById(R.id.tvOperator);
            TextView tvCommission = v.findViewById(R.id.tvCommission);
            TextView tvServiceType = v.findViewById(R.id.tvServiceType);
            ImageView operatorImage = v.findViewById(R.id.imageView);

            Commission commission = items.get(position);

            tvOperator.setText(commission.operatorName);
            tvServiceType.setText(commission.serviceType);
            AppHelper.loadBannerImage(context, operatorImage, commission.operatorImage);
            String commissionText;
            // The rate text depends on surchargeType and flatType together. CODE_1 pairs put a
            // percent sign after the value, and CODE_2 pairs put the rupee string before it.
            // SURCHARGE adds the surcharge label, FLAT with CODE_2 adds the flat label, and FLAT
            // with CODE_1 adds no label. For example, SURCHARGE with CODE_1 and value 2.5 gives
            // "2.5 % " plus the surcharge label. Any other combination leaves the text empty.
            if (commission.surchargeType.equals(CommissionType.SURCHARGE.toString()) && commission.flatType.equals(CodeSetC.CODE_1.toString())) {
                commissionText = commission.commissionSurcharge + " % " + getResources().getString(R.string.surcharge);
            } else if (commission.surchargeType.equals(CommissionType.FLAT.toString()) && commission.flatType.equals(CodeSetC.CODE_2.toString())) {
                commissionText = getResources().getString(R.string.rupee) + " " + commission.commissionSurcharge + " " + getResources().getString(R.string.flat);
            } else if (commission.surchargeType.equals(CommissionType.FLAT.toString()) && commission.flatType.equals(CodeSetC.CODE_1.toString())) {
                commissionText = commission.commissionSurcharge + " %";
            } else if (commission.surchargeType.equals(CommissionType.SURCHARGE.toString()) && commission.flatType.equals(CodeSetC.CODE_2.toString())) {
                commissionText = getResources().getString(R.string.rupee) + " " + commission.commissionSurcharge + " " + getResources().getString(R.string.surcharge);
            } else {
                commissionText = "";
            }
            tvCommission.setText(commissionText);

            return v;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Created on first request and reused for the rest of this adapter's life.
            if(filter == null){
                filter  = new CommissionFilter();
            }
            return filter;
        }

        /**
         * Keeps rows whose operator name contains the query, ignoring case, so "bee" keeps an
         * operator named "Honeybee". A null or empty query returns all items.
         */
        private final class CommissionFilter extends Filter {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if(constraint != null && constraint.length() > 0) {
                    ArrayList<Commission> temp = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        Commission commission = items.get(i);
                        if (commission.operatorName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            temp.add(commission);
                        }
                    }
                    results.count = temp.size();
                    results.values = temp;
                } else {
                    results.values = items;
                    results.count = items.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results are shown by replacing the list's adapter with a new one over the
                // matched rows. That new adapter's items are only those rows, so a later filter on
                // it searches only them.
                CommissionAdapter commissionAdapter = new CommissionAdapter(MyCommission.this, (ArrayList<Commission>) results.values);
                commissionList.setAdapter(commissionAdapter);
            }
        }
    }

    /**
     * One parsed response row. Every field stays a string, and commissionSurcharge is already
     * normalized by onResponse.
     */
    private final class Commission {
        String operatorName;
        String serviceType;
        String commissionSurcharge;
        String surchargeType;
        String flatType;
        String operatorID;
        String operatorImage;

        Commission(String operatorName, String serviceType, String commissionSurcharge, String surchargeType, String flatType, String operatorID, String operatorImage) {
            this.operatorName = operatorName;
            this.serviceType = serviceType;
            this.commissionSurcharge = commissionSurcharge;
            this.surchargeType = surchargeType;
            this.flatType = flatType;
            this.operatorID = operatorID;
            this.operatorImage = operatorImage;
        }

        @NonNull
        @Override
        public String toString() {
            // Builds labelled text of all seven fields through the InputHelper helpers, ending
            // with the image field and a closing brace.
            StringBuilder builder = InputHelper.buildStringBuilder("Commission{OperatorName='");
            InputHelper.appendWithSeparator(builder, this.operatorName, '\'', ", ServiceType='");
            InputHelper.appendWithSeparator(builder, this.serviceType, '\'', ", CommissionSurcharge='");
            InputHelper.appendWithSeparator(builder, this.commissionSurcharge, '\'', ", IsSurcharge='");
            InputHelper.appendWithSeparator(builder, this.surchargeType, '\'', ", IsFlat='");
            InputHelper.appendWithSeparator(builder, this.flatType, '\'', ", OperatorID='");
            InputHelper.appendWithSeparator(builder, this.operatorID, '\'', ", operator_image='");
            return builder.append(this.operatorImage).append('\'')
                    .append('}').toString();
        }
    }
}
