/*
 * Lets the user change their security PIN by checking the two entries locally and sending both
 * PINs, encrypted, to the CHANGE_PIN endpoint. onChangePINClick validates the form and starts the
 * request, and the server's status string is matched in onResponse, which shows a toast and closes
 * the screen only on success.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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

public class ChangePIN extends AppCompatActivity implements ResponseListener {

    public EditText existingPinInput, newPinInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_p_i_n);

        existingPinInput = findViewById(R.id.txtExistingPIN);
        newPinInput = findViewById(R.id.txtNewPIN);
        Button changePinButton = findViewById(R.id.btnChangePIN);

        ViewUtils.styleButton((changePinButton));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onChangePINClick(View v) {
        Boolean valid = true;

        // Checks run in order and stop at the first failure, whose field gets the error and the
        // focus.
        if (InputHelper.textEquals(existingPinInput, "")) {
            valid = false;
            existingPinInput.setError(getResources().getString(R.string.please_enter_existing_PIN));
            existingPinInput.requestFocus();
        } else if (InputHelper.textEquals(newPinInput, "")) {
            valid = false;
            newPinInput.setError(getResources().getString(R.string.please_enter_new_PIN));
            newPinInput.requestFocus();
        } else if (FormUtils.trimmedText(existingPinInput).equals(newPinInput.getText().toString().trim())){
            valid = false;
            newPinInput.setError(getResources().getString(R.string.old_and_new_security_access_pin_cannot_be_same));
            newPinInput.requestFocus();
        }

        if (valid) {
            HashMap<String, String> user = new HashMap<>();
            // The old PIN is encrypted by FormUtils under "old_pin"; the new one is trimmed and
            // then encrypted with AppHelper under "new_pin".
            FormUtils.putEncrypted(existingPinInput, user, "old_pin");
            user.put("new_pin", AppHelper.encryptString(newPinInput.getText().toString().trim()));
            new ApiRequest(ChangePIN.this, ChangePIN.this, ApiUrls.CHANGE_PIN, user, ChangePIN.this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies without an error flag are matched here; nothing is shown for error replies.
        if(!isError) {
            // The reply is compared with ResponseStatus names; a string that matches none of the
            // three gives no feedback and the screen stays open.
            if(response.equals(ResponseStatus.PIN_CHANGED.toString())) {
                AppHelper.showToast(ChangePIN.this, getResources().getString(R.string.PIN_changed_successfully));
                finish();
            } else if (response.equals(ResponseStatus.PIN_CHANGE_FAILED.toString())) {
                AppHelper.showToast(ChangePIN.this, getResources().getString(R.string.failed_to_change_security_access_pin));
            } else if (response.equals(ResponseStatus.INVALID_OLD_PIN.toString())) {
                AppHelper.showToast(ChangePIN.this, getResources().getString(R.string.invalid_old_PIN));
            }
        }
    }
}
