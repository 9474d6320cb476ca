/*
 * Screen where the user enters a six-digit OTP on an in-app keyboard, sends it for verification,
 * and can ask for a resend once a countdown ends. A single response callback serves both requests,
 * so verifyOtp and onResendCodeClick set the shared requestType before sending, and onResponse
 * branches on it. A successful verification opens the beneficiaries screen with the mobile number
 * and sender name and closes this one. A failed one clears the entry, and a successful resend
 * restarts the countdown.
 */
package com.fennotro.money_transfer.dmt;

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

public class DMTVerificationCode extends AppCompatActivity implements Refreshable, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;
    public String mobileNumber, referenceNumber, senderName;
    /**
     * Countdown length in milliseconds; 60000 gives one tick per second for 60 seconds and sets
     * the counter text shown when the timer finishes.
     */
    public Long timerMillis = (long) 60000;

    public enum TimerStatus {
        STARTED,
        STOPPED;
    }

    /**
     * Tells onResponse which request the next reply answers; the starting 0 matches neither code,
     * so a reply before any request is ignored.
     */
    public Integer requestType = 0;
    public Integer verifyRequestCode = 1;
    public Integer resendRequestCode = 2;

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies change nothing; a reply without "status" or "message" throws inside the
        // try and is only printed.
        if (!isError) {
            try {
                JSONObject jsonObject = null;
                String status = "";
                String message = "";
                if (requestType.compareTo(verifyRequestCode) == 0) {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    AppHelper.showToast(this, message);

                    // Server status strings are compared with the names of ResponseStatus
                    // constants via toString.
                    if (status.equals(ResponseStatus.VERIFY_SUCCESS.toString())) {
                        Intent intent = new Intent(DMTVerificationCode.this, DMTBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("SenderName", senderName);
                        startActivity(intent);
                        finish();
                    } else if (status.equals(ResponseStatus.VERIFY_FAILED.toString()) || status.equals(ResponseStatus.VERIFY_ERROR.toString())) {
                        // Clearing the field lets the user type again, and the completion listener
                        // fires on the next full entry.
                        otpView.setText("");
                    }
                } else if (requestType.compareTo(resendRequestCode) == 0) {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    AppHelper.showToast(this, message);

                    if (status.equals(ResponseStatus.RESEND_SUCCESS.toString())) {
                        // Restarting the timer hides the resend link again for another full
                        // countdown.
                        startResendTimer();
                    } else if (status.equals(ResponseStatus.RESEND_FAILED.toString())) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Touches on the OTP field are swallowed so the system keyboard never opens; digits arrive
        // only through the in-app keyboard.
        otpView.setOnTouchListener(new OtpTouchBlocker());

        // The in-app keyboard writes into the OTP field through this connection, and this activity
        // is its submit listener, whose onRefresh runs verifyOtp.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // All three extras must be present; if any is missing, the fields stay null and the
        // message line keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferenceNumber") && intent.hasExtra("SenderName")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referenceNumber = intent.getStringExtra("ReferenceNumber");

            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            senderName = intent.getStringExtra("SenderName");
        }

        // Entering the last digit starts verification without a separate submit.
        otpView.setOtpCompletionListener(() -> verifyOtp());

        // The countdown starts at once, so resend stays hidden for the first 60 seconds.
        startResendTimer();
    }

    public void verifyOtp() {
        Boolean cancel = false;

        // Blank input or a length other than 6, as InputHelper.getOtpLength counts it, is
        // rejected; for example, "12345" shows the toast and refocuses the field.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            cancel = true;

            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (!cancel) {
            // Set before sending so that onResponse reads the reply as a verification result.
            requestType = verifyRequestCode;

            HashMap<String, String> params = new HashMap<>();
            // Values are encrypted with AppHelper.encryptString; verification sends the reference
            // under "reference_number", while resend uses "ref_id".
            params.put("reference_number", AppHelper.encryptString(referenceNumber));
            params.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(DMTVerificationCode.this, DMTVerificationCode.this, ApiUrls.DMT_VERIFY_OTP, params, DMTVerificationCode.this, true);
            apiRequest.execute();
        }
    }

    public void onResendCodeClick(View view) {
        // Marks the coming reply as a resend result for onResponse.
        requestType = resendRequestCode;

        HashMap<String, String> params = new HashMap<>();
        params.put("ref_id", AppHelper.encryptString(referenceNumber));

        ApiRequest apiRequest = new ApiRequest(DMTVerificationCode.this, DMTVerificationCode.this, ApiUrls.DMT_RESEND_OTP, params, DMTVerificationCode.this, true);
        apiRequest.execute();
    }

    public void startResendTimer() {
        // The resend link is hidden while the countdown layout shows; onFinish swaps the two back.
        resendView.setVisibility(View.GONE);

        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        new CountDownTimer(timerMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated, so 59500 ms shows 59.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                // Resets the counter to 60, timerMillis / 1000, ready for the next run.
                counterView.setText(String.valueOf(timerMillis / 1000));

                TimerStatus timerStatus = TimerStatus.STOPPED;

                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    @Override
    public void onRefresh() {
        // Submitting from the keyboard re-runs verification on the current entry.
        verifyOtp();
    }
}
