/*
 * Collects a sender's mobile number through an in-app keyboard, checks it, and asks the server to
 * verify it, sending the number encrypted. The keyboard is given this activity as its submit
 * listener. onRefresh validates the number and calls sendOtp, and onResponse routes the reply. A
 * known sender opens the beneficiary list. Otherwise sender registration opens, and when it
 * returns OK the same number is sent again. Touches on the field are consumed, and text arrives
 * only through the in-app keyboard's input connection.
 */
package com.fennotro.money_transfer.dmt.netlink;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

public class NetlinkMobileVerification extends AppCompatActivity implements Refreshable, ResponseListener {

    /**
     * Bound in onCreate, then read at call time by validation, the request and the hand-off to
     * registration.
     */
    public TextInputEditText mobileNumberInput;
    public InAppKeyboard keyboard;

    /**
     * Checks run in order and only the first failure shows a toast. For example, an empty field
     * reports the missing-number message and skips the length test.
     */
    @Override
    public final void onRefresh() {
        Boolean isValid;
        if (FormUtils.textEquals(mobileNumberInput, "")) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getTextLength(mobileNumberInput) != 10 || !InputHelper.isTextValid(mobileNumberInput)) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            isValid = true;
        }

        // The request goes out only when every check passed; otherwise nothing is sent.
        if (isValid) sendOtp();
    }

    /**
     * Reads the field at call time, trimmed and encrypted under "mobile_number". It is called
     * after validation and again after a successful registration. The reply comes back to
     * onResponse because this activity is passed as the listener.
     */
    public final void sendOtp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(mobileNumberInput.getText().toString().trim()));

        new ApiRequest(this, this, ApiUrls.NETLINK_VERIFY_MOBILE, params, this,true).execute();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Status "1" copies the five returned fields into extras for NetlinkBeneficiaries.
                // This screen then finishes, so back does not return here.
                if(status.equals("1")) {
                    String name = jsonObject.getString("name");
                    String mobile = jsonObject.getString("mobile");
                    String senderID = jsonObject.getString("senderID");
                    String remainingLimit = jsonObject.getString("remainingLimit");
                    String consumed = jsonObject.getString("consumed");

                    Intent intent = new Intent(this, NetlinkBeneficiaries.class);
                    intent.putExtra("name", name);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("sender_id", senderID);
                    intent.putExtra("remaining_limit",remainingLimit);
                    intent.putExtra("consumed",consumed);
                    startActivity(intent);
                    finish();
                } else if(status.equals("2")) {
                    AppHelper.showToast(this, message);

                    Intent intent = new Intent(this, NetlinkSenderRegistration.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else {
                    AppHelper.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for the registration request resends. A cancelled registration leaves the
        // user on this screen.
        if(requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            sendOtp();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);
        // TouchBlocker consumes every touch on the field, so edits come from the in-app keyboard
        // wired below.
        mobileNumberInput.setOnTouchListener(new TouchBlocker());

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reruns the text check and marks the field with an error while it
                // fails. The 10-character rule is checked only on submit.
                if(!InputHelper.isTextValid(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The connection is created from the field itself, so keys pressed on the in-app keyboard
        // edit this field.
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
    }
}
