/*
 * Verifies a mobile number through Firebase phone authentication. onCreate builds the verification
 * callbacks, then requests a code for the number in the intent. When Firebase reports the code as
 * sent, the verification id and resend token are stored and a countdown hides the resend link; the
 * user types six digits on the in-app keyboard and verifyEnteredOtp pairs them with the stored id
 * to make a credential. Both that path and Firebase's own automatic completion end in
 * onOTPVerified, which signs in and passes the outcome to OtpVerificationCompleteListener.
 * verifyInProgress is carried across recreation in the saved-instance bundle.
 */
package com.fennotro.other_services;

import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.concurrent.TimeUnit;

import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ViewUtils;
import otpview.OtpCompletionListener;

public class VerifyFirebaseMobileOTP extends AppCompatActivity implements Refreshable {

    public String mobileNumber = "";

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public FirebaseAuth firebaseAuth;
    /**
     * Built in onCreate before sendOTP runs, since every verifyPhoneNumber call passes it.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * verificationId and resendToken stay null until onCodeSent fills them; verifyEnteredOtp and
     * onResendCodeClick use them.
     */
    public String verificationId;
    public PhoneAuthProvider.ForceResendingToken resendToken;

    public Long countdownMillis = (long) 60000;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_firebase_mobile_o_t_p);

        if (savedInstanceState != null) {
            // Restores verifyInProgress from the bundle while still inside onCreate.
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken resendToken) {
                VerifyFirebaseMobileOTP.this.verificationId = verificationId;
                VerifyFirebaseMobileOTP.this.resendToken = resendToken;
                countText.setText("60");
                startCountdown();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                verifyInProgress = false;
                onOTPVerified(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only invalid-number and too-many-requests failures show a message; any other
                // failure just clears the flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppHelper.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppHelper.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            // A code is requested only when the intent carries MobileNumber.
            sendOTP(mobileNumber);
        }

        ViewUtils.applyStyle(resendText);

        otpView.setOnTouchListener(new VerifyFirebaseMobileOTPTouchBlocker());

        // Initialize EditorInfo and InputConnection
        EditorInfo editorInfo = new EditorInfo();
        InputConnection inputConnection = otpView.onCreateInputConnection(editorInfo);

        // Set InputConnection to your in-app keyboard
        keyboard.setInputConnection(inputConnection);

        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyEnteredOtp();
            }
        });
    }

    private void sendOTP(String mobile) {
        String number = mobile;
        // An empty or null number shows the invalid-number toast instead of calling Firebase.
        if (!TextUtils.isEmpty(number)) {
            sendVerificationCode(number);
            return;
        }
        try {
            AppHelper.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVerificationCode(String number) {
        try {
            // The bare number is prefixed with "+91" and given a 60-second timeout, matching the
            // 60-second countdown.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + number, 60, TimeUnit.SECONDS, VerifyFirebaseMobileOTP.this, verificationCallbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResendCodeClick(View view) {
        resendVerificationCode(mobileNumber, resendToken);
    }

    private void resendVerificationCode(String number, PhoneAuthProvider.ForceResendingToken token) {
        try {
            // Same request as sendVerificationCode plus the token from the last onCodeSent, so
            // Firebase sends a fresh code to the same number.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + number, 60, TimeUnit.SECONDS, VerifyFirebaseMobileOTP.this, verificationCallbacks, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyEnteredOtp() {
        Boolean bValidationSuccessful;
        // Blank input and any entry whose OTP length is not six are rejected with a toast and
        // refocus.
        if (otpView.getText().toString().trim().equals("") || (InputHelper.getOtpLength(otpView) != 6)) {
            bValidationSuccessful = false;
            AppHelper.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            bValidationSuccessful = true;
        }
        if (bValidationSuccessful) {
            String code = otpView.getText().toString().trim();
            try {
                // The typed code is paired with the verificationId from onCodeSent; any exception
                // while building or using the credential is only logged.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                onOTPVerified(credential);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onOTPVerified(PhoneAuthCredential credential) {
        try {
            // Firebase decides during sign-in whether the code was right; the listener, bound to
            // this activity, handles success and failure.
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(VerifyFirebaseMobileOTP.this, new OtpVerificationCompleteListener(VerifyFirebaseMobileOTP.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        resendText.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        // Display and timing live in OtpCountDownTimer, which receives this activity and
        // countdownMillis.
        new OtpCountDownTimer(VerifyFirebaseMobileOTP.this, countdownMillis).start().start();
    }

    public boolean verifyInProgress = false;

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public final void onRefresh() {
        verifyEnteredOtp();
    }

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

}
