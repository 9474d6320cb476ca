/*
 * Checks a six-digit SMS OTP, passed in by the previous screen, against what the user types on the
 * in-app keyboard, and on a match opens EmailVerification with the mobile number. Touches on the
 * OtpView are consumed, so digits arrive only through the in-app keyboard's input connection.
 * Verification runs on OtpView completion or on keyboard submit through onRefresh. A 20-second
 * countdown keeps the resend link hidden. A resend posts the encrypted mobile number, and any
 * reply other than "1" becomes the new expected OTP and restarts the countdown.
 */
package com.fennotro.other_services;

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

import app.core.ApiRequest;
import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ViewUtils;
import otpview.OtpCompletionListener;

public class VerifyMobileOTP extends AppCompatActivity implements Refreshable, ApiResponseCallback {

    public String mobileNumber = "", otp = "";

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;

    /**
     * 20000 ms, shown as the 20-second countdown that onCreate starts at "20".
     */
    public Long countdownMillis = (long) 20000;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // Both extras are needed; otherwise otp stays empty and no six-digit entry can match.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otp = intent.getStringExtra("OTP");
        }

        countText.setText("20");
        startCountdown();

        ViewUtils.applyStyle(resendText);

        otpView.setOnTouchListener(new VerifyMobileOTPTouchBlocker());

        // Initialize EditorInfo and InputConnection
        EditorInfo editorInfo = new EditorInfo();
        InputConnection inputConnection = otpView.onCreateInputConnection(editorInfo);

        // Set InputConnection to your in-app keyboard
        keyboard.setInputConnection(inputConnection);

        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });
    }

    public final void verifyOtp() {
        Boolean bValidationSuccessful;
        // Blank input and any entry whose OTP length is not six are rejected before the
        // comparison.
        if (otpView.getText().toString().trim().equals("") || (InputHelper.getOtpLength(otpView) != 6)) {
            bValidationSuccessful = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            bValidationSuccessful = true;
        }
        if (bValidationSuccessful) {
            // An exact match with the expected code opens EmailVerification, and finish removes
            // this screen from the back stack.
            if (otpView.getText().toString().trim().equals(otp)) {
                Intent intent = new Intent(VerifyMobileOTP.this, EmailVerification.class);
                intent.putExtra("MobileNumber", mobileNumber);
                startActivity(intent);
                finish();
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }
    }

    public final void startCountdown() {
        resendText.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, e.g. 7900 ms remaining shows "7".
                countText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countText.setText(String.valueOf(countdownMillis / 1000));
                countText.setText("20");
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    @Override
    public final void onServiceResponse(String result, boolean isNetworkError) {
        if (!isNetworkError) {
            // Only "1" is treated as failure; any other body on a successful call is stored as the
            // OTP and restarts the countdown.
            if (result.equals("1")) {
                AppHelper.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else {
                otp = result;
                startCountdown();
            }
        }
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        // The mobile number is encrypted by AppHelper before it is sent.
        params.put("mobile", AppHelper.encryptString(mobileNumber));
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.RESEND_MOBILE_OTP, params, this, true);
        apiRequest.execute();
    }


    @Override
    public final void onRefresh() {
        verifyOtp();
    }

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

}
