/*
 * Collects a beneficiary's name, bank, IFSC code, account number and bank code for the mobile
 * number passed in the "MobileNumber" extra, checks them, and posts them to the add-beneficiary
 * endpoint. onCreate binds the views, limits IFSC input and requests the bank list that the bank
 * check relies on. onResponse either opens the OTP screen with request code 100, when the server
 * asks for an OTP, or returns RESULT_OK at once. onActivityResult returns RESULT_OK in the same
 * way after a verification succeeds, so the caller sees RESULT_OK on both paths.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import bank.BankItem;
import bank.BankListListener;
import bank.BankListRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class GPAddBeneficiary extends AppCompatActivity implements BankListListener, ResponseListener {

    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput, bankCodeInput;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    /**
     * Loaded bank entries that the bank check scans; onAddClick reads it with no null check, so it
     * must be set before Add is tapped.
     */
    public ArrayList<BankItem> banks;
    /**
     * Id of the chosen bank; the text "0" is treated as no bank chosen.
     */
    public TextView bankIdView;
    /**
     * Stays null if the starting intent has no "MobileNumber" extra.
     */
    public String mobileNumber;

    /**
     * Checks fields in a fixed order (name, bank chosen, bank match and bank code, IFSC present,
     * IFSC length, account number), stopping at the first failure, which gets an error and focus;
     * the request is sent only when every check passes.
     */
    public void onAddClick(View view) {

        Boolean valif = false;
        if (FormUtils.isFieldEmpty(beneficiaryNameInput, "")) {
            valif = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryNameInput.requestFocus();
        } else if (InputHelper.textEquals(bankIdView, "0") || InputHelper.autoCompleteTextEquals(bankInput, "")) {
            valif = false;
            bankInput.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            bankInput.requestFocus();
        } else {

            String BankId = InputHelper.getTrimmedText(bankIdView);
            String BenificiaryBankName = InputHelper.getAutoCompleteTrimmedText(bankInput);
            ArrayList<BankItem> BankList = banks;
            Boolean isValidBank = false;

            // A bank counts as valid only if an entry's trimmed name equals the typed text and
            // that same entry's id equals bankIdView; for example, with id "12" chosen for "X
            // Bank", editing the text to "X Bnk" matches no entry, so isValidBank stays false.
            for (int i = 0; i < BankList.size(); i++) {

                BankItem item = BankList.get(i);

                String BId = item.bankID;
                if (item.bankName.trim().equals(BenificiaryBankName)) {

                    if (BId.equals(BankId)) {
                        isValidBank = true;
                    }

                }
            }

            // An empty bank code is reported under the bank field, not under its own field.
            if (!isValidBank || FormUtils.isFieldEmpty(bankCodeInput, "")) {
                valif = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                bankInput.requestFocus();
            } else {
                if (FormUtils.isFieldEmpty(ifscInput, "")) {
                    valif = false;
                    ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    ifscInput.requestFocus();
                } else {
                    // The input filter stops at 11 characters, so this check means exactly 11 are
                    // needed; 10 typed characters fail here.
                    if (FormUtils.getTextLength(ifscInput) < 11) {
                        valif = false;
                        ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        ifscInput.requestFocus();
                    } else {
                        if (FormUtils.isFieldEmpty(accountNumberInput, "")) {
                            valif = false;
                            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                            accountNumberInput.requestFocus();
                        } else {
                            valif = true;
                        }
                    }
                }
            }
        }

        if (valif) {

            HashMap<String, String> map = new HashMap<>();
            // Mobile number and name pass through encryptString here, while account number, IFSC
            // and bank code are added by putParam under their own keys.
            map.put("mobile_number", AppHelper.encryptString(mobileNumber));
            FormUtils.putParam(accountNumberInput, map, "account_number");
            FormUtils.putParam(ifscInput, map, "ifsc");
            FormUtils.putParam(bankCodeInput, map, "bank");
            map.put("bene_name", AppHelper.encryptString(beneficiaryNameInput.getText().toString().trim()));

            // The reply comes back through onResponse, since this activity is passed as the
            // listener.
            new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY, map, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String resp, boolean isError) {
        // Error replies are ignored, and a parse failure or a missing key is only printed, leaving
        // the form open as it was.
        if (!isError) {
            try {
                JSONObject main = new JSONObject(resp);
                String Status = main.getString("status");
                String Message = main.getString("message");

                if (Status.equals(ResponseStatus.ADD_BENEFICIARY_SUCCESS.toString())) {

                    String otpStatus = main.getString("otp_status");
                    String Remark = main.getString("remarks");
                    AppHelper.showToast(this, Remark);

                    // An otp_status of "1" sends trans_id to the verification screen; request code
                    // 100 is the one onActivityResult checks.
                    if (otpStatus.equals("1")) {
                        String TransactionID = main.getString("trans_id");

                        Intent intent = new Intent(this, GPAddBeneficiaryVerificationCode.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("TransactionID", TransactionID);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                } else if (Status.equals(ResponseStatus.ADD_BENEFICIARY_FAILED.toString())) {
                    AppHelper.showToast(this, Message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 100 closes this screen; coming back any other way keeps the
        // form as filled.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, GPBeneficiaries.class);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        TextView ifscRequiredView = findViewById(R.id.tvIFSCRequired);
        bankCodeInput = findViewById(R.id.txtBankCode);

        // AllCaps turns typed letters into capitals and LengthFilter refuses input past 11
        // characters.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.AllCaps();
        filters[1] = new InputFilter.LengthFilter((11));
        ifscInput.setFilters(filters);

        new BankListRequest(this, this, this).execute();

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.setup(addButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
