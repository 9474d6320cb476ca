package com.fennotro.other_services;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.ViewModes;
import app.core.ViewUtils;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.CustomerBank;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the customer's saved bank accounts from the customer-banks endpoint and opens AddBank to
 * add or edit them. The floating button starts AddBank empty, and each row's edit button starts it
 * with the CustomerBank and the isEdit flag; both use request code 1111. When AddBank returns
 * RESULT_OK, onActivityResult calls loadBanks again, and onResponse rebuilds the adapter from the
 * new JSON. The shimmer covers the list only until the first successful response.
 */
public class CustomerBanks extends AppCompatActivity implements ResponseListener {

    public ListView bankListView;
    public FloatingActionButton addButton;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_banks);
        getSupportActionBar().setTitle(R.string.banks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankListView = findViewById(R.id.lvBanks);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                // Request code 1111 is shared with the edit button, so onActivityResult reloads
                // after either flow.
                startActivityForResult(intent, 1111);
            }
        });

        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The first load passes FALSE because the shimmer is already showing as the loading state.
        loadBanks(Boolean.FALSE);
        ViewUtils.applyStyle(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {

            bankListView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<CustomerBank> customerBanks = new ArrayList<>();

            // Parsing stops at the first bad element, but the adapter is still set after the
            // catch, so earlier entries remain; if the third element lacks "ifsc", two rows are
            // shown.
            try
            {
                JSONArray jsonArray = new JSONArray(response);
                int i;
                for(i = 0; i<jsonArray.length(); i++)
                {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String holderName = object.getString("ac_holder_name");
                    String bankId = object.getString("bank_id");
                    String bankName = object.getString("name");
                    String acType = object.getString("ac_type");
                    String acNumber = object.getString("account_number");
                    String ifscCode = object.getString("ifsc");
                    String branch = object.getString("branch");
                    String mobileNumber = object.getString("mobile_number");
                    // Argument order follows CustomerBank's constructor: id, holder, bank id, bank
                    // name, type, number, IFSC, branch, mobile.
                    CustomerBank customerBank = new CustomerBank(id, holderName,bankId, bankName, acType, acNumber, ifscCode, branch, mobileNumber);
                    customerBanks.add(customerBank);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            CustomerBankAdapter adapter = new CustomerBankAdapter(this, customerBanks);
            bankListView.setAdapter(adapter);
            bankListView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads with a progress display, since the shimmer is already hidden by then; the
        // adapter is replaced when the response arrives.
        if(requestCode == 1111 && resultCode == RESULT_OK) {
            loadBanks(Boolean.TRUE);
        }
    }

    /**
     * Renders one CustomerBank per row and wires that row's edit button.
     */
    public final class CustomerBankAdapter extends ArrayAdapter<CustomerBank> {
        public Context context;
        public int layoutResource;
        public ArrayList<CustomerBank> customerBanks;

        public CustomerBankAdapter(Context context, ArrayList<CustomerBank> customerBanks) {
            super(context, R.layout.bank_view, customerBanks);
            this.context = context;
            this.layoutResource = R.layout.bank_view;
            this.customerBanks = customerBanks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call, ignoring convertView, so each row's listener
            // and text come only from its own item.
            convertView = layoutInflater.inflate(layoutResource, null);

            TextView textViewAccountHolderName = convertView.findViewById(R.id.tvAccountHolderName);
            TextView textViewBankName = convertView.findViewById(R.id.tvBank);
            TextView textViewAccountType = convertView.findViewById(R.id.tvAccountType);
            TextView textViewAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView textViewIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView textViewBranch = convertView.findViewById(R.id.tvBranch);
            TextView textViewMobileNumber = convertView.findViewById(R.id.tvMobileNumber);
            Button buttonEdit = convertView.findViewById(R.id.btnEdit);

            final CustomerBank customerBank = customerBanks.get(position);
            textViewAccountHolderName.setText(customerBank.getAc_holder_name());
            textViewBankName.setText(customerBank.getBank_name());
            // MODE_1 shows the savings label and MODE_2 the current label; any other code clears
            // the text.
            if (customerBank.getAc_type().equals(ViewModes.MODE_1.toString())) {
                textViewAccountType.setText(R.string.saving);
            } else if (customerBank.getAc_type().equals(ViewModes.MODE_2.toString())) {
                textViewAccountType.setText(R.string.current);
            } else {
                textViewAccountType.setText("");
            }
            textViewAccountNumber.setText(customerBank.getAc_number());
            textViewIFSCCode.setText(customerBank.getIfsc());
            textViewBranch.setText(customerBank.getBranch());
            textViewMobileNumber.setText(customerBank.getMobile_number());

            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                    // AddBank reads this extra with getSerializableExtra and casts it to
                    // CustomerBank, and needs "isEdit" set to enter edit mode.
                    intent.putExtra("Bank", customerBank);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1111);
                }
            });
            ViewUtils.applyStyle(buttonEdit);

            return convertView;
        }
    }

    /**
     * Fetches the customer's banks with no parameters; the response reaches onResponse, which
     * replaces the adapter.
     */
    public void loadBanks(Boolean showProgress) {
        new ApiRequest(this, this, ApiUrls.CUSTOMER_BANKS, new HashMap<String, String>(), this, showProgress).execute();
    }
}
