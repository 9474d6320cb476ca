/*
 * Registers a new sender from a form. onCreate can prefill the mobile number from the intent and
 * requests the state list, which fills the spinner when onResponse receives it. onRegisterClick
 * validates the fields in order and posts the registration. The reply's message is always shown,
 * and only the registered status moves on to GPMobileVerification and closes this screen. The
 * currentRequest tag tells onResponse whether a reply is the state list or the registration
 * result.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import app.click.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.StateItem;
import app.core.ViewUtils;

public class GPSenderRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumberField, customerNameField, addressField, cityField, pincodeField;
    public SmartMaterialSpinner stateSpinner;
    public Button registerButton;
    // Tells which request the next response belongs to
    public Integer currentRequest = 0;
    /**
     * Tags for currentRequest; onResponse compares against them, and only the most recently sent
     * request is tracked.
     */
    public final Integer registerRequest = 1, statesRequest = 2;

    // Register Button Click
    public void onRegisterClick(View view) {
        // Fields are checked top to bottom and only the first failure is reported. Text fields get
        // an inline error and focus, while the mobile number and state fall back to a toast.
        Boolean valid;
        if (FormUtils.isTextEqual(mobileNumberField, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getTextLength(mobileNumberField) != 10) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormUtils.isTextEqual(customerNameField, "")) {
            valid = false;
            customerNameField.setError(getResources().getString(R.string.please_enter_customer_name));
            customerNameField.requestFocus();
        } else if (FormUtils.isTextEqual(addressField, "")) {
            valid = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (FormUtils.isTextEqual(cityField, "")) {
            valid = false;
            cityField.setError(getResources().getString(R.string.please_enter_city));
            cityField.requestFocus();
        } else if (stateSpinner.getSelectedItem() == null) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_state));
        } else if (FormUtils.isTextEqual(pincodeField, "")) {
            valid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeField.requestFocus();
        } else if (FormUtils.getTextLength(pincodeField) != 6) {
            valid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {

            HashMap<String, String> postData = new HashMap<String, String>();
            FormUtils.putTextParam(mobileNumberField, postData, "mobile_number");
            FormUtils.putTextParam(customerNameField, postData, "name");
            FormUtils.putTextParam(addressField, postData, "address");
            FormUtils.putTextParam(cityField, postData, "city");
            // Sends the selected state's code rather than its name; the cast holds because the
            // spinner is only filled with StateItem values in onResponse.
            postData.put("state", AppHelper.encryptString(((StateItem) stateSpinner.getSelectedItem()).code));
            FormUtils.putTextParam(pincodeField, postData, "pincode");

            // The tag is switched to registration just before sending, so the reply is no longer
            // treated as a state list.
            currentRequest = registerRequest;
            new ApiRequest(this, this, ApiUrls.GP_SENDER_REGISTRATION, postData, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(registerRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The server message is shown for every status, including ones matching
                    // neither constant.
                    AppHelper.showToast(this, message);
                    if (status.equals(ResponseStatus.GP_SENDER_REGISTERED.toString())) {
                        // The verification screen is opened with no extras, and finishing keeps
                        // the registration form off the back stack.
                        startActivity(new Intent(GPSenderRegistration.this, GPMobileVerification.class));
                        finish();
                    } else if (status.equals(ResponseStatus.GP_SENDER_REGISTRATION_FAILED.toString())) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(statesRequest) == 0) {
                // Expects a JSON array of objects with state_name and state_code. A parse error
                // keeps the states read so far, and the spinner is still filled with them.
                List<StateItem> stateItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        String stateName = jsonObject.getString("state_name");
                        String stateCode = jsonObject.getString("state_code");
                        stateItems.add(new StateItem(stateCode, stateName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stateSpinner.setItem(stateItems);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_sender_registration);

        getSupportActionBar().setTitle(R.string.customer_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        customerNameField = findViewById(R.id.txtCustomerName);
        addressField = findViewById(R.id.txtAddress);
        cityField = findViewById(R.id.txtCity);
        stateSpinner = findViewById(R.id.spState);
        pincodeField = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberField.setText(intent.getStringExtra("MobileNumber"));
        }

        // The state list is fetched on every creation, and the tag is set first so the reply is
        // recognized as the list.
        currentRequest = statesRequest;
        HashMap<String, String> postData1 = new HashMap<String, String>();
        new ApiRequest(this, this, ApiUrls.STATE_LIST, postData1, this, Boolean.TRUE).execute();

        ViewUtils.setClickGuard(registerButton);
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
