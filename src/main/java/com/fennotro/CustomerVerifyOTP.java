/*
 * Collects and verifies both a mobile number and an email address before posting a customer's
 * details for registration. The launching intent supplies a map of details; onCreate sends an
 * email code request to the server and starts Firebase phone verification for the "+91"-prefixed
 * number. The server replies to the email request with the code itself, which is stored and
 * compared locally when the email entry completes. A completed mobile entry signs in through
 * Firebase, and the result goes to CustomerOtpVerifyListener. Both server requests answer in
 * onResponse, which tells them apart by requestType, so requestType must be set before each
 * request is executed.
 */
package com.fennotro;

import com.google.firebase.auth.PhoneAuthCredential;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.sr_plus.R;

import java.util.HashMap;

import otpview.OtpCompletionListener;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ResultCodes;
import app.core.ViewUtils;

/**
 * Implements ResponseListener so that ApiRequest results arrive in onResponse.
 */
public class CustomerVerifyOTP extends AppCompatActivity implements ResponseListener {

    public OtpView emailOtpView, mobileOtpView;
    public TextView emailOtpLabel, mobileOtpLabel;
    public LinearLayout mobileResendLayout, emailResendLayout;
    public TextView mobileResendText, mobileCount, emailResendText, emailCount;
    public Button proceedButton;

    public String mobileNumber = "";
    public String emailAddress = "";
    /**
     * Both flags must be true before onVerifyOTPClick posts the registration; each is reset when
     * its code is resent.
     */
    public Boolean mobileOtpValid = false, emailOtpValid = false;

    /**
     * Holds STEP_SEND (1) or STEP_REGISTER (2) for the most recent request, and onResponse
     * branches on it; it starts at 0, which matches neither.
     */
    public Integer requestType = 0;
    public final Integer STEP_SEND = 1, STEP_REGISTER = 2;

    public String verificationId;
    public FirebaseAuth auth;
    public OnVerificationStateChangedCallbacks callbacks;

    public ForceResendingToken resendToken;
    public Long timeoutMillis = 60000L;
    public boolean verifyInProgress = false;

