/*
 * Form screen that adds a customer bank account, or edits one passed in the launching intent, and
 * sends it to the add-bank endpoint. On creation it reads the intent flags, prefills fields in
 * edit mode, and requests the bank list; onNotificationsLoaded then fills the bank-name
 * suggestions and records the chosen bank's id in a hidden text view. onAddClick checks the fields
 * in a fixed order, stops at the first failure, then builds encrypted parameters and sends the
 * request after setting currentRequest. onResponse acts only for that request, shows a toast and,
 * on success, finishes with RESULT_OK.
 */
package com.fennotro.other_services;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.CustomerBank;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.wallet.FundRequest;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Bank;
import app.core.NotificationsCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewModes;
import app.core.ViewUtils;

public class AddBank extends AppCompatActivity implements ResponseListener, NotificationsCallback {

    public AutoCompleteTextView bankNameView, accountTypeView;
    public TextInputEditText accountHolderView, accountNumberView, ifscView, branchView, mobileNumberView;
    public TextView bankIdView;
    public Button addButton;
    /**
     * Set from intent extras; because onCreate reads them in an else-if chain, at most one of the
     * three is set from a single intent.
     */
    public Boolean isFundRequest = false, isEdit = false, isOfflineTransfer = false;
    /**
     * Server id of the record being edited; it is sent as "id" only when isEdit is true.
     */
    public String bankId = "";
    /**
     * Starts at 0 and is set to addBankRequest just before the add or update request, so
     * onResponse ignores any response that arrives while it is still 0.
     */
    public Integer currentRequest = 0;
    public final Integer addBankRequest = 2;
    /**
     * Replaced by onNotificationsLoaded; Bank.isValidBank checks the typed bank against it, so it
     * is empty until the list arrives.
     */
    public ArrayList<Bank> bankList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        getSupportActionBar().setTitle(R.string.add_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankIdView = findViewById(R.id.txtBankID);
        bankNameView = findViewById(R.id.txtBank);
        accountHolderView = findViewById(R.id.txtAccountHolderName);
        accountNumberView = findViewById(R.id.txtAccountNumber);
        ifscView = findViewById(R.id.txtIFSCCode);
        branchView = findViewById(R.id.txtBranch);
        mobileNumberView = findViewById(R.id.txtMobileNumber);
        accountTypeView = findViewById(R.id.txtAccountType);
        addButton = findViewById(R.id.btnAdd);

        // Opens the suggestions on tap without any typing, since the field only has two fixed
        // choices.
        accountTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTypeView.showDropDown();
            }
        });

        // Forces uppercase and caps input at 11 characters, the exact length onAddClick requires.
        ifscView.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // These labels are compared again in onAddClick to turn the selection back into a mode
        // number, so both places must use the same string resources.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.saving));
        list.add(getResources().getString(R.string.current));

        AccountTypeAdapter adapter = new AccountTypeAdapter(this, list);
        accountTypeView.setAdapter(adapter);

        mobileNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the error reappears on each keystroke while the number
                // is invalid.
                if (!InputHelper.isTextValid(mobileNumberView)) {
                    mobileNumberView.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberView.requestFocus();
                }
            }
        });

        Intent intent = getIntent();
        // isFundRequest is checked first, so an intent that also carries edit extras is treated as
        // a fund-request add; edit mode needs both "isEdit" and "Bank".
        if(intent.hasExtra("isFundRequest")) {
            isFundRequest = intent.getBooleanExtra("isFundRequest", false);
        } else if(intent.hasExtra("isEdit") && intent.hasExtra("Bank")) {
            isEdit = intent.getBooleanExtra("isEdit", false);
            // The extra must be a serialized CustomerBank, as CustomerBanks sends for its edit
            // button.
            CustomerBank bank = (CustomerBank) intent.getSerializableExtra("Bank");
            bankId = bank.getId();

            bankIdView.setText(bank.getBank_id());
            bankNameView.setText(bank.getBank_name());
            accountHolderView.setText(bank.getAc_holder_name());
            accountNumberView.setText(bank.getAc_number());
            ifscView.setText(bank.getIfsc());
            branchView.setText(bank.getBranch());
            mobileNumberView.setText(bank.getMobile_number());
            // The stored type is a mode number as text: MODE_1 shows the savings label and MODE_2
            // the current label; any other value leaves the field empty, which onAddClick then
            // rejects.
            if (bank.getAc_type().equals(ViewModes.MODE_1.toString())) {
                accountTypeView.setText(R.string.saving);
            } else if (bank.getAc_type().equals(ViewModes.MODE_2.toString())) {
                accountTypeView.setText(R.string.current);
            }
            addButton.setText(R.string.update);
        }else if (intent.hasExtra("isOfflineTransfer")) {
            isOfflineTransfer = intent.getBooleanExtra("isOfflineTransfer", false);
        }

        // The bank list is fetched in every mode, because both the suggestions and the bank check
        // in onAddClick depend on it.
        new BankListRequest(this, this, ApiUrls.BANK_LIST, new HashMap<String, String>(), this, Boolean.TRUE).send();
        ViewUtils.applyStyle(addButton);
    }

    @Override
    public void onNotificationsLoaded(ArrayList<Bank> notifications) {
        bankList = notifications;

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankNameView.setAdapter(adapter);
        // Suggestions appear only after three characters are typed.
        bankNameView.setThreshold(3);

        bankNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter rather than bankList, because after filtering
                // the position refers to the filtered list.
                Bank bank = (Bank) bankNameView.getAdapter().getItem(position);
                // The hidden view holds the id that is validated and sent as "bank_id".
                bankIdView.setText(bank.bankId);
            }
        });
    }

    public void onAddClick(View view) {
        // Validation runs top to bottom and only the first failing field gets an error and focus.
        Boolean proceed = true;
        // A bank id text of "0" is treated as no bank chosen.
        if (InputHelper.textEquals(bankIdView, "0")) {
            proceed = false;
            bankNameView.setError(getResources().getString(R.string.please_enter_bank));
            bankNameView.requestFocus();
        } else if (!Bank.isValidBank(InputHelper.getViewText(bankIdView), InputHelper.getTrimmedText(bankNameView), bankList)) {
            proceed = false;
            bankNameView.setError(getResources().getString(R.string.please_enter_valid_bank));
            bankNameView.requestFocus();
        } else if (FormUtils.isEmpty(accountHolderView, "")) {
            proceed = false;
            accountHolderView.setError(getResources().getString(R.string.please_enter_account_holder_name));
            accountHolderView.requestFocus();
        } else if (FormUtils.isEmpty(accountNumberView, "")) {
            proceed = false;
            accountNumberView.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberView.requestFocus();
        } else if (InputHelper.dropDownTextEquals(accountTypeView, "")) {
            proceed = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_account_type));
        } else if(FormUtils.isEmpty(ifscView, "")) {
            proceed = false;
            ifscView.setError(getResources().getString(R.string.please_enter_ifsc_code));
            ifscView.requestFocus();
        } else if(FormUtils.getLength(ifscView) != 11) {
            proceed = false;
            ifscView.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscView.requestFocus();
        } else if (FormUtils.isEmpty(branchView, "")) {
            proceed = false;
            branchView.setError(getResources().getString(R.string.please_enter_branch));
            branchView.requestFocus();
        } else if (FormUtils.isEmpty(mobileNumberView, "")) {
            proceed = false;
            mobileNumberView.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
            mobileNumberView.requestFocus();
        } else if (!(FormUtils.getLength(mobileNumberView) == 10 && InputHelper.isTextValid(mobileNumberView))) {
            proceed = false;
            mobileNumberView.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
            mobileNumberView.requestFocus();
        }

        if (proceed) {
            HashMap<String, String> params = new HashMap<String, String>();
            FormUtils.putTextParam(bankIdView, params, "bank_id");
            FormUtils.putParam(accountHolderView, params, "ac_holder_name");
            FormUtils.putParam(accountNumberView, params, "account_number");

            // Maps the chosen label back to its mode: the savings label gives MODE_1 and the
            // current label MODE_2; typed text that matches neither sends 0.
            String account_type = InputHelper.getTrimmedText(accountTypeView);
            Integer mode = 0;
            if (account_type.equals(getResources().getString(R.string.saving))) {
                mode = ViewModes.MODE_1;
            } else if (account_type.equals(getResources().getString(R.string.current))) {
                mode = ViewModes.MODE_2;
            }
            params.put("ac_type", AppHelper.encryptString(String.valueOf(mode)));

            FormUtils.putParam(ifscView, params, "ifsc");
            FormUtils.putParam(branchView, params, "branch");
            FormUtils.putParam(mobileNumberView, params, "mobile_number");

            // Only edit mode adds the encrypted record id to the parameters.
            if(isEdit) {
                params.put("id", AppHelper.encryptString(bankId));
            }
            // Must be set before sending, because onResponse acts only when this equals
            // addBankRequest.
            currentRequest = addBankRequest;
            new ApiRequest(this, this, ApiUrls.ADD_BANK, params, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            if(currentRequest.compareTo(addBankRequest) == 0) {
                // Only the exact SUCCESS and FAILURE strings get a reaction; any other response
                // body is ignored.
                if(response.equals(ResponseStatus.SUCCESS.toString())) {
                    if(isEdit) {
                        AppHelper.showToast(this, getResources().getString(R.string.bank_updated_successfully));
                    } else {
                        AppHelper.showToast(this, getResources().getString(R.string.bank_added_successfully));
                    }
                    // The result intent's target class depends on the launch flag; callers such as
                    // CustomerBanks reload their list when they receive RESULT_OK.
                    setResult(RESULT_OK, isFundRequest ? new Intent(this, FundRequest.class) : isOfflineTransfer ? new Intent(this, EkoOfflineBankTransfer.class) : new Intent(this, CustomerBanks.class));
                    finish();
                } else if(response.equals(ResponseStatus.FAILURE.toString())) {
                    if(isEdit) {
                        AppHelper.showToast(this, getResources().getString(R.string.failed_to_update_bank));
                    } else {
                        AppHelper.showToast(this, getResources().getString(R.string.failed_to_add_bank));
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
