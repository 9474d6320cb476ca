/*
 * Collects a beneficiary's name, bank, IFSC code and account number, checks them, and posts them
 * to the add-beneficiary endpoint. onCreate asks ApiResponseHandler for the bank list.
 * onBanksLoaded stores that list in beneficiaries and attaches it to the bank autocomplete.
 * Picking a suggestion copies the bank's id into bankIdView and its IFSC into ifscInput.
 * onAddClick checks the chosen id against the stored list, so no bank passes until the list has
 * loaded. onResponse returns RESULT_OK and closes the screen only when the server status is "1".
 */
package com.fennotro.money_transfer.aeps.eko;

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
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.sr_plus.R;

import app.bank.BankBeneficiary;
import app.bank.BankListCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

/**
 * Screen for adding a beneficiary. The bank list comes back through onBanksLoaded, and the add
 * request reports through onResponse.
 */
public class EkoAEPSAddBeneficiary extends AppCompatActivity implements BankListCallback, ResponseListener {

    /**
     * Form fields bound in onCreate; bankIdView is filled only by choosing an autocomplete
     * suggestion, not by typing.
     */
    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    public TextView bankIdView;
    /**
     * Bank entries from onBanksLoaded; it stays empty until they arrive, so every bank choice
     * fails validation before then.
     */
    public ArrayList<BankBeneficiary> beneficiaries = new ArrayList<>();

    /**
     * Checks the fields in order: name, bank chosen, bank id in the loaded list, IFSC present,
     * IFSC length, account number. The first failure sets an error on that field, skips the
     * remaining checks and moves focus there; the request is sent only when all of them pass.
     */
    public void onAddClick(View v) {
        Boolean valid;
        View errorView;

        if (FormUtils.isEmpty(beneficiaryNameInput, "")) {
            valid = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            errorView = beneficiaryNameInput;
        } else {
            // A bank id of "0" or an empty bank text counts as no bank chosen.
            if (InputHelper.textEquals(bankIdView, "0") || InputHelper.autoCompleteTextEquals(bankInput, "")) {
                valid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_bank));
                errorView = bankInput;
            } else {
                // The selected bank id must belong to one of the loaded banks
                String bankId = InputHelper.getTrimmedText(bankIdView);
                boolean bankFound = false;
                for (int i = 0; i < beneficiaries.size(); i++) {
                    // Both sides are trimmed before comparing, and the loop does not stop at the
                    // first match, so duplicate ids are harmless.
                    if (beneficiaries.get(i).id.trim().equals(bankId)) {
                        bankFound = true;
                    }
                }
                if (bankFound) {
                    if (FormUtils.isEmpty(ifscInput, "")) {
                        valid = false;
                        ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        errorView = ifscInput;
                    } else if (FormUtils.getLength(ifscInput) < 11) {
                        valid = false;
                        ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        errorView = ifscInput;
                    } else if (FormUtils.isEmpty(accountNumberInput, "")) {
                        valid = false;
                        accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                        errorView = accountNumberInput;
                    } else {
                        valid = true;
                        errorView = null;
                    }
                } else {
                    valid = false;
                    bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                    errorView = bankInput;
                }
            }
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            // The request carries the beneficiary name, bank id, account number and encrypted IFSC.
            FormUtils.putInputParam(beneficiaryNameInput, params, "beneficiary_name");
            FormUtils.putTextParam(bankIdView, params, "BankID");
            FormUtils.putInputParam(accountNumberInput, params, "account_number");
            params.put("ifsc", AppHelper.encryptString(ifscInput.getText().toString().trim()));
            // The add request reports back to onResponse on this activity.
            new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY, params, this, true).execute();
        } else {
            // Never null here, because every failing branch above assigns the field it flagged.
            errorView.requestFocus();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Network errors are not reported on this screen; only a parsed reply produces a toast.
        if (!isError) {
            try {
                JSONObject jObject = new JSONObject(response);
                String status = jObject.getString("status");
                String message = jObject.getString("message");
                // Status "1" shows the message, returns RESULT_OK to the caller and closes; any
                // other status shows the message and keeps the form for another try. A reply that
                // is not valid JSON is only logged.
                if (status.equals("1")) {
                    AppHelper.showToast(this, message);
                    Intent intent = new Intent(this, AEPSBeneficiaries.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppHelper.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepsadd_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        HashMap<String, String> getBeneficiariesParams = new HashMap<>();
        // Typed or pasted IFSC text is upper-cased and cut to 11 characters, which also covers
        // text set by the suggestion handler.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(11)});
        // The bank list arrives through the BankListCallback (onBanksLoaded), not through
        // onResponse.
        new ApiResponseHandler(this, this, ApiUrls.GET_BENEFICIARIES, getBeneficiariesParams, this, true, 6).execute();
        ViewUtils.setupViews(addButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onBanksLoaded(ArrayList<BankBeneficiary> beneficiaries) {
        // Replaces the stored list so validation and suggestions use the same entries; threshold 3
        // shows suggestions only after three characters are typed.
        this.beneficiaries = beneficiaries;
        ArrayAdapter<BankBeneficiary> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, beneficiaries);
        bankInput.setAdapter(adapter);
        bankInput.setThreshold(3);
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Reads the item from the adapter rather than from beneficiaries, because position
                // refers to the filtered suggestion list.
                BankBeneficiary item = (BankBeneficiary) bankInput.getAdapter().getItem(position);
                bankIdView.setText(item.id);
                // Overwrites any IFSC the user typed with the selected bank's code.
                ifscInput.setText(item.ifsc);
            }
        });
    }
}
