/*
 * Registers a new money-transfer sender. The screen collects a mobile number, prefilled from the
 * "MobileNumber" extra when the launching intent carries one, and a sender name. onRegisterClick
 * validates both and posts them to the sender registration endpoint with this activity as the
 * ResponseListener. onResponse shows the server message and, on success, passes the reference
 * number, mobile and name to DMTVerificationCode and closes this screen.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import core.ResponseMessages;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTSenderRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumberInput, senderNameInput;
    public Button registerButton;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        senderNameInput = findViewById(R.id.txtSenderName);

        registerButton = findViewById(R.id.btnRegister);

        // A caller that already knows the number can pass it here so the user only types the name;
        // without the extra the field starts empty.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            mobileNumberInput.setText(mobileNumber);
        }
        ViewUtils.applyClickGuard(registerButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button before the superclass handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onRegisterClick(View view) {
        // Checks run in the order mobile empty, mobile length, name empty, and only the first
        // failure is reported; e.g. a 9-digit number shows the valid-number toast and the name is
        // never checked.
        boolean flag;
        if (FormUtils.matchesText(mobileNumberInput, "")) {
            flag = Boolean.FALSE;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else {
            if (FormUtils.getLength(mobileNumberInput) != 10) {
                flag = Boolean.FALSE;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                if (FormUtils.matchesText(senderNameInput, "")) {
                    flag = Boolean.FALSE;
                    senderNameInput.setError(getResources().getString(R.string.please_enter_sender_name));
                    senderNameInput.requestFocus();
                } else {
                    flag = Boolean.TRUE;
                }
            }
        }

        if (flag) {
            HashMap<String, String> params = new HashMap<>();
            // The mobile goes in through FormUtils, while the trimmed name is passed through
            // AppHelper.encryptString before it is stored under "name".
            FormUtils.putTextParam(mobileNumberInput, params, "mobile_number");
            params.put("name", AppHelper.encryptString(senderNameInput.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_SENDER_REGISTRATION, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean flag) {
        // Only responses delivered with flag false are parsed; the JSON must carry status and
        // message, and a missing key lands in the catch without any toast.
        if (!flag) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");


                AppHelper.showToast(this, message);
                if (status.equals(ResponseMessages.SUCCESS.toString())) {
                    // Only a success status leaves this screen, and ref_no is required then; the
                    // trimmed mobile and name are read again from the inputs, and finish() keeps
                    // back navigation from returning to this form.
                    String ref_no = jsonObject.getString("ref_no");
                    Intent intent = new Intent(DMTSenderRegistration.this, DMTVerificationCode.class);
                    intent.putExtra("ReferenceNumber", ref_no);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("SenderName", senderNameInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else if (status.equals(ResponseMessages.FAILURE.toString())) {

                } else if (status.equals(ResponseMessages.PENDING.toString())) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
