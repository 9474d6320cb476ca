/*
 * Lets the user change their password by validating three fields locally and sending the old and
 * new passwords, encrypted, to the CHANGE_PASSWORD endpoint. onChangePasswordClick runs the checks
 * and starts the request; onResponse maps the server's status string to a toast. On success the
 * screen closes and the user is logged out.
 */
package com.fennotro.profile;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.util.HashMap;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class ChangePassword extends AppCompatActivity implements ResponseListener {

    public TextInputEditText
            existingPasswordInput, newPasswordInput, confirmPasswordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        existingPasswordInput = findViewById(R.id.txtExistingPassword);
        newPasswordInput = findViewById(R.id.txtNewPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);
        Button changePasswordButton = findViewById(R.id.btnChangePassword);
        ViewUtils.styleButton((changePasswordButton));
    }

    public void onChangePasswordClick(View v) {
        Resources r = getResources();
        Boolean valid = true;

        // Checks run in this order and stop at the first failure: each field is non-empty, new
        // matches confirm, new differs from existing, and new has at least 8 characters.
        if (FormUtils.inputEquals(existingPasswordInput, "")) {
            valid = false;
            existingPasswordInput.setError(r.getString(R.string.please_enter_existing_password));
            existingPasswordInput.requestFocus();
        } else if (FormUtils.inputEquals(newPasswordInput, "")) {
            valid = false;
            newPasswordInput.setError(r.getString(R.string.please_enter_new_password));
            newPasswordInput.requestFocus();
        } else if (FormUtils.inputEquals(confirmPasswordInput, "")) {
            valid = false;
            confirmPasswordInput.setError(r.getString(R.string.please_enter_confirm_password));
            confirmPasswordInput.requestFocus();
        } else if (!InputHelper.getTrimmedText(newPasswordInput)
                .equals(confirmPasswordInput.getText().toString().trim())) {
            valid = false;
            AppHelper.showToast(this, r.getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if (InputHelper.getTrimmedText(newPasswordInput)
                .equals(existingPasswordInput.getText().toString().trim())) {
            valid = false;
            AppHelper.showToast(this, r.getString(R.string.same_password));
        } else if (FormUtils.textLength(newPasswordInput) < 8) {
            valid = false;
            newPasswordInput.setError(r.getString(R.string.new_password_validation));
            newPasswordInput.requestFocus();
        }

        if (valid) {
            HashMap<String, String> user = new HashMap<>();
            // The old password is encrypted by FormUtils under "old_password"; the new one is
            // trimmed and then encrypted with AppHelper under "new_password".
            FormUtils.putEncryptedText(existingPasswordInput, user, "old_password");
            user.put("new_password", AppHelper.encryptString(newPasswordInput.getText().toString().trim()));
            new ApiRequest(ChangePassword.this, ChangePassword.this, ApiUrls.CHANGE_PASSWORD, user, ChangePassword.this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies without an error flag are matched; unknown status strings leave the screen
        // open with no message.
        if(!isError) {
            Resources r = getResources();

            if(response.equals(ResponseStatus.INVALID_OLD_PASSWORD.toString())) {
                AppHelper.showToast(ChangePassword.this, r.getString(R.string.invalid_old_password));
            } else if (response.equals(ResponseStatus.PASSWORD_CHANGED.toString())) {
                AppHelper.showToast(ChangePassword.this, r.getString(R.string.password_changed_successfully));
                // After a successful change the screen closes and AppHelper.logout ends the
                // current session.
                finish();
                AppHelper.logout(ChangePassword.this);
            } else if (response.equals(ResponseStatus.CUSTOMER_NOT_FOUND.toString())) {
                AppHelper.showToast(ChangePassword.this, r.getString(R.string.customer_not_found));
            } else if (response.equals(ResponseStatus.PASSWORD_CHANGE_FAILED.toString())) {
                AppHelper.showToast(ChangePassword.this, r.getString(R.string.unable_to_change_password));
            }
        }
    }
}
