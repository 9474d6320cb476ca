/*
 * Collects an AEPS beneficiary's name, bank, IFSC and account number and submits them as a new
 * beneficiary or an update to an existing one. onCreate requests the bank list and, when both the
 * Beneficiary and isUpdate extras are present, prefills the form. onResponse then fills bankList
 * and the bank field's suggestions. onAddClick validates the form against that list and posts it,
 * and onResponse's REQUEST_ADD branch reports the outcome and finishes with RESULT_OK on success.
 * requestType is the state shared between sender and receiver that tells onResponse which reply it
 * is handling, so it is set just before each request is sent.
 */
package com.fennotro.money_transfer.aeps;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Bank;
import app.core.NotificationsCallback;
import app.core.ResponseListener;
import app.core.ViewUtils;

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
import com.fennotro.data.AEPSBeneficiary;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AEPSAddBeneficiary extends AppCompatActivity implements ResponseListener, NotificationsCallback {

    public TextInputEditText nameInput, ifscInput, accountInput;
    public AutoCompleteTextView bankInput;
    public Button addButton;

    public TextView bankIdView;

    /**
     * Compared with REQUEST_BANKS and REQUEST_ADD in onResponse to route a reply to the right
     * branch; each request in this class sets it immediately before sending.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_BANKS = 1, REQUEST_ADD = 2;

    /**
     * Banks that a typed bank name must match for onAddClick to accept it; it is empty until a
     * bank list arrives, so any bank entry is rejected before then.
     */
    public ArrayList<Bank> bankList = new ArrayList<>();

    /**
     * True only when launched with a true isUpdate extra; it switches the title, button text,
     * request URL and result messages to their update forms.
     */
    public Boolean isUpdate = false;

    /**
     * Set only when both extras are present; in update mode its id is sent with the update
     * request.
     */
    public AEPSBeneficiary beneficiary;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        accountInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        bankInput = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        addButton = (Button) findViewById(R.id.btnAdd);
        bankIdView = (TextView) findViewById(R.id.txtBankID);

        // Uppercases IFSC entry and caps it at 11 characters; together with the length check in
        // onAddClick, only exactly 11 characters pass.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank list reply is read in onResponse's REQUEST_BANKS branch.
        requestType = REQUEST_BANKS;
        new ApiRequest(this, AEPSAddBeneficiary.this, ApiUrls.AEPS_BANK_LIST, new HashMap<String, String>(), AEPSAddBeneficiary.this, true).send();

        ViewUtils.applyClickEffect(addButton);

        Intent intent = getIntent();
        // Both extras are needed to prefill; opened without them, as from the list screen's add
        // button, the form starts empty in add mode.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("isUpdate")) {
            beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            // hasExtra was already checked, so the false default is only a fallback; a false value
            // still prefills the fields but keeps add mode.
            isUpdate = (Boolean) intent.getBooleanExtra("isUpdate", false);
            nameInput.setText(beneficiary.getBeneficiary_name());
            ifscInput.setText(beneficiary.getIfsc_code());
            accountInput.setText(beneficiary.getAccount_number());
            bankInput.setText(beneficiary.getBank_name());
            bankIdView.setText(beneficiary.getBank_id());

            if (isUpdate) {
                getSupportActionBar().setTitle(R.string.edit_beneficiary);
                addButton.setText(R.string.update);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Treats the action bar's up arrow like the back button, so the caller gets no RESULT_OK
        // and does not reload its list.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onNotificationsLoaded(ArrayList<Bank> banks) {
        bankList = banks;
        ArrayAdapter<Bank> adapter = new ArrayAdapter<Bank>(this, R.layout.list_item, R.id.txt, bankList);
        bankInput.setAdapter(adapter);
        // Suggestions appear only after three characters have been typed.
        bankInput.setThreshold(3);
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bank item = (Bank) bankInput.getAdapter().getItem(position);
                bankIdView.setText(item.bankId);
            }
        });
    }

    /**
     * Checks the fields in a fixed order (name, bank present, bank in list, IFSC present, IFSC
     * length, account) and stops at the first failure, so only one error shows per click; if all
     * pass it builds and sends the add or update request.
     */
    public void onAddClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (FormUtils.textEquals(nameInput, "")) {
            cancel = true;
            nameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = nameInput;
        } else {
            if (InputHelper.textEquals(bankInput, "")) {
                cancel = true;
                bankInput.setError(getResources().getString(R.string.please_enter_bank));
                focusView = bankInput;
            } else {
                String bankName = InputHelper.getTrimmedText(bankInput);
                ArrayList<Bank> banks = bankList;

                Boolean valid = false;
                // Compares the trimmed input with each trimmed list name, case-sensitively: "
                // State Bank " matches a list entry "State Bank", but "state bank" does not.
                for (int i = 0; i < banks.size(); i++) {
                    if (banks.get(i).name.trim().equals(bankName)) {
                        valid = true;
                    }
                }

                if (valid) {
                    if (FormUtils.textEquals(ifscInput, "")) {
                        cancel = true;
                        ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        focusView = ifscInput;
                    } else {
                        // A 7-character entry such as "ABCD000" fails here; the input filter
                        // already blocks anything longer than 11.
                        if (FormUtils.textLength(ifscInput) < 11) {
                            cancel = true;
                            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                            focusView = ifscInput;
                        } else {
                            if (FormUtils.textEquals(accountInput, "")) {
                                cancel = true;
                                accountInput.setError(getResources().getString(R.string.please_enter_account_number));
                                focusView = accountInput;
                            }
                        }
                    }
                } else {
                    cancel = true;
                    bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                    focusView = bankInput;
                }
            }
        }

        if (cancel) {
            // focusView was set by whichever check failed, so focus lands on the field showing the
            // error.
            focusView.requestFocus();
        } else {
            String url;
            // Set before sending so that onResponse reads the reply as an add or update result.
            requestType = REQUEST_ADD;
            HashMap<String, String> data = new HashMap<String, String>();
            // Mobile number and bank name go through AppHelper.encryptString here, while the other
            // three fields are added by FormUtils.putText under their own keys.
            data.put("mobile_number", AppHelper.encryptString(AppHelper.currentUser.getMobile()));
            data.put("bank_name", AppHelper.encryptString(bankInput.getText().toString().trim()));
            FormUtils.putText(accountInput, data, "account_number");
            FormUtils.putText(ifscInput, data, "ifsc");
            FormUtils.putText(nameInput, data, "bene_name");

            if (isUpdate) {
                url = ApiUrls.UPDATE_AEPS_BENEFICIARY;
                // Update requests also carry the beneficiary's encrypted id, which identifies the
                // record to change.
                data.put("id", AppHelper.encryptString(beneficiary.getBeneficiary_id()));
            } else {
                url = ApiUrls.ADD_AEPS_BENEFICIARY;
            }

            new ApiRequest(this, this, url, data, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Replies flagged as errors are ignored, and the form stays as it is.
        if (!isError) {
            if (requestType.compareTo(REQUEST_ADD) == 0) {
                // The add/update endpoint may answer with a plain "1" for success, a plain "2" for
                // failure, or a JSON object with status and message.
                if (response.equals("1")) {
                    String message;
                    if (isUpdate) {
                        message = getResources().getString(R.string.beneficiary_updated_successfully);
                    } else {
                        message = getResources().getString(R.string.beneficiary_added_successfully);
                    }
                    AppHelper.showToast(this, message);
                    Intent intent = new Intent(this, AEPSBeneficiaries.class);
                    // RESULT_OK makes the list screen reload its beneficiaries once this one
                    // finishes.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (response.equals("2")) {
                        String message;
                        if (isUpdate) {
                            message = getResources().getString(R.string.failed_to_update_beneficiary);
                        } else {
                            message = getResources().getString(R.string.failed_to_add_beneficiary);
                        }
                        AppHelper.showToast(this, message);
                    } else {
                        // For a JSON reply its message is always shown, and the screen closes only
                        // when status is "1"; an unparsable reply is logged and the form stays
                        // open.
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            String message = object.getString("message");
                            AppHelper.showToast(AEPSAddBeneficiary.this, message);

                            if (status.equals("1")) {
                                Intent intent = new Intent(this, AEPSBeneficiaries.class);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestType.compareTo(REQUEST_BANKS) == 0) {
                // Reset before parsing, so a failed or unsuccessful reply leaves an empty list and
                // no suggestions rather than an old list.
                bankList = new ArrayList<Bank>();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONArray data = object.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject bank = data.getJSONObject(i);
                            String bankName = bank.getString("bank_name");
                            String ifsc = bank.getString("branch_ifsc");

                            // Each bank keeps its name and branch IFSC so that a picked suggestion
                            // can fill the IFSC field.
                            Bank b = new Bank("", bankName, ifsc);
                            bankList.add(b);
                        }
                    } else {
                        String message = object.getString("message");
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Bank> adapter = new ArrayAdapter<Bank>(AEPSAddBeneficiary.this, R.layout.list_item, R.id.txt, bankList);
                bankInput.setAdapter(adapter);
                bankInput.setThreshold(3);
                // Picking a suggestion fills both the bank id view and the IFSC field from the
                // chosen bank, so the IFSC need not be typed.
                bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bank item = (Bank) bankInput.getAdapter().getItem(position);
                        bankIdView.setText(item.bankId);
                        ifscInput.setText(item.ifsc);
                    }
                });
            }
        }
    }
}
