/*
 * Verifies a login by a code sent to e-mail, checking the typed code against the one returned by
 * the server. onCreate reads the mobile number, password and e-mail from the intent and asks the
 * server to send the code only when all three are present. onResponse turns the replies 0 to 3
 * into messages, and otherwise keeps the reply as the expected code and starts the resend
 * countdown. The code is typed on the in-app keyboard, and both its submit and a completed OtpView
 * lead to validateOtp. On a match, validateOtp saves the credentials and hands off to
 * FirebaseLoginHandler.
 */
package com.fennotro;

import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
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
import app.core.FirebaseLoginHandler;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ViewUtils;
import otpview.OtpCompletionListener;

public class VerifyLoginEmailOTP extends AppCompatActivity implements Refreshable, ResponseListener {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    /**
     * otp stays empty until a code response arrives, and validateOtp compares only non-empty
     * input, so no entry can match before then.
     */
    public String mobileNumber = "", password = "", email, otp = "";

    /**
     * 60000 ms is 60 s, the same count written to countText before the first request.
     */
    public Long timeoutMillis = 60000L;

    public TextView resendText, countText;
    public LinearLayout resendLayout;
    public static final int DEFAULT_CODE = 0;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public VerifyLoginEmailOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_email_otp);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();

        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Password") && intent.hasExtra("Email")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");
            email = intent.getStringExtra("Email");

            countText.setText("60");
            sendOtpRequest();
        }

        ViewUtils.disableSelection(resendText);

        otpView.setOnTouchListener(new EmailOtpTouchBlocker());

        // The keyboard writes through this connection into otpView, while the touch blocker above
        // stops taps from opening the system keyboard.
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

    public void sendOtpRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", AppHelper.encryptString(email));

        new ApiRequest(this, this, ApiUrls.LOGIN_EMAIL_OTP, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The four exact strings 0, 1, 2 and 3 are error results; any other non-error
            // response, such as a six-digit code, is taken as the code itself.
            if (response.equals("0")) {
                AppHelper.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                AppHelper.showToast(this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                // Any other response is the OTP that was sent to the e-mail address
                otp = response;

                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);

                LoginEmailOtpTimer timerTask = new LoginEmailOtpTimer(VerifyLoginEmailOTP.this, timeoutMillis);
                timerTask.start().start();
            }
        }
    }

    public void onResendCodeClick(View view) {
        sendOtpRequest();
    }

    @Override
    public void onRefresh() {
        validateOtp();
    }

    public void validateOtp() {
        Boolean status = false;
        // Empty input is caught first; otherwise the code must be exactly six characters long, as
        // counted by InputHelper, before it is compared with otp.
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
            if (!otpView.getText().toString().trim().equals(otp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                // On a match, the mobile number and password from the intent are saved first, then
                // FirebaseLoginHandler takes over with this activity passed as both arguments.
                AppHelper.saveLoginCredentials(this, mobileNumber, password);

                FirebaseLoginHandler handler = new FirebaseLoginHandler(true, false);
                handler.checkFirebaseToken(this, this);
            }
        }
    }
}
