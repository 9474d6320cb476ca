/*
 * Sets a new password for the mobile number passed in the launch intent. onSetPasswordClick checks
 * both password fields, then sends the encrypted number and the new password. onResponse closes
 * the screen on success or shows a toast on failure.
 */
package com.fennotro;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import com.sr_plus.R;

import java.util.HashMap;

public class ForgotPassword extends AppCompatActivity implements ResponseListener {

    /**
     * Left empty when the launch intent has no MobileNumber extra, and an empty number is still
     * sent.
     */
    public String mobileNumber = "";
    public EditText newPasswordInput, confirmPasswordInput;
    public Button setPasswordButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        newPasswordInput = findViewById(R.id.txtNewPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);
        setPasswordButton = findViewById(R.id.btnSetPassword);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.setupViews(setPasswordButton);
    }

    /**
     * The checks run in order and stop at the first failure, which is the only one reported. Both
     * fields empty flags just the new password; "abc" typed in both passes the match check but
     * fails the length check, since 3 is less than 8.
     */
    public void onSetPasswordClick(View view) {
        Boolean valid = true;
        if (InputHelper.textEquals(newPasswordInput, "")) {
            valid = false;
            newPasswordInput.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordInput.requestFocus();
        } else if (InputHelper.textEquals(confirmPasswordInput, "")) {
            valid = false;
            confirmPasswordInput.setError(getResources().getString(R.string.please_enter_confirm_password));
            confirmPasswordInput.requestFocus();
        } else if (!FormUtils.getText(newPasswordInput).equals(confirmPasswordInput.getText().toString().trim())) {
            valid = false;
            AppHelper.showToast(ForgotPassword.this, ForgotPassword.this.getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if (FormUtils.getTextLength(newPasswordInput) < 8) {
            valid = false;
            newPasswordInput.setError(getResources().getString(R.string.new_password_validation));
            newPasswordInput.requestFocus();
        }

        if (valid) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppHelper.encryptString(mobileNumber));
            // The password sent is the trimmed text of the new password field, encrypted like the
            // mobile number.
            data.put("new_password", AppHelper.encryptString(newPasswordInput.getText().toString().trim()));
            new ApiRequest(ForgotPassword.this, ForgotPassword.this, ApiUrls.SET_PASSWORD, data, ForgotPassword.this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isNetworkProblem) {
        if (!isNetworkProblem) {
            // "1" means the password was set and the screen closes; "2" means it was not, and the
            // user can try again. Other replies and network problems do nothing.
            if (response.equals("1")) {
                AppHelper.showToast(ForgotPassword.this, ForgotPassword.this.getResources().getString(R.string.password_set_successfully));
                finish();
            } else if (response.equals("2")) {
                AppHelper.showToast(ForgotPassword.this, ForgotPassword.this.getResources().getString(R.string.unable_to_set_password));
            }
        }
    }
}
