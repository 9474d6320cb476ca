/*
 * Registers a new sender from a mobile number and a name. It is opened from
 * NetlinkMobileVerification with the number passed as "MobileNumber". onRegisterClick validates
 * the form and sends the request. A status "1" reply sets RESULT_OK and finishes, and the
 * verification screen then resends its check. Any other reply only shows the server message and
 * leaves the form open.
 */
package com.fennotro.money_transfer.dmt.netlink;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ButtonUtils;
import app.core.ResponseListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkSenderRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumberInput;
    public TextInputEditText nameInput;

    public void onRegisterClick(View view) {
        Boolean isValid;
        // Checks stop at the first failure. The number must be non-empty and exactly 10
        // characters, and the name must be non-empty. There is no InputHelper character check
        // here.
        if (FormUtils.textEquals(mobileNumberInput, "")) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getTextLength(mobileNumberInput) != 10) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormUtils.textEquals(nameInput, "")) {
            isValid = false;
            nameInput.setError(getResources().getString(R.string.please_enter_name));
            nameInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The number goes through putTrimmedParam, while the name is trimmed and encrypted
            // here.
            FormUtils.putTrimmedParam(mobileNumberInput, params, "mobile_number");
            params.put("name", AppHelper.encryptString(nameInput.getText().toString().trim()));

            new ApiRequest(this, this, ApiUrls.NETLINK_REGISTER_SENDER, params, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Replies flagged as errors are dropped, and a reply missing "status" or "message" is only
        // logged.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("1")) {
                    AppHelper.showToast(this, message);
                    // The result intent carries no extras; the caller acts on the result code
                    // alone.
                    Intent intent = new Intent(this, NetlinkMobileVerification.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    AppHelper.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Button registerButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_sender_registration);
        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        nameInput = findViewById(R.id.txtName);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // The number is prefilled from the caller's extra when present.
        if (intent.hasExtra("MobileNumber"))
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));

        // The register button is prepared by ButtonUtils once the views are bound.
        ButtonUtils.setupButton(registerButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
