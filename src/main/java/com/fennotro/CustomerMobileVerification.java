/*
 * Collects a mobile number for a customer who is not yet signed in and asks the server whether it
 * can be used. If stored login details exist for either a username/password or a Google login, the
 * screen finishes at once; otherwise it reads any Firebase dynamic link that opened it to pick up
 * a refer code. A valid number sent by onSendClick leads, on a SUCCESS reply, to
 * CustomerVerifyMobileOTP carrying the number and refer code.
 */
package com.fennotro;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.HashMap;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.android.gms.tasks.OnSuccessListener;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class CustomerMobileVerification extends AppCompatActivity implements ResponseListener {

    public EditText mobileInput;
    public Button sendButton;

    /**
     * 0 until onSendClick sets it to stateSendMobile; onResponse ignores replies in any other
     * state.
     */
    public Integer state = 0;
    public final Integer stateSendMobile = 2;

    /**
     * Stays empty unless the dynamic link carries a referrer, and is passed on empty otherwise.
     */
    public String referCode = "";
    public LinearLayout referLayout;
    public TextView referMessage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_mobile_verification);

        mobileInput = (EditText) findViewById(R.id.txtMobileNumber);
        sendButton = (Button) findViewById(R.id.btnSend);
        referLayout = (LinearLayout) findViewById(R.id.refer_layout);
        referMessage = (TextView) findViewById(R.id.tvReferMessage);

        SharedPreferences userLoginPref = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences googleLoginPref = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        // Both keys of one pair must exist to count as signed in: username and password in
        // login_pref, or email and pass in google_login_pref.
        if ((userLoginPref.contains("username") && userLoginPref.contains("password")) || (googleLoginPref.contains("email") && googleLoginPref.contains("pass"))) {
            finish();
        } else {
            try {
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                Uri deepLink = null;
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();
                                }

                                // getBooleanQueryParameter gives false when referrer is absent and
                                // also for the values "false" or "0", so only other values are
                                // taken as a refer code.
                                if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                                    String referrerUid = deepLink.getQueryParameter("referrer");
                                    if (referrerUid != null) {
                                        referCode = referrerUid;
                                        // The code is shown through the refer_code_applied format
                                        // string and its layout is made visible.
                                        referMessage.setText(String.format(getResources().getString(R.string.refer_code_applied), referCode));
                                        referLayout.setVisibility(LinearLayout.VISIBLE);
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(this, new FailureLogger());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the error mark appears as soon as the text stops
                // passing isValidMobile, before send is pressed.
                if(!FormUtils.isValidMobile(mobileInput)){
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        ViewUtils.applyTouchEffect(sendButton);
    }

    public void onSendClick(View view) {
        Boolean isValid;
        if (InputHelper.textEquals(mobileInput, "")) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if ((FormUtils.getMobileLength(mobileInput) != 10 || (!FormUtils.isValidMobile(mobileInput)))) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTrimmedParam(mobileInput, params, "mobile");
            // Set before the request so onResponse accepts its reply.
            state = stateSendMobile;
            ApiRequest apiRequest = new ApiRequest(CustomerMobileVerification.this, this, ApiUrls.checkMobile, params, CustomerMobileVerification.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isTaskContinued) {
        if (!isTaskContinued) {
            if (state.compareTo(stateSendMobile) == 0) {
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    Intent intent = new Intent(CustomerMobileVerification.this, CustomerVerifyMobileOTP.class);
                    // The number goes on trimmed, and this screen finishes so back does not return
                    // to number entry.
                    InputHelper.putTrimmedExtra(mobileInput, intent, "MobileNumber");
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                } else if (response.equals(ResponseStatus.FAILURE.toString())) {
                    AppHelper.showToast(CustomerMobileVerification.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }
}
