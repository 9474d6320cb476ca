/*
 * Verifies a customer's mobile number by SMS code through Firebase phone authentication. onCreate
 * reads the number and refer code from the launching intent and, if the number is non-empty,
 * requests a code for it. The Firebase callbacks store the verification id and resend token and
 * show the resend countdown. Automatic retrieval, a completed six-digit entry and the in-app
 * keyboard's submit (via onRefresh) all end in verifyOtpCredentialFactory, which signs in and
 * passes the result to CustomerOtpResultListener. Only verifyInProgress survives activity
 * recreation.
 */
package com.fennotro;

import com.google.firebase.auth.PhoneAuthCredential;
import java.util.concurrent.TimeUnit;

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
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken;
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks;
import com.mukesh.OtpView;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import otpview.OtpCompletionListener;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ViewUtils;

/**
 * Implements Refreshable so that it can be registered as the in-app keyboard's submit listener,
 * which arrives in onRefresh.
 */
public class CustomerVerifyMobileOTP extends AppCompatActivity implements Refreshable {

    public static final int ZERO_INDEX = 0;

    // Views
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public InAppKeyboard keyboard;

    public String mobileNumber = "";

    public String verificationId;
    public FirebaseAuth auth;
    public OnVerificationStateChangedCallbacks callbacks;

    public ForceResendingToken resendToken;

    // Timer Status
    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;
    /**
     * 60000 ms, the same span as the 60-second timeout passed to verifyPhoneNumber and the "60"
     * written to the countdown label.
     */
    public Long timeoutMillis = 60000L;

    /**
     * Set true once a code request has been issued; cleared by automatic completion or failure,
     * and saved and restored with the instance state.
     */
    public boolean verifyInProgress = false;

    public String referCode = "";

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_mobile_o_t_p);

        // Only restores the boolean flag, so running it here and again when the framework restores
        // state gives the same result.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);

        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        // Must be assigned before sendVerificationCode runs below, because the request takes the
        // callbacks object at call time.
        callbacks = new OnVerificationStateChangedCallbacks() {

            @Override
            public void onCodeSent(String newVerificationId, ForceResendingToken token) {
                /** Callback method **/
                verificationId = newVerificationId;
                resendToken = token;

                /** Hide the resend text and start the resend countdown **/
                countText.setText("60");

                resendText.setVisibility(View.GONE);
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                // Each code sent, including every resend, builds a new timer from this activity
                // and timeoutMillis.
                new MobileOtpTimer(CustomerVerifyMobileOTP.this, timeoutMillis).start().start();

            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential otpCredential) {
                /** Callback method **/
                /* Called when verification is done automatically */
                verifyInProgress = false;
                // An auto-retrieved credential takes the same sign-in path as a code the user
                // typed.
                verifyOtpCredentialFactory(otpCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                /** Callback method **/
                verifyInProgress = false;
                String message = "";
                // Only these two exception types produce a toast; any other failure returns
                // silently after the flag is cleared.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    message = getResources().getString(R.string.invalid_mobile_number);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // SMS quota exceeded
                    message = getResources().getString(R.string.cannot_send_otp);
                } else {
                    return;
                }
                AppHelper.showToast(CustomerVerifyMobileOTP.this, message);
            }

        };

        int valid = 0;

        /* Receive user details from previous screen */
        Intent i = getIntent();
        // Both extras must be present; if either is missing, no code is requested.
        if (i.hasExtra("MobileNumber") && i.hasExtra("ReferCode")) {
            mobileNumber = i.getStringExtra("MobileNumber");
            referCode = i.getStringExtra("ReferCode");
            try {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    valid = 1;
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // valid stays 0 when the number is empty, so no request is made in that case.
            if (valid != 0) {
                /* Generate OTP and send to the given mobile number */
                sendVerificationCode(mobileNumber);
            }

        }

        ViewUtils.applyClickStyle(resendText);

        // Set input connection to read data from InAppKeyboard
        otpView.setOnTouchListener(new TouchBlocker());
        // Characters typed on the InAppKeyboard reach the OtpView through the InputConnection the
        // OtpView creates here.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });

    }

    /* Generate OTP and send to the given mobile number */
    private void sendVerificationCode(String mobile) {
        try {
            // The number is always sent with the "+91" prefix, for example "9876543210" becomes
            // "+919876543210"; passing this activity ties the callbacks to its lifecycle.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobile, 60, TimeUnit.SECONDS, this, callbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Resend OTP to the given mobile number */
    public void onResendCodeClick(View view) {
        // resendToken is null until onCodeSent has fired at least once.
        resendVerificationCode(mobileNumber, resendToken);
    }

    private void resendVerificationCode(String mobile, ForceResendingToken token) {
        try {
            // Passing the token from the earlier onCodeSent asks Firebase to send a fresh SMS for
            // the same number.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobile, 60, TimeUnit.SECONDS, this, callbacks, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Verify entered OTP with generated OTP */
    public final void verifyOtp() {
        Boolean valid = true;
        // Rejects blank text or any entry for which InputHelper.getOtpLength does not report 6,
        // then returns focus to the OtpView.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (valid) {
            String verificationCode = otpView.getText().toString().trim();
            try {
                // verificationId comes from onCodeSent; any exception while building or using the
                // credential is only printed, with no message to the user.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
                verifyOtpCredentialFactory(credential);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* Sign in with the OTP credential; the listener handles the result */
    private void verifyOtpCredentialFactory(PhoneAuthCredential credential) {
        try {
            // Registering the listener with this activity scopes it to the activity's lifecycle;
            // handling of success or failure is left to CustomerOtpResultListener.
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new CustomerOtpResultListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
    }

    @Override
    public final void onRefresh() {
        // The keyboard's submit runs the same validation and sign-in as a completed entry.
        verifyOtp();
    }

}
