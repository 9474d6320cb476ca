/*
 * Collects a new beneficiary's name, bank, IFSC, account number and mobile, then either adds the
 * beneficiary or asks the backend to verify the account. onCreate wires the views and requests the
 * bank list, which arrives in onBanksLoaded and fills the bank autocomplete. Picking a bank writes
 * its id into bankIdView and its IFSC into ifscField. Both buttons run validateInputs, build a
 * parameter map and set requestType before sending, and onResponse reads requestType to decide how
 * to treat the reply. A successful add returns RESULT_OK to the caller and closes the screen,
 * while a successful verify shows a confirmation dialog.
 */
package com.fennotro.money_transfer.dmt.eko;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.bank.BankBeneficiary;
import app.bank.BankListCallback;

import org.json.JSONException;
import org.json.JSONObject;

// Adds an Eko beneficiary, or verifies its bank account first.
public class EkoAddRecipient extends AppCompatActivity implements ResponseListener, BankListCallback {

    public TextInputEditText beneficiaryNameField, ifscField, accountNumberField, beneficiaryMobileField;
    public AutoCompleteTextView bankField;
    public Button addButton, verifyButton;
    public String mobileNumber;
    /**
     * Holds the id of the bank picked from the suggestions. Validation and the add request read
     * the id from here, not the typed bank name, and it changes only when a suggestion is
     * selected, so typing a bank name by hand does not set it.
     */
    public TextView bankIdView;

    /**
     * Tag of the request in flight, set just before each send. onResponse reads its current value,
     * so a reply is handled according to whichever request was sent last.
     */
    public Integer requestType = 0;
    public final Integer ADD_REQUEST = 2, VERIFY_REQUEST = 3;
    public ArrayList<BankBeneficiary> bankList;
    public TextInputLayout beneficiaryNameLayout;

    /**
     * Checks fields in a fixed order and stops at the first failure, setting that field's error
     * and moving focus to it; returns true only if every check passes. Example: with every field
     * empty, only the name field gets an error.
     */
    public final Boolean validateInputs() {
        Boolean result = true;
        View view = null;
        if (FormUtils.isTextEqual(beneficiaryNameField, "")) {
            beneficiaryNameField.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            view = beneficiaryNameField;
            result = false;
        } else if (InputHelper.textEquals(bankIdView, "")) {
            bankField.setError(getResources().getString(R.string.please_enter_bank));
            view = bankField;
            result = false;
        } else {
            // The selected id must equal the trimmed id of some entry in bankList, otherwise the
            // bank is reported as invalid even though bankIdView is not empty.
            String bank = InputHelper.getTrimmedText(bankIdView);
            ArrayList<BankBeneficiary> items = bankList;
            Boolean isBankListed = false;
            for (int i = 0; i < items.size(); i++) {
                BankBeneficiary option = items.get(i);
                if (option.id.trim().equals(bank)) isBankListed = true;
            }
            if (!isBankListed) {
                bankField.setError(getResources().getString(R.string.please_enter_valid_bank));
                view = bankField;
                result = false;
            } else if (FormUtils.isTextEqual(ifscField, "")) {
                ifscField.setError(getResources().getString(R.string.please_enter_ifsc_code));
                view = ifscField;
                result = false;
            } else if (FormUtils.getTextLength(ifscField) < 11) {
                // The IFSC filter caps input at 11 characters, so together with this check the
                // code must be exactly 11 long; a 10-character code ends up here.
                ifscField.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                view = ifscField;
                result = false;
            } else if (FormUtils.isTextEqual(accountNumberField, "")) {
                accountNumberField.setError(getResources().getString(R.string.please_enter_account_number));
                view = accountNumberField;
                result = false;
            } else if (FormUtils.isTextEqual(beneficiaryMobileField, "")) {
                beneficiaryMobileField.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                view = beneficiaryMobileField;
                result = false;
            } else if (FormUtils.getTextLength(beneficiaryMobileField) != 10 || !InputHelper.isTextValid(beneficiaryMobileField)) {
                beneficiaryMobileField.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                view = beneficiaryMobileField;
                result = false;
            }
        }
        // Focus moves only after all checks, and only to the single field that failed.
        if (view != null) view.requestFocus();
        return result;
    }

