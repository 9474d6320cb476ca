/*
 * Lists the saved payees of one sender, identified by the mobile number shown on screen, along
 * with that sender's limit usage. It lets the user pick, delete, enable, disable, verify, add or
 * search these payees. Replies to whole-list requests arrive in the activity's onResponse. Replies
 * to row actions arrive in the adapter's onResponse, which tells the two row kinds apart by
 * pendingAction. When a reply needs an OTP, a code screen opens through startActivityForResult,
 * and onActivityResult then either refetches or takes the new list and limits from the returned
 * extras. The beneficiaries field holds the last full list, and the search box filters it.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import androidx.core.content.ContextCompat;

/**
 * Is its own ResponseListener for list fetches; row actions pass the adapter as listener instead,
 * so the two reply kinds never share a handler.
 */
public class GPBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    /**
     * The trimmed text of mobileNumberView identifies the sender in every request and every
     * launched screen, so it must be filled before fetchBeneficiaries runs.
     */
    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    public ProgressBar progressBar;
    /**
     * Replaced rather than appended on each update, and always the unfiltered list that the search
     * filter reads.
     */
    public ArrayList<GPBeneficiary> beneficiaries = new ArrayList<>();
    /**
     * Base for the adapter's action codes: 0 means no row action yet, so the toggle code is 1 and
     * the verify code is 2.
     */
    public static final int NO_SELECTION = 0;
    public RelativeLayout emptyView;

    /**
     * The Up arrow is handled exactly like Back before the default Up handling runs.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Binds one row per beneficiary and also listens for the row requests, so one pendingAction
     * field decides how the next reply is read.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<GPBeneficiary> implements ResponseListener{

        public Context context;
        public int layoutId;
        /**
         * Same list object given to the ArrayAdapter superclass; getView reads it directly by
         * position.
         */
        public ArrayList<GPBeneficiary> items;

        // Tells onResponse which kind of request was sent last
        public Integer pendingAction = NO_SELECTION;
        /**
         * While pendingAction is still NO_SELECTION, a reply matches neither branch in onResponse
         * and is dropped.
         */
        public final Integer ACTION_TOGGLE = NO_SELECTION + 1;
        public final Integer ACTION_VERIFY = NO_SELECTION + 2;

        public BeneficiaryAdapter(Context context, ArrayList<GPBeneficiary> items) {
            super(context, R.layout.gp_beneficiary_view, items);

            this.context = context;
            this.layoutId = R.layout.gp_beneficiary_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call instead of reusing convertView, so each row's
            // listeners capture the beneficiary at this position.
            convertView = layoutInflater.inflate(layoutId, null);

            TextView beneficiaryNameView = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView bankCodeView = convertView.findViewById(R.id.tvBankCode);
            TextView accountNumberView = convertView.findViewById(R.id.tvAccountNumber);
            TextView ifscCodeView = convertView.findViewById(R.id.tvIFSCCode);
            TextView bankView = convertView.findViewById(R.id.tvBank);
            Button selectButton = convertView.findViewById(R.id.btnSelect);
            Button deleteButton = convertView.findViewById(R.id.btnDelete);
            TextView statusView = convertView.findViewById(R.id.tvStatus);
            Button enableButton = convertView.findViewById(R.id.btnEnable);
            Button disableButton = convertView.findViewById(R.id.btnDisable);
            Button verifyButton = convertView.findViewById(R.id.btnVerify);

            // Position indexes the list this adapter was built with, which after a search is the
            // filtered list rather than beneficiaries.
            GPBeneficiary beneficiary = items.get(position);

            beneficiaryNameView.setText(beneficiary.getBeneficiary_name());
            bankCodeView.setText(beneficiary.getBeneficiary_bank_code());
            accountNumberView.setText(beneficiary.getBeneficiary_account_no());
            ifscCodeView.setText(beneficiary.getBeneficiary_ifsc_code());
            bankView.setText(beneficiary.getBeneficiary_bank_name());

            // Server flags count as set only when they equal the string "1". An inactive payee
            // shows in red and loses its Select button, so it cannot be chosen from this row.
            if (beneficiary.getIs_active().equals("1")) {
                statusView.setText(R.string.active);
                statusView.setTextColor(ContextCompat.getColor(context, R.color.green));
                selectButton.setVisibility(View.VISIBLE);
            } else {
                statusView.setText(R.string.inactive);
                statusView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                selectButton.setVisibility(View.GONE);
            }

            // Each action button shows only when its availability flag is "1"; for example,
            // delete_available "0" with enable_available "1" shows Enable but hides Delete.
            if (beneficiary.getVerification_available().equals("1")) {
                verifyButton.setVisibility(View.VISIBLE);
            } else {
                verifyButton.setVisibility(View.GONE);
            }

            if (beneficiary.getDelete_available().equals("1")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            if (beneficiary.getEnable_available().equals("1")) {
                enableButton.setVisibility(View.VISIBLE);
            } else {
                enableButton.setVisibility(View.GONE);
            }

            if (beneficiary.getDisabled_available().equals("1")) {
                disableButton.setVisibility(View.VISIBLE);
            } else {
                disableButton.setVisibility(View.GONE);
            }

            // Passes the chosen beneficiary and the trimmed sender number to GPMoneyTransfer; this
            // screen is not finished, so Back returns to it.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GPBeneficiaries.this, GPMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    FormUtils.putTrimmedText(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Delete, enable and disable all set ACTION_TOGGLE, so their replies share one
                    // branch in onResponse; only the type field sent to the server differs.
                    pendingAction = ACTION_TOGGLE;

                    HashMap<String, String> map = new HashMap<>();
                    // Each form value goes through AppHelper.encode before it is put in the map.
                    map.put("mobile_number", AppHelper.encode(mobileNumberView.getText().toString().trim()));
                    map.put("type", AppHelper.encode("delete"));
                    map.put("beneficiary_id", AppHelper.encode(beneficiary.getBeneficiary_id()));
                    // Sent to the status endpoint with the adapter as the listener argument, not
                    // the activity.
                    new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, map, BeneficiaryAdapter.this, Boolean.TRUE).execute();

                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pendingAction = ACTION_TOGGLE;

                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile_number", AppHelper.encode(mobileNumberView.getText().toString().trim()));
                    // Same request as delete, except that type is enable.
                    map.put("type", AppHelper.encode("enable"));
                    map.put("beneficiary_id", AppHelper.encode(beneficiary.getBeneficiary_id()));
                    new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, map, BeneficiaryAdapter.this, Boolean.TRUE).execute();

                }
            });

            disableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pendingAction = ACTION_TOGGLE;

                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile_number", AppHelper.encode(mobileNumberView.getText().toString().trim()));
                    // Same request as delete, except that type is disable.
                    map.put("type", AppHelper.encode("disable"));
                    map.put("beneficiary_id", AppHelper.encode(beneficiary.getBeneficiary_id()));
                    new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, map, BeneficiaryAdapter.this, Boolean.TRUE).execute();

                }
            });

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the next reply as a verify reply, which onResponse reads from a nested
                    // response object.
                    pendingAction = ACTION_VERIFY;

                    HashMap<String, String> map = new HashMap<>();
                    FormUtils.putEncodedText(mobileNumberView, map, "mobile_number");
                    map.put("beneficiary_id", AppHelper.encode(beneficiary.getBeneficiary_id()));
                    // Uses the verify endpoint instead of the status endpoint and sends only
                    // mobile_number and beneficiary_id.
                    new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_VERIFY_BENEFICIARY, map, BeneficiaryAdapter.this, Boolean.TRUE).execute();

                }
            });

            ViewUtils.applyClickEffect(deleteButton, selectButton, enableButton, disableButton);

            return convertView;
        }

        /**
         * Handles replies to row actions. Error replies are ignored entirely, and any parse
         * failure is only printed, so the shown list stays as it was.
         */
        @Override
        public final void onResponse(String response, boolean isError) {

            if (!isError) {

                if(pendingAction.compareTo(ACTION_TOGGLE) == 0) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // On success the remarks are always shown. If otp_status is "1", the
                        // change still needs an OTP; otherwise it is done, and the list is
                        // reloaded to show the new state.
                        if (status.equals(ResponseStatus.SUCCESS.toString())) {

                            String otpStatus = jsonObject.getString("otp_status");
                            String remark = jsonObject.getString("remarks");
                            AppHelper.showMessage(context, remark);

                            if (otpStatus.equals("1")) {

                                String transactionID = jsonObject.getString("trans_id");
                                Intent intent = new Intent(context, GPAddBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionID);
                                intent.putExtra("isDeleteView", true);
                                // onActivityResult matches code 100 and refetches the list once
                                // the OTP screen returns RESULT_OK.
                                startActivityForResult(intent, 100);

                            } else{
                                fetchBeneficiaries();
                            }

                        } else if (status.equals(ResponseStatus.FAILURE.toString())) {
                            AppHelper.showMessage(context, message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(pendingAction.compareTo(ACTION_VERIFY) == 0) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // Verify replies use the literal "1" for success and "2" for failure; any
                        // other status shows nothing.
                        if (status.equals("1")) {

                            JSONObject objResponse = jsonObject.getJSONObject("response");

                            // otp_status is optional in the nested object; when it is absent, the
                            // default "0" routes the flow to the dialog branch.
                            String otpStatus = "0";
                            if(objResponse.has("otp_status")) {
                                otpStatus = objResponse.getString("otp_status");
                            }

                            if(otpStatus.equals("1")) {
                                String remark = objResponse.getString("remarks");
                                AppHelper.showMessage(context, remark);
                                String transactionID = objResponse.getString("trans_id");
                                Intent intent = new Intent(context, GPVerifyBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionID);
                                // Code 300 comes back with a response extra that onActivityResult
                                // turns into the same verify dialog.
                                startActivityForResult(intent, 300);

                            } else{
                                AppHelper.showMessage(context, message);
                                // No OTP is needed here, so the verified details in objResponse
                                // are shown at once.
                                showVerifyDialog(objResponse);
                            }

                        } else if (status.equals("2")) {
                            AppHelper.showMessage(context, message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows verified payee details in a dialog that cannot be cancelled, so OK is the only way
     * out, and OK reloads the list. If any of the five keys is missing, getString throws before
     * the dialog is built, and nothing appears.
     */
    public final void showVerifyDialog(JSONObject jsonObject) {
        try {
            String beneficiaryName = jsonObject.getString("beneficiary_name");
            String beneficiary_account_no = jsonObject.getString("beneficiary_account_no");
            String beneficiaryBank = jsonObject.getString("beneficiary_bank_name");
            String ifsc = jsonObject.getString("beneficiary_ifsc_code");
            String bankCode = jsonObject.getString("beneficiary_bank_code");

            AlertDialog.Builder alert = new AlertDialog.Builder(GPBeneficiaries.this);
            alert.setCancelable(false);
            View dialogView = LayoutInflater.from(GPBeneficiaries.this).inflate(R.layout.verify_beneficiary_dialog, null);
            TextView tvBeneficiaryName = dialogView.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryBank = dialogView.findViewById(R.id.tvBeneficiaryBank);
            TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
            TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
            Button btnOK = dialogView.findViewById(R.id.btnOK);

            tvBeneficiaryName.setText(beneficiaryName);
            // Bank code and bank name share one line, separated by a single space.
            tvBeneficiaryBank.setText(bankCode+" "+beneficiaryBank);
            tvIFSCCode.setText(ifsc);
            tvAccountNumber.setText(beneficiary_account_no);

            alert.setView(dialogView);
            AlertDialog dialog = alert.create();
            dialog.show();

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    fetchBeneficiaries();
                }
            });
            ViewUtils.applyClickEffect(btnOK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This activity is the listener here, so the reply lands in the activity's onResponse rather
     * than the adapter's.
     */
    public final void fetchBeneficiaries(){
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", AppHelper.encode(mobileNumberView.getText().toString().trim()));
        new ApiRequest(GPBeneficiaries.this, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_LIST, map, GPBeneficiaries.this, Boolean.TRUE).execute();
    }

    /**
     * Each amount is parsed as a BigDecimal. A null or non-numeric string is caught and treated as
     * zero, so the screen does not fail.
     */
    public final void showLimitSummary(String senderName, String availableAmount, String amountLimit, String usedAmount) {

        BigDecimal available;
        try {
            available = new BigDecimal(availableAmount.trim());
        } catch (Exception e) {
            available = BigDecimal.ZERO;
        }

        BigDecimal utilized;
        try {
            utilized = new BigDecimal(usedAmount.trim());
        } catch (Exception e) {
            utilized = BigDecimal.ZERO;
        }

        BigDecimal amountLimitD;
        try {
            amountLimitD = new BigDecimal(amountLimit.trim());
        } catch (Exception e) {
            amountLimitD = BigDecimal.ZERO;
        }

        // A zero limit gives 0% instead of dividing by zero, which BigDecimal would reject with an
        // exception. Example: used 2500 and limit 10000 give 0.25 × 100 = 25, shown as "25%".
        BigDecimal utilizationPercentage = amountLimitD.signum() == 0 ? BigDecimal.ZERO
                : utilized.divide(amountLimitD, MathContext.DECIMAL64)
                .multiply(new BigDecimal(100));

        // intValue truncates, so 33.9 becomes 33; usage above the limit yields more than 100 and
        // is not capped here.
        progressBar.setProgress(utilizationPercentage.intValue());
        countView.setText(utilizationPercentage.intValue() + "%");
        // stripTrailingZeros alone would turn 1500.00 into 1.5E+3; toPlainString prints it back as
        // 1500.
        availableView.setText(available.stripTrailingZeros().toPlainString());
        limitView.setText(amountLimitD.stripTrailingZeros().toPlainString());
        utilizedView.setText(utilized.stripTrailingZeros().toPlainString());
        senderNameView.setText(senderName);

    }

    /**
     * Builds a fresh adapter on every call, including each search keystroke; the empty view shows
     * whenever the given list has no rows.
     */
    public final void showBeneficiaries(ArrayList<GPBeneficiary> list){
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(GPBeneficiaries.this, list);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    /**
     * Handles replies to fetchBeneficiaries. beneficiaries is replaced with a fresh list before
     * parsing, so a failure status or an OTP reply shows an empty list, and a parse error shows
     * whatever was read before it.
     */
    @Override
    public final void onResponse(String result, boolean isError) {
        if (!isError) {

            beneficiaries = new ArrayList<>();

            try {

                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("1")) {

                    String otpStatus = jsonObject.getString("otp_status");
                    // otp_status "1" means the sender must first confirm by OTP; the list then
                    // comes back from that screen under code 200 rather than from this reply.
                    if(otpStatus.equals("1")){
                        String remark = jsonObject.getString("remarks");
                        AppHelper.showMessage(GPBeneficiaries.this, remark);
                        String transactionID = jsonObject.getString("trans_id");
                        Intent intent = new Intent(GPBeneficiaries.this, GPBeneficiaryVerificationCode.class);
                        intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                        intent.putExtra("TransactionID", transactionID);
                        startActivityForResult(intent, 200);

                    } else {

                        AppHelper.showMessage(GPBeneficiaries.this, message);

                        String senderName = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");
                        // Limits are shown before the array is read, so they still update if a
                        // later entry fails to parse.
                        showLimitSummary(senderName, remainingLimit, totalLimit, consumeLimit);

                        JSONArray jsonArray = jsonObject.getJSONArray("beneficiary");

                        // Every field is read with getString, so an entry missing any key throws
                        // and ends the loop; entries added before it are still shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objPayee = jsonArray.getJSONObject(i);

                            String beneficiary_id = objPayee.getString("beneficiary_id");
                            String beneficiary_name = objPayee.getString("beneficiary_name");
                            String beneficiary_account_no = objPayee.getString("beneficiary_account_no");
                            String beneficiary_type = objPayee.getString("beneficiary_type");
                            String ifsc = objPayee.getString("beneficiary_ifsc_code");
                            String beneficiary_bank_name = objPayee.getString("beneficiary_bank_name");
                            String beneficiary_bank_code = objPayee.getString("beneficiary_bank_code");
                            String is_active = objPayee.getString("is_active");
                            String is_verified = objPayee.getString("is_verified");
                            String verified_on = objPayee.getString("verified_on");
                            String verification_available = objPayee.getString("verification_available");
                            String delete_available = objPayee.getString("delete_available");
                            String disabled_available = objPayee.getString("disabled_available");
                            String enable_available = objPayee.getString("enable_available");

                            GPBeneficiary payee = new GPBeneficiary(beneficiary_id, beneficiary_name, beneficiary_type, beneficiary_account_no, beneficiary_bank_name,
                                    beneficiary_bank_code, ifsc, is_active, is_verified, verified_on, verification_available, delete_available, disabled_available, enable_available);
                            beneficiaries.add(payee);

                        }
                    }

                } else if (status.equals("2")) {
                    AppHelper.showMessage(GPBeneficiaries.this, message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs for every non-error reply whatever its status, so the list view always matches
            // the new beneficiaries field.
            showBeneficiaries(beneficiaries);

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results and unknown codes are ignored. Code 1111 (add) and code 100
        // (status-change OTP) just refetch from the server.
        if ((requestCode == 1111 && resultCode == RESULT_OK) || (requestCode == 100 && resultCode == RESULT_OK)) {
            fetchBeneficiaries();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {

            // Code 200 returns the limits and the list as extras, so no further fetch is needed.
            if(data != null) {
                String senderName = data.getStringExtra("user_name");
                String remainingLimit = data.getStringExtra("remaining_limit");
                String totalLimit = data.getStringExtra("total_limit");
                String consumeLimit = data.getStringExtra("consume_limit");
                showLimitSummary(senderName, remainingLimit, totalLimit, consumeLimit);
                // This list is shown and stored in beneficiaries, so a later search filters it.
                ArrayList<GPBeneficiary> beneficiaryArrayList = (ArrayList<GPBeneficiary>) data.getSerializableExtra("BeneficiaryList");
                beneficiaries = beneficiaryArrayList;
                showBeneficiaries(beneficiaryArrayList);
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // Code 300 returns the verify reply as a JSON string; if parsing fails, the error is
            // printed and no dialog is shown.
            if(data != null) {
                String responseString = data.getStringExtra("response");
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    showVerifyDialog(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before showLimitSummary or fetchBeneficiaries run below, since
        // both write to them.
        setContentView(R.layout.activity_g_p_beneficiaries);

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

        // Tapping anywhere on the collapsed search view expands it, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without a MobileNumber extra, neither the limits nor the list are loaded.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            // All four limit extras must be present to skip the network; if any one is missing,
            // the screen fetches instead.
            if(intent.hasExtra("user_name") && intent.hasExtra("remaining_limit") && intent.hasExtra("total_limit")
                    && intent.hasExtra("consume_limit")) {

                String senderName = intent.getStringExtra("user_name");
                String remainingLimit = intent.getStringExtra("remaining_limit");
                String totalLimit = intent.getStringExtra("total_limit");
                String consumeLimit = intent.getStringExtra("consume_limit");
                showLimitSummary(senderName, remainingLimit, totalLimit, consumeLimit);

                // As after request 200, the list passed in is shown and stored in
                // beneficiaries, which search reads. A missing extra gives a null adapter list.
                ArrayList<GPBeneficiary> beneficiaryArrayList = (ArrayList<GPBeneficiary>) intent.getSerializableExtra("BeneficiaryList");
                beneficiaries = beneficiaryArrayList;
                showBeneficiaries(beneficiaryArrayList);
            } else {
                fetchBeneficiaries();
            }
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GPBeneficiaries.this, GPAddBeneficiary.class);
                FormUtils.putTrimmedText(mobileNumberView, intent, "MobileNumber");
                // onActivityResult matches code 1111 and refetches after a successful add.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already runs on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                ArrayList<GPBeneficiary> list;
                // Filters the full beneficiaries list, never the previous result, by
                // case-insensitive substring of the name; for example, "ra" matches names
                // containing "Ra", "RA" or "ra".
                if (newText.length() > 0) {
                    list = new ArrayList<GPBeneficiary>();

                    for (int i = 0; i < beneficiaries.size(); i++) {
                        GPBeneficiary beneficiary = beneficiaries.get(i);
                        if ((beneficiary.getBeneficiary_name().toLowerCase().contains(newText.toLowerCase()))) {
                            list.add(beneficiary);
                        }
                    }

                } else {
                    // An empty query shows the full stored list again.
                    list = beneficiaries;
                }
                showBeneficiaries(list);
                return false;
            }
        });
    }
}
