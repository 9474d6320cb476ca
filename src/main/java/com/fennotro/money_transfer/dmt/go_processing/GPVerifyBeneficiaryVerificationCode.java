/*
 * Checks a six-digit one-time code for a beneficiary with the beneficiary verification endpoint.
 * On success it returns the nested response object to the calling screen and closes. Digits come
 * only from the in-app keyboard, because touches on the code view are consumed. currentMode is set
 * before each request so onResponse can tell a verification reply from a resend reply. A 60-second
 * countdown hides the resend link until it runs out.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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

import com.mukesh.OtpView;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ResponseStatus;

public class GPVerifyBeneficiaryVerificationCode extends AppCompatActivity implements Refreshable, ResponseListener {

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }

    public static final int defaultCode = 0;
    /**
     * These are the mode tags compared with currentMode: verify is 1 and resend is 2. The default
     * of 0 matches neither, so a reply that arrives before any request is ignored.
     */
    public Integer verifyMode = 1, resendMode = 2;

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;
    /**
     * Countdown length; 60000 ms gives the 60 seconds shown when the timer finishes.
     */
    public Long timeoutMillis = 60000L;
    public String mobileNumber, transactionId;
    public Integer currentMode = defaultCode;

    public GPVerifyBeneficiaryVerificationCode() {
        TimerStatus status = TimerStatus.STOPPED;
    }

    /**
     * Hides the resend link and shows the countdown row. The counter then ticks once per second
     * until the timeout passes, when the two are swapped back.
     */
    public final void startResendTimer() {
        resendView.setVisibility(View.GONE);
        TimerStatus status = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        CountDownTimer timer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisecondsUntilDone) {
                // Integer division drops the fraction, so 59,400 ms left shows as 59.
                counterView.setText(String.valueOf(millisecondsUntilDone / 1000));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                TimerStatus status = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        };
        timer.start().start();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Error replies are ignored. Malformed JSON or a missing key throws, is only logged by the
        // catch below, and leaves the screen unchanged.
        if (!isError) {
            try {
                JSONObject responseObject;
                String status, message;

                if (currentMode.compareTo(verifyMode) == 0) {
                    responseObject = new JSONObject(response);
                    status = responseObject.getString("status");
                    message = responseObject.getString("message");
                    if (status.equals(ResponseStatus.SUCCESS.toString())) {
                        // Only the nested response object is returned, under the lowercase key
                        // response. If that object is absent, getJSONObject throws and no result
                        // is set.
                        JSONObject responseJSON = responseObject.getJSONObject("response");

                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("response", responseJSON.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals(ResponseStatus.FAILED.toString())) {
                        // On failure the digits are cleared and the server message is shown. Any
                        // other status does nothing.
                        otpView.setText("");
                        AppHelper.showToast(this, message);
                    }
                } else if (currentMode.compareTo(resendMode) == 0) {
                    responseObject = new JSONObject(response);
                    status = responseObject.getString("status");
                    message = responseObject.getString("message");
                    if (status.equals(ResponseStatus.OTP_RESENT.toString())) {
                        // The new transaction ID replaces the old one, so the next verification
                        // refers to the fresh code.
                        transactionId = responseObject.getString("trans_id");
                        String remark = responseObject.getString("remarks");
                        AppHelper.showToast(this, remark);
                        startResendTimer();
                    } else if (status.equals(ResponseStatus.OTP_RESEND_FAILED.toString())) {
                        AppHelper.showToast(this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verify_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // The blocker consumes every touch, so the code view's own touch handling never runs.
        otpView.setOnTouchListener(new GPVerifyBeneficiaryVerificationCodeTouchBlocker());

        // Links the in-app keyboard to the code view so its key presses edit the code directly.
        // The activity is registered as submit listener, and its onRefresh runs verifyOtp.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // The fields are filled only when both extras exist; otherwise mobileNumber and
        // transactionId stay null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Entering the last digit starts verification automatically.
        otpView.setOtpCompletionListener(() -> {
            verifyOtp();
        });

        startResendTimer();
    }

    @Override
    public final void onRefresh() {
        verifyOtp();
    }

    public final void verifyOtp() {
        Boolean isValid;

        // Rejects a blank entry or one whose length from InputHelper.getOtpLength is not 6,
        // showing a toast and refocusing the view without sending anything.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // The mode is set before the request goes out, so the reply is routed to the
            // verification branch. Each value is passed through AppHelper.encryptString.
            currentMode = verifyMode;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppHelper.encryptString(transactionId));
            params.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));
            new ApiRequest(this, this, ApiUrls.GP_VERIFY_BENEFICIARY_OTP, params, this, Boolean.TRUE).execute();
        }
    }

    public void onResendCodeClick(View view) {
        // Sends only the mobile number and the current transaction ID. The reply branch then
        // stores the new ID and restarts the countdown.
        currentMode = resendMode;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(mobileNumber));
        params.put("trans_id", AppHelper.encryptString(transactionId));
        new ApiRequest(this, this, ApiUrls.GP_RESEND_OTP, params, this, Boolean.TRUE).execute();
    }
}
