/*
 * Verifies the user's mobile number with Firebase phone authentication during registration. On
 * creation it sends a code to "+91" plus the number passed by UserRegistration. The user types the
 * code on an in-app keyboard into an OtpView. A full six-digit entry, or the keyboard's submit,
 * builds a credential from the stored verificationId and signs in. OtpSignInListener then returns
 * RESULT_OK to the form. The callbacks store the verificationId and resend token that verifyOtp
 * and onResendCodeClick need later. ResendCountDownTimer keeps the resend button hidden until the
 * timeout passes.
 */
package com.fennotro.b2c;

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
import com.mukesh.OtpView;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import otpview.OtpCompletionListener;

import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ViewUtils;

public class UserRegVerifyOTP extends AppCompatActivity implements Refreshable {

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * These are public because ResendCountDownTimer reads and writes them directly.
     */
    public TextView countText;
    public LinearLayout resendLayout;
    public TextView resendButton;
    /**
     * Set after a code request is issued, and cleared when Firebase reports completion or failure.
     * It is saved and restored across activity recreation under "key_verify_in_progress".
     */
    public boolean verifyInProgress = false;

    public InAppKeyboard keyboard;
    public OtpView otpView;
    /**
     * The number without a country code. Only emptiness is checked here, and "+91" is added each
     * time a code is requested.
     */
    public String mobileNumber;
    public FirebaseAuth firebaseAuth;

    public static final int STATE_INITIAL = 0;

    /** Resend OTP fields **/
    // Callbacks for the phone number verification
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks;

    // Set once the verification code has been sent to the user's device
    public String verificationId;
    /**
     * Null until onCodeSent runs. It is passed back on resend so Firebase treats the request as a
     * resend of the same verification.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Length of the resend countdown in ms. It is separate from the 60-second timeout given to
     * verifyPhoneNumber, though both currently equal one minute.
     */
    public Long timeoutMillis = 60000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reg_verify_otp);

        // The Bundle is non-null only when the activity is being recreated, so this restores
        // verifyInProgress.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // Views are looked up before any code is requested, because onCodeSent writes to
        // countText, resendButton and resendLayout.
        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
    /* Find the resend views */
        {
            resendLayout = findViewById(R.id.resend_layout);
            resendButton = findViewById(R.id.tvResendOTP);
            countText = findViewById(R.id.count);
        }

        firebaseAuth = FirebaseAuth.getInstance();
        phoneAuthCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(
                                                        PhoneAuthCredential credential) {
                        // Firebase can supply a credential without the user typing anything, for
                        // example by retrieving the SMS automatically. That credential goes
                        // straight to sign-in.
                        verifyInProgress = false;
                        verifyFirebaseAuthWithPhoneNumber(credential);
                    }

                    @Override
                    public void onVerificationFailed(
                                                     FirebaseException e) {
                        verifyInProgress = false;
                        // Only these two failure types show a toast. Any other failure just clears
                        // the flag.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            AppHelper.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            AppHelper.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        // verifyOtp needs this id to build a credential from the typed code. Until
                        // it arrives, manual verification cannot succeed.
                        UserRegVerifyOTP.this.verificationId = verificationId;
                        resendToken = token;

                        // The label is reset and the resend button hidden while the countdown
                        // runs. The timer's onFinish reverses this.
                        countText.setText("60");
                        resendButton.setVisibility(View.GONE);

                        TimerStatus timerStatus = TimerStatus.STARTED;
                        resendLayout.setVisibility(View.VISIBLE);
                        // A new timer starts for every code sent, including each resend.
                        new ResendCountDownTimer(UserRegVerifyOTP.this, timeoutMillis).start().start();
                    }
                };

        /* Get data from intents */
        {
            Intent intent = getIntent();
            // All three extras must be present. If any is missing, no code is requested and no
            // message is shown.
            if ((intent.hasExtra("Name")) && (intent.hasExtra("Email")) && (intent.hasExtra("Mobile"))) {
                String Name = intent.getStringExtra("Name");
                String Email = intent.getStringExtra("Email");
                mobileNumber = intent.getStringExtra("Mobile");
                try {
                    if (TextUtils.isEmpty(mobileNumber))
                        AppHelper.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                    else {
                        try {
                            // The callbacks are bound to this activity. The 60-second value is the
                            // auto-retrieval timeout handed to Firebase.
                            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                    "+91" + mobileNumber, 60, TimeUnit.SECONDS,        // Phone number to verify
                                    UserRegVerifyOTP.this,               // Activity (for callback binding)
                                    phoneAuthCallbacks);      // OnVerificationStateChangedCallbacks

                            verifyInProgress = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.setupViews(resendButton);

        // The touch blocker consumes every touch, so the system keyboard never opens for the
        // OtpView. Input arrives only through the in-app keyboard.
        otpView.setOnTouchListener(new OtpTouchBlocker());

        EditorInfo editorInfo = new EditorInfo();
        // The OtpView's own input connection is handed to the keyboard, so its key presses edit
        // the OtpView's text. The activity is also registered as the submit target, and its
        // onRefresh runs verifyOtp.
        InputConnection ic = otpView.onCreateInputConnection(editorInfo);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Verification starts automatically once the OtpView reports that every digit is filled.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                UserRegVerifyOTP.this.verifyOtp();
            }
        });
    }

    /* Resend the otp */
    public void onResendCodeClick(View view) {
        // This is null if no code has been sent yet, in which case the request is sent without a
        // resend token.
        PhoneAuthProvider.ForceResendingToken finalToken = resendToken;
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + mobileNumber, 60, TimeUnit.SECONDS,
                    UserRegVerifyOTP.this,
                    phoneAuthCallbacks,
                    finalToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only a non-empty entry of exactly six digits. "12345", for example, gives a toast
     * and refocuses the view. A valid code is paired with verificationId to form a credential for
     * sign-in. Any exception from building the credential is only printed.
     */
    public void verifyOtp() {

        Boolean isValid = true;

        String value = otpView.getText().toString().trim();

        if (TextUtils.isEmpty(value) || InputHelper.getOtpLength(otpView) != 6) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }


        if (isValid) {
            try {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                verifyFirebaseAuthWithPhoneNumber(credential);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The sign-in result goes to OtpSignInListener. Registering with the activity removes the
     * listener when the activity stops.
     */
    private void verifyFirebaseAuthWithPhoneNumber(PhoneAuthCredential credential) {
        try {
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(UserRegVerifyOTP.this, new OtpSignInListener(UserRegVerifyOTP.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Restore the state of the activity */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to false when the key is absent. The key must match the one written in
        // onSaveInstanceState.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    /* Save the instance of the activity */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRefresh() {
        // This is the keyboard's submit action, which verifies the current entry.
        verifyOtp();
    }
}
