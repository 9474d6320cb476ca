/*
 * An OTP entry screen serving two flows: verifying a remitter by mobile number, and confirming a
 * beneficiary deletion. Which flow runs is set in onCreate from the launch extras. A completed OTP
 * view and keyboard submit (onRefresh) both call verifyOtp. verifyOtp posts to the verify-remitter
 * or delete-beneficiary endpoint. On status "1" the screen sets RESULT_OK and finishes, so the
 * caller can act.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import otpview.OtpCompletionListener;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;

public class INSTPayRemitterVerificationCode extends AppCompatActivity implements Refreshable, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    /**
     * mobileNumber is set only in the remitter flow and beneficiaryID only in the delete flow; the
     * other one stays null.
     */
    public String mobileNumber, remitterID, beneficiaryID;
    /**
     * isDeleteBeneficiary picks the endpoint and how the reply is handled. isRegistration only
     * changes which class the result intent names.
     */
    public Boolean isRegistration = false, isDeleteBeneficiary = false;

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);

        otpView.setOnTouchListener(new TouchConsumer());
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without RemitterID no other extra is read. If both MobileNumber and BeneficiaryID are
        // present, the remitter flow wins.
        if (intent.hasExtra("RemitterID")) {
            remitterID = intent.getStringExtra("RemitterID");
            if (intent.hasExtra("MobileNumber")) {
                mobileNumber = intent.getStringExtra("MobileNumber");
                messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
                if (intent.hasExtra("isRegistration")) {
                    isRegistration = intent.getBooleanExtra("isRegistration", false);
                }
            } else if (intent.hasExtra("BeneficiaryID") && intent.hasExtra("isDeleteBeneficiary")) {
                beneficiaryID = intent.getStringExtra("BeneficiaryID");
                messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + getResources().getString(R.string.mobile_number));
                isDeleteBeneficiary = intent.getBooleanExtra("isDeleteBeneficiary",false);
            }
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });
    }

    @Override
    public final void onRefresh() {
        verifyOtp();
    }

    public final void verifyOtp() {
        Boolean valid = true;
        // Exactly 6 characters are required, as counted by InputHelper.getOtpLength. For example,
        // five digits show the toast and send nothing.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            // remitterid and the OTP go out encrypted in both flows.
            params.put("remitterid", AppHelper.encryptString(remitterID));
            params.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));

            String url = ApiUrls.INSTPAY_VERIFY_REMITTER;
            // The delete flow adds beneficiaryid and switches the URL. Otherwise mobile_number is
            // sent to the verify endpoint.
            if (isDeleteBeneficiary) {
                params.put("beneficiaryid", AppHelper.encryptString(beneficiaryID));
                url = ApiUrls.INSTPAY_DELETE_BENEFICIARY;
            } else {
                params.put("mobile_number", AppHelper.encryptString(mobileNumber));
            }

            // The reply comes back to onResponse, since this activity is the ResponseListener.
            ApiRequest apiRequest = new ApiRequest(this, this, url, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean hasError) {
        if (!hasError) {
            try {
                JSONObject resObj = new JSONObject(response);
                String status = resObj.getString("status");
                String message = resObj.getString("message");

                // The server message is toasted for every status, including failures.
                AppHelper.showToast(this, message);
                if (status.equals("1")) {
                    // A successful delete returns OK without reading the data object.
                    if (isDeleteBeneficiary) {
                        Intent returnIntent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayBeneficiaries.class);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        JSONObject dataObj = resObj.getJSONObject("data").getJSONObject("remitter");
                        // This local remitterID hides the field, and only is_verified decides what
                        // happens next.
                        String remitterID = dataObj.getString("id");
                        String isVerified = dataObj.getString("is_verified");

                        // If is_verified is anything other than "1", the screen stays open so the
                        // user can enter the code again.
                        if (isVerified.equals("1")) {
                            // Both branches return RESULT_OK with an intent that carries no
                            // extras. The caller that started this screen with code 1234 is what
                            // reacts to it.
                            if (isRegistration) {
                                Intent intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayRemitterRegistration.class);
                                setResult(RESULT_OK, intent);
                            } else {
                                Intent intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayMobileVerification.class);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Swallows touches so the system keyboard does not open; input comes from the in-app keyboard
    static class TouchConsumer implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
