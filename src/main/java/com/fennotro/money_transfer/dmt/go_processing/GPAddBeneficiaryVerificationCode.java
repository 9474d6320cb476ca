/*
 * Verifies the OTP for a beneficiary using the transaction id and mobile number passed in as
 * extras. Digits come from an in-app keyboard wired to the OTP view's input connection, while
 * touches on the OTP view itself are consumed. The OTP is sent when the view reports completion or
 * when the keyboard's submit calls onRefresh. A single onResponse handles both verify and resend
 * replies, and it tells them apart by the mode field set just before each request. A 60-second
 * countdown hides the resend link until it ends, and a successful resend replaces transactionId
 * and restarts the countdown.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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

import otpview.OtpCompletionListener;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ResponseStatus;

public class GPAddBeneficiaryVerificationCode extends AppCompatActivity implements Refreshable, ResponseListener {

    public static final int INITIAL_STATE;
    /**
     * Starts at 0; it is set to verifyMode (1) or resendMode (2) before each request so onResponse
     * knows which reply it is reading.
     */
    public Integer mode = 0;
    public Integer verifyMode = 1;
    public Integer resendMode = 2;
    public LinearLayout resendLayout;
    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public String mobileNumber;
    public String transactionId;
    /**
     * Only changes which class the RESULT_OK intent names on success.
     */
    public Boolean isDeleteView = false;
    /**
     * 60000 ms, that is 60 seconds, with ticks every 1000 ms.
     */
    public Long timerDuration = 60000L;

    static {
        INITIAL_STATE = 0;
    }

    public GPAddBeneficiaryVerificationCode() {
        TimerStatus status = TimerStatus.STOPPED;
    }

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Rejects an empty OTP or one whose length is not 6, so 5 digits shows the toast and nothing
     * is sent.
     */
    public final void submitOtp() {
        Boolean valid = false;
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            mode = this.verifyMode;

            HashMap<String, String> map = new HashMap<>();
            // Uses the current transactionId, which a successful resend may have replaced.
            map.put("trans_id", AppHelper.encryptString(transactionId));
            map.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));
            map.put("mobile_number", AppHelper.encryptString(mobileNumber));

            new ApiRequest(this, this, ApiUrls.VERIFY_BENEFICIARY, map, this, true).execute();
        }
    }

    /**
     * Hides the resend link and shows the counter, then restores the link when the countdown ends.
     */
    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        TimerStatus status = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        final CountDownTimer timer = new CountDownTimer(timerDuration, 1000) {
            public void onFinish() {
                // Resets the counter to 60000 / 1000 = 60 for the next run.
                counterView.setText(String.valueOf(timerDuration / 1000));
                TimerStatus status = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }

            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 59500 ms left shows "59".
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }
        };
        timer.start().start();
    }

    @Override
    public final void onResponse(String resp, boolean isError) {
        if (!isError) {
            // compareTo is used because mode and verifyMode are Integer objects; a mode of 0
            // matches neither branch, so such a reply is ignored.
            if (mode.compareTo(this.verifyMode) == 0) {
                try {
                    JSONObject main = new JSONObject(resp);
                    String Status = main.getString("status");
                    String Message = main.getString("message");

                    if (Status.equals(ResponseStatus.VERIFY_BENEFICIARY_SUCCESS.toString())) {
                        String Remark = main.getString("remarks");
                        AppHelper.showToast(this, Remark);
                        if (isDeleteView) {
                            setResult(RESULT_OK, new Intent(this, GPBeneficiaries.class));
                        } else {
                            setResult(RESULT_OK, new Intent(this, GPAddBeneficiary.class));
                        }
                        finish();
                    } else if (Status.equals(ResponseStatus.VERIFY_BENEFICIARY_FAILED.toString())) {
                        // Clears the digits so a new OTP can be entered after a failed check.
                        otpView.setText("");
                        AppHelper.showToast(this, Message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mode.compareTo(this.resendMode) == 0) {

                try {

                    JSONObject main = new JSONObject(resp);
                    String Status = main.getString("status");
                    String Message = main.getString("message");

                    if (Status.equals(ResponseStatus.RESEND_OTP_SUCCESS.toString())) {

                        // Later verify and resend requests send this new id instead of the one
                        // from the intent.
                        transactionId = main.getString("trans_id");
                        String Remark = main.getString("remarks");
                        AppHelper.showToast(this, Remark);

                        startResendTimer();
                    } else if (Status.equals(ResponseStatus.RESEND_OTP_FAILED.toString())) {
                        AppHelper.showToast(this, Message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Consumes touches on the OTP view so input can only come from the in-app keyboard.
        otpView.setOnTouchListener(new TouchBlocker());

        // The keyboard writes through the OTP view's own input connection, and its submit calls
        // this activity's onRefresh.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are required; if either is missing, mobileNumber and transactionId stay null
        // and the message is not set.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            if (intent.hasExtra("isDeleteView")) {
                this.isDeleteView = intent.getBooleanExtra("isDeleteView", false);
            }
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public final void onOtpCompleted() {
                int state = GPAddBeneficiaryVerificationCode.INITIAL_STATE;
                submitOtp();
            }
        });

        // Started at once, so the resend link stays hidden for the first 60 seconds.
        startResendTimer();
    }

    public void onResendCodeClick(View view) {
        // Set before sending so onResponse parses the reply as a resend.
        mode = resendMode;
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", AppHelper.encryptString(mobileNumber));
        map.put("trans_id", AppHelper.encryptString(transactionId));

        new ApiRequest(this, this, ApiUrls.RESEND_OTP, map, this, true).execute();
    }

    /**
     * Reached when the keyboard's submit is used, and sends the OTP the same way as the completion
     * listener.
     */
    @Override
    public final void onRefresh() {
        submitOtp();
    }
}
