package com.fennotro;

import app.click.InputHelper;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResultCodes;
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

import credential.OtpCredentialFactory;
import otpview.OtpCompletionListener;

public class VerifyOTP extends AppCompatActivity implements Refreshable {

    public OtpView otpView;
    public TextView resendText;
    public LinearLayout resendLayout;
    public TextView countText;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public String verificationId;
    public com.google.firebase.auth.a_2.a_3 resendToken;
    public String mobileNumber = "";
    public Long timeoutMillis = 60000L;

    public static final int DEFAULT_INDEX = 0;

    public FirebaseAuth firebaseAuth;
    public com.google.firebase.auth.a_2.b_2 otpCallbacks;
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
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);

        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();
        otpCallbacks = new com.google.firebase.auth.a_2.b_2() {
            @Override
            public final void b(String s, com.google.firebase.auth.a_2.a_3 forceResendingToken) {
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
            public final void c(OtpCredentialFactory credentials) {
                verifyInProgress = false;
                verifyCredentials(credentials);
            }

            @Override
            public final void d(FirebaseException e) {
                verifyInProgress = false;
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Integer code = ResultCodes.ERROR;
                    AppHelper.showToast(VerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Integer code = ResultCodes.WARNING;
                    AppHelper.showToast(VerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            boolean mobile = false;
            try {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    mobile = true;
                } else {
                    Integer code = ResultCodes.ERROR;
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
            com.google.firebase.auth.a_2.a().b("+91" + mobile, this, otpCallbacks);
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void verifyCredentials(OtpCredentialFactory credential) {
        try {
            firebaseAuth.a(credential).addOnCompleteListener(this, new VerifyOtpCompleteListener(VerifyOTP.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyEnteredOtp() {
        boolean valid = true;
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            Integer code = ResultCodes.ERROR;
            AppHelper.showToast(VerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (valid) {
            String credentialMobile = verificationId;
            String credentialOtp = otpView.getText().toString().trim();
            try {
                OtpCredentialFactory credential = OtpCredentialFactory.create(credentialMobile, credentialOtp);
                verifyCredentials(credential);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResendCodeClick(View view) {
        try {
            com.google.firebase.auth.a_2.a().c("+91" + mobileNumber, this, otpCallbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
