/*
 * First Eko screen: an in-app keyboard types a mobile number into a field that ignores touch, and
 * submitting checks the number and posts it to the check-mobile endpoint. The reply's status picks
 * the next screen: "2" opens EkoRecipients with the remitter's limits and name, "1" opens
 * registration, and "3" opens OTP verification. Registration and OTP screens are both started with
 * request code 1234. A RESULT_OK from either repeats the check, which can then lead on to the
 * recipients screen.
 */
package com.fennotro.money_transfer.dmt.eko;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

// Entry point for Eko DMT: collects a mobile number and routes on the backend's status for it.
public class EkoMobileVerification extends AppCompatActivity implements Refreshable, ResponseListener {

    public InAppKeyboard keyboard;
    public TextInputEditText mobileNumberField;

    /**
     * Refreshable callback; onCreate registers this activity as the keyboard's submit listener.
     * The number must be exactly 10 characters and pass InputHelper.isTextValid, and failures only
     * show a toast.
     */
    @Override
    public final void onRefresh() {
        Boolean valid = false;
        if (FormUtils.isTextEqual(mobileNumberField, "")) AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        else if (FormUtils.getTextLength(mobileNumberField) != 10 || !InputHelper.isTextValid(mobileNumberField)) AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        else valid = true;

        if (valid) requestVerification();
    }

    public final void requestVerification() {
        HashMap<String, String> params = new HashMap<>();
        // The number is trimmed and passed through AppHelper.encryptString. This runs both on
        // submit and after a successful registration or OTP step.
        params.put("mobile_number", AppHelper.encryptString(mobileNumberField.getText().toString().trim()));
        new ApiRequest(this, this, ApiUrls.CHECK_MOBILE_URL, params, this, true).execute();
    }

    @Override
    public final void onResponse(String response, boolean isAlreadySubscribed) {
        if (!isAlreadySubscribed) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // All five data fields must be present, otherwise the handler below only logs.
                // This screen finishes, so going back from the recipients screen does not return
                // here.
                if (status.equals("2")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String mobileNo = data.getString("mobile");
                    String usedLimit = data.getString("used_limit");
                    String totalLimit = data.getString("total_limit");
                    String availableLimit = data.getString("available_limit");
                    String name = data.getString("name");

                    Intent intent = new Intent(this, EkoRecipients.class);
                    intent.putExtra("mobile", mobileNo);
                    intent.putExtra("used_limit", usedLimit);
                    intent.putExtra("total_limit", totalLimit);
                    intent.putExtra("available_limit", availableLimit);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    finish();
                } else if (status.equals("1")) {
                    AppHelper.showToast(this, message);
                    Intent intent = new Intent(this, EkoCustomerRegistration.class);
                    intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    // This screen is not finished, so the registration result comes back to
                    // onActivityResult.
                    startActivityForResult(intent, 1234);
                } else if (status.equals("3")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otpRefId = data.getString("otp_ref_id");
                    AppHelper.showToast(this, message);

                    Intent intent = new Intent(this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    // Only this launch sets isMobileVerification; the registration screen starts
                    // EkoVerifyOTP without it.
                    intent.putExtra("isMobileVerification", true);
                    intent.putExtra("otp_ref_id", otpRefId);
                    startActivityForResult(intent, 1234);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After registration or OTP succeeds, the number still in the field is checked again
        // rather than moving on directly.
        if (requestCode == 1234 && resultCode == RESULT_OK) requestVerification();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_mobile_verification);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Own input connection (no IME); block touch since the field is keyboard-only.
        mobileNumberField.setRawInputType(1);
        mobileNumberField.setTextIsSelectable(true);
        mobileNumberField.setOnTouchListener(new TouchBlocker());
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Runs after every change, including each key from the in-app keyboard, and flags the
            // field whenever InputHelper.isTextValid rejects its text.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!InputHelper.isTextValid(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        // The keyboard writes through this connection straight into the field, without the system
        // keyboard.
        InputConnection inputConnection = mobileNumberField.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
    }
}
