/*
 * Collects a remitter's 10-digit mobile number through an in-app keyboard, checks it together with
 * a terms checkbox, and posts the encrypted number to the verification endpoint. The reply decides
 * the next screen: a registered remitter goes to the beneficiary list with name, mobile and limit,
 * and an unregistered one is sent to registration for a result. A successful registration result
 * sends the same request again, so its reply comes back through onResponse. onCreate must run
 * first, because every handler reads the view fields it assigns.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;

/**
 * Acts as its own Refreshable and ResponseListener: the keyboard receives it as submit listener,
 * and each ApiRequest receives it as response listener.
 */
public class TeldevikMobileVerification extends AppCompatActivity implements Refreshable, ResponseListener {

    public TextInputEditText mobileNumberField;
    public InAppKeyboard keyboard;
    public CheckBox termsCheckBox;

    /**
     * The checks run in order and only the first failure is reported. For example, "98765" is not
     * empty but its length of 5 is not 10, so the invalid-number message shows and the terms box
     * is never looked at; the request goes out only when all three checks pass.
     */
    @Override
    public void onRefresh() {
        Boolean isValid = true;
        if (FormUtils.isTextEqual(mobileNumberField, "")) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getTextLength(mobileNumberField) != 10 || !InputHelper.isTextValid(mobileNumberField)) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (!termsCheckBox.isChecked()) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_check_terms_and_conditions));
        }
        if (isValid) {
            requestOtp();
        }
    }

    /**
     * Sends only the trimmed mobile number, encrypted with AppHelper.encryptString, to the
     * verification URL, and the reply arrives in onResponse. It also runs again after registration
     * returns successfully.
     */
    public final void requestOtp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(mobileNumberField.getText().toString().trim()));
        new ApiRequest(this, this, ApiUrls.TELDEVIK_MOBILE_VERIFICATION, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // A reply flagged as an error shows nothing here; only a non-error reply is parsed.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Status "1" means a registered remitter. Its details sit under a nested data.data
                // object, and this screen finishes so that back navigation skips it.
                if (status.equals("1")) {
                    AppHelper.showMessage(this, message);
                    JSONObject data = jsonObject.getJSONObject("data").getJSONObject("data");
                    String fname = data.getString("fname");
                    String lname = data.getString("lname");
                    String mobile = data.getString("mobile");
                    // The server field bank1_limit is forwarded under the extra name "limit".
                    String limit = data.getString("bank1_limit");
                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikBeneficiaries.class);
                    intent.putExtra("fname", fname);
                    intent.putExtra("lname", lname);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("limit", limit);
                    startActivity(intent);
                    finish();
                } else if (status.equals("3")) {
                    // Remitter is not registered yet
                    AppHelper.showMessage(this, message);
                    // For status "3" the payload is read from data directly, one level instead of
                    // data.data. The number typed on this screen, not a value from the server, is
                    // passed to registration.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String stateresp = data.getString("stateresp");
                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikRemitterRegistration.class);
                    intent.putExtra("stateresp", stateresp);
                    intent.putExtra("mobile", mobileNumberField.getText().toString().trim());
                    // Request code 1234 must match the check in onActivityResult, or a successful
                    // registration would not resend the lookup.
                    startActivityForResult(intent, 1234);
                } else {
                    // Any other status only shows the server message and leaves the user on this
                    // screen to correct the number.
                    AppHelper.showMessage(this, message);
                }
            } catch (Exception e) {
                // A malformed reply or a missing key ends here and is only printed, so the user
                // sees at most the message already shown above.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from registration repeats the lookup; a cancelled registration leaves
        // the screen as it was.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            requestOtp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_mobile_verification);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);
        // setRawInputType changes the input type without changing how the existing text is
        // displayed.
        mobileNumberField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberField.setTextIsSelectable(true);
        termsCheckBox = findViewById(R.id.cbTerms);

        // ConsumeTouchListener returns true for every event, so the field's own touch handling
        // never runs.
        mobileNumberField.setOnTouchListener(new ConsumeTouchListener());
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The value is checked again on every edit. An invalid value gets an inline error
                // and focus, but further input is not blocked.
                if (!InputHelper.isTextValid(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        // Input is typed through the in-app keyboard
        InputConnection inputConnection = mobileNumberField.onCreateInputConnection(new EditorInfo());
        // The keyboard writes into the field through this connection, and those edits fire the
        // watcher above.
        keyboard.setInputConnection(inputConnection);
        // Registers this activity as the keyboard's submit listener.
        keyboard.setSubmitListener(this);

        String terms = "Terms and Conditions";
        // The saved language picks the phrase that becomes clickable: "hi" and "mr" get their own
        // text, and any other value falls back to English.
        if (AppHelper.getSavedLanguage(this).equals("hi")) {
            terms = "नियम और शर्तों";
        } else if (AppHelper.getSavedLanguage(this).equals("mr")) {
            terms = "अटी व शर्तींशी";
        }

        AppHelper.setClickableSpans(termsCheckBox,
                new Pair[]{new Pair<>(terms, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the phrase opens TERMS_URL in WebViewActivity with a localized
                        // title; the checkbox state is not changed here.
                        Intent intent = new Intent(TeldevikMobileVerification.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.TERMS_URL);
                        startActivity(intent);
                    }
                })});
    }
}
