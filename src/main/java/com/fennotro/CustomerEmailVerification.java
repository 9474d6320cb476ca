/*
 * Collects an email address for a customer whose mobile number and refer code came in the
 * launching intent, and drives a two-step server exchange before moving on. Sending first
 * validates the address and requests an OTP; a success reply triggers submitEmail, whose reply is
 * either a status code from 0 to 3 or the OTP, which opens CustomerVerifyEmailOTP. The state field
 * records which request is outstanding so onResponse can tell the replies apart.
 */
package com.fennotro;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class CustomerEmailVerification extends AppCompatActivity implements ResponseListener {

    public EditText emailInput;
    public Button sendButton;
    public String mobileNumber = "";

    /**
     * Holds one of the three constants below, or 0 before any request, in which case onResponse
     * ignores replies.
     */
    public Integer state = 0;
    public final Integer stateCheckEmail = 3;
    public final Integer stateSendOtp = 4;
    public final Integer stateCheckRegistration = 1;

    public String referCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        emailInput = (EditText) findViewById(R.id.txtEmailID);
        sendButton = (Button) findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both fields keep their empty
        // defaults.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }

        ViewUtils.applyTouchEffect(sendButton);
    }

    /**
     * Validates the email field and, if it passes, starts the OTP request; otherwise it marks the
     * field with an error and focuses it.
     */
    public void onSendClick(View view) {
        Boolean isValid;
        if (InputHelper.textEquals(emailInput, "")) {
            isValid = false;
            emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            emailInput.requestFocus();
        } else if (!InputHelper.textEquals(emailInput, "")) {
            // The trimmed text must match Patterns.EMAIL_ADDRESS, so a value without an @ is
            // rejected with the valid-email message.
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                isValid = false;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailInput.requestFocus();
            } else {
                isValid = true;
            }
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTrimmedParam(emailInput, params, "email");
            // Set before the request so the reply is routed to the send-OTP branch of onResponse.
            state = stateSendOtp;
            ApiRequest apiRequest = new ApiRequest(CustomerEmailVerification.this, this, ApiUrls.sendEmailOtp, params, CustomerEmailVerification.this, true);
            apiRequest.execute();
        }
    }

    /**
     * Second step, called from onResponse: it sends the same trimmed email to the check endpoint
     * and switches state so its reply reaches the check-email branch.
     */
    public final void submitEmail() {
        HashMap<String, String> params = new HashMap<>();
        FormUtils.putTrimmedParam(emailInput, params, "email");
        state = stateCheckEmail;
        ApiRequest apiRequest = new ApiRequest(CustomerEmailVerification.this, this, ApiUrls.checkEmail, params, CustomerEmailVerification.this, true);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String response, boolean isTaskContinued) {
        if (!isTaskContinued) {
            if (state.compareTo(stateCheckEmail) == 0) {
                // Replies 0 to 3 are status codes, each shown as a toast while the user stays
                // here; any other text is taken to be the OTP itself.
                if (response.equals("0")) {
                    AppHelper.showToast(CustomerEmailVerification.this, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    AppHelper.showToast(CustomerEmailVerification.this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    AppHelper.showToast(CustomerEmailVerification.this, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    AppHelper.showToast(CustomerEmailVerification.this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(CustomerEmailVerification.this, CustomerVerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", emailInput.getText().toString().trim());
                    // The OTP travels to the next screen in the extras with the mobile number,
                    // trimmed email and refer code, and this screen finishes so back does not
                    // return here.
                    intent.putExtra("OTP", response);
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                }
            } else if (state.compareTo(stateSendOtp) == 0) {
                // A reply matching neither SUCCESS nor FAILURE is dropped without feedback.
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    submitEmail();
                } else if (response.equals(ResponseStatus.FAILURE.toString())) {
                    AppHelper.showToast(CustomerEmailVerification.this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (state.compareTo(stateCheckRegistration) == 0) {
                try {
                    // Expects a JSON object whose email_verification value 1 leads on to the email
                    // check; any other value opens Registration with the collected details, and a
                    // parse error is only printed.
                    JSONObject jsonObject = new JSONObject(response);
                    String email_verification = jsonObject.getString("email_verification");
                    if (email_verification.equals("1")) {
                        submitEmail();
                    } else {
                        Intent intent = new Intent(CustomerEmailVerification.this, Registration.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("EmailID", emailInput.getText().toString().trim());
                        intent.putExtra("ReferCode", referCode);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
