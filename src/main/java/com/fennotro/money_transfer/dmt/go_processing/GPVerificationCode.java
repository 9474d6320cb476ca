/*
 * Checks a customer's six-digit one-time code with the customer verification endpoint. On success
 * it builds a beneficiary list and limit values from the reply, then replaces itself with the
 * beneficiaries screen. Digits come only from the in-app keyboard, because touches on the code
 * view are consumed. currentMode is set just before each request and tells onResponse whether a
 * reply answers verification or resend. A 60-second countdown hides the resend link, and a
 * successful resend swaps in a new transaction ID and restarts the countdown.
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
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ResponseStatus;

public class GPVerificationCode extends AppCompatActivity implements ResponseListener, Refreshable {

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }

    public static final int defaultCode = 0;
    /**
     * These are the mode tags compared with currentMode: verify is 1 and resend is 2. The default
     * of 0 matches neither, so a reply that arrives before any request is ignored.
     */
    public Integer verifyMode = 1, resendMode = 2;

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;
    /**
     * Countdown length; 60000 ms gives the 60 seconds shown when the timer finishes.
     */
    public Long timeoutMillis = 60000L;
    /**
     * Both are read from the launching intent and stay null if either extra is missing. A resend
     * reply replaces transactionId.
     */
    public String mobileNumber, transactionId;
    public Integer currentMode = defaultCode;

    public GPVerificationCode() {
        TimerStatus status = TimerStatus.STOPPED;
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Error replies are ignored. Malformed JSON or a missing key throws, is only logged by the
        // catch below, and leaves the screen unchanged.
        if (!isError) {
            try {
                JSONObject responseObject;
                String status, message;

                // Integer.compareTo returns 0 for equal values, which selects the branch for the
                // last request sent.
                if (currentMode.compareTo(verifyMode) == 0) {
                    responseObject = new JSONObject(response);
                    status = responseObject.getString("status");
                    message = responseObject.getString("message");
                    // The server message is shown for every verify reply, success or failure
                    // alike, before the status is checked. Any status other than success or
                    // failure does nothing further.
                    AppHelper.showToast(this, message);
                    if (status.equals(ResponseStatus.SUCCESS.toString())) {
                        // Each limit and beneficiary field is read with getString, so one missing
                        // key throws and the whole reply is dropped by the catch. The limits are
                        // passed on as strings without being parsed as numbers.
                        String userName = responseObject.getString("user_name");
                        String remaining_limit = responseObject.getString("remaining_limit");
                        String total_limit = responseObject.getString("total_limit");
                        String consume_limit = responseObject.getString("consume_limit");
                        ArrayList<GPBeneficiary> beneficiaryList = new ArrayList<>();

                        // An empty beneficiary array still opens the beneficiaries screen, just
                        // with an empty list. Each entry becomes one GPBeneficiary, in array
                        // order.
                        JSONArray beneficiaryArray = responseObject.getJSONArray("beneficiary");
                        for (int i = 0; i < beneficiaryArray.length(); i++) {
                            JSONObject beneficiary = beneficiaryArray.getJSONObject(i);
                            String beneficiaryID = beneficiary.getString("beneficiary_id");
                            String beneficiaryName = beneficiary.getString("beneficiary_name");
                            String beneficiaryAccountNo = beneficiary.getString("beneficiary_account_no");
                            String beneficiaryType = beneficiary.getString("beneficiary_type");
                            String beneficiaryIFSCCode = beneficiary.getString("beneficiary_ifsc_code");
                            String beneficiaryBankName = beneficiary.getString("beneficiary_bank_name");
                            String beneficiaryBankCode = beneficiary.getString("beneficiary_bank_code");
                            String isActive = beneficiary.getString("is_active");
                            String isVerified = beneficiary.getString("is_verified");
                            String verifiedOn = beneficiary.getString("verified_on");
                            String verificationAvailable = beneficiary.getString("verification_available");
                            String deleteAvailable = beneficiary.getString("delete_available");
                            String disabledBeneficiaryAvailable = beneficiary.getString("disabled_available");
                            String enableBeneficiaryAvailable = beneficiary.getString("enable_available");

                            // The constructor takes the type before the account number, unlike the
                            // read order above. Swapping those two arguments would mix up the two
                            // fields.
                            GPBeneficiary beneficiaryModel = new GPBeneficiary(
                                    beneficiaryID,
                                    beneficiaryName,
                                    beneficiaryType,
                                    beneficiaryAccountNo,
                                    beneficiaryBankName,
                                    beneficiaryBankCode,
                                    beneficiaryIFSCCode,
                                    isActive,
                                    isVerified,
                                    verifiedOn,
                                    verificationAvailable,
                                    deleteAvailable,
                                    disabledBeneficiaryAvailable,
                                    enableBeneficiaryAvailable
                            );
                            beneficiaryList.add(beneficiaryModel);
                        }

                        // Starts the beneficiaries screen and finishes this one, so going back
                        // does not return to code entry. The mobile number is forwarded alongside
                        // the parsed values under the keys read there.
                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("remaining_limit", remaining_limit);
                        intent.putExtra("total_limit", total_limit);
                        intent.putExtra("consume_limit", consume_limit);
                        intent.putExtra("BeneficiaryList", beneficiaryList);
                        startActivity(intent);
                        finish();
                    } else if (status.equals(ResponseStatus.FAILED.toString())) {
                        // A failed verification clears the digits so the user can retype, and the
                        // toast above has already shown the reason.
                        otpView.setText("");
                    }
                } else if (currentMode.compareTo(resendMode) == 0) {
                    responseObject = new JSONObject(response);
                    status = responseObject.getString("status");
                    message = responseObject.getString("message");
                    if (status.equals(ResponseStatus.OTP_RESENT.toString())) {
                        // The resend reply carries a new transaction ID. It replaces the old one,
                        // so the next verification refers to the fresh code.
                        transactionId = responseObject.getString("trans_id");
                        String remark = responseObject.getString("remarks");
                        AppHelper.showToast(this, remark);
                        startResendTimer();
                    } else if (status.equals(ResponseStatus.OTP_RESEND_FAILED.toString())) {
                        AppHelper.showToast(this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // The blocker consumes every touch, so the code view's own touch handling never runs.
        otpView.setOnTouchListener(new GPVerificationCodeTouchBlocker());

        // Links the in-app keyboard to the code view so its key presses edit the code directly.
        // The activity is registered as submit listener, and its onRefresh runs verifyOtp.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // The fields are filled and the prompt shows the number only when both extras exist.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Entering the last digit starts verification automatically, so submitting through the
        // keyboard is not required.
        otpView.setOtpCompletionListener(() -> verifyOtp());
        startResendTimer();
    }

    @Override
    public final void onRefresh() {
        // Runs the same validation and request as completing the code.
        verifyOtp();
    }

    public final void verifyOtp() {
        Boolean isValid;

        // Rejects a blank entry or one whose length from InputHelper.getOtpLength is not 6. For
        // example, five digits shows a toast and refocuses the view without sending anything.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // The mode is set before the request goes out, so the reply is routed to the
            // verification branch. Unlike the transfer screen, no request string is sent, and each
            // value is passed through AppHelper.encryptString.
            currentMode = verifyMode;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppHelper.encryptString(transactionId));
            params.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));
            new ApiRequest(this, this, ApiUrls.GP_VERIFY_CUSTOMER_OTP, params, this, Boolean.TRUE).execute();
        }
    }

    /**
     * Hides the resend link and shows the countdown row. The counter then ticks once per second
     * until the timeout passes, when the two are swapped back.
     */
    public final void startResendTimer() {
        resendView.setVisibility(View.GONE);
        TimerStatus status = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        // The counter starts at 60, matching the 60000 ms timeout, until the first tick updates
        // it.
        counterView.setText("60");

        CountDownTimer timer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisecondsUntilDone) {
                // Integer division drops the fraction, so 59,400 ms left shows as 59.
                counterView.setText(String.valueOf(millisecondsUntilDone / 1000));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                TimerStatus status = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        };
        timer.start().start();
    }

    public void onResendCodeClick(View view) {
        // Sends only the mobile number and the current transaction ID. The reply branch then
        // stores the new ID and restarts the countdown.
        currentMode = resendMode;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(mobileNumber));
        params.put("trans_id", AppHelper.encryptString(transactionId));
        new ApiRequest(this, this, ApiUrls.GP_RESEND_OTP, params, this, Boolean.TRUE).execute();
    }
}
