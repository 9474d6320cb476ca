/*
 * Registers a new remitter. It validates the mobile number, first and last name and a 6-digit
 * pincode, then posts them to the registration endpoint. The response is handled in onResponse. An
 * unverified remitter is sent to the OTP screen under request code 1234. A verified one, or an OTP
 * screen that returns OK, makes this screen return RESULT_OK and finish, so the chain unwinds back
 * to its caller.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import app.click.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class INSTPayRemitterRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumberField, firstNameField, lastNameField, pincodeField;
    public Button registerButton;

    public void onRegisterClick(View view) {
        // The checks stop at the first failure. Mobile problems are shown as a toast; problems in
        // the other fields set an inline error and move focus there. For example, the pincode
        // "56001" passes the empty check but fails the 6-character check.
        Boolean valid = true;

        if (FormUtils.isEmptyText(mobileNumberField, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getTextLength(mobileNumberField) != 10) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormUtils.isEmptyText(firstNameField, "")) {
            valid = false;
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            firstNameField.requestFocus();
        } else if (FormUtils.isEmptyText(lastNameField, "")) {
            valid = false;
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            lastNameField.requestFocus();
        } else if (FormUtils.isEmptyText(pincodeField, "")) {
            valid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeField.requestFocus();
        } else if (FormUtils.getTextLength(pincodeField) != 6) {
            valid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            // FormUtils.putTextParam fills mobile_number, name and surname, while the pincode is
            // trimmed and encrypted directly on the next line.
            FormUtils.putTextParam(mobileNumberField, params, "mobile_number");
            FormUtils.putTextParam(firstNameField, params, "name");
            FormUtils.putTextParam(lastNameField, params, "surname");
            params.put("pincode", AppHelper.encryptString(pincodeField.getText().toString().trim()));

            // The reply comes back to onResponse, since this activity is the ResponseListener.
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.INSTPAY_REGISTER_REMITTER, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean hasError) {
        // When hasError is set, nothing happens here. Malformed JSON or a missing key is caught
        // and printed, and the user stays on the form.
        if (!hasError) {
            try {
                JSONObject resObj = new JSONObject(response);
                String status = resObj.getString("status");
                String message = resObj.getString("message");

                // The server message is shown whatever the status is.
                AppHelper.showToast(this, message);
                if (status.equals("1")) {
                    // A successful reply is expected to hold data.remitter with id and
                    // is_verified.
                    JSONObject dataObj = resObj.getJSONObject("data").getJSONObject("remitter");
                    String remitterID = dataObj.getString("id");
                    String isVerified = dataObj.getString("is_verified");

                    if (isVerified.equals("0")) {
                        Intent intent = new Intent(INSTPayRemitterRegistration.this, INSTPayRemitterVerificationCode.class);
                        intent.putExtra("RemitterID", remitterID);
                        intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                        intent.putExtra("isRegistration", true);
                        // Uses the same request code 1234 that onActivityResult checks for.
                        startActivityForResult(intent, 1234);
                    } else if (isVerified.equals("1")) {
                        Intent intent = new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class);
                        // Returns RESULT_OK without extras. The mobile verification screen, which
                        // starts this one with code 1234, runs its lookup again on that result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            // Passes the OTP screen's success up to this screen's own caller.
            Intent intent = new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        pincodeField = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Fills in the number the caller sent so the user does not retype it.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberField.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.setupButton(registerButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the action-bar Up button act like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
