/*
 * Collects a remitter's 10-digit mobile number through an in-app keyboard, checks it and the terms
 * checkbox, then sends the encrypted number to a remitter lookup and acts on the status that comes
 * back. The keyboard is given this activity as its submit listener, and onRefresh is where the
 * check runs. RemitterCheckRequest reports back through navigateAfterCheck. A found and verified
 * remitter goes on to the beneficiary list, carrying the transfer-mode flags read at launch.
 * Unregistered or unverified remitters go to the registration or OTP screen under request code
 * 1234, and an OK result from either one runs the lookup again.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseStatus;

public class INSTPayMobileVerification extends AppCompatActivity implements Refreshable, RemitterListener {

    public TextInputEditText mobileNumberField;
    public InAppKeyboard keyboard;
    public CheckBox termsCheckBox;
    /**
     * Read from the launch intent in onCreate and passed on unchanged as bank_mt and upi_mt.
     * Because of the else-if there, at most one of them is taken from the intent.
     */
    public Boolean bankTransfer = false, upiTransfer = false;

    @Override
    public final void onRefresh() {
        // The checks run in order and stop at the first failure, so only one toast appears. For
        // example, a 9-digit number gets the valid-number toast and the terms box is never
        // checked.
        Boolean valid = true;
        if (FormUtils.isEmptyText(mobileNumberField, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getTextLength(mobileNumberField) != 10 || !InputHelper.isTextValid(mobileNumberField)) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (!termsCheckBox.isChecked()) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
        }
        if (valid) {
            requestOtp();
        }
    }

    @Override
    public final void navigateAfterCheck(String status, String remitterID, String isVerified, String firstName, String remitterMobile, String total, String consumed, String available, ArrayList<INSTPayBeneficiary> beneficiaryList, String isImps, String isNeft) {
        // A status that matches none of the branches does nothing and leaves the user on this
        // screen.
        if (status.equals(ResponseStatus.INSTPAY_REMITTER_FOUND.toString())) {
            // A found remitter whose isVerified is anything other than "1" starts no screen.
            if (isVerified.equals("1")) {
                Intent intent = new Intent(INSTPayMobileVerification.this, INSTPayBeneficiaries.class);
                intent.putExtra("name", firstName);
                // The "mobile" extra is filled from the remitterMobile argument; the next screen reads
                // it under that key, so the two must stay in step.
                intent.putExtra("mobile", remitterMobile);
                intent.putExtra("total", total);
                intent.putExtra("consumed", consumed);
                intent.putExtra("remaining", available);
                intent.putExtra("beneficiaryList", beneficiaryList);
                intent.putExtra("imps", isImps);
                intent.putExtra("neft", isNeft);
                intent.putExtra("remitter_id", remitterID);
                intent.putExtra("bank_mt", bankTransfer);
                intent.putExtra("upi_mt", upiTransfer);
                startActivity(intent);
                // Finishing here means Back from the beneficiary list does not come back to number
                // entry.
                finish();
            }
        } else if (status.equals(ResponseStatus.INSTPAY_REMITTER_NO_ACTION.toString())) {
            // nothing to do for this status
        } else if (status.equals(ResponseStatus.INSTPAY_REMITTER_NOT_REGISTERED.toString())) {
            Intent intent = new Intent(INSTPayMobileVerification.this, INSTPayRemitterRegistration.class);
            // The registration screen fills its mobile field from this trimmed value.
            intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
            // The not-verified branch uses the same request code 1234. onActivityResult does not
            // tell the two apart, so an OK from either one runs the lookup again.
            startActivityForResult(intent, 1234);
        } else if (status.equals(ResponseStatus.INSTPAY_REMITTER_NOT_VERIFIED.toString())) {
            Intent intent = new Intent(INSTPayMobileVerification.this, INSTPayRemitterVerificationCode.class);
            intent.putExtra("RemitterID", remitterID);
            intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
            startActivityForResult(intent, 1234);
        }
    }

    public final void requestOtp() {
        HashMap<String, String> params = new HashMap<>();
        // Only the trimmed number is sent, encrypted with AppHelper.encryptString.
        params.put("mobile_number", AppHelper.encryptString(mobileNumberField.getText().toString().trim()));

        // The result arrives in navigateAfterCheck, because this activity is passed as the
        // RemitterListener.
        new RemitterCheckRequest(this, this, params, this, true).execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh lookup after registration or OTP success gets the remitter's new status, and
        // navigateAfterCheck routes it on from there.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            requestOtp();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_mobile_verification);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Touches are swallowed so the system keyboard stays closed, and the field is filled
        // through the input connection handed to the in-app keyboard below.
        mobileNumberField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberField.setTextIsSelectable(true);
        mobileNumberField.setOnTouchListener(new TouchConsumer());
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only flags the field while the user types; the blocking check happens in
                // onRefresh.
                if (!InputHelper.isTextValid(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });
        // The connection comes from the field itself with a blank EditorInfo, so the in-app
        // keyboard's key presses edit this field.
        InputConnection ic = mobileNumberField.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // If both extras are present, only bank_mt is read and upiTransfer stays false.
        if (intent.hasExtra("bank_mt")) {
            bankTransfer = intent.getBooleanExtra("bank_mt", false);
        } else if (intent.hasExtra("upi_mt")) {
            upiTransfer = intent.getBooleanExtra("upi_mt", false);
        }

        // This phrase, chosen by the saved language, is the part of the checkbox label made
        // clickable. Any language other than hi or mr uses the English text.
        String termsAndConditions = "Terms and Conditions";
        if (AppHelper.getSavedLanguage(this).equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        } else if (AppHelper.getSavedLanguage(this).equals("mr")) {
            termsAndConditions = "अटी व शर्तींशी";
        }
        AppHelper.setClickableSpans(termsCheckBox, new Pair[]{new Pair<>(termsAndConditions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in the in-app web view, titled from the string resource.
                Intent intent = new Intent(INSTPayMobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});
    }

    // Swallows touches so the system keyboard does not open; input comes from the in-app keyboard
    static class TouchConsumer implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
