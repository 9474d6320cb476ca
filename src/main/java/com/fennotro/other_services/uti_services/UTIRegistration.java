/*
 * Shows the user's registration state and either lets them submit a registration or sends them to
 * update their profile first. onCreate hides every action view and starts the status and profile
 * requests. Whichever result arrives second triggers the final view choice, through the cached
 * last* values. validateForm checks the profile-filled form, and its outcome decides between the
 * register button and the update-profile prompt. A successful registration reply shows the server
 * message and closes the screen.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.profile.ProfileNew;
import com.sr_plus.R;

import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONObject;

import tasks.ProfileRequestTask;

import app.listeners.UserDataListener;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

/**
 * Registration screen: the state comes from OperatorListRequest through onRegistrationStatus, and
 * the profile fields come from ProfileRequestTask through populateFields.
 */
public class UTIRegistration extends AppCompatActivity implements ProfileListener, UserDataListener, ResponseListener {

    public LinearLayout updateProfileLayout;
    public TextInputEditText nameInput, businessNameInput, mobileInput, emailInput, addressInput, pincodeInput, aadhaarInput, panInput, psaIdInput;
    public Button registerButton, updateProfileButton;
    public TextView noteView;
    /**
     * These cache the latest registration status so that populateFields can replay
     * onRegistrationStatus once the form has content; lastStatus stays null until the first status
     * arrives.
     */
    private String lastStatus, lastPSAId, lastFailedReason, lastRemark;
    public TextInputLayout nameLayout, businessNameLayout, mobileLayout, emailLayout, addressLayout, pincodeLayout, aadhaarLayout, panLayout, psaIdLayout;

