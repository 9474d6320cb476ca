/*
 * Screen for adding a settlement beneficiary. On creation it requests the bank list and fills the
 * autocomplete bank field with it. Tapping a suggestion stores that bank's id in the bankId text
 * view. The Add handler checks the fields in a fixed order and stops at the first failure, then
 * posts the bank id, account, IFSC and name. Both requests report to the same onResponse, so mode
 * must be set before each request to choose how the reply is parsed. A status of "1" returns
 * RESULT_OK so the caller can reload its list.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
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

public class TeldevikAEPSAddBeneficiary extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber;
    public AutoCompleteTextView bankName;
    public Button addButton;
    public TextView bankId;
    public ArrayList<TeldevikAddBeneficiary.BankItem> bankList = new ArrayList<>();

    /**
     * Set just before each request, so onResponse knows whether the reply is a bare bank array or
     * a status object.
     */
    public Integer mode = 0;
    public final Integer MODE_LOAD_BANKS = 1, MODE_ADD_BENEFICIARY = 2;

    /**
     * Each check sets an error on one field and focuses it. The request is sent only when every
     * check passes.
     */
    public void onAddClick(View view) {
        Boolean valid = true;
        View focusView = null;

        if (FormUtils.isEmpty(beneficiaryName, "")) {
            valid = false;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryName;
            focusView.requestFocus();
        } else if (InputHelper.textEquals(bankId, "0") || InputHelper.editTextEquals(bankName, "")) {
            valid = false;
            bankName.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankName;
            focusView.requestFocus();
        } else {
            // Confirms that the stored id belongs to the loaded list. For example, if the bank
            // reply failed to parse before any entry, the list is empty and every id is rejected
            // here.
            String bankID = InputHelper.getTrimmedText(bankId);
            ArrayList<TeldevikAddBeneficiary.BankItem> banks = bankList;
            Boolean bankFound = false;
            for (int i = 0; i < banks.size(); i++) {
                if (banks.get(i).bankId.trim().equals(bankID)) {
                    bankFound = true;
                }
            }
            if (!bankFound) {
                valid = false;
                bankName.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankName;
                focusView.requestFocus();
            } else if (FormUtils.isEmpty(ifscCode, "")) {
                valid = false;
                ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscCode;
                focusView.requestFocus();
            } else if (FormUtils.getLength(ifscCode) < 11) {
                valid = false;
                ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscCode;
                focusView.requestFocus();
            } else if (FormUtils.isEmpty(accountNumber, "")) {
                valid = false;
                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumber;
                focusView.requestFocus();
            }
        }

        if (valid) {
            HashMap<String, String> map = new HashMap<>();
            FormUtils.putTextParam(bankId, map, "bank_id");
            FormUtils.putEditTextParam(accountNumber, map, "account_number");
            FormUtils.putEditTextParam(ifscCode, map, "ifsc");
	        FormUtils.putEditTextParam(beneficiaryName, map, "bene_name");

            // Mode must change before execute, so the reply is parsed as an add result rather than
            // as a bank array.
            mode = MODE_ADD_BENEFICIARY;
            new ApiRequest(this, TeldevikAEPSAddBeneficiary.this, ApiUrls.TELDEVIK_AEPS_ADD_BENEFICIARY, map, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (mode.compareTo(MODE_LOAD_BANKS) == 0) {
                // Replaces the list rather than appending, so the validation loop in onAddClick
                // only matches banks from this reply. If parsing fails midway, the entries read so
                // far are kept.
                bankList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String bankId = object.getString("BANKID");
                        String bank = object.getString("BANKNAME");
                        TeldevikAddBeneficiary.BankItem bankItem = new TeldevikAddBeneficiary.BankItem(bankId, bank);
                        bankList.add(bankItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is built even after a parse failure, so the field still offers
                // whatever entries were read.
                ArrayAdapter<TeldevikAddBeneficiary.BankItem> bankAdapter = new ArrayAdapter<>(TeldevikAEPSAddBeneficiary.this, R.layout.list_item, R.id.txt, bankList);
                bankName.setAdapter(bankAdapter);
                // Suggestions appear only once three characters are typed.
                bankName.setThreshold(3);
                bankName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Copies the tapped bank's id into bankId, which onAddClick validates and
                        // sends as bank_id. Nothing shown clears it if the bank text is edited
                        // afterwards.
                        TeldevikAddBeneficiary.BankItem item = bankAdapter.getItem(i);
                        bankId.setText(item.bankId);
                    }
                });

            } else if (mode.compareTo(MODE_ADD_BENEFICIARY) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    // Only status "1" closes the screen with RESULT_OK. Any other status shows the
                    // server message and leaves the form open for correction.
                    if (status.equals("1")) {
                        AppHelper.showToast(TeldevikAEPSAddBeneficiary.this, message);
                        setResult(RESULT_OK, new Intent(TeldevikAEPSAddBeneficiary.this, TeldevikAEPSBeneficiaries.class));
                        finish();
                    } else {
                        AppHelper.showToast(TeldevikAEPSAddBeneficiary.this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsadd_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankName = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankId = findViewById(R.id.txtBankID);

        // Forces upper case and at most 11 characters, which pairs with the length check in
        // onAddClick.
        ifscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        mode = MODE_LOAD_BANKS;
        new ApiRequest(this, TeldevikAEPSAddBeneficiary.this, ApiUrls.TELDEVIK_AEPS_BANKS, new HashMap<>(), this, true).execute();

        ViewUtils.applyDebounce(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow in the action bar behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
