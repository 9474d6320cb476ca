/*
 * Asks for a mobile number and acceptance of the terms, checks both, and posts the number to the
 * SEND_OTP endpoint. onResponse then chooses its handling by requestState. A not-registered reply
 * opens VerifyFirebaseMobileOTP with the number and closes this screen, while a registered reply
 * shows a toast. The terms checkbox gets a clickable label, in Hindi, Marathi or English by the
 * saved language, that opens the terms page in WebViewActivity.
 */
package com.fennotro.other_services;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.sr_plus.R;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class MobileVerification extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumberInput;
    public Button sendButton;
    /**
     * Tells onResponse which kind of reply it is reading; it is 0 until the first send.
     */
    public Integer requestState = 0;
    public final Integer STATE_SEND = 1, STATE_VERIFY_FIREBASE = 2;
    public CheckBox termsCheckBox;

    /**
     * Checks stop at the first failure. The order is an empty number, then a length other than 10
     * or text rejected by InputHelper.isTextValid, then an unchecked terms box.
     */
    public void onSendClick(View view) {
        Boolean isValid = false;

        if (FormUtils.isEmpty(mobileNumberInput, "")) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (FormUtils.getLength(mobileNumberInput) != 10 || !InputHelper.isTextValid(mobileNumberInput)) {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            AppHelper.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putParam(mobileNumberInput, postData, "mobile");
            // The send sets STATE_VERIFY_FIREBASE, so its reply is read by the second branch of
            // onResponse.
            requestState = STATE_VERIFY_FIREBASE;
            new ApiRequest(this, this, ApiUrls.SEND_OTP, postData, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isConnectionError) {
        if (!isConnectionError) {
            if (requestState.compareTo(STATE_SEND) == 0) {
                if (response.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.regenerate_otp));
                } else {
                    Intent intent = new Intent(this, VerifyMobileOTP.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    startActivity(intent);
                    finish();
                }
            } else if (requestState.compareTo(STATE_VERIFY_FIREBASE) == 0) {
                // Only the two registration statuses are handled; any other reply, and any
                // connection error, gives no feedback.
                if (response.equals(ResponseStatus.MOBILE_NOT_REGISTERED.toString())) {
                    Intent intent = new Intent(this, VerifyFirebaseMobileOTP.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else if (response.equals(ResponseStatus.MOBILE_REGISTERED.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Set the dynamic label
        String label;
        // Language codes other than hi and mr fall back to the English label.
        if (AppHelper.getSavedLanguage(MobileVerification.this).equals("hi")) {
            label = "नियम और शर्तों";
        } else if (AppHelper.getSavedLanguage(MobileVerification.this).equals("mr")) {
            label = "अटी व शर्तींशी";
        } else {
            label = "Terms and Conditions";
        }

        // Apply clickable spans
        Pair<String, View.OnClickListener> pair = new Pair<String, View.OnClickListener>(label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms link opens WebViewActivity with a localized title and
                // AppConstants.TERMS_URL.
                Intent intent = new Intent(MobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(intent);
            }
        });
        // The pair ties the label text to the click listener above when AppHelper applies
        // clickable spans to the checkbox.
        AppHelper.setClickableSpans(termsCheckBox, new Pair[]{pair});

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit the number is rechecked with InputHelper.isTextValid, so a
                // rejected value is flagged at once rather than on send.
                if (!InputHelper.isTextValid(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        ViewUtils.bindButton(sendButton);
    }
}
