/*
 * An activity that collects a new beneficiary's details, checks them locally and submits them to
 * the add-beneficiary endpoint. onCreate binds the views, copies the remitter mobile from the
 * "MobileNumber" extra into a hidden field, wires the birth-date picker and starts the bank-list
 * request. onResponse reads the shared requestType field to decide whether a reply is the bank
 * list, which it loads into the bank autocomplete, or the add result. onAddClick validates the
 * form against the loaded bank list and sends the request only when every check passes. A reply
 * with status "1" sets RESULT_OK and finishes, so the calling list screen can reload.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;
import listeners.DateSetListener;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeldevikAddBeneficiary extends AppCompatActivity implements ResponseListener {

    public final static int NO_REQUEST = 0;
    /**
     * These are boxed Integers, so onResponse compares them with compareTo rather than by
     * reference.
     */
    public final Integer REQUEST_BANKS = 1;
    public final Integer REQUEST_ADD = 2;
    public TextInputLayout tilRemitterMobile;
    public TextInputEditText etRemitterMobile, etBeneficiaryName, etAccountNumber, etIfscCode, etBirthDate, etAddress, etPincode;
    public AutoCompleteTextView actvBank;
    public TextView tvBankId;
    public Button btnAdd;
    /**
     * Holds the kind of request started most recently; it is assigned just before each ApiRequest
     * is executed and read in onResponse to route the reply.
     */
    public Integer requestType = NO_REQUEST;
    /**
     * Replaced on every bank-list reply and searched by onAddClick; while it is still empty,
     * before the reply arrives, every bank choice fails validation.
     */
    public ArrayList<BankItem> banks = new ArrayList<>();

    @Override
    public final void onResponse(String response, boolean isError) {
        // When isError is true neither branch runs, so the form stays as it is with no message.
        if(!isError) {
            if(requestType.compareTo(REQUEST_BANKS) == 0) {
                // A new list replaces the old one before parsing, so if an entry fails to parse,
                // the adapter built below holds only the entries read before it.
                banks = new ArrayList<>();

                try {
                    // The reply must be a bare JSON array whose objects carry BANKID and BANKNAME;
                    // a missing key makes getString throw, which the catch below absorbs.
                    JSONArray array = new JSONArray(response);
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String bankId = object.getString("BANKID");
                        String bankName = object.getString("BANKNAME");

                        BankItem bank = new BankItem(bankId, bankName);
                        banks.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter shows each BankItem through toString, that is, its bank name, in the
                // txt view of the list_item layout.
                ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                actvBank.setAdapter(adapter);
                // Suggestions appear only after three characters have been typed.
                actvBank.setThreshold(3);
                // onAddClick later reads the chosen bank id from tvBankId, and nothing in this
                // class writes that view, so the id has to come through this listener.
                actvBank.setOnItemClickListener(new BeneficiaryItemClickListener(this));
            } else if(requestType.compareTo(REQUEST_ADD) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Only the status string "1" counts as success; any other value shows the
                    // server message and leaves the form open for correction.
                    if (status.equals("1")) {
                        Integer success = ResultCodes.SUCCESS;
                        AppHelper.showToast(this, message);
                        // TeldevikBeneficiaries reloads its list when a screen it started with
                        // request code 1111 returns RESULT_OK; the result Intent carries no
                        // extras.
                        setResult(RESULT_OK, new Intent(this, TeldevikBeneficiaries.class));
                        finish();
                    } else {
                        AppHelper.showToast(this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field is flagged per
     * tap; with both the name and IFSC empty, only the name gets the error and focus.
     */
    public void onAddClick(View view) {
        Boolean isValid = false;
        View focusView = null;

        if(FormUtils.isEmpty(etBeneficiaryName, "")) {
            isValid = false;
            etBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = etBeneficiaryName;
        } else if(InputHelper.textEquals(tvBankId, "")) {
            isValid = false;
            actvBank.setError(getResources().getString(R.string.please_enter_bank));
            focusView = actvBank;
        } else {
            // The picked id must equal, after trimming each stored id, one of the ids in the
            // current bank list; a stale id that is no longer in the list is rejected.
            String bankId = InputHelper.getTrimmedText(tvBankId);
            Boolean checkBankExists = false;
            ArrayList<BankItem> banks = this.banks;
            for (int i = 0; i < banks.size(); i++) {
                if (banks.get(i).bankId.trim().equals(bankId)) {
                    checkBankExists = true;
                }
            }
            if(!checkBankExists) {
                isValid = false;
                actvBank.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = actvBank;
            } else if(FormUtils.isEmpty(etAccountNumber, "")) {
                isValid = false;
                etAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = etAccountNumber;
            } else if(FormUtils.isEmpty(etIfscCode, "")) {
                isValid = false;
                etIfscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = etIfscCode;
            } else if(FormUtils.getLength(etIfscCode) < 11) {
                isValid = false;
                etIfscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = etIfscCode;
            } else if(FormUtils.isEmpty(etBirthDate, "")) {
                isValid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            } else if(FormUtils.isEmpty(etAddress, "")) {
                isValid = false;
                etAddress.setError(getResources().getString(R.string.please_enter_address));
                focusView = etAddress;
            } else if(FormUtils.isEmpty(etPincode, "")) {
                isValid = false;
                etPincode.setError(getResources().getString(R.string.please_enter_pincode));
                focusView = etPincode;
            } else if(FormUtils.getLength(etPincode) != 6) {
                isValid = false;
                etPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                focusView = etPincode;
            } else {
                isValid = true;
            }
        }

        if (focusView != null) focusView.requestFocus();

        if(isValid) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(etRemitterMobile, params, "mobile_number");
            FormUtils.putText(etBeneficiaryName, params, "bene_name");
            FormUtils.putTextViewText(tvBankId, params,"bank_id");
            FormUtils.putText(etAccountNumber, params,"account_number");
            // The IFSC and the date of birth are passed through AppHelper.encryptString here; the
            // other fields go through the FormUtils helpers under their request keys.
            params.put("ifsc", AppHelper.encryptString(etIfscCode.getText().toString().trim()));
            String dob = "";
            try {
                // The date is converted from dd/MM/yyyy to yyyy-MM-dd, e.g. 05/03/1990 becomes
                // 1990-03-05; SimpleDateFormat is lenient by default, so 31/02/1990 rolls over to
                // 1990-03-03.
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = inputFormat.parse(etBirthDate.getText().toString().trim());
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                dob = outputFormat.format(date);
            } catch (Exception e) {}
            params.put("dob", AppHelper.encryptString(dob));
            FormUtils.putText(etAddress, params, "address");
            FormUtils.putText(etPincode, params,"pincode");

            // This must be set before execute so that the reply is handled by the add branch of
            // onResponse.
            requestType = REQUEST_ADD;
            new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY, params, this, true).execute();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tilRemitterMobile = findViewById(R.id.txtILRemitterMobile);
        etRemitterMobile = findViewById(R.id.txtRemitterMobile);
        etBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        actvBank = findViewById(R.id.txtBeneficiaryBank);
        etAccountNumber = findViewById(R.id.txtAccountNumber);
        etIfscCode = findViewById(R.id.txtIFSCCode);
        etBirthDate = findViewById(R.id.txtBirthDate);
        etAddress = findViewById(R.id.txtAddress);
        etPincode = findViewById(R.id.txtPincode);
        btnAdd = findViewById(R.id.btnAdd);
        tvBankId = findViewById(R.id.tvBankID);

        // Typed IFSC letters are forced to upper case and input stops at 11 characters.
        etIfscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            etRemitterMobile.setText(mobileNumber);
        }

        // The remitter field is hidden but keeps the value from the extra, which onAddClick still
        // sends as mobile_number.
        tilRemitterMobile.setVisibility(View.GONE);

        // The picker opens on today's date, or on the date already in the field; if that text does
        // not parse, the date comes from FormUtils.defaultDate.
        etBirthDate.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            if(!FormUtils.isEmpty(etBirthDate, "")) {
                Date date;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    date = format.parse(etBirthDate.getText().toString().trim());
                } catch (ParseException e) {
                    date = FormUtils.defaultDate(e);
                }
                c.setTime(date);
            }
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog
            // expects, so no adjustment is needed.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(TeldevikAddBeneficiary.this, new DateSetListener(etBirthDate), year, month, day);
            InputHelper.setMaxDateAndShow(dialog.getDatePicker(), dialog);
        });
        ViewUtils.preventDoubleClick(btnAdd);

        // The bank list is requested with no parameters as soon as the screen is created.
        requestType = REQUEST_BANKS;
        new ApiRequest(this, this, ApiUrls.TELDEVIK_BANKS, new HashMap<>(), this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * toString returns the bank name, so both the dropdown rows and the autocomplete filtering
     * work on names, while bankId is kept for validation.
     */
    public static final class BankItem {

        public String bankId, bankName;

        public BankItem(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @Override
        public final String toString() {
            return bankName;
        }
    }
}
