/*
 * Shows a sender's limits and saved beneficiaries, using the mobile number and name passed in the
 * "MobileNumber" and "SenderName" extras. fetchBeneficiaries posts that number, and onResponse
 * fills in the balance, limit, utilized amount and percentage, and replaces the beneficiaries
 * list. Typing in the search box filters that list by name. Each row opens DMTMoneyTransfer for
 * its beneficiary or deletes it, and the inner adapter handles the delete reply. The list is
 * fetched again after a delete succeeds or after the add screen returns RESULT_OK.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import app.click.FormUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.Beneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTBeneficiaries extends AppCompatActivity implements ResponseListener {

    /**
     * Its only use is being read into an unused local in the adapter's delete reply.
     */
    public static final int NO_RESULT = 0;

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    /**
     * Holds the full, unfiltered list. Each server reply replaces it with a new list, and the
     * search filter reads from it.
     */
    public ArrayList<Beneficiary> beneficiaries = new ArrayList<>();
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // The list is fetched only when both extras are present. Otherwise the screen stays empty.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderName")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            senderNameView.setText(intent.getStringExtra("SenderName"));

            fetchBeneficiaries();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addBeneficiary = new Intent(DMTBeneficiaries.this, DMTAddBeneficiary.class);
                FormUtils.putTextExtra(mobileNumberView, addBeneficiary, "MobileNumber");
                // The request code 1111 must match the check in onActivityResult, or a successful
                // add will not trigger a refresh.
                startActivityForResult(addBeneficiary, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query shows the full list. Otherwise names are matched as
                // case-insensitive substrings, so "ra" matches both "Ravi" and "Kiran".
                ArrayList<Beneficiary> searchList = beneficiaries;

                if (s.length() > 0) {
                    searchList = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        Beneficiary b = beneficiaries.get(i);
                        if (b.getBeneficiaryName().toLowerCase().contains(s.toLowerCase())) {
                            searchList.add(b);
                        }
                    }
                }
                showBeneficiaries(searchList);
                return false;
            }
        });
    }

    /**
     * Sends the number currently shown in mobileNumberView, trimmed and encrypted, and the reply
     * arrives in onResponse. This runs at startup, after a delete and after a successful add.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(mobileNumberView.getText().toString().trim()));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.GET_BENEFICIARIES, params, this, true);
        apiRequest.execute();
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, and setEmptyView shows
     * emptyView whenever the given list is empty.
     */
    public final void showBeneficiaries(ArrayList<Beneficiary> beneficiaries) {
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(DMTBeneficiaries.this, beneficiaries);
        beneficiaryList.setAdapter(beneficiaryAdapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The list is reset before parsing. If parsing throws partway through, the entries
            // added so far are still shown, because showBeneficiaries runs after the catch.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONObject senderObject = jsonObject.getJSONObject("sender");
                String balanceText = senderObject.getString("balance");
                String maxLimitText = senderObject.getString("max_limit");

                BigDecimal balance, maxLimit;

                // A balance that is not a number falls back to zero instead of failing the whole
                // reply. max_limit is handled the same way.
                try {
                    balance = new BigDecimal(balanceText.trim());
                } catch (Exception e) {
                    balance = BigDecimal.ZERO;
                }

                try {
                    maxLimit = new BigDecimal(maxLimitText.trim());
                } catch (Exception e) {
                    maxLimit = BigDecimal.ZERO;
                }

                // Utilized is the limit minus the balance. For example, a limit of 25000 and a
                // balance of 20000 give 5000, and 5000 / 25000 × 100 = 20, shown as 20%.
                BigDecimal utilized = maxLimit.subtract(balance);
                // When maxLimit is zero there is no percentage to compute, so it shows as 0%.
                BigDecimal utilizedPercent = maxLimit.signum() == 0 ? BigDecimal.ZERO
                        : utilized.divide(maxLimit, MathContext.DECIMAL64).multiply(new BigDecimal(100));

                // intValue drops the fraction, so 33.33 becomes 33 on both the progress bar and
                // the label.
                progressBar.setProgress(utilizedPercent.intValue());

                String percent = utilizedPercent.intValue() + "%";
                countView.setText(percent);
                // stripTrailingZeros plus toPlainString shows "5000.00" as "5000", not "5E+3".
                availableView.setText(balance.stripTrailingZeros().toPlainString());
                limitView.setText(maxLimit.stripTrailingZeros().toPlainString());
                utilizedView.setText(utilized.stripTrailingZeros().toPlainString());

                // Reads the array "Beneficiary" nested under the "beneficiary" object. If either
                // key is missing, the code jumps to the catch after the sender figures are already
                // on screen.
                JSONObject beneficiaryObject = jsonObject.getJSONObject("beneficiary");
                JSONArray beneficiaryArray = beneficiaryObject.getJSONArray("Beneficiary");

                for (int i = 0; i < beneficiaryArray.length(); i++) {
                    JSONObject beneficiaryData = beneficiaryArray.getJSONObject(i);

                    String beneficiaryCode = beneficiaryData.getString("BeneficiaryCode");
                    String beneficiaryName = beneficiaryData.getString("BeneficiaryName");
                    String accountNumber = beneficiaryData.getString("AccountNumber");
                    String accountType = beneficiaryData.getString("AccountType");
                    String ifsc = beneficiaryData.getString("IFSC");
                    String bankname = beneficiaryData.getString("Bankname");

                    Beneficiary beneficiary = new Beneficiary(beneficiaryCode, beneficiaryName, accountNumber, accountType, ifsc, bankname);
                    beneficiaries.add(beneficiary);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Draws each row and also acts as the listener for that row's delete request.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> implements ResponseListener {
        public Context context;
        public int layoutId;
        public ArrayList<Beneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<Beneficiary> items) {
            super(context, R.layout.beneficiary_view, items);
            this.context = context;
            this.layoutId = R.layout.beneficiary_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a new row on every call and never reuses the view passed in.
            view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView beneficiaryNameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryCodeView = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView ifscView = view.findViewById(R.id.tvIFSCCode);
            TextView bankView = view.findViewById(R.id.tvBank);
            Button selectButton = view.findViewById(R.id.btnSelect);
            Button deleteButton = view.findViewById(R.id.btnDelete);

            Beneficiary beneficiary = items.get(position);
            beneficiaryNameView.setText(beneficiary.getBeneficiaryName());
            beneficiaryCodeView.setText(beneficiary.getBeneficiaryCode());
            accountNumberView.setText(beneficiary.getAccountNumber());
            ifscView.setText(beneficiary.getIFSC());
            bankView.setText(beneficiary.getBankname());

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent moneyTransfer = new Intent(DMTBeneficiaries.this, DMTMoneyTransfer.class);
                    // Hands the row's Beneficiary object and the shown mobile number to the
                    // transfer screen.
                    moneyTransfer.putExtra("Beneficiary", beneficiary);
                    FormUtils.putTextExtra(mobileNumberView, moneyTransfer, "MobileNumber");
                    startActivity(moneyTransfer);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putTextParam(mobileNumberView, params, "mobile_number");
                    // The code is read back from the row's text view, which was set to this
                    // beneficiary's code above.
                    params.put("code", AppHelper.encryptString(beneficiaryCodeView.getText().toString().trim()));

                    ApiRequest apiRequest = new ApiRequest(DMTBeneficiaries.this, DMTBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                    apiRequest.execute();
                }
            });

            ViewUtils.setupButtons(deleteButton, selectButton);

            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppHelper.showToast(context, message);
                    if (status.equals(ResponseStatus.BENEFICIARY_DELETED.toString())) {
                        int noResult = DMTBeneficiaries.NO_RESULT;
                        // Fetching again rebuilds the list without the deleted entry and sets a
                        // new adapter.
                        fetchBeneficiaries();
                    } else if (status.equals(ResponseStatus.BENEFICIARY_NOT_DELETED.toString())) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the add screen finishes with RESULT_OK, which happens only after
        // BENEFICIARY_ADDED.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            fetchBeneficiaries();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