    /**
     * Every field is checked, with no early return, so all helper texts refresh in one pass and an
     * empty string clears any previous message. Returns true only when all eight fields pass. The
     * PSA id field is not checked.
     */
    public final Boolean validateForm() {
        Boolean flag = true;
        if (FormUtils.textEquals(nameInput, "")) {
            flag = false;
            nameLayout.setHelperText(getResources().getString(R.string.please_enter_name));
        } else {
            nameLayout.setHelperText("");
        }

        if (FormUtils.textEquals(businessNameInput, "")) {
            flag = false;
            businessNameLayout.setHelperText(getResources().getString(R.string.please_enter_business_name));
        } else {
            businessNameLayout.setHelperText("");
        }

        if (FormUtils.textEquals(mobileInput, "")) {
            flag = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_mobile_number));
        } else {
            // The length checks for mobile (10), pincode (6) and Aadhaar (12) count characters
            // only; the content of each field is not checked here.
            if(FormUtils.textLength(mobileInput) == 10) {
                mobileLayout.setHelperText("");
            } else {
                flag = false;
                mobileLayout.setHelperText(getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }

        if (FormUtils.textEquals(emailInput, "")) {
            flag = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_email_id));
        } else {
            // The email is trimmed before being matched against Android's Patterns.EMAIL_ADDRESS.
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                emailLayout.setHelperText("");
            } else {
                flag = false;
                emailLayout.setHelperText(getResources().getString(R.string.please_enter_valid_email_id));
            }
        }

        if (FormUtils.textEquals(addressInput, "")) {
            flag = false;
            addressLayout.setHelperText(getResources().getString(R.string.please_enter_address));
        } else {
            addressLayout.setHelperText("");
        }

        if (FormUtils.textEquals(pincodeInput, "")) {
            flag = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_pincode));
        } else {
            if(FormUtils.textLength(pincodeInput) == 6) {
                pincodeLayout.setHelperText("");
            } else {
                flag = false;
                pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pincode));
            }
        }

        if (FormUtils.textEquals(aadhaarInput, "")) {
            flag = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_aadhar_number));
        } else {
            if(FormUtils.textLength(aadhaarInput) == 12) {
                aadhaarLayout.setHelperText("");
            } else {
                flag = false;
                aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
        }

        if (FormUtils.textEquals(panInput, "")) {
            flag = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_pan_number));
        } else {
            // The PAN rule belongs to AppHelper.isValidPan and runs on the trimmed text.
            if(AppHelper.isValidPan(panInput.getText().toString().trim())) {
                panLayout.setHelperText("");
            } else {
                flag = false;
                panLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pan_number));
            }
        }

        return flag;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiregistration);

        getSupportActionBar().setTitle(R.string.uti_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameLayout = findViewById(R.id.txtIpName);
        nameInput = findViewById(R.id.txtName);
        businessNameLayout = findViewById(R.id.txtIpBusinessName);
        businessNameInput = findViewById(R.id.txtBusinessName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmailID);
        emailInput = findViewById(R.id.txtEmailID);
        addressLayout = findViewById(R.id.txtIpAddress);
        addressInput = findViewById(R.id.txtAddress);
        pincodeLayout = findViewById(R.id.txtIpPincode);
        pincodeInput = findViewById(R.id.txtPinCode);
        aadhaarLayout = findViewById(R.id.txtIpAadhaarNumber);
        aadhaarInput = findViewById(R.id.txtAadharNumber);
        panLayout = findViewById(R.id.txtIpPANNumber);
        panInput = findViewById(R.id.txtPANNumber);
        updateProfileLayout = findViewById(R.id.update_profile_layout);
        registerButton = findViewById(R.id.btnRegister);
        updateProfileButton = findViewById(R.id.btnUpdateProfile);
        psaIdLayout = findViewById(R.id.txtIpPSAId);
        psaIdInput = findViewById(R.id.txtPSAId);
        noteView = findViewById(R.id.tvNote);

        ViewUtils.styleButtons(registerButton, updateProfileButton);

        // Every action view starts hidden, so nothing is offered until a status arrives.
        updateProfileLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        psaIdLayout.setVisibility(View.GONE);

        noteView.setVisibility(View.GONE);

        // The status and profile requests start together, and their replies may arrive in either
        // order. The replay in populateFields covers the case where the status comes first.
        OperatorListRequest operatorListRequest = new OperatorListRequest(UTIRegistration.this, UTIRegistration.this, UTIRegistration.this, true, 6);
        operatorListRequest.execute();

        HashMap<String, String> value = new HashMap<>();
        ProfileRequestTask profileRequestTask = new ProfileRequestTask(UTIRegistration.this, this, value, UTIRegistration.this, true, 7);
        profileRequestTask.execute();
    }

    @Override
    public final void populateFields() {
        // String concatenation turns any null name or address part into the text "null", which
        // validateForm then treats as non-empty.
        nameInput.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        businessNameInput.setText(AppHelper.currentUser.getBusiness_name());
        mobileInput.setText(AppHelper.currentUser.getMobile());
        emailInput.setText(AppHelper.currentUser.getEmail());
        addressInput.setText(AppHelper.currentUser.getAddress() + " " + AppHelper.currentUser.getCity() + " " + AppHelper.currentUser.getTaluka() + " " + AppHelper.currentUser.getDist() + " " + AppHelper.currentUser.getState());
        pincodeInput.setText(AppHelper.currentUser.getPincode());
        aadhaarInput.setText(AppHelper.currentUser.getAdhar_no());
        panInput.setText(AppHelper.currentUser.getPan_no());
        // When the status arrived first, validateForm ran against an empty form. Rerunning the
        // status handler now repeats the check against the filled fields.
        if (lastStatus != null) {
            onRegistrationStatus(lastStatus, lastPSAId, lastFailedReason, lastRemark);
        }
    }

    @Override
    public final void onRegistrationStatus(String status, String PSAId, String failedReason, String remark) {
        lastStatus = status;
        lastPSAId = PSAId;
        lastFailedReason = failedReason;
        lastRemark = remark;
        // All four views are reset before the switch, so each call shows only what its status case
        // turns on. That keeps the replay from populateFields from stacking with the first pass.
        updateProfileLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        psaIdLayout.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        // A status outside "0" to "3" leaves every view hidden. A null status would throw a
        // NullPointerException, because switching on a String dereferences it.
        switch (status) {
            case "0":
                // Whether to offer registration or a profile update depends on validateForm, which
                // reads the form filled by populateFields. If the status arrives before the profile,
                // populateFields runs this again with the stored status once the fields are filled.
                if(validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "1":
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_is_already_submitted);
                break;
            // Status "2" only shows the PSA id, leaving the register button and note hidden.
            case "2":
                psaIdLayout.setVisibility(View.VISIBLE);
                psaIdInput.setText(PSAId);
                break;
            case "3":
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_rejected);
                // A rejected request ("3") shows the rejection note and then offers the same
                // choice as "0", based on whether the form currently validates.
                if(validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The result comes back to onActivityResult under code 1234, where only RESULT_OK triggers a
     * refresh.
     */
    public void onUpdateProfileClick(View view) {
        Intent intent = new Intent(UTIRegistration.this, ProfileNew.class);
        intent.putExtra("is_uti_view", true);
        startActivityForResult(intent, 1234);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a profile update both the status and the form fields are requested again.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            OperatorListRequest operatorListRequest = new OperatorListRequest(UTIRegistration.this, UTIRegistration.this, UTIRegistration.this, true, 6);
            operatorListRequest.execute();
            ProfileRequestTask profileRequestTask = new ProfileRequestTask(UTIRegistration.this, this, new HashMap<String, String>(), UTIRegistration.this, true, 7);
            profileRequestTask.execute();
        }
    }

    public void onRegisterClick(View view) {
        // The form is validated again at click time. The request itself sends an empty parameter
        // map, so the field values are not posted from this screen.
        if(validateForm()) {
            HashMap<String, String> data = new HashMap<>();
            ApiRequest apiRequest = new ApiRequest(UTIRegistration.this, UTIRegistration.this, ApiUrls.UTI_REGISTRATION, data, UTIRegistration.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public final void onResponse(String result, boolean error) {
        if(!error) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // On success the screen finishes without calling setResult; on any other status it
                // stays open showing the server's message.
                if(status.equals(ResponseStatus.SUCCESS.toString())) {
                    AppHelper.showToast(UTIRegistration.this, message);
                    UTIRegistration.this.finish();
                } else {
                    AppHelper.showToast(UTIRegistration.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
