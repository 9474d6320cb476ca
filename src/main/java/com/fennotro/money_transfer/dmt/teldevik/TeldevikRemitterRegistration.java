/*
 * Collects a new remitter's mobile number, first and last name, address, pincode and OTP. onCreate
 * prefills the mobile number and keeps stateresp from the extras the lookup passed.
 * onRegisterClick validates the fields and posts them encrypted to the registration endpoint.
 * onResponse shows the server's message either way.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import app.click.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

/**
 * Registers a remitter the lookup did not find. The lookup sent an OTP to the number and answered
 * a "stateresp" token, which goes back with the form; RESULT_OK makes the caller repeat the lookup.
 */
public class TeldevikRemitterRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumberField, firstNameField, lastNameField, addressField, pincodeField, otpField;
    public Button registerButton;
    /**
     * Stays empty when the intent carries no stateresp extra, and is sent encrypted in either
     * case.
     */
    public String stateresp = "";

    /**
     * Checks run top to bottom and stop at the first failure, so only one error shows at a time. A
     * bad mobile number is reported as a message; each other check marks its own field and gives
     * it focus.
     */
    public void onRegisterClick(View view) {
        Boolean isValid = true;
        // The mobile number must be exactly 10 characters and the pincode exactly 6. The names,
        // address and OTP only need to be non-empty.
        if (FormUtils.getTextLength(mobileNumberField) != 10) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormUtils.isTextEqual(firstNameField, "")) {
            isValid = false;
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            firstNameField.requestFocus();
        } else if (FormUtils.isTextEqual(lastNameField, "")) {
            isValid = false;
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            lastNameField.requestFocus();
        } else if (FormUtils.isTextEqual(addressField, "")) {
            isValid = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (FormUtils.getTextLength(pincodeField) != 6) {
            isValid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        } else if (FormUtils.isTextEqual(otpField, "")) {
            isValid = false;
            otpField.setError(getResources().getString(R.string.please_enter_otp));
            otpField.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putEncrypted(mobileNumberField, params, "mobile_number");
            FormUtils.putEncrypted(firstNameField, params, "fname");
            FormUtils.putEncrypted(lastNameField, params, "lname");
            FormUtils.putEncrypted(addressField, params, "address");
            FormUtils.putEncrypted(pincodeField, params, "pincode");
            FormUtils.putEncrypted(otpField, params, "otp");
            params.put("stateresp", AppHelper.encryptString(stateresp));
            new ApiRequest(this, this, ApiUrls.TELDEVIK_REMITTER_REGISTRATION, params, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean error) {
        // A transport error does nothing here and leaves the form as it was. A reply that fails to
        // parse is only logged, with no message shown.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AppHelper.showMessage(this, message);
                // Only status "1" closes the form; any other status keeps it open for another try.
                if (status.equals("1")) {
                    // setResult must come before finish so that the caller receives RESULT_OK
                    // along with this intent.
                    setResult(RESULT_OK, new Intent(this, TeldevikMobileVerification.class));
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
        setContentView(R.layout.activity_teldevik_remitter_registration);
        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        addressField = findViewById(R.id.txtAddress);
        pincodeField = findViewById(R.id.txtPincode);
        otpField = findViewById(R.id.txtOTP);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Prefills the number the lookup was made for, so the user only types the name, address,
        // pincode and OTP.
        if (intent.hasExtra("mobile")) {
            mobileNumberField.setText(intent.getStringExtra("mobile"));
        }
        if (intent.hasExtra("stateresp")) {
            stateresp = intent.getStringExtra("stateresp");
        }

        ViewUtils.setupButton(registerButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes without setting a result, so the caller gets RESULT_CANCELED.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
