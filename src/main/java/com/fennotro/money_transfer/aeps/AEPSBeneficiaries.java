/*
 * Shows the user's AEPS beneficiaries in a searchable list and routes to adding, editing,
 * transferring to or deleting one. loadBeneficiaries posts the user's encrypted mobile number, and
 * onResponse rebuilds beneficiaryList and rebinds the list; the search listener filters that same
 * list by name. Adding or editing opens AEPSAddBeneficiary with request code 1111, and a RESULT_OK
 * return triggers a fresh load. Delete requests are sent by the row adapter, which is also their
 * response listener and reloads the list after a successful delete.
 */
package com.fennotro.money_transfer.aeps;

import app.core.ApiRequest;
import core.ApiUrls;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.AEPSBeneficiary;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

import androidx.core.content.ContextCompat;

public class AEPSBeneficiaries extends AppCompatActivity implements ResponseListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Full result of the last load; the search filter reads it, and each new load replaces it
     * entirely.
     */
    public ArrayList<AEPSBeneficiary> beneficiaryList = new ArrayList<>();

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    public FloatingActionButton addButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_beneficiaries);
        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvBeneficiaries);
        addButton = (FloatingActionButton) findViewById(R.id.fabAdd);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it, so it accepts typing straight away.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                // Request code 1111 ties this launch to the reload check in onActivityResult; no
                // extras are passed, so the form opens in add mode.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default, since
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<AEPSBeneficiary> filteredList;
                // Non-empty text keeps names that contain it, ignoring case: "ra" keeps "Ravi" and
                // "Suraj" but drops "Meena"; empty text restores the full list.
                if (newText.length() > 0) {
                    filteredList = new ArrayList<>();
                    for (int i = 0; i < beneficiaryList.size(); i++) {
                        AEPSBeneficiary b = beneficiaryList.get(i);
                        if (b.getBeneficiary_name().toLowerCase().contains(newText.toLowerCase())) {
                            filteredList.add(b);
                        }
                    }
                } else {
                    filteredList = beneficiaryList;
                }
                // Each change builds a new adapter, so the list always reflects the current query
                // against the last loaded beneficiaryList.
                showBeneficiaries(filteredList);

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

    public final void loadBeneficiaries() {
        String url = ApiUrls.AEPS_BENEFICIARIES;
        HashMap<String, String> data = new HashMap<String, String>();
        // Beneficiaries are fetched per user, keyed by the encrypted mobile number.
        data.put("mobile_number", AppHelper.encryptString(AppHelper.currentUser.getMobile()));
        new ApiRequest(this, this, url, data, this, true).execute();
    }

    public final void showBeneficiaries(ArrayList<AEPSBeneficiary> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, beneficiaries);
        listView.setAdapter(adapter);
        // The empty view shows whenever the bound list is empty, including a search with no
        // matches or a load that returned nothing usable.
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add/edit screen reloads; a back press returns without
        // RESULT_OK and keeps the current list.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            // A fresh list is built, so a reply that fails to parse partway keeps only the rows
            // read before the failure, and those are still shown below.
            beneficiaryList = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(response);
                // The beneficiary array comes under the "message" key, and each entry uses the
                // server's field names such as BeneficiaryCode and Bankname.
                JSONArray data = object.getJSONArray("message");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    String beneficiary_id = obj.getString("BeneficiaryCode");
                    String beneficiary_name = obj.getString("BeneficiaryName");
                    String account_number = obj.getString("AccountNumber");
                    String ifsc_code = obj.getString("IFSC");
                    String bank_name = obj.getString("Bankname");
                    String status;
                    // Status is read from the top-level reply, not from the entry, so every row
                    // gets the same status; it defaults to "1" when the key is absent.
                    if (object.has("status")) {
                        status = object.getString("status");
                    } else {
                        status = "1";
                    }
                    AEPSBeneficiary b = new AEPSBeneficiary(beneficiary_id, beneficiary_name, account_number, ifsc_code, bank_name, "0", status);
                    beneficiaryList.add(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, so the list and empty view always match what was
            // collected.
            showBeneficiaries(beneficiaryList);
        }
    }

    /**
     * Inner class so that its listeners can start activities and call loadBeneficiaries on the
     * enclosing screen; it also receives the delete reply.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<AEPSBeneficiary> implements ResponseListener {

        public Context context;
        public int layoutResId;
        public ArrayList<AEPSBeneficiary> beneficiaries;

        public BeneficiaryAdapter(Context context, ArrayList<AEPSBeneficiary> beneficiaries) {
            super(context, R.layout.aeps_beneficiary_view, beneficiaries);
            this.context = context;
            this.layoutResId = R.layout.aeps_beneficiary_view;
            this.beneficiaries = beneficiaries;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call, so each visibility, colour and listener below
            // is set from scratch for this position.
            convertView = inflater.inflate(layoutResId, null);

            TextView nameView = (TextView) convertView.findViewById(R.id.tvBeneficiaryName);
            TextView bankView = (TextView) convertView.findViewById(R.id.tvBank);
            TextView accNumber = (TextView) convertView.findViewById(R.id.tvAccountNumber);
            TextView ifscCode = (TextView) convertView.findViewById(R.id.tvIFSCCode);
            Button transferButton = (Button) convertView.findViewById(R.id.btnTransfer);
            ImageView editButton = (ImageView) convertView.findViewById(R.id.btnEdit);
            ImageView deleteButton = (ImageView) convertView.findViewById(R.id.btnDelete);
            LinearLayout bankLayout = (LinearLayout) convertView.findViewById(R.id.bankLayout);

            TextView tvContactSupport = (TextView) convertView.findViewById(R.id.tvContactSupport);
            tvContactSupport.setVisibility(View.GONE);

            // Edit and delete icons start hidden in every row; their click listeners are attached
            // below regardless.
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            AEPSBeneficiary beneficiary = beneficiaries.get(position);
            nameView.setText(beneficiary.getBeneficiary_name());
            bankView.setText(beneficiary.getBank_name());
            accNumber.setText(beneficiary.getAccount_number());
            ifscCode.setText(beneficiary.getIfsc_code());

            // Status "3" marks a pending beneficiary: transfer is disabled and shown in yellow
            // with a clock icon and "pending" text, and the contact-support note appears; any
            // other status shows an enabled transfer button.
            if (beneficiary.getStatus().equals("3")) {
                transferButton.setEnabled(false);
                transferButton.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                transferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0, 0);
                transferButton.setText(R.string.pending);

                tvContactSupport.setVisibility(View.VISIBLE);
            } else {
                transferButton.setEnabled(true);
                transferButton.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1));
                transferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_forward_24, 0, 0, 0);
                transferButton.setText(R.string.transfer);
            }

            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSFundTransfer.class);
                    // The whole beneficiary is passed under the "Beneficiary" key, the same key
                    // AEPSAddBeneficiary reads.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    // Both extras are needed for the add screen to prefill and switch to update
                    // mode; code 1111 makes a successful edit reload the list.
                    intent.putExtra("isUpdate", true);
                    startActivityForResult(intent, 1111);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = getResources().getString(R.string.confirmation);
                    String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String positiveButtonText = getResources().getString(R.string.delete);
                    ActionDialog.DialogActionListener positiveListener = new ActionDialog.DialogActionListener() {
                        @Override
                        public void onAction(DialogHost dialogHost) {
                            ((ActionDialog) dialogHost).dismiss();

                            // The dialog is dismissed first, then the encrypted beneficiary id is
                            // posted to the delete endpoint with this adapter as listener, so the
                            // reply arrives in the adapter's onResponse.
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("id", AppHelper.encryptString(beneficiary.getBeneficiary_id()));

                            new ApiRequest(context, AEPSBeneficiaries.this, ApiUrls.DELETE_AEPS_BENEFICIARY, data, BeneficiaryAdapter.this, true).execute();
                        }
                    };
                    DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_delete_24, positiveListener);
                    String negativeButtonText = getResources().getString(R.string.cancel);
                    // Cancel only closes the dialog and sends nothing.
                    ActionDialog.DialogActionListener negativeListener = new CancelDialogAction();
                    DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeListener);
                    new ConfirmDialog(AEPSBeneficiaries.this, title, message, false, positiveButton, negativeButton).show();
                }
            });

            ViewUtils.applyClickEffect(transferButton, editButton, deleteButton);
            return convertView;
        }

        @Override
        public final void onResponse(String response, boolean isError) {
            if (!isError) {
                // A plain "1" means deleted, so the list is reloaded; "2" shows a failure toast;
                // error replies and any other reply are ignored.
                if (response.equals("1")) {
                    AppHelper.showToast(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                    loadBeneficiaries();
                } else if (response.equals("2")) {
                    AppHelper.showToast(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }
}
