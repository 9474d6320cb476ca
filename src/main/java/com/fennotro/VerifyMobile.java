/*
 * Checks that a mobile number has an account before sending the user on to OTP verification. Each
 * edit flags an invalid number, and onSendClick repeats the checks, then posts the trimmed number
 * as mobile. onResponse acts only for that request: a not-registered reply shows a message, and a
 * registered reply opens VerifyOTP with the number and finishes this screen. Any other reply does
 * nothing.
 */
package com.fennotro;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class VerifyMobile extends AppCompatActivity implements ResponseListener {

    public EditText mobileInput;
    public Button sendButton;

    public Integer requestState = 0;
    /**
     * requestState starts at 0 and is set to this value just before the request, so onResponse
     * ignores replies until a send has been made.
     */
    public final Integer OTP_REQUEST_STATE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = (Button) findViewById(R.id.btnSend);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the error appears on each change while a partial
                // number, such as five digits, is being typed.
                if (!FormUtils.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        ViewUtils.disableSelection(sendButton);
    }

    public void onSendClick(View view) {
        Boolean status = true;
        if (InputHelper.textEquals(mobileInput, "")) {
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
            status = false;
        } else if (FormUtils.getTextLength(mobileInput) != 10 || !FormUtils.isValidMobile(mobileInput)) {
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
            status = false;
        }

        if (status) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTrimmedParam(mobileInput, params, "mobile");

            requestState = OTP_REQUEST_STATE;
            new ApiRequest(this, this, ApiUrls.VERIFY_MOBILE, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(OTP_REQUEST_STATE) == 0) {
                // Replies are compared with the string forms of the ResponseStatus values.
                if (response.equals(ResponseStatus.NOT_REGISTERED.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.no_account_registered_with_this_mobile_number));
                } else if (response.equals(ResponseStatus.REGISTERED.toString())) {
                    Intent intent = new Intent(VerifyMobile.this, VerifyOTP.class);
                    // The number is read again from the field when the reply arrives, trimmed like
                    // the posted value.
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
