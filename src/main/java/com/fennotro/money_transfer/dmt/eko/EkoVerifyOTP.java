/*
 * Collects a six-digit OTP through an in-app keyboard and verifies it with the server, showing a
 * 60-second countdown before the resend link appears. The OTP view ignores touches and gets its
 * input only from the keyboard, whose submit, like completing the OTP, runs verifyOtp. Verify and
 * resend share one onResponse, so currentRequest is set before each call to route the reply. A
 * status 2 verify reply, or a status 1 resend reply, returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.fennotro.money_transfer.dmt.eko;

import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;

import com.mukesh.OtpView;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoVerifyOTP extends AppCompatActivity implements Refreshable, ResponseListener {

    public InAppKeyboard keyboard;
    public static final int DEFAULT_INDEX = 0;
    public TextView messageText, resendText, counterText;
    public OtpView otpView;
    /**
     * refId is replaced by each successful resend, so a later verify sends the newest reference.
     */
    public String mobileNumber, refId = "";
    public LinearLayout resendLayout;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Countdown length in milliseconds; onFinish shows it in seconds as 60.
     */
    public Long timeoutMillis = 60000L;
    /**
     * currentRequest records which call was sent last, so onResponse can tell a verify reply
     * from a resend reply.
     */
    public Integer currentRequest = 0, verifyRequest = 1, resendRequest = 2;
    /**
     * When a resend reply has status 1, this flag decides which screen the result intent names.
     */
    public Boolean isMobileVerification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_verify_otp);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageText = findViewById(R.id.tvMessage);
        resendText = findViewById(R.id.tvResendCode);
        counterText = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // TouchConsumer swallows touches so the system keyboard does not open; the in-app keyboard
        // writes through the OTP view's input connection instead.
        otpView.setOnTouchListener(new TouchConsumer());
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // This activity is the submit target, and its onRefresh runs verifyOtp.
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without both extras, mobileNumber stays null and refId stays empty, but the timer still
        // starts.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("otp_ref_id")) {

            mobileNumber = intent.getStringExtra("MobileNumber");
            refId = intent.getStringExtra("otp_ref_id");

            messageText.setText((getResources().getString(R.string.verification_code_msg) + " " + mobileNumber));

            if (intent.hasExtra("isMobileVerification")) {
                isMobileVerification = intent.getBooleanExtra("isMobileVerification", false);
            }
        }

        otpView.setOtpCompletionListener(() -> verifyOtp());

        startResendTimer();
    }

    /**
     * Marks the pending call as a resend before sending it, so onResponse reads the new reference
     * id from the reply.
     */
    public void onResendCodeClick(View view) {
        currentRequest = resendRequest;
        HashMap<String, String> request = new HashMap<>();
        request.put("mobile_number", AppHelper.encryptString(mobileNumber));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.EKO_RESEND_OTP, request, this, true);
        apiRequest.execute();
    }

    @Override
    public void onRefresh() {
        verifyOtp();
    }

    public void verifyOtp() {
        Boolean isValid = true;

        // Rejects blank input and any length other than 6 as counted by InputHelper.getOtpLength;
        // no request is sent in that case.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            currentRequest = verifyRequest;

            HashMap<String, String> request = new HashMap<>();
            request.put("mobile_number", AppHelper.encryptString(mobileNumber));
            request.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));
            request.put("ref_no", AppHelper.encryptString(refId));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.EKO_VERIFY_OTP, request, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isFromServer) {
        if (!isFromServer) {
            // compareTo compares the boxed Integer fields by value; == on them would compare
            // references.
            if (currentRequest.compareTo(verifyRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status 2 returns RESULT_OK and closes; status 1 only shows the message so
                    // the user can try again; other statuses are ignored.
                    if (status.equals("2")) {
                        AppHelper.showToast(this, message);
                        Intent intent = new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals("1")) {
                        AppHelper.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(resendRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status 2 stores the new reference and restarts the countdown, status 1
                    // closes with RESULT_OK, and status 3 only shows the message.
                    if (status.equals("2")) {
                        AppHelper.showToast(this, message);
                        JSONObject data = jsonObject.getJSONObject("data");
                        refId = data.getString("otp_ref_id");
                        startResendTimer();
                    } else if (status.equals("1")) {
                        AppHelper.showToast(this, message);
                        Intent intent;
                        if (isMobileVerification) {
                            intent = new Intent(this, EkoMobileVerification.class);
                        } else {
                            intent = new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals("3")) {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the resend link and shows the counter until the timer ends, then swaps the two back.
     */
    public void startResendTimer() {
        resendText.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterText.setText("60");

        new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 59999 ms remaining shows as 59.
                counterText.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the counter text to 60 (60000 / 1000) as it is hidden.
                counterText.setText(String.valueOf(timeoutMillis / 1000));
                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }
}
