/*
 * Activity that collects a new beneficiary's name, bank, IFSC and account number for one sender,
 * then either verifies the account or adds the beneficiary through API calls. On creation it
 * requests the bank list. Every request records its kind in pendingAction, and onResponse reads
 * that value to decide how to parse the reply. validateInputs runs before both the add and the
 * verify request, and both send the mobile number and sender id from the launching intent along
 * with the form fields. A successful add sets RESULT_OK and finishes. A successful verify shows a
 * dialog with the account holder name.
 */
package com.fennotro.money_transfer.dmt.netlink;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import bank.BankItem;

import listeners.BankSelectListener;
import listeners.VerifyAccountClickListener;

public class NetlinkAddBeneficiary extends AppCompatActivity implements ResponseListener {

    public TextInputEditText nameInput, ifscInput, accountInput;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    /**
     * Both come from the MobileNumber and SenderID extras and are sent with every add and verify
     * request.
     */
    public String mobileNumber, senderId;
    /**
     * Set only by the bank-list reply; validateInputs rejects any bank id that is not in it.
     */
    public ArrayList<BankItem> bankList;
    /**
     * Its text is read as the chosen bank id; validateInputs treats an empty label as no bank
     * picked, and onAddClick sends this text as the bank field.
     */
    public TextView bankIdView;
    public Button verifyButton;
    public TextInputLayout nameLayout;