    public HashMap<String, String> customerDetails;
    /**
     * Holds the code returned by the email request; blocks elsewhere that declare a local Integer
     * responseCode leave this field unchanged.
     */
    public String responseCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_otp);

        if(savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        proceedButton = findViewById(R.id.btnProceed);

        mobileOtpLabel = findViewById(R.id.tvMobileOTP);
        mobileOtpView = findViewById(R.id.mobile_otp_view);
        emailOtpLabel = findViewById(R.id.tvEmailOTP);
        emailOtpView = findViewById(R.id.email_otp_view);

        emailResendLayout = findViewById(R.id.resend_email_layout);
        emailResendText = findViewById(R.id.tvResendEmailOTP);
        emailCount = findViewById(R.id.email_count);

        mobileResendLayout = findViewById(R.id.resend_mobile_layout);
        mobileResendText = findViewById(R.id.tvResendMobileOTP);
        mobileCount = findViewById(R.id.mobile_count);

        // Compares the entry with the stored email code: if the server returned "482913", typing
        // "482913" sets the flag true. While no code has been stored the field is "", so a
        // completed entry does not match.
        emailOtpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                emailOtpValid = emailOtpView.getText().toString().trim().equals(responseCode);
            }
        });

        auth = FirebaseAuth.getInstance();

        callbacks = new OnVerificationStateChangedCallbacks() {

            @Override
            public void onCodeSent(String newVerificationId, ForceResendingToken token) {
                /** Callback method **/
                verificationId = newVerificationId;
                resendToken = token;

                /** Hide the resend text and start the resend countdown **/
                mobileCount.setText("60");

                mobileResendText.setVisibility(View.GONE);
                mobileResendLayout.setVisibility(View.VISIBLE);
                // A new timer is built from this activity and timeoutMillis each time an SMS code
                // is sent.
                new CustomerOtpResendTimer(CustomerVerifyOTP.this, timeoutMillis).start().start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential otpCredential) {
                /** Callback method **/
                /* Called when verification is done automatically */
                verifyInProgress = false;
                verifyOtpCredentialFactory(otpCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                /** Callback method **/
                verifyInProgress = false;
                String message = "";
                // Only these two exception types show a toast; other failures return silently
                // after clearing the flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Integer responseCode = ResultCodes.ERROR;
                    message = getResources().getString(R.string.invalid_mobile_number);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // SMS quota exceeded
                    Integer responseCode = ResultCodes.WARNING;
                    message = getResources().getString(R.string.cannot_send_otp);
                } else {
                    return;
                }
                AppHelper.showToast(CustomerVerifyOTP.this, message);
            }

        };

        customerDetails = new HashMap<>();

        /* Receive user details from previous screen */
        Intent i = getIntent();
        // Without this extra nothing is sent and customerDetails stays an empty map.
        if (i.hasExtra("CustomerDetails")) {
            // The extra must be a HashMap of strings containing "mobile" and "email" keys, because
            // both are read straight away.
            customerDetails = (HashMap<String, String>) i.getSerializableExtra("CustomerDetails");
            mobileNumber = customerDetails.get("mobile");
            mobileOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, mobileNumber));
            emailAddress = customerDetails.get("email");
            emailOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, emailAddress));

            /* Generate OTP and send to the given email address */
            sendEmailOtp();

            /* Generate OTP and send to the given mobile number */
            String mobileNumber = customerDetails.get("mobile");
            try {
                // Uses the same 60-second timeout and "+91" prefix as the resend path, with this
                // activity scoping the callbacks.
                PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, callbacks);
                verifyInProgress = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A completed mobile entry goes straight to Firebase sign-in, with no separate length
        // check.
        mobileOtpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });

        ViewUtils.applyClickStyle(proceedButton);

    }

    /* Generate OTP and send to the given email address */
    public final void sendEmailOtp() {
        // Clears the flag and the entry so that the user must type the new code after a resend.
        emailOtpValid = false;
        emailOtpView.setText("");
        HashMap<String, String> map = new HashMap<>();
        // The address is encrypted with AppHelper.encryptString before being sent.
        map.put("email", AppHelper.encryptString(emailAddress));
        // Set before execute so that onResponse treats the reply as an email code response.
        requestType = STEP_SEND;
        ApiRequest request = new ApiRequest(this, this, ApiUrls.SEND_EMAIL_OTP, map, this, true);
        request.execute();
    }

    /* Resend email OTP */
    public void onResendEmailCodeClick(View view) {
        sendEmailOtp();
    }

    /* Resend mobile OTP */
    public void onResendMobileCodeClick(View view) {
        // Resets the mobile state before requesting a new SMS; resendToken is null if no code has
        // been sent yet.
        mobileOtpValid = false;
        mobileOtpView.setText("");
        resendVerificationCode(mobileNumber, resendToken);
    }

    private void resendVerificationCode(String mobile, ForceResendingToken token) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobile, 60, TimeUnit.SECONDS, this, callbacks, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Verify entered OTP with generated OTP */
    private void verifyOtp() {
        String verificationCode = mobileOtpView.getText().toString().trim();
        try {
            // verificationId comes from onCodeSent; exceptions here are only printed.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
            verifyOtpCredentialFactory(credential);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Sign in with the OTP credential; the listener handles the result */
    private void verifyOtpCredentialFactory(PhoneAuthCredential credential) {
        try {
            // The listener is bound to this activity's lifecycle and receives this activity to act
            // on the sign-in result.
            auth.signInWithCredential(credential).addOnCompleteListener(this, new CustomerOtpVerifyListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key string as onSaveInstanceState, so the two must stay identical.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow as a back press before the default handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /* Validate OTP */
    public void onVerifyOTPClick(View view) {
        // The mobile flag is checked first, so when both codes are invalid only the mobile message
        // appears.
        if (!mobileOtpValid) {
            Integer responseCode = ResultCodes.ERROR;
            AppHelper.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.please_enter_valid_mobile_otp));
        } else if (!emailOtpValid) {
            Integer responseCode = ResultCodes.ERROR;
            AppHelper.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.please_enter_valid_email_otp));
        } else {
            if (emailOtpValid && mobileOtpValid) {
                /* Save customer details */
                HashMap<String, String> map = new HashMap<>();
                // Every value is encrypted while its key is kept, so the server receives the same
                // keys the intent supplied.
                for (String key : customerDetails.keySet()) {
                    map.put(key, AppHelper.encryptString(customerDetails.get(key)));
                }
                // Set before execute so that onResponse treats the reply as a registration
                // response.
                requestType = STEP_REGISTER;
                ApiRequest request = new ApiRequest(CustomerVerifyOTP.this, CustomerVerifyOTP.this, ApiUrls.CUSTOMER_REGISTRATION, map, CustomerVerifyOTP.this, true);
                request.execute();
            }
        }
    }

    /* Handles the responses of the email OTP and registration requests */
    @Override
    public final void onResponse(String result, boolean isError) {
        // Error responses are ignored with no message.
        if (!isError) {
            String message = "";
            if (requestType.compareTo(STEP_SEND) == 0) {
                // For the email request, "0" to "3" are status codes, each shown as a toast; any
                // other string is taken as the emailed code itself.
                if (result.equals("0")) {
                    Integer responseCode = ResultCodes.WARNING;
                    message = getResources().getString(R.string.regenerate_otp);
                } else if (result.equals("1")) {
                    Integer responseCode = ResultCodes.ERROR;
                    message = getResources().getString(R.string.please_enter_valid_email_id);
                } else if (result.equals("2")) {
                    Integer responseCode = ResultCodes.ERROR;
                    message = getResources().getString(R.string.please_enter_email_id);
                } else if (result.equals("3")) {
                    Integer responseCode = ResultCodes.WARNING;
                    message = getResources().getString(R.string.company_email_id_not_found);
                } else {
                    /* Store the emailed OTP and start the resend countdown **/
                    responseCode = result;
                    emailCount.setText("60");

                    emailResendText.setVisibility(View.GONE);
                    emailResendLayout.setVisibility(View.VISIBLE);
                    new CustomerOtpTimer(CustomerVerifyOTP.this, timeoutMillis).start().start();
                    return;
                }
            } else if (requestType.compareTo(STEP_REGISTER) == 0) {
                // Registration
                Integer responseCode;
                // On success the activity returns RESULT_OK with an intent naming
                // CustomerRegistration and closes.
                if (result.equals(ResponseStatus.SUCCESS.toString())) {
                    responseCode = ResultCodes.SUCCESS;
                    AppHelper.showToast(this, getResources().getString(R.string.registration_successful));
                    Intent goToPayment = new Intent(CustomerVerifyOTP.this, CustomerRegistration.class);
                    setResult(RESULT_OK, goToPayment);
                    finish();
                    return;
                } else if (result.equals(ResponseStatus.FAILURE.toString())) {
                    responseCode = ResultCodes.ERROR;
                    message = getResources().getString(R.string.registration_failed);
                } else {
                    // Registration replies other than success or failure return without a message.
                    return;
                }
            } else {
                return;
            }
            // Reached only for email status codes "0" to "3" and for a registration failure.
            AppHelper.showToast(CustomerVerifyOTP.this, message);
        }
    }

}
