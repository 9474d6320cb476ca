/*
 * Checks a six-digit emailed code against the one passed in by the previous screen and, on a
 * match, opens Registration with the mobile number, email and referral code, then closes. Digits
 * come from an in-app keyboard wired to the OTP view's input connection, because touches on the
 * view itself are consumed. A 60-second countdown hides the resend link until it ends. A resend
 * posts the encrypted email, and any reply other than the four status codes becomes the new
 * expected code and restarts the countdown.
 */
package com.fennotro;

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
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class CustomerVerifyEmailOTP extends AppCompatActivity implements Refreshable, ResponseListener {

    private static final int NO_INDEX = 0;
    InAppKeyboard keyboard;
    OtpView otpView;
    LinearLayout resendLayout;
    TextView resendOtpText;
    TextView countdownText;
    public String mobileNumber = "";
    /**
     * Filled from intent extras only when all four are present; otherwise they stay empty, and an
     * empty expectedOtp can never equal a six-digit entry.
     */
    public String expectedOtp = "";
    public String emailId = "";
    /**
     * Ticks are one second apart and the display is millisUntilFinished / 1000 truncated, e.g.
     * 59400 shows 59.
     */
    public Long timeoutMillis = 60000L;
    private enum TimerStatus {STARTED, STOPPED;}
    String referCode = "";

    /**
     * Rejects an empty entry, or one whose length by InputHelper.getOtpLength is not 6, with a
     * toast. A full entry is compared locally with expectedOtp, with no server call.
     */
    private void verifyOtp() {
        Boolean allow = false;
        if(otpView.getText().toString().trim().equals("") || (InputHelper.getOtpLength(otpView) != 6)) {
            allow = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            allow = true;
        }

        if(allow) {
            if(otpView.getText().toString().trim().equals(expectedOtp)) {
                Intent intent = new Intent(CustomerVerifyEmailOTP.this, Registration.class);
                intent.putExtra("MobileNumber", mobileNumber);
                intent.putExtra("EmailID", emailId);
                intent.putExtra("ReferCode", referCode);
                startActivity(intent);
                finish();
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendOtpText = findViewById(R.id.tvResendOTP);
        countdownText = findViewById(R.id.count);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
            emailId = intent.getStringExtra("EmailID");
            referCode = intent.getStringExtra("ReferCode");
        }

        countdownText.setText("60");
        startResendTimer();

        ViewUtils.setupActionButtons(resendOtpText);

        // TouchBlocker consumes every touch, so taps on the view do nothing and digits arrive only
        // through the in-app keyboard.
        otpView.setOnTouchListener(new TouchBlocker());

        // The keyboard writes into the OTP view through this connection, and its submit action
        // calls onRefresh, which verifies.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Entering the last digit verifies automatically, the same as pressing submit.
        otpView.setOtpCompletionListener(() -> {
            verifyOtp();
        });
    }

    /**
     * Hides the resend link and shows the countdown layout; when time runs out the display resets
     * to 60, the layout hides and the link reappears.
     */
    private void startResendTimer() {
        resendOtpText.setVisibility(View.GONE);
        CustomerVerifyEmailOTP.TimerStatus timerStatus = CustomerVerifyEmailOTP.TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                countdownText.setText(String.valueOf(timeoutMillis / 1000));
                countdownText.setText("60");
                CustomerVerifyEmailOTP.TimerStatus status = CustomerVerifyEmailOTP.TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendOtpText.setVisibility(View.VISIBLE);
            }
        }.start();
        // the already running timer is started a second time
        countDownTimer.start();
    }


    /**
     * Handles the resend reply: 0 to 3 are status codes shown as toasts, and any other non-error
     * reply is taken as the new expected code before the countdown restarts.
     */
    @Override
    public void onResponse(String result, boolean hasError) {
        if(!hasError) {
            if (result.equals("0")) {
                AppHelper.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else if (result.equals("1")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (result.equals("2")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_email_id));
            } else if (result.equals("3")) {
                AppHelper.showToast(this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                expectedOtp = result;
                startResendTimer();
            }
        }
    }

    /**
     * The email is passed through AppHelper.encryptString before posting; the reply is handled in
     * onResponse.
     */
    public void onResendCodeClick(View v) {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("email", AppHelper.encryptString(emailId));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.RESEND_EMAIL_OTP, postData, this, true);
        apiRequest.execute();
    }

    /**
     * Called by the in-app keyboard's submit action, registered in onCreate.
     */
    @Override
    public void onRefresh() {
        verifyOtp();
    }
}
