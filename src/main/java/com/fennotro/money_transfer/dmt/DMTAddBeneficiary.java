/*
 * Runs the screen that adds a beneficiary for a sender whose mobile number arrives in the
 * "MobileNumber" extra. onCreate binds the form fields, limits the IFSC input and starts a bank
 * request. Each button handler checks the fields in a fixed order and stops at the first failure,
 * which it marks and focuses. Once every check passes, Add posts the details to ADD_BENEFICIARY
 * and Verify sends the account and IFSC through an OperatorListRequest. When the add succeeds,
 * onResponse returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.i_2;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MoneyTransferBank;
import app.core.EmptyContract;
import app.core.Marker;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import app.click.FormUtils;
import app.click.InputHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONObject;

public class DMTAddBeneficiary extends AppCompatActivity implements Marker, ResponseListener, EmptyContract {

    /**
     * Both handlers apply the 11-character IFSC check only while this view is visible.
     */
    public TextView ifscRequiredView;
    /**
     * Holds the chosen bank's id as text. Both handlers treat "0" as no bank chosen, and Add sends
     * the text as bank_id.
     */
    public TextView bankIdView;
    public TextInputEditText nameField, mobileField;
    public TextInputEditText ifscField;
    public TextInputEditText accountField;
    public AutoCompleteTextView bankField;
    public LinearLayout verificationLayout;
    public Button verifyButton;
    public Button addButton;
    /**
     * Passed to MoneyTransferBank.isValidBank with the bank id and the typed bank name to confirm
     * the selection matches a known bank.
     */
    public ArrayList<MoneyTransferBank> banks;
    /**
     * Read from the "MobileNumber" extra and left null if that extra is absent. Both requests
     * encrypt it into mobile_number.
     */
    public String mobileNumber;
    public TextInputLayout nameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameField = findViewById(R.id.txtBeneficiaryName);
        ifscField = findViewById(R.id.txtIFSCCode);
        accountField = findViewById(R.id.txtAccountNumber);
        mobileField = findViewById(R.id.txtBeneficiaryMobile);
        bankField = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        verifyButton = findViewById(R.id.btnVerify);
        bankIdView = findViewById(R.id.tvBankID);
        verificationLayout = findViewById(R.id.verification_layout);
        ifscRequiredView = findViewById(R.id.tvIFSCRequired);
        nameLayout = findViewById(R.id.txtIpBeneficiaryName);

        mobileField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the error appears while the user is still typing, and
                // focus is kept on the field.
                if (!InputHelper.isTextValid(mobileField)) {
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileField.requestFocus();
                }
            }
        });

        // AllCaps turns typed letters into upper case, and LengthFilter stops input at 11
        // characters. With this cap, the handlers' "< 11" test is the only length failure the IFSC
        // field can produce.
        ifscField.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        i_2 bankRequest = new i_2(this, this, this, 5);
        bankRequest.startFlow();

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.setupButtons(addButton, verifyButton);
    }

    /**
     * The else-if chain reports only the first failing field. For example, with both name and IFSC
     * empty, only the name gets an error. When all checks pass, the params are built and
     * ADD_BENEFICIARY is called, and its reply arrives in onResponse.
     */
    public void onAddClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (FormUtils.isEmpty(nameField, "")) {
            cancel = true;
            nameField.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = nameField;
        } else if (InputHelper.textEquals(bankIdView, "0") || InputHelper.autoCompleteTextEquals(bankField, "")) {
            cancel = true;
            bankField.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = bankField;
        } else if (!MoneyTransferBank.isValidBank(InputHelper.getTrimmedText(bankIdView), InputHelper.getTrimmedAutoCompleteText(bankField), banks)) {
            cancel = true;
            bankField.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            focusView = bankField;
        } else if (FormUtils.isEmpty(ifscField, "")) {
            cancel = true;
            ifscField.setError(getResources().getString(R.string.please_enter_ifsc_code));
            focusView = ifscField;
        } else if (ifscRequiredView.getVisibility() == View.VISIBLE && FormUtils.getLength(ifscField) < 11) {
            cancel = true;
            ifscField.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            focusView = ifscField;
        } else if (FormUtils.isEmpty(accountField, "")) {
            cancel = true;
            accountField.setError(getResources().getString(R.string.please_enter_account_number));
            focusView = accountField;
        } else if (FormUtils.isEmpty(mobileField, "")) {
            cancel = true;
            mobileField.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
            focusView = mobileField;
        } else if (FormUtils.getLength(mobileField) != 10 || !InputHelper.isTextValid(mobileField)) {
            cancel = true;
            mobileField.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
            focusView = mobileField;
        }

        if (cancel) {
            // Every failing branch sets both cancel and focusView, so focusView is never null
            // here.
            focusView.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTextParam(bankIdView, params, "bank_id");
            FormUtils.putFieldParam(nameField, params, "bene_name");
            FormUtils.putFieldParam(accountField, params, "account_number");
            FormUtils.putFieldParam(ifscField, params, "ifsc");
            FormUtils.putFieldParam(mobileField, params, "bene_mobile");
            // The sender number is encrypted directly here, while the form fields are added
            // through the FormUtils helpers.
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY, params, this, true);
            apiRequest.execute();
        }
    }

    /**
     * Runs the same bank, IFSC and account checks as onAddClick, without the name and mobile
     * checks. It then sends the sender number, the account number and the IFSC through an
     * OperatorListRequest with the value 7.
     */
    public void onVerifyClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (InputHelper.textEquals(bankIdView, "0") || InputHelper.autoCompleteTextEquals(bankField, "")) {
            cancel = true;
            bankField.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = bankField;
        } else if (!MoneyTransferBank.isValidBank(InputHelper.getTrimmedText(bankIdView), InputHelper.getTrimmedAutoCompleteText(bankField), banks)) {
            cancel = true;
            bankField.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            focusView = bankField;
        } else if (FormUtils.isEmpty(ifscField, "")) {
            cancel = true;
            ifscField.setError(getResources().getString(R.string.please_enter_ifsc_code));
            focusView = ifscField;
        } else if (ifscRequiredView.getVisibility() == View.VISIBLE && FormUtils.getLength(ifscField) < 11) {
            cancel = true;
            ifscField.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            focusView = ifscField;
        } else if (FormUtils.isEmpty(accountField, "")) {
            cancel = true;
            accountField.setError(getResources().getString(R.string.please_enter_account_number));
            focusView = accountField;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));
            FormUtils.putFieldParam(accountField, params, "account_number");
            // The trimmed IFSC text is encrypted and sent under the key bank_code.
            params.put("bank_code", AppHelper.encryptString(ifscField.getText().toString().trim()));

            OperatorListRequest bankVerificationRequest = new OperatorListRequest(this, this, this, params, 7);
            bankVerificationRequest.execute();
        }
    }

    /**
     * Parses status and message, and shows the message in every case. Only BENEFICIARY_ADDED
     * changes state: it sets RESULT_OK and finishes. Error responses are ignored, and JSON
     * failures are only printed.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppHelper.showToast(this, message);

                if (status.equals(ResponseStatus.BENEFICIARY_ADDED.toString())) {
                    // This Intent is returned only as result data. The caller acts on the request
                    // code and RESULT_OK, not on the Intent's target.
                    Intent beneficiaries = new Intent(this, DMTBeneficiaries.class);
                    setResult(RESULT_OK, beneficiaries);
                    finish();
                } else if (status.equals(ResponseStatus.BENEFICIARY_NOT_ADDED.toString())) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before super handles the up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
