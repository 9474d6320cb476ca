/*
 * An activity that lists a sender's saved beneficiaries and lets the user search, add, select,
 * verify or delete them. onCreate shows the sender details from the intent extras, wires the add
 * button and the search box, then calls loadBeneficiaries, which posts the encrypted mobile number
 * read from tvMobileNumber. onResponse parses the "data" array into the beneficiaries field and
 * shows it through a fresh BeneficiaryAdapter. Search filters that same field, so it works on the
 * latest loaded list. The add and verify screens are started with request code 1111 and trigger a
 * reload when they return RESULT_OK; delete replies go to the adapter's own onResponse, which
 * reloads on success.
 */
package com.fennotro.money_transfer.dmt.teldevik;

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

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogmodel.DialogButton;

public class TeldevikBeneficiaries extends AppCompatActivity implements ResponseListener {

    public final static int NO_REQUEST = 0;
    public FloatingActionButton fabAdd;
    public TextView tvSenderName, tvMobileNumber, tvLimit;
    public ListView lvBeneficiaries;
    public SearchView svSearch;
    public RelativeLayout emptyView;
    public ArrayList<TeldevikBeneficiary> beneficiaries = new ArrayList<>();

    public final void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        // The number is read back from the TextView, so it must already hold the "mobile" extra;
        // without that extra an empty string is encrypted and sent.
        params.put("mobile_number", AppHelper.encryptString(tvMobileNumber.getText().toString().trim()));
        new ApiRequest(this, this, ApiUrls.TELDEVIK_BENEFICIARIES, params, this, true).execute();
    }

    /**
     * A new adapter is built on every call, for full loads and for each search change alike;
     * emptyView is shown whenever the list given here has no rows.
     */
    public final void showBeneficiaries(ArrayList<TeldevikBeneficiary> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, beneficiaries);
        lvBeneficiaries.setAdapter(adapter);
        lvBeneficiaries.setEmptyView(emptyView);
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Only the status string "1" is treated as success; otherwise the server message
                // is shown and the current list stays on screen.
                if (status.equals("1")) {
                    JSONArray beneficiaries = jsonObject.getJSONArray("data");
                    // The field is replaced before the loop, so if an entry lacks a key, getString
                    // throws, showBeneficiaries is skipped, the old rows stay visible and search
                    // then works on the entries parsed before the failing one.
                    this.beneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.length(); i++) {
                        JSONObject beneficiary = beneficiaries.getJSONObject(i);

                        String bene_id = beneficiary.getString("bene_id");
                        String bankid = beneficiary.getString("bankid");
                        String bankname = beneficiary.getString("bankname");
                        String name = beneficiary.getString("name");
                        String accno = beneficiary.getString("accno");
                        String ifsc = beneficiary.getString("ifsc");
                        String verified = beneficiary.getString("verified");
                        TeldevikBeneficiary teldevikBeneficiary = new TeldevikBeneficiary(bene_id, bankid, bankname, name, accno, ifsc, verified);
                        this.beneficiaries.add(teldevikBeneficiary);
                    }
                    showBeneficiaries(this.beneficiaries);
                } else {
                    AppHelper.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add screen and the verify screen use 1111, so a RESULT_OK from either one
        // reloads the list.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                loadBeneficiaries();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_beneficiaries);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        svSearch = findViewById(R.id.txtSearch);
        lvBeneficiaries = findViewById(R.id.lvBeneficiaries);
        fabAdd = findViewById(R.id.fabAdd);
        tvSenderName = findViewById(R.id.tvSenderName);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvLimit = findViewById(R.id.tvLimit);
        emptyView = findViewById(R.id.empty_view);

        svSearch.setOnClickListener(view -> svSearch.onActionViewExpanded());

        Intent intent = getIntent();
        // The other extras are read only when "fname" is present; a missing "lname" is
        // concatenated as the text "null".
        if (intent.hasExtra("fname")) {
            String fname = intent.getStringExtra("fname");
            String lname = intent.getStringExtra("lname");
            String mobile = intent.getStringExtra("mobile");
            String limit = intent.getStringExtra("limit");

            tvSenderName.setText(fname + " " + lname);
            tvMobileNumber.setText(mobile);
            tvLimit.setText(limit);
        }

        fabAdd.setOnClickListener(v -> {
            Intent i = new Intent(TeldevikBeneficiaries.this, TeldevikAddBeneficiary.class);
            // The add screen reads "MobileNumber" into its hidden remitter field.
            FormUtils.putTextExtra(tvMobileNumber, i, "MobileNumber");
            startActivityForResult(i, 1111);
        });

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to the SearchView's default handling;
                // filtering happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<TeldevikBeneficiary> newList;
                // The match is a case-insensitive substring test on the name, so "ra" keeps both
                // "Ravi" and "Kiran"; clearing the query shows the full list object itself rather
                // than a copy.
                if (newText.length() > 0) {
                    newList = new ArrayList<>();
                    for(int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikBeneficiary beneficiary = beneficiaries.get(i);
                        if(beneficiary.getName().toLowerCase().contains(newText.toLowerCase())) {
                            newList.add(beneficiary);
                        }
                    }
                } else {
                    newList = beneficiaries;
                }
                showBeneficiaries(newList);
                return false;
            }
        });

        loadBeneficiaries();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikBeneficiary> implements ResponseListener {

        public Context context;
        public int layoutRes;
        public ArrayList<TeldevikBeneficiary> items;
        /**
         * items is the same list the adapter was given, so row positions index directly into it.
         */
        public BeneficiaryAdapter(Context context, ArrayList<TeldevikBeneficiary> list) {
            super(context, R.layout.teldevik_beneficiary_view, list);
            this.context = context;
            this.layoutRes = R.layout.teldevik_beneficiary_view;
            this.items = list;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call and the recycled convertView is not reused.
            convertView = inflater.inflate(layoutRes, null);

            TextView tvBeneficiaryName = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryID = convertView.findViewById(R.id.tvBeneficiaryID);
            TextView tvAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView tvBank = convertView.findViewById(R.id.tvBank);
            Button btnSelect = convertView.findViewById(R.id.btnSelect);
            Button btnDelete = convertView.findViewById(R.id.btnDelete);
            Button btnVerify = convertView.findViewById(R.id.btnVerify);

            TeldevikBeneficiary beneficiary = items.get(position);
            tvBeneficiaryName.setText(beneficiary.getName());
            tvBeneficiaryID.setText(beneficiary.getBene_id());
            tvAccountNumber.setText(beneficiary.getAccno());
            tvIFSCCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBankname());

            // The verify button is hidden only when verified is exactly "1"; any other value, such
            // as "0" or "", shows it.
            if(beneficiary.getVerified().equals("1")) {
                btnVerify.setVisibility(View.GONE);
            } else {
                btnVerify.setVisibility(View.VISIBLE);
            }

            // The chosen beneficiary object goes to TeldevikMoneyTransfer as the "Beneficiary"
            // extra, along with the sender mobile as "MobileNumber".
            btnSelect.setOnClickListener(view -> {
                Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikMoneyTransfer.class);
                intent.putExtra("Beneficiary", beneficiary);
                FormUtils.putTextExtra(tvMobileNumber, intent, "MobileNumber");
                TeldevikBeneficiaries.this.startActivity(intent);
            });

            // Deletion waits for confirmation; the positive button reads bene_id back from this
            // row's ID view and, because the lambda's this is the adapter, sends the reply to the
            // adapter's onResponse.
            btnDelete.setOnClickListener(view -> {
                String title = getResources().getString(R.string.confirmation);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                DialogButton positiveButton = new DialogButton(getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, dialog -> {
                    ((ActionDialog) dialog).dismiss();
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putTextViewText(tvBeneficiaryID, params, "bene_id");
                    params.put("mobile_number", AppHelper.encryptString(tvMobileNumber.getText().toString().trim()));
                    new ApiRequest(TeldevikBeneficiaries.this, TeldevikBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, params, this, true).execute();
                });
                DialogButton negativeButton = new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, dialog -> {
                    ((ActionDialog) dialog).dismiss();
                });
                new ConfirmDialog(TeldevikBeneficiaries.this, title, message, false, positiveButton, negativeButton).show();
            });

            // Verification uses request code 1111, so a RESULT_OK from the verify screen reloads
            // the list.
            btnVerify.setOnClickListener(view -> {
                Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikVerifyBeneficiary.class);
                intent.putExtra("Beneficiary", beneficiary);
                FormUtils.putTextExtra(tvMobileNumber, intent, "MobileNumber");
                startActivityForResult(intent, 1111);
            });

            ViewUtils.preventDoubleClick(btnSelect, btnDelete, btnVerify);

            return convertView;
        }

        @Override
        public final void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppHelper.showToast(context, message);

                        loadBeneficiaries();
                    } else {
                        AppHelper.showToast(context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
