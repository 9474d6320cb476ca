/*
 * Takes a ten-digit sender mobile number from an in-app keypad, posts it encrypted to a
 * sender-check endpoint, and shows a result dialog whose Continue button picks the next screen. A
 * keypad submit reaches onRefresh, which validates and sends; onResponse inflates one dialog
 * layout and sets its title, color and icon by reply status. An existing sender goes to OTP entry
 * when the reply's otp flag is "1" and to the beneficiary screen otherwise, an unregistered sender
 * goes to registration, and a notice only closes the dialog. Both navigating cases finish this
 * activity.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class GPMobileVerification extends AppCompatActivity
        implements Refreshable, ResponseListener {

    /**
     * Touch is blocked, so only the keypad edits this field, and each change is checked by the
     * watcher set in onCreate.
     */
    public TextInputEditText mobileInput;
    public InAppKeyboard mobileKeyboard;

    /**
     * Has three outcomes: an empty field toasts a prompt, exactly 10 characters that pass
     * InputHelper's check are sent, and anything else toasts the invalid-number message; "98765"
     * takes the last path.
     */
    @Override
    public void onRefresh() {
        Boolean valid;
        if (FormUtils.isEmpty(mobileInput, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if(FormUtils.getLength(mobileInput) == 10 && InputHelper.isTextValid(mobileInput)) {
            valid = true;
        } else {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        if(valid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppHelper.encryptString(mobileInput.getText().toString().trim()));

            new ApiRequest(this, this, ApiUrls.GP_SENDER_MOBILE_VERIFY, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String result, boolean error) {
        // On an error nothing is shown, and the user can submit again.
        if(!error) {
            try {
                JSONObject jObject = new JSONObject(result);
                String status = jObject.getString("status");
                String message = jObject.getString("message");

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so it closes only through its Continue button.
                dialog.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(R.layout.verify_dialog, null);

                final TextView tvTitle = view.findViewById(R.id.tvTitle);
                final ImageView ivImage = view.findViewById(R.id.ivImage);
                final LinearLayout senderExistsLayout = view.findViewById(R.id.sender_exists_layout);
                final TextView tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
                final TextView tvSenderName = view.findViewById(R.id.tvSenderName);
                final Button btnContinue = view.findViewById(R.id.btnContinue);

                if(status.equals(ResponseStatus.SENDER_EXISTS.toString())) {
                    // This section is hidden in every branch, so tvMobileNumber and tvSenderName
                    // are never filled here.
                    senderExistsLayout.setVisibility(View.GONE);
                    // Read before the dialog is built; a missing "otp" key throws, no dialog
                    // appears, and the catch below only prints the error.
                    String otp = jObject.getString("otp");

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                    ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    dialog.setView(view);
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();

                            // "1" sends the user to OTP entry with the transaction id; any other
                            // value goes straight to the beneficiary screen.
                            if(otp.equals("1")) {
                                String transID = "";

                                try {
                                    // Read only when Continue is pressed; if the key is missing,
                                    // the OTP screen gets an empty transaction id.
                                    transID = jObject.getString("trans_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(GPMobileVerification.this, GPVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                intent.putExtra("TransactionID", transID);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(GPMobileVerification.this, GPBeneficiaries.class);
                                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                startActivity(intent);
                            }

                            // Finishing removes this screen, so Back from the next screen does not
                            // return here.
                            finish();
                        }
                    });

                    ViewUtils.highlight(btnContinue);
                } else if(status.equals(ResponseStatus.SENDER_NOT_REGISTERED.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                    dialog.setView(view);
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(GPMobileVerification.this, GPSenderRegistration.class);
                            intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                            startActivity(intent);

                            finish();
                        }
                    });

                    ViewUtils.highlight(btnContinue);
                } else if(status.equals(ResponseStatus.SENDER_CHECK_NOTICE.toString())) {
                    senderExistsLayout.setVisibility(View.GONE);

                    tvTitle.setText(message);
                    tvTitle.setTextColor(getResources().getColor(R.color.yellow));
                    ivImage.setImageResource(R.drawable.ic_baseline_info_24);
                    dialog.setView(view);
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    // Only closes the dialog, leaving the user here to change the number.
                    btnContinue.setOnClickListener(new DismissOnClickListener(alertDialog));

                    ViewUtils.highlight(btnContinue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        mobileKeyboard = findViewById(R.id.keyboard);

        // The field keeps a plain text input type, and the system keyboard is kept away by
        // blocking touches instead.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new MobileTouchBlocker());

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change and marks the field with an error when InputHelper
                // rejects the text; length is checked only on submit.
                if (!InputHelper.isTextValid(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The keypad types into mobileInput through this connection, and its submit action calls
        // onRefresh.
        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        mobileKeyboard.setInputConnection(ic);
        mobileKeyboard.setSubmitListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