    /**
     * One field serves all three request kinds, so starting a newer request changes how the reply
     * to an earlier one is read.
     */
    public Integer pendingAction = 0;
    public final Integer ACTION_LOAD_BANKS = 1;
    public final Integer ACTION_ADD = 2;
    public final Integer ACTION_VERIFY = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        nameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, neither field is set.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("SenderID")){
            mobileNumber = intent.getStringExtra("MobileNumber");
            senderId = intent.getStringExtra("SenderID");
        }

        // Upper-cases typed letters and stops input at 11 characters, the exact length
        // validateInputs needs; for example, pasting abcd0123456789 keeps ABCD0123456.
        ifscInput.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)
        });

        // Set before the request so the reply is routed to the bank-list branch of onResponse.
        pendingAction = ACTION_LOAD_BANKS;
        new ApiRequest(NetlinkAddBeneficiary.this, this, ApiUrls.NETLINK_BANK_LIST, new HashMap<>(), this, Boolean.TRUE).execute();

        ViewUtils.setDebounce(addButton, verifyButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back through onBackPressed, then still returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure: name, picked bank id, bank id
     * present in bankList, IFSC present, IFSC at least 11 characters, account number. On failure
     * it sets the error on that field and focuses it. On success it returns true early, so view is
     * never null when requestFocus is reached.
     */
    public final Boolean validateInputs() {
        Boolean returnValue = true;
        View view = null;
        if (FormUtils.isEmpty(nameInput, "")) {
            returnValue = false;
            nameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            view = nameInput;
        } else if (InputHelper.textEquals(bankIdView, "")) {
            returnValue = false;
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            view = bankInput;
        } else {
            String bankID = InputHelper.getTrimmedText(bankIdView);
            ArrayList<BankItem> list = bankList;
            Boolean found = false;
            // Each loaded id is trimmed before comparison with the trimmed label text; the loop
            // runs to the end after a match, which does not change the result.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).bankID.trim().equals(bankID)) {
                    found = true;
                }
            }
            if (found) {
                if (FormUtils.isEmpty(ifscInput, "")) {
                    returnValue = false;
                    ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    view = ifscInput;
                } else if (FormUtils.getLength(ifscInput) < 11) {
                    returnValue = false;
                    ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    view = ifscInput;
                } else if (FormUtils.isEmpty(accountInput, "")) {
                    returnValue = false;
                    accountInput.setError(getResources().getString(R.string.please_enter_account_number));
                    view = accountInput;
                } else {
                    return true;
                }
            } else {
                returnValue = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                view = bankInput;
            }
        }
        view.requestFocus();
        return returnValue;
    }

    public void onAddClick(View v){
        if(validateInputs()){
            HashMap<String, String> params = new HashMap<>();
            // Mobile number and sender id pass through AppHelper.encryptString; the FormUtils
            // helpers fill the remaining keys from the views.
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));

            params.put("sender_id", AppHelper.encryptString(senderId));
            FormUtils.putTextParam(nameInput, params, "bene_name");
            // The bank is sent as the id label text, whereas onVerifyClick sends the visible bank
            // name.
            FormUtils.putLabelParam(bankIdView, params, "bank");
            FormUtils.putTextParam(accountInput, params, "account_number");
            FormUtils.putTextParam(ifscInput, params, "ifsc");

            // Set just before the request so onResponse reads the reply as an add result.
            pendingAction = ACTION_ADD;
            new ApiRequest(NetlinkAddBeneficiary.this, this, ApiUrls.ADD_BENEFICIARY, params, this, Boolean.TRUE).execute();
        }
    }

    public void onVerifyClick(View v){
        if(validateInputs()){
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));

            // The bank is sent as the name typed or picked in bankInput, not the id label used by
            // onAddClick.
            params.put("bank", AppHelper.encryptString(bankInput.getText().toString().trim()));
            FormUtils.putTextParam(accountInput, params, "account_number");
            FormUtils.putTextParam(ifscInput, params, "ifsc");

            params.put("sender_id", AppHelper.encryptString(senderId));
            FormUtils.putTextParam(nameInput, params, "bene_name");

            // Set just before the request so onResponse reads the reply as a verify result.
            pendingAction = ACTION_VERIFY;
            new ApiRequest(NetlinkAddBeneficiary.this, this, ApiUrls.VERIFY_ACCOUNT, params, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError){
            // compareTo compares Integer values, so each branch matches on 1, 2 or 3 rather than
            // on object identity.
            if(pendingAction.compareTo(ACTION_ADD) == 0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only status "1" counts as success; any other status shows the server message
                    // and leaves the form as it is.
                    if (status.equals("1")) {
                        AppHelper.showToast(NetlinkAddBeneficiary.this, message);

                        // NetlinkBeneficiaries reloads its list when this RESULT_OK comes back
                        // under its request code 1111; the intent carries no data.
                        Intent intent = new Intent(NetlinkAddBeneficiary.this, NetlinkBeneficiaries.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AppHelper.showToast(NetlinkAddBeneficiary.this, message);
                    }
                } catch (JSONException e) {
                    // A missing status or message key lands here, so nothing is shown and the
                    // screen stays open.
                    e.printStackTrace();
                }
            } else if(pendingAction.compareTo(ACTION_VERIFY) == 0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        // The name is read only on success; if the key is missing, the throw skips
                        // the dialog and the catch below prints the trace.
                        String name = jsonObject.getString("name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(NetlinkAddBeneficiary.this);
                        // Not cancelable, so back presses and outside taps leave it open; the OK
                        // button's listener is the only handler wired to it here.
                        builder.setCancelable(false);
                        View dialogView = LayoutInflater.from(NetlinkAddBeneficiary.this).inflate(R.layout.verify_account_dialog, null);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = dialogView.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(name);
                        tvMessage.setText(message);
                        // Bank, IFSC and account shown in the dialog are the current form values,
                        // not values from the reply.
                        tvBank.setText(bankInput.getText().toString().trim());
                        tvIFSCCode.setText(ifscInput.getText().toString().trim());
                        tvAccountNumber.setText(accountInput.getText().toString().trim());

                        builder.setView(dialogView);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // The OK listener is given this activity, the dialog and the verified
                        // name.
                        btnOK.setOnClickListener(new VerifyAccountClickListener(NetlinkAddBeneficiary.this, alertDialog, name));
                        ViewUtils.setDebounce(btnOK);
                    } else {
                        AppHelper.showToast(NetlinkAddBeneficiary.this, message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if(pendingAction.compareTo(ACTION_LOAD_BANKS) == 0){
                // Reset before parsing, so after a failed status or a parse error the list is
                // empty or holds only the rows read before the error, and validateInputs rejects
                // any other bank.
                bankList = new ArrayList<>();
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            String name = object.getString("name");
                            String bankID = object.getString("bankID");
                            String defaultIFSC = object.getString("defaultIFSC");

                            BankItem bankItem = new BankItem(name, bankID, defaultIFSC);
                            bankList.add(bankItem);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(NetlinkAddBeneficiary.this, message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The adapter is attached even to an empty list; suggestions appear after 3 typed
                // characters, and picking one goes to BankSelectListener.
                ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
                bankInput.setAdapter(adapter);
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new BankSelectListener(this));
            }
        }
    }
}
