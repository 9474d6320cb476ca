/*
 * Shows a searchable list of electricity providers and returns the one the user taps to the
 * caller. The list usually comes from the serializable OperatorList extra, and onResponse can also
 * rebuild it from a JSON reply. Typing in the search view filters the full providers field by name
 * and passes the matches to showProviders, which swaps in a new ProviderAdapter. The providers
 * field keeps the full list for when the query is cleared. Tapping a row puts the provider's id,
 * name, parameter and data list into a result intent and finishes.
 */
package com.fennotro.recharge;

import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ElectricityProvider;
import com.sr_plus.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProvider extends AppCompatActivity implements ResponseListener {

    public Boolean isFetching = false;
    public ListView listView;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ArrayList<ElectricityProvider> providers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);
        getSupportActionBar().setTitle(R.string.select_provider);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lvOperators);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("OperatorList")) {
            // The extra is cast unchecked to a provider list; without it providers stays null and
            // nothing is shown.
            providers = (ArrayList<ElectricityProvider>) intent.getSerializableExtra("OperatorList");
            showProviders(providers);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the collapsed search view expands it for typing.
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test on the operator name, so "pow"
                // matches a name containing "Power"; an empty query restores the full list.
                if (newText.length() > 0) {
                    ArrayList<ElectricityProvider> filteredProviders = new ArrayList<>();
                    for (int i = 0; i < providers.size(); i++) {
                        ElectricityProvider provider = providers.get(i);
                        if (provider.getOperator_name().toLowerCase().contains(newText.toLowerCase())) {
                            filteredProviders.add(provider);
                        }
                    }
                    showProviders(filteredProviders);
                } else {
                    showProviders(providers);
                }
                // Returning false keeps the SearchView's default handling; submit adds nothing
                // because filtering already runs on each change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        SelectProvider.this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void showProviders(ArrayList<ElectricityProvider> providers) {
        // A new adapter is made on each call instead of updating one. The empty view shows
        // whenever the given list is empty, such as when no name matches.
        ProviderAdapter providerAdapter = new ProviderAdapter(SelectProvider.this, providers);
        listView.setAdapter(providerAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only non-error replies are handled; the literal "1" is treated as the
        // package-not-assigned case, and anything else is parsed as a provider array.
        if (!isError) {
            if (response.equals("1")) {
                AppHelper.showToast(SelectProvider.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The field is replaced before parsing, so a JSONException midway leaves it
                    // holding only the providers read so far, and showProviders is skipped.
                    providers = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    // Each element of the array is read in turn.
                    for (int j = 0; j < jsonArray.length(); j++){
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String imageName = jsonObject.getString("icon");
                        String validator2 = jsonObject.getString("validator2");
                        String data = jsonObject.getString("data");

                        // org.json getString turns a JSON null into the text "null", which is
                        // replaced by "0".
                        if (validator2.equals("null") || validator2.equals(null)) {
                            validator2 = "0";
                        }

                        ArrayList<String> dataArrayList = new ArrayList<>();
                        // Data is split on commas: "a,b" gives [a, b], a value with no comma gives
                        // a one-item list, and an empty or "null" value gives an empty list; split
                        // drops trailing empty pieces, so "a,b," also gives [a, b].
                        if ((!data.equals(""))&&(!data.equalsIgnoreCase("null"))) {
                            if (data.contains(",")) {
                                String[] ss = data.split(",");
                                for (int i = 0; i < ss.length; i++) {
                                    dataArrayList.add(ss[i]);
                                }
                            } else {
                                dataArrayList.add(data);
                            }
                        }
                        ElectricityProvider provider = new ElectricityProvider(operatorId,operatorName,imageName,null,validator2, dataArrayList);
                        // A provider whose id equals ElectricityProvider.MSEDCL is inserted at
                        // index 0 so it heads the list; the others keep reply order.
                        if (operatorId.equals(ElectricityProvider.MSEDCL)){
                            providers.add(0,provider);
                        } else {
                            providers.add(provider);
                        }
                    }
                    showProviders(providers);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final class ProviderAdapter extends ArrayAdapter<ElectricityProvider> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<ElectricityProvider> providers;

        public ProviderAdapter(Context context, ArrayList<ElectricityProvider> providers) {
            super(context, R.layout.provider_view, providers);
            this.context = context;
            this.layoutResourceId = R.layout.provider_view;
            this.providers = providers;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each row is freshly inflated, ignoring convertView.
            convertView = inflater.inflate(layoutResourceId, null);

            ImageView operatorImage = convertView.findViewById(R.id.operator_image);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);

            ElectricityProvider provider = providers.get(position);
            String operatorName = provider.getOperator_name();
            String imageName = provider.getImage_name();

            tvOperator.setText(operatorName);
            AppHelper.loadBannerImage(context, operatorImage, imageName);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result intent names Electricity, but setResult does not start it; the
                    // caller reads OperatorID, OperatorName, ElectricityParameter and DataList
                    // from the returned extras.
                    Intent intent = new Intent(SelectProvider.this, Electricity.class);
                    intent.putExtra("OperatorID", provider.getOperator_id());
                    intent.putExtra("OperatorName", provider.getOperator_name());
                    intent.putExtra("ElectricityParameter", provider.getElectricity_parameter());
                    intent.putExtra("DataList", provider.getData_list());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.applyStyle(convertView);
            return convertView;
        }
    }
}
