/*
 * Shows the chosen beneficiary's name, account number, IFSC and bank from the "Beneficiary" extra.
 * The remitter's birth date comes from a date picker, and the address and pincode are typed in.
 * onVerifyClick posts everything encrypted to the verify endpoint along with the beneficiary's
 * IDs. Without both extras, beneficiary stays null, so the first check stops every request.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import app.click.FormUtils;
import app.click.InputHelper;
import listeners.DateSetListener;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;
import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

/**
 * Verifies one beneficiary's bank account (a penny-drop check) for the remitter passed as
 * "MobileNumber". The check needs the remitter's birth date, address and pincode, as a transfer
 * does; RESULT_OK makes the beneficiary list reload.
 */
public class TeldevikVerifyBeneficiary extends AppCompatActivity implements ResponseListener {

    public TextView beneficiaryNameView, accountNumberView, ifscView, bankView;
    public TextInputEditText birthDateField, addressField, pincodeField;
    public Button verifyButton;
    public TeldevikBeneficiary beneficiary;
    public String mobileNumber = "";

    /**
     * Checks run in order and stop at the first failure, so only one error shows. A missing
     * beneficiary or birth date is reported as a message, while the address and pincode mark their
     * fields.
     */
    public void onVerifyClick(View view) {
        Boolean isValid = true;
        if (beneficiary == null) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_select_beneficiary));
        } else if (FormUtils.isTextEqual(birthDateField, "")) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormUtils.isTextEqual(addressField, "")) {
            isValid = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (FormUtils.getTextLength(pincodeField) != 6) {
            isValid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));
            params.put("bene_id", AppHelper.encryptString(beneficiary.getBene_id()));
            params.put("bank_id", AppHelper.encryptString(beneficiary.getBankid()));
            params.put("account_number", AppHelper.encryptString(beneficiary.getAccno()));
            params.put("ifsc", AppHelper.encryptString(beneficiary.getIfsc()));
            params.put("bene_name", AppHelper.encryptString(beneficiary.getName()));
            // Shown as dd/MM/yyyy, sent as yyyy-MM-dd, as the add-beneficiary screen sends it.
            String dob = "";
            try {
                // For example, "07/03/1990" becomes "1990-03-07". SimpleDateFormat is lenient by
                // default, so "31/02/1990" rolls over to "1990-03-03".
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {}
            params.put("dob", AppHelper.encryptString(dob));
            FormUtils.putEncrypted(addressField, params, "address");
            FormUtils.putEncrypted(pincodeField, params, "pincode");
            new ApiRequest(this, this, ApiUrls.TELDEVIK_VERIFY_BENEFICIARY, params, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean error) {
        // A transport error does nothing here, so the screen stays open with its fields as they
        // were.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AppHelper.showMessage(this, message);
                // Only status "1" closes the screen; the list then reloads and hides Verify for
                // this beneficiary.
                if (status.equals("1")) {
                    setResult(RESULT_OK, new Intent(this, TeldevikBeneficiaries.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_verify_beneficiary);
        getSupportActionBar().setTitle(R.string.verify_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameView = findViewById(R.id.tvBeneficiaryName);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        ifscView = findViewById(R.id.tvIFSCCode);
        bankView = findViewById(R.id.tvBank);
        birthDateField = findViewById(R.id.txtBirthDate);
        addressField = findViewById(R.id.txtAddress);
        pincodeField = findViewById(R.id.txtPincode);
        verifyButton = findViewById(R.id.btnVerify);

        Intent intent = getIntent();
        // Both extras are needed. If either is missing, the four labels stay blank and beneficiary
        // stays null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameView.setText(beneficiary.getName());
            accountNumberView.setText(beneficiary.getAccno());
            ifscView.setText(beneficiary.getIfsc());
            bankView.setText(beneficiary.getBankname());
        }

        // An empty field opens the picker on today's date. A filled field is parsed as dd/MM/yyyy,
        // and when that succeeds the picker opens on that date.
        birthDateField.setOnClickListener(v -> {
            Calendar cal = Calendar.getInstance();
            if (!FormUtils.isTextEqual(birthDateField, "")) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                } catch (ParseException e) {
                    date = FormUtils.handleParseException(e);
                }
                cal.setTime(date);
            }
            // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog
            // expects.
            DatePickerDialog dialog = new DatePickerDialog(TeldevikVerifyBeneficiary.this, new DateSetListener(birthDateField),
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            InputHelper.setMaxDateAndShow(dialog.getDatePicker(), dialog);
        });

        ViewUtils.setupButton(verifyButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes without setting a result, so the caller gets RESULT_CANCELED.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
