/*
 * Collects a remitter's mobile, name, birth date and address and sends them to the registration
 * endpoint. On an OTP reply it opens EkoVerifyOTP with the mobile and OTP reference. The birth
 * date field opens a date picker rather than taking typed text, and its dd/MM/yyyy date is
 * reformatted before sending. When the OTP screen returns RESULT_OK for request code 1234, this
 * activity passes RESULT_OK to its own caller and finishes.
 */
package com.fennotro.money_transfer.dmt.eko;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

// Registers a remitter with Eko and, when an OTP is issued, opens the OTP verification screen.
public class EkoCustomerRegistration extends AppCompatActivity implements ResponseListener {

    public static final int DEFAULT_INDEX = 0;

    public TextInputEditText mobileNumberField, nameField, birthDateField, addressField;
    public Button registerButton;

    /**
     * Stops at the first failing field: mobile and birth date problems show a toast, while name
     * and address set an error on the field and focus it. The mobile is checked only for being
     * exactly 10 characters long.
     */
    public void onRegisterClick(View view) {
        Boolean valid = false;
        if (FormUtils.isTextEqual(mobileNumberField, "")) AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        else if (FormUtils.getTextLength(mobileNumberField) != 10) AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        else if (FormUtils.isTextEqual(nameField, "")) {
            nameField.setError(getResources().getString(R.string.please_enter_name));
            nameField.requestFocus();
        } else if (FormUtils.isTextEqual(birthDateField, "")) AppHelper.showToast(this, getResources().getString(R.string.please_enter_birth_date));
        else if (FormUtils.isTextEqual(addressField, "")) {
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else valid = true;

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putFieldParam(mobileNumberField, params, "mobile_number");
            FormUtils.putFieldParam(nameField, params, "name");
            // The address is trimmed and passed through AppHelper.encryptString, while mobile and
            // name go through FormUtils.putFieldParam.
            params.put("address", AppHelper.encryptString(addressField.getText().toString().trim()));

            // Converts the shown date to year-first form, so 05/03/1990 becomes 1990-03-05. If
            // parsing fails, dob is sent as the encrypted empty string and the request still goes
            // out.
            String dobStr = "";
            try {
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                java.util.Date chosenDate = dateFormat1.parse(birthDateField.getText().toString().trim());
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                dobStr = dateFormat2.format(chosenDate);
            } catch (Exception e) {
                dobStr = "";
            }
            params.put("dob", AppHelper.encryptString(dobStr));
            new ApiRequest(this, this, ApiUrls.REGISTER_CUSTOMER_URL, params, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isAlreadySubscribed) {
        if (!isAlreadySubscribed) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "1" must carry data.otp_ref_id, status "2" only shows the message, and
                // any other status does nothing.
                if (status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otpRefId = data.getString("otp_ref_id");
                    AppHelper.showToast(this, message);

                    Intent intent = new Intent(this, EkoVerifyOTP.class);
                    // The mobile is read from the field when the reply arrives, so the OTP screen
                    // gets whatever the field holds at that moment.
                    intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    intent.putExtra("otp_ref_id", otpRefId);
                    startActivityForResult(intent, 1234);
                } else if (status.equals("2")) {
                    AppHelper.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 matches the code used in onResponse. Any other outcome, such as leaving the OTP
        // screen without RESULT_OK, keeps this screen open.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent(this, EkoMobileVerification.class));
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_customer_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration); // Set the title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable the up button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        nameField = findViewById(R.id.txtName);
        birthDateField = findViewById(R.id.txtBirthDate);
        addressField = findViewById(R.id.txtAddress);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // EkoMobileVerification passes the number it checked, so the user does not have to retype
        // it.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberField.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickGuard(registerButton);

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts at today's date unless the field already holds a date, in
                // which case it starts there.
                Calendar c = Calendar.getInstance();

                if (!FormUtils.isTextEqual(birthDateField, "")) {
                    java.util.Date dobDate;
                    try {
                        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                        dobDate = dateFormat1.parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        // Unparsable text: the helper supplies the date to use
                        dobDate = FormUtils.getFallbackDate(e);
                    }
                    c.setTime(dobDate);
                }
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(EkoCustomerRegistration.this,
                        new DobDateSetListener(EkoCustomerRegistration.this),
                        mYear, mMonth, mDay);
                InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed(); // Handle the back button press
        return super.onSupportNavigateUp();
    }
}