    @Override
    public final void onResponse(String response, boolean isAlreadySubscribed) {
        if (!isAlreadySubscribed) {
            // For an add, status "2" shows the message, returns RESULT_OK to the caller and
            // finishes; any other status only shows the message and leaves the form open.
            if (requestType.compareTo(ADD_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("2")) {
                        AppHelper.showToast(this, message);
                        setResult(RESULT_OK, new Intent(this, EkoRecipients.class));
                        finish();
                    } else {
                        AppHelper.showToast(this, message);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks status or message is only logged, so
                    // the user sees no feedback.
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(VERIFY_REQUEST) == 0) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");
                    // For a verify, status "1" means the reply also carries the account holder's
                    // name. It is shown next to the bank, IFSC and account number as they are
                    // currently typed in the form, not values echoed by the server.
                    if (status.equals("1")) {
                        final String name = jsonObj.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Back press or an outside tap cannot dismiss the dialog; the OK button's
                        // listener is given the dialog and the verified name.
                        builder.setCancelable(false);
                        // Inflate and set the layout for the dialog
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View dialogView = inflater.inflate(R.layout.verify_account_dialog, null);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = dialogView.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        tvAccountHolderName.setText(name);
                        tvMessage.setText(message);
                        tvBank.setText(bankField.getText().toString().trim());
                        tvIFSCCode.setText(ifscField.getText().toString().trim());
                        tvAccountNumber.setText(accountNumberField.getText().toString().trim());
                        builder.setView(dialogView);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Set the click listener for the OK button
                        btnOK.setOnClickListener(new MobileConfirmListener(this, dialog, name));

                        ViewUtils.applyClickGuard(btnOK);
                    } else {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    // Broader than the add branch: any failure while parsing or building the
                    // dialog, including a missing name, is logged and nothing is shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the remitter's mobile from the launching intent under mobile_number, whereas verify
     * sends the beneficiary's mobile under that same key. The bank is sent as the id held in
     * bankIdView.
     */
    public void onAddClick(View v) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            // Only this value goes through AppHelper.encryptString here; the form values go
            // through FormUtils.putTextParam or putFieldParam.
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));
            FormUtils.putTextParam(bankIdView, params, "bank");
            FormUtils.putFieldParam(beneficiaryNameField, params, "bene_name");
            FormUtils.putFieldParam(beneficiaryMobileField, params, "bene_mobile");
            FormUtils.putFieldParam(ifscField, params, "ifsc");
            FormUtils.putFieldParam(accountNumberField, params, "account_number");

            // Must be set before execute so that onResponse takes the add branch for this reply.
            requestType = ADD_REQUEST;
            new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY_URL, params, this, true).execute();
        }
    }

    /**
     * Runs the same validateInputs as adding, so verification also needs a complete form,
     * including a listed bank and the beneficiary mobile.
     */
    public void onVerifyClick(View v) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putFieldParam(beneficiaryMobileField, params, "mobile_number");
            FormUtils.putFieldParam(ifscField, params, "ifsc_code");
            FormUtils.putFieldParam(accountNumberField, params, "account_number");
            FormUtils.putFieldParam(beneficiaryNameField, params, "bene_name");

            requestType = VERIFY_REQUEST;
            new ApiRequest(this, this, ApiUrls.VERIFY_BENEFICIARY_URL, params, this, true).execute();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_recipient);

        getSupportActionBar().setTitle(R.string.add_beneficiary); // Set the title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable the up button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        ifscField = findViewById(R.id.txtIFSCCode);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        beneficiaryMobileField = findViewById(R.id.txtBeneficiaryMobile);
        bankField = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        // The remitter mobile is used only by the add request; without the extra it stays null.
        if (intent.hasExtra("MobileNumber")) mobileNumber = intent.getStringExtra("MobileNumber");

        // AllCaps upper-cases typed letters, and LengthFilter stops input at 11 characters, the
        // length validateInputs requires.
        ifscField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank list arrives through onBanksLoaded; until then validation cannot check the bank.
        new ApiResponseHandler(this, this, ApiUrls.BANK_LIST_URL, new HashMap<String, String>(), this, true, 6).execute();

        ViewUtils.applyClickGuard(addButton, verifyButton);

    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed(); // Handle the back button press
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onBanksLoaded(ArrayList<BankBeneficiary> banks) {
        bankList = banks;

        ArrayAdapter<BankBeneficiary> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankField.setAdapter(adapter);
        // Suggestions appear only once at least 3 characters have been typed.
        bankField.setThreshold(3);
        bankField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListAdapter adapter = bankField.getAdapter();
                // Gets the item by position from the adapter, whose item list reflects the current
                // filtering, so the id belongs to the suggestion actually shown.
                BankBeneficiary item = (BankBeneficiary) adapter.getItem(position);
                bankIdView.setText(item.id);
                // Filling IFSC from the bank entry replaces anything already typed there; the user
                // can still edit it afterwards.
                ifscField.setText(item.ifsc);
            }
        });
    }
}
