/*
 * Shows billing units fetched from the server in a searchable list and hands the chosen unit's id
 * back to the screen that opened it. onCreate builds the view and sends one request with no
 * parameters. onServiceResponse parses the JSON array reply into billingUnits and calls showUnits.
 * The search listener filters that stored list and also calls showUnits, so billingUnits is the
 * shared state that both the reply and the search read. Tapping a row in BillingUnitAdapter
 * returns the unit id as the result and finishes.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.ButtonUtils;
import app.core.HttpRequest;

public class SelectBillingUnit extends AppCompatActivity implements ApiResponseCallback {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Holds the full list from the last reply that was not an error. It starts empty, so typing
     * before the reply arrives filters nothing and shows the empty view.
     */
    public ArrayList<BillingUnit> billingUnits = new ArrayList<>();

    /**
     * Builds a new adapter over the given list on every call, so each filter step swaps adapters
     * rather than changing data in place. The empty view appears whenever the list has no items.
     */
    public final void showUnits(ArrayList<BillingUnit> units) {
        BillingUnitAdapter adapter = new BillingUnitAdapter(this, units);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onServiceResponse(String response, boolean isError) {
        if (!isError) {
            // A new list replaces the old one, so a repeated reply never appends duplicates to
            // earlier units.
            billingUnits = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String unitID = jsonObject.getString("bu");
                    String unitName = jsonObject.getString("name");
                    BillingUnit billingUnit = new BillingUnit(unitID, unitName);
                    billingUnits.add(billingUnit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showUnits(billingUnits);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_billing_unit);
        getSupportActionBar().setTitle(R.string.select_billing_unit);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBillingUnit);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // The list stays empty until onServiceResponse fills it from this request's reply.
        new HttpRequest(this, SelectBillingUnit.this, ApiUrls.BILLING_UNITS, new HashMap<String, String>(), SelectBillingUnit.this, true).execute();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                ArrayList<BillingUnit> displayItem;
                // Case-insensitive substring match on either the id or the name. For example, "ab"
                // keeps a unit whose id is "XAB1" even if its name has no "ab". An empty query
                // shows the whole list again.
                if(newText.length() > 0) {
                    displayItem = new ArrayList<>();

                    for(int i = 0; i < billingUnits.size(); i++) {
                        BillingUnit unit = billingUnits.get(i);
                        if(unit.unitId.toLowerCase().contains(newText.toLowerCase()) || unit.unitName.toLowerCase().contains(newText.toLowerCase())) {
                            displayItem.add(unit);
                        }
                    }

                } else {
                    displayItem = billingUnits;
                }

                showUnits(displayItem);

                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One parsed unit; its text form from toString is the id alone, not the name.
     */
    public final class BillingUnit {
        public String unitId;
        public String unitName;

        public BillingUnit(String unitId, String unitName) {
            this.unitId = unitId;
            this.unitName = unitName;
        }

        @NonNull
        @Override
        public final String toString() {
            return unitId;
        }
    }

    public final class BillingUnitAdapter extends ArrayAdapter<BillingUnit> {

        public Context context;
        public int layoutId;
        public ArrayList<BillingUnit> units;

        public BillingUnitAdapter(Context context, ArrayList<BillingUnit> units) {
            super(context, R.layout.billing_unit_view, units);
            this.context = context;
            layoutId = R.layout.billing_unit_view;
            this.units = units;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated for every position, and convertView is not reused.
            View row = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvID = row.findViewById(R.id.txt1);
            TextView tvName = row.findViewById(R.id.txt2);

            BillingUnit unit = units.get(position);
            tvID.setText(unit.unitId);
            tvName.setText(unit.unitName);

            // Tapping a row returns the unit id under "UnitID" with RESULT_OK and closes this
            // screen. The intent is only handed back to the caller, so the Service class set on it
            // does not start anything.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("UnitID", unit.unitId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ButtonUtils.applyRipple(row);

            return row;
        }
    }
}
