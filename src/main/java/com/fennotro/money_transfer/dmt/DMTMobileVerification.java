/*
 * Checks whether a sender is registered under a mobile number entered through an in-app keyboard.
 * onCreate blocks touches on the number field and connects the keyboard to the field's input
 * connection, passing this activity as the keyboard's submit listener. onRefresh validates the
 * number and posts it, encrypted, to the sender verification endpoint. onResponse shows a dialog
 * that cannot be cancelled: on success its Continue button opens DMTBeneficiaries with the number
 * and sender name, and on failure it opens DMTSenderRegistration with the number. Both paths
 * finish this activity.
 */
package com.fennotro.money_transfer.dmt;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class DMTMobileVerification extends AppCompatActivity implements Refreshable, ResponseListener {

    /**
     * Read trimmed both when sending the request and when filling the dialog and the next screen's
     * extras.
     */
    public TextInputEditText mobileNumberInput;
    /**
     * Edits reach the field through the input connection given to it in onCreate, not through
     * touch.
     */
    public InAppKeyboard keyboard;

    @Override
    public final void onResponse(String response, boolean isFailure) {
        // A failed request shows no dialog and no message.
        if (!isFailure) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // status and message are required; if either is missing, getString throws, the
                // catch below logs it, and no dialog appears.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                final AlertDialog.Builder builder = new AlertDialog.Builder(DMTMobileVerification.this);
                // Not cancellable, so back or an outside tap cannot close it; Continue is the only
                // way out.
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(DMTMobileVerification.this).inflate(R.layout.verify_dialog, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivImage = dialogView.findViewById(R.id.ivImage);
                LinearLayout senderExistsLayout = dialogView.findViewById(R.id.sender_exists_layout);
                TextView tvMobileNumber = dialogView.findViewById(R.id.tvMobileNumber);
                TextView tvName = dialogView.findViewById(R.id.tvSenderName);
                Button btnContinue = dialogView.findViewById(R.id.btnContinue);

                // Only the SUCCESS and FAILURE strings are handled; any other status shows
                // nothing.
                if (status.equals(ResponseStatus.SUCCESS.toString())) {
                    // name is read before the dialog is built, so a success without it ends in the
                    // catch with no dialog.
                    String senderName = jsonObject.getString("name");
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                    ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    // The number shown comes from the input field, not from the response.
                    tvMobileNumber.setText(mobileNumberInput.getText().toString().trim());
                    tvName.setText(senderName);

                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // finish() after starting the next screen keeps back from returning to
                            // this verification step.
                            Intent beneficiaryIntent = new Intent(DMTMobileVerification.this, DMTBeneficiaries.class);
                            beneficiaryIntent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                            // SenderName is copied from the dialog's name view, which holds the
                            // name from the response.
                            FormUtils.putExtraText(tvName, beneficiaryIntent, "SenderName");
                            startActivity(beneficiaryIntent);
                            finish();
                        }
                    });

                    ViewUtils.setupButton(btnContinue);
                } else if (status.equals(ResponseStatus.FAILURE.toString())) {
                    // The sender details are hidden, leaving only the red title and the error
                    // icon.
                    senderExistsLayout.setVisibility(View.GONE);
                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);

                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent registrationIntent = new Intent(DMTMobileVerification.this, DMTSenderRegistration.class);
                            // Registration receives only the mobile number, since no sender name
                            // exists yet.
                            registrationIntent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                            startActivity(registrationIntent);
                            finish();
                        }
                    });

                    ViewUtils.setupButton(btnContinue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRefresh() {
        // The checks run in order and only the first failing one shows a toast, so an empty field
        // never gets the invalid-number message.
        Boolean isValid = true;
        if (FormUtils.isEmptyText(mobileNumberInput, "")) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getTextLength(mobileNumberInput) != 10 || !InputHelper.isTextValid(mobileNumberInput)) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The number is trimmed and then encrypted before it is sent.
            params.put("mobile_number", AppHelper.encryptString(mobileNumberInput.getText().toString().trim()));
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.VERIFY_SENDER, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Sets the input type reported to input methods without changing how the field displays
        // its text.
        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);
        // Touches are consumed so that input comes from the in-app keyboard
        mobileNumberInput.setOnTouchListener(new ConsumeTouchListener());
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including those from the in-app keyboard, so the error
                // appears while typing and focus is pulled back to the field.
                if (!InputHelper.isTextValid(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The connection is created from a blank EditorInfo; the keyboard writes through it, so
        // text still reaches the field while touches are blocked.
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // Passes this activity as the keyboard's submit listener.
        keyboard.setSubmitListener(this);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes this screen, so up navigation acts like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
