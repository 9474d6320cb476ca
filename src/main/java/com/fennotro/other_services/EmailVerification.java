/*
 * Takes an email address, asks the server whether it is already in use, and if it is free requests
 * an OTP for it. The two requests are chained through onResponse, and requestState says which
 * reply is arriving. A click sends the availability check, and an EMAIL_AVAILABLE reply calls
 * requestOtp. requestOtp sends the OTP request and routes its reply to the first branch. A reply
 * that is not one of the four error codes is treated as the OTP itself. That branch then opens
 * VerifyEmailOTP with the mobile number, the trimmed email and that value, and closes this screen.
 */
package com.fennotro.other_services;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class EmailVerification extends AppCompatActivity implements ResponseListener {

    public EditText emailInput;
    public Button sendButton;
    /**
     * Taken from the MobileNumber extra and passed on to the next screen; it stays empty when the
     * extra is missing.
     */
    public String mobileNumber = "";
    public Integer requestState = 0;
    /**
     * Going by how they are used, checkEmailState marks the OTP request sent by requestOtp, and
     * submitEmailState marks the availability check sent on click.
     */
    public final Integer checkEmailState = 3, submitEmailState = 4, checkDtState = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        emailInput = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber"))
            mobileNumber = intent.getStringExtra("MobileNumber");

        ViewUtils.applyStyle(sendButton);
    }

    public void onSendClick(View view) {
        Boolean flag = true;
        View focusView = null;
        if (InputHelper.textEquals(emailInput, "")) {
            flag = false;
            emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            focusView = emailInput;
            focusView.requestFocus();
        } else {
            // The trimmed text must match Android's standard EMAIL_ADDRESS pattern before anything
            // is sent.
            if (!InputHelper.textEquals(emailInput, "") &&
                    !android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                flag = false;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                focusView = emailInput;
                focusView.requestFocus();
            }
        }

        if (flag) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putFieldText(emailInput, params, "email");
            // The reply to this request is handled by the submitEmailState branch, which sends the
            // OTP request only for EMAIL_AVAILABLE.
            requestState = submitEmailState;
            new ApiRequest(EmailVerification.this, EmailVerification.this, ApiUrls.CHECK_EMAIL_EXISTS,
                    params, EmailVerification.this, true).execute();
        }
    }

    /**
     * Called only after the availability reply. It sends the same email text again and switches
     * requestState, so the next reply is read as the OTP result.
     */
    public final void requestOtp() {
        HashMap<String, String> params = new HashMap<>();
        FormUtils.putFieldText(emailInput, params, "email");
        requestState = checkEmailState;
        new ApiRequest(EmailVerification.this, EmailVerification.this,
                ApiUrls.SEND_EMAIL_OTP, params, EmailVerification.this, true).execute();
    }

    @Override
    public final void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            if (requestState.compareTo(checkEmailState) == 0) {
                // Replies "0" to "3" are error codes shown as toasts. Any other reply is taken as
                // the OTP; for example, a reply of "482913" is passed on as the OTP extra.
                if (response.equals("0")) {
                    AppHelper.showToast(this, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    AppHelper.showToast(this, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    AppHelper.showToast(this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent in = new Intent(this, VerifyEmailOTP.class);
                    in.putExtra("MobileNumber", mobileNumber);
                    in.putExtra("EmailID", emailInput.getText().toString().trim());
                    in.putExtra("OTP", response);
                    startActivity(in);
                    // Finishing means that going back from the OTP screen skips this form.
                    finish();
                }
            } else if (requestState.compareTo(submitEmailState) == 0) {
                // Replies other than these two statuses show nothing, and the user stays on the
                // form.
                if (response.equals(ResponseStatus.EMAIL_AVAILABLE.toString())) {
                    requestOtp();
                } else if (response.equals(ResponseStatus.EMAIL_ALREADY_EXISTS.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (requestState.compareTo(checkDtState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("dt_email_verification").equals("1")) {
                        requestOtp();
                    } else {
                        Intent in = new Intent(this, MemberRegistration.class);
                        in.putExtra("MobileNumber", mobileNumber);
                        in.putExtra("EmailID", emailInput.getText().toString().trim());
                        startActivity(in);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
