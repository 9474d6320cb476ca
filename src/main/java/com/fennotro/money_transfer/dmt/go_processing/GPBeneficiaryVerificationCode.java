/*
 * Collects a six-digit OTP through an in-app keypad, sends it with the transaction id and mobile
 * number to a verification endpoint, and hands the parsed beneficiary list back to the calling
 * screen as an activity result. onCreate points the keypad at the OTP view's input connection and
 * registers this activity as the keypad's submit listener; onRefresh and a filled OTP view both
 * lead to verifyOtp. Verify and resend replies arrive through the same onResponse, and
 * currentRequest, set just before each request, decides how a reply is parsed. A successful resend
 * replaces transactionId and restarts the countdown that hides the resend link.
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

public class GPBeneficiaryVerificationCode extends AppCompatActivity
        implements Refreshable, ResponseListener {

    // Tells which request the next server response belongs to
    public Integer currentRequest = 0, verifyRequest = 1, resendRequest = 2;
    /**
     * Both come from the "MobileNumber" and "TransactionID" extras and are encrypted into every
     * request; they stay null when either extra is missing, and transactionId is replaced by each
     * successful resend.
     */
    public String mobileNumber, transactionId;
    public OtpView otpView;
    public InAppKeyboard otpKeyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;

    /**
     * Countdown length for the resend link: 60000 ms gives 60 seconds, and onFinish resets the
     * counter to 60000 / 1000 = 60, matching the "60" written when the timer starts.
     */
    public Long timerDurationMs = 60000L;

    /**
     * Rejects a blank entry or any length other than six with a toast and refocus; only a valid
     * code is sent, with every parameter encrypted.
     */
    public final void verifyOtp() {
        Boolean valid;
        // For example, "12345" is not blank but has length 5, so no request is made.
        if (otpView.getText().toString().trim().equals("") || InputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            valid = true;
        }
        if(valid) {
            // Must be set before execute so the shared onResponse parses the reply as a
            // verification result rather than a resend.
            currentRequest = verifyRequest;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppHelper.encryptString(transactionId));
            params.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));
            params.put("mobile_number", AppHelper.encryptString(mobileNumber));

            new ApiRequest(this, this, ApiUrls.GP_BENEFICIARY_OTP_VERIFY, params, this, true).execute();
        }
    }

    /**
     * Hides the resend link and shows the counter until the timer ends, then swaps them back; it
     * runs on screen open and after each successful resend.
     */
    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        TimerStatus status = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        new CountDownTimer(timerDurationMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59999 ms left shows 59 and 45300 ms shows 45.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(timerDurationMs / 1000));
                TimerStatus status = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }

        }.start().start();
    }

    /**
     * Does nothing when error is true. Any missing key or bad JSON is caught and only printed, so
     * the screen stays as it was with no message.
     */
    @Override
    public void onResponse(String result, boolean error) {
        if (!error) {
            if(currentRequest.compareTo(verifyRequest) == 0) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");

                    AppHelper.showToast(this, message);
                    // Only OTP_VERIFIED builds a result. Every field of every entry is read with
                    // getString, which throws on an absent key, so one incomplete beneficiary
                    // stops the whole result from being returned.
                    if(status.equals(ResponseStatus.OTP_VERIFIED.toString())) {
                        String userName, remainingLimit, totalLimit, consumeLimit;
                        ArrayList<GPBeneficiary> beneficiaryList = new ArrayList<>();

                        userName = jObject.getString("user_name");
                        remainingLimit = jObject.getString("remaining_limit");
                        totalLimit = jObject.getString("total_limit");
                        consumeLimit = jObject.getString("consume_limit");

                        JSONArray jsonArray = jObject.getJSONArray("beneficiary");
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String beneficiaryId, beneficiaryName, beneficiaryAccountNo, beneficiaryType, beneficiaryIFSCCode,
                                    beneficiaryBankName, beneficiaryBankCode, is_active, is_verified,
                                    verified_on, is_verification, is_delete_available, is_disabled, is_enable;

                            beneficiaryId = object.getString("beneficiary_id");
                            beneficiaryName = object.getString("beneficiary_name");
                            beneficiaryAccountNo = object.getString("beneficiary_account_no");
                            beneficiaryType = object.getString("beneficiary_type");
                            beneficiaryIFSCCode = object.getString("beneficiary_ifsc_code");
                            beneficiaryBankName = object.getString("beneficiary_bank_name");
                            beneficiaryBankCode = object.getString("beneficiary_bank_code");
                            is_active = object.getString("is_active");
                            is_verified = object.getString("is_verified");
                            verified_on = object.getString("verified_on");
                            is_verification = object.getString("verification_available");
                            is_delete_available = object.getString("delete_available");
                            is_disabled = object.getString("disabled_available");
                            is_enable = object.getString("enable_available");

                            // Arguments follow the constructor's order, which differs from the
                            // read order: type comes before the account number, and the bank name
                            // and code come before the IFSC code.
                            GPBeneficiary beneficiary = new GPBeneficiary(beneficiaryId, beneficiaryName, beneficiaryType,
                                    beneficiaryAccountNo, beneficiaryBankName, beneficiaryBankCode, beneficiaryIFSCCode,
                                    is_active, is_verified, verified_on, is_verification, is_delete_available, is_disabled,
                                    is_enable);
                            beneficiaryList.add(beneficiary);
                        }

                        Intent intent = new Intent(GPBeneficiaryVerificationCode.this, GPBeneficiaries.class);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("remaining_limit", remainingLimit);
                        intent.putExtra("total_limit", totalLimit);
                        intent.putExtra("consume_limit", consumeLimit);
                        // No Intent overload takes an ArrayList directly, so the list travels as a
                        // Serializable extra and each GPBeneficiary must be serializable at
                        // runtime.
                        intent.putExtra("BeneficiaryList", beneficiaryList);

                        // Returns the limits and list to whichever screen started this one for a
                        // result, then closes it.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if(status.equals(ResponseStatus.OTP_INVALID.toString())) {
                        // An invalid code is cleared so the user can enter a new one; the server
                        // message has already been shown.
                        otpView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(currentRequest.compareTo(resendRequest) == 0) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");

                    // A successful resend shows the reply's remarks; the message is shown only
                    // when the resend fails.
                    if(status.equals(ResponseStatus.OTP_RESENT.toString())) {
                        // Later verify and resend requests send this new id instead of the one
                        // from the intent.
                        transactionId = jObject.getString("trans_id");
                        String remarks = jObject.getString("remarks");

                        AppHelper.showToast(this, remarks);
                        startResendTimer();
                    } else if(status.equals(ResponseStatus.OTP_RESEND_FAILED.toString())) {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        otpKeyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Touches are swallowed so the system keyboard never opens; digits arrive only from the
        // in-app keypad.
        otpView.setOnTouchListener(new OtpTouchBlocker());

        // The keypad writes into the OTP view through this connection, which is built with an
        // empty EditorInfo.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        otpKeyboard.setInputConnection(ic);
        otpKeyboard.setSubmitListener(this);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");

            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Fires once the OTP view is filled; verifyOtp still checks the length before sending.
        otpView.setOtpCompletionListener(() -> verifyOtp());

        // Started right away, so the resend link stays hidden for the first 60 seconds.
        startResendTimer();
    }

    @Override
    public void onRefresh() {
        verifyOtp();
    }

    /**
     * Takes a View so it can serve as a click handler. It marks the next reply as a resend, then
     * sends the encrypted mobile number and current transaction id.
     */
    public void onResendCodeClick(View view) {
        currentRequest = resendRequest;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(mobileNumber));
        params.put("trans_id", AppHelper.encryptString(transactionId));

        new ApiRequest(this, this, ApiUrls.GP_BENEFICIARY_OTP_RESEND, params, this, true).execute();
    }

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }
}
