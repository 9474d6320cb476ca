/*
 * Verifies a mobile number with Firebase phone authentication. onCreate requests a code for the
 * MobileNumber extra. When Firebase reports the code as sent, the verification id and resend token
 * are stored and a VerifyOtpTimer countdown starts. The code is typed through the in-app keyboard
 * into otpView, and a full entry or the keyboard's submit calls verifyEnteredOtp, which builds a
 * credential and signs in. A credential Firebase delivers directly signs in the same way, and
 * verifyInProgress survives activity recreation through the saved state.
 */
package com.fennotro;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import java.util.concurrent.TimeUnit;

import app.click.InputHelper;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ViewUtils;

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
import com.mukesh.OtpView;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import otpview.OtpCompletionListener;

public class VerifyOTP extends AppCompatActivity implements Refreshable {

    public OtpView otpView;
    public TextView resendText;
    public LinearLayout resendLayout;
    /**
     * countText shows the seconds left; onCodeSent hides resendText and shows resendLayout, which
     * holds the countdown.
     */
    public TextView countText;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * verificationId stays null until onCodeSent runs; resendToken from the same callback lets
     * onResendCodeClick ask for a new code.
     */
    public String verificationId;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public String mobileNumber = "";
    /**
     * 60000 ms is the countdown length; the verifyPhoneNumber calls pass a matching 60-second
     * timeout.
     */
    public Long timeoutMillis = 60000L;

    public static final int DEFAULT_INDEX = 0;

    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallbacks;
    /**
     * True after a code request is issued and cleared when Firebase reports completion or failure;
     * it is kept in the saved instance state.
     */
    public boolean verifyInProgress = false;

    private static final String VERIFY_IN_PROGRESS_KEY = "key_verify_in_progress";

    public InAppKeyboard keyboard;

    public VerifyOTP() {
        TimerStatus status = TimerStatus.STOPPED;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_o_t_p);
        // Restoring here makes verifyInProgress available during onCreate; the framework later
        // calls onRestoreInstanceState again with the same bundle.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);

        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();
        otpCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public final void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Stores the id that getCredential needs and the token a resend needs, then shows
                // the countdown in place of the resend text.
                verificationId = s;
                resendToken = forceResendingToken;
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                TimerStatus status = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                VerifyOtpTimer timer = new VerifyOtpTimer(VerifyOTP.this, timeoutMillis);
                timer.start();
                timer.start();
            }

            @Override
            public final void onVerificationCompleted(PhoneAuthCredential credentials) {
                // Firebase delivered a credential without the user typing the code, so sign-in
                // proceeds directly.
                verifyInProgress = false;
                verifyCredentials(credentials);
            }

            @Override
            public final void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only an invalid number or too many requests give a toast; other failures just
                // clear the flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppHelper.showToast(VerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppHelper.showToast(VerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            // An empty MobileNumber extra shows a toast and sends no code; without the extra,
            // nothing is requested at all.
            boolean mobile = false;
            try {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    mobile = true;
                } else {
                    AppHelper.showToast(VerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mobile) {
                startPhoneNumberVerification(mobileNumber);
            }
        }

        ViewUtils.applyTextStyle(resendText);
        otpView.setOnTouchListener(new TouchBlocker());

        // The keyboard writes into otpView through its input connection, and this activity, as a
        // Refreshable, is set as the keyboard's submit listener.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public final void onOtpCompleted() {
                verifyEnteredOtp();
            }
        });
    }

    private void startPhoneNumberVerification(String mobile) {
        try {
            // The number gets a +91 prefix, so mobileNumber is expected without it. Passing this
            // activity ties the callbacks to its lifecycle, and verifyInProgress is set only if
            // the request call does not throw.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobile, 60, TimeUnit.SECONDS, this, otpCallbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void verifyCredentials(PhoneAuthCredential credential) {
        try {
            // The listener is registered with this activity, so the Tasks API drops it when the
            // activity stops.
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new VerifyOtpCompleteListener(VerifyOTP.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyEnteredOtp() {
        boolean valid = true;
        // Blank input, or a length other than 6 from InputHelper.getOtpLength, is refused: 12345
        // gives a toast and refocuses the OTP field.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppHelper.showToast(VerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (valid) {
            String credentialMobile = verificationId;
            String credentialOtp = otpView.getText().toString().trim();
            try {
                // Pairs the stored verificationId with the typed code; exceptions from building or
                // using the credential are only logged.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(credentialMobile, credentialOtp);
                verifyCredentials(credential);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResendCodeClick(View view) {
        try {
            // Passing resendToken asks Firebase to resend for the earlier request rather than
            // start a new one.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, otpCallbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean returns false when the key is absent.
        verifyInProgress = savedInstanceState.getBoolean(VERIFY_IN_PROGRESS_KEY);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(VERIFY_IN_PROGRESS_KEY, verifyInProgress);
    }

    @Override
    public final void onRefresh() {
        verifyEnteredOtp();
    }
}
