/*
 * Lists the user's AePS settlement beneficiaries from the server. The user can filter them by
 * name, add a new one, pick one for settlement, or upload documents for one whose status is not
 * "1". loadBeneficiaries sends the request; onResponse parses the data array into the
 * beneficiaries field and passes it to displayBeneficiaries, which builds a fresh adapter on each
 * call. The search listener filters that same field. Returning with RESULT_OK from the add or
 * upload screens reloads it. Each row's Select button hands the whole beneficiary object to the
 * settlement screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;

public class TeldevikAEPSBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;

    /**
     * The full list from the last load. Search results are new lists built from it and never
     * replace it.
     */
    public ArrayList<TeldevikAEPSBeneficiary> beneficiaries = new ArrayList<>();

    public void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.TELDEVIK_AEPS_BENEFICIARIES, params, this, true).execute();
    }

    /**
     * A new adapter is set on every call, so each filter change rebuilds the visible rows from
     * scratch. The empty view appears when items has no entries.
     */
    public void displayBeneficiaries(ArrayList<TeldevikAEPSBeneficiary> items) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, items);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                String message = object.getString("message");

                // Only status "1" rebuilds the list; any other status keeps the old rows and shows
                // the server message. An entry missing a key throws before display is called, so
                // the screen keeps the old rows while the field holds only the entries parsed so
                // far.
                if (status.equals("1")) {
                    JSONArray array = object.getJSONArray("data");
                    beneficiaries = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject bene = array.getJSONObject(i);
                        String bene_id = bene.getString("beneid");
                        String bankname = bene.getString("bankname");
                        String account = bene.getString("account");
                        String ifsc = bene.getString("ifsc");
                        String name = bene.getString("name");
                        String account_type = bene.getString("account_type");
                        String verified = bene.getString("verified");
                        String beneStatus = bene.getString("status");
                        String merchantCode = bene.getString("merchantcode");

                        TeldevikAEPSBeneficiary beneficiary = new TeldevikAEPSBeneficiary(bene_id, bankname, account, ifsc, name, account_type, verified, beneStatus, merchantCode);
                        beneficiaries.add(beneficiary);
                    }
                    displayBeneficiaries(beneficiaries);
                } else {
                    AppHelper.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add button and each row's upload button both use request code 1234, so a RESULT_OK
        // return from either screen reloads the list.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsbeneficiaries);
        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it, not just on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSAddBeneficiary.class);
                startActivityForResult(intent, 1234);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matches names case-insensitively by substring. For example, the query "ra"
                // matches "Ravi" and "Suraj". An empty query shows the full beneficiaries list
                // object itself.
                ArrayList<TeldevikAEPSBeneficiary> items = new ArrayList<>();
                if (newText.length() > 0) {
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikAEPSBeneficiary beneficiary = beneficiaries.get(i);
                        String beneficiaryName = beneficiary.getName().toLowerCase();
                        if (beneficiaryName.contains(newText.toLowerCase())) {
                            items.add(beneficiary);
                        }
                    }
                } else {
                    items = beneficiaries;
                }
                displayBeneficiaries(items);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        // The first load runs only after the listeners are attached.
        loadBeneficiaries();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Inner class, so its button handlers can start activities and receive results on the
     * enclosing screen.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikAEPSBeneficiary> {
        public int layoutResid;
        public Context context;
        public ArrayList<TeldevikAEPSBeneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<TeldevikAEPSBeneficiary> items) {
            super(context, R.layout.teldevik_aeps_beneficiary_view, items);
            this.context = context;
            this.layoutResid = R.layout.teldevik_aeps_beneficiary_view;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResid, null);

            TextView tvBeneficiaryName = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView tvAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView tvBank = convertView.findViewById(R.id.tvBank);
            Button btnSelect = convertView.findViewById(R.id.btnSelect);
            Button btnUploadDocuments = convertView.findViewById(R.id.btnUploadDocuments);

            TeldevikAEPSBeneficiary beneficiary = items.get(position);
            tvBeneficiaryName.setText(beneficiary.getName());
            tvAccountNumber.setText(beneficiary.getAccount());
            tvIFSCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBankname());

            // Upload Documents is hidden only when the status equals "1"; every other value shows
            // it.
            if (beneficiary.getStatus().equals("1")) {
                btnUploadDocuments.setVisibility(View.GONE);
            } else {
                btnUploadDocuments.setVisibility(View.VISIBLE);
            }

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSSettlement.class);
                    // The whole beneficiary goes as a Serializable extra, and the settlement
                    // screen reads it under the same "Beneficiary" key.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            btnUploadDocuments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This startActivityForResult belongs to the enclosing activity, so a
                    // RESULT_OK return triggers the reload in its onActivityResult.
                    Intent intent = new Intent(context, TeldevikAEPSUploadDocuments.class);
                    intent.putExtra("bene_id", beneficiary.getBene_id());
                    startActivityForResult(intent, 1234);
                }
            });

            // Debouncing both buttons keeps a quick double tap from opening a screen twice.
            ViewUtils.applyDebounce(btnSelect, btnUploadDocuments);

            return convertView;
        }
    }
}
