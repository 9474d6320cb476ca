/*
 * Verifies a login by an SMS code through Firebase phone authentication. onCreate builds the
 * callback object and, if the intent carries a non-empty mobile number and a password, asks
 * PhoneAuthProvider to send a code to that number with the +91 prefix. onCodeSent keeps the
 * verification id and resend token that validateOtp and onResendCodeClick need, and starts the
 * countdown. If Firebase verifies the number by itself, onVerificationCompleted signs in directly.
 * A typed code reaches validateOtp through the in-app keyboard's submit or OtpView completion, and
 * both sign-in paths finish in VerifyLoginOtpCompleteListener.
 */
package com.fennotro;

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

public class VerifyLoginOTP extends AppCompatActivity implements Refreshable {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public String mobileNumber = "", password = "";

    public Long timeoutMillis = 60000L;

    public TextView resendText, countText;
    public LinearLayout resendLayout;
    public FirebaseAuth auth;
    public static final int DEFAULT_CODE = 0;
    /**
     * Null until onCodeSent runs; validateOtp passes it to getCredential inside a try whose catch
     * only prints the exception.
     */
    public String verificationId;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks;
    /**
     * Passed to every resend so Firebase handles the request as a resend of the same verification;
     * it is null until onCodeSent.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * True while a verifyPhoneNumber call started in onCreate awaits a result; it is saved and
     * restored with the instance state.
     */
    public boolean verifyInProgress = false;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public VerifyLoginOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Boolean isValid = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_o_t_p);

        // Restores verifyInProgress at once; the framework later calls onRestoreInstanceState
        // again with the same bundle, which sets the same value.
        if (savedInstanceState != null){
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        phoneAuthCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationFailed(FirebaseException exception) {
                verifyInProgress = false;
                // Only invalid-credential and too-many-requests failures show a message; any other
                // failure clears verifyInProgress silently.
                if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                    AppHelper.showToast(VerifyLoginOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (exception instanceof FirebaseTooManyRequestsException) {
                    AppHelper.showToast(VerifyLoginOTP.this,getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(String mVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = mVerificationId;
                resendToken = token;

                // Resetting the count here means each sent code, including a resend, restarts the
                // display at 60.
                countText.setText("60");

                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);

                VerifyLoginOtpTimer timerTask = new VerifyLoginOtpTimer(VerifyLoginOTP.this, timeoutMillis);
                timerTask.start().start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase can complete without a typed code, for instance by reading the SMS
                // itself, and the credential is then signed in directly with the same completion
                // listener that validateOtp uses.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential)
                            .addOnCompleteListener(VerifyLoginOTP.this, new VerifyLoginOtpCompleteListener(VerifyLoginOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Intent intent = getIntent();

        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Password")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");

            try {
                // isValid blocks the verification request when the number is empty; a missing
                // extra skips the whole block instead.
                if (TextUtils.isEmpty(mobileNumber)) {
                    AppHelper.showToast(this, getResources().getString(R.string.invalid_mobile_number));
                    isValid = false;
                }
            } catch (Exception e) {
                isValid = false;
                e.printStackTrace();
            }

            if (isValid) {
                try {
                    PhoneAuthProvider manager = PhoneAuthProvider.getInstance();
                    // A ten-digit number becomes +91 followed by those digits; the 60-second
                    // timeout matches timeoutMillis and the counter text.
                    manager.verifyPhoneNumber(
                            "+91" + mobileNumber,
                            60,
                            TimeUnit.SECONDS,
                            this,
                            phoneAuthCallbacks
                    );
                    verifyInProgress = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        ViewUtils.disableSelection(resendText);

        otpView.setOnTouchListener(new OtpTouchBlocker());

        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                validateOtp();
            }
        });
    }

    @Override
    public void onRefresh() {
        validateOtp();
    }

    public void onResendCodeClick(View view) {
        try {
            PhoneAuthProvider manager = PhoneAuthProvider.getInstance();
            // Same request as in onCreate with the stored resend token added; the resulting
            // onCodeSent restarts the countdown.
            manager.verifyPhoneNumber(
                    "+91" + mobileNumber,
                    60,
                    TimeUnit.SECONDS,
                    this,
                    phoneAuthCallbacks,
                    resendToken
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same empty and six-character checks as on the e-mail screen run before any Firebase call
     * is made.
     */
    public void validateOtp() {
        Boolean status = false;
        if (otpView.getText().toString().trim().equals("")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (InputHelper.getOtpLength(otpView) != 6) {
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            status = true;
        }

        if (status) {
            try {
                // Builds the credential from the stored verification id and the trimmed entry;
                // Firebase decides whether the code is right, so no local comparison is made.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                try {
                    auth.signInWithCredential(credential)
                            .addOnCompleteListener(this, new VerifyLoginOtpCompleteListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only verifyInProgress is saved; verificationId and resendToken are not put in the
        // bundle.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }
}
