/*
 * Registration screen that gathers personal, address and credential details across three tabs and
 * sends them to the registration endpoint. When the pincode reaches six characters, a lookup
 * request goes out and its JSON reply fills taluka, district, state and country. onRegisterClick
 * checks the fields in a fixed order, stops at the first failure and shows the tab that holds the
 * bad field. Only when every check passes does it build the post data. Both requests name this
 * activity as their listener, so requestState must be set before each request is sent, because
 * onResponse uses it to decide how to read the reply. Password and PIN are only checked and only
 * sent while the third tab header is visible, and onCreate hides that header.
 */
package com.fennotro;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import core.ApiUrls;
import app.core.ViewUtils;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets replies through ResponseListener.onResponse for both the pincode lookup and the
 * registration request.
 */
public class Registration extends AppCompatActivity implements ResponseListener{

    /**
     * Request markers: 0 before any request, 1 for registration, 3 for pincode lookup. onResponse
     * compares requestState against the two instance constants with compareTo, so a reply that
     * arrives while it is still 0 is ignored.
     */
    public static final int INITIAL_STATE = 0;
    public Integer requestState = INITIAL_STATE;
    public final Integer STATE_REGISTERING = 1;
    public final Integer STATE_PINCODE_LOOKUP = 3;

    public AutoCompleteTextView accountTypeView;
    public EditText firstNameField,lastNameField;
    public EditText mobileField , emailField;
    public TextInputEditText passwordField, confirmPasswordField, pinField, confirmPinField, referCodeField,
            middleNameField, occupationField, nomineeNameField, landmarkField;
    public TextInputLayout referralLayout, accountLayout, middleNameLayout, genderLayout, maritalStatusLayout,
            occupationLayout, nomineeNameLayout, nomineeRelationLayout, landmarkLayout;

    public Button registerButton;
    public CheckBox termsCheckBox;

    public EditText cityField;
    public EditText stateField;
    public EditText talukaField;
    public EditText addressField;
    public TextView countryView;
    public EditText districtField;
    public EditText pincodeField;
    public EditText birthDateField;
    public EditText businessNameField;
    public EditText gstNumberField;

    public TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // TabHost needs setup() before tabs are added when it is found with findViewById rather
        // than hosted by a TabActivity.
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec=tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);

        spec=tabHost.newTabSpec(getResources().getString(R.string.credentials));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.credentials));
        tabHost.addTab(spec);
        // Hides the header of the third (credentials) tab. Its visibility is read again in
        // onRegisterClick as the switch for password and PIN validation and posting, so changing
        // it changes what gets submitted.
        tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

        accountTypeView = findViewById(R.id.txtAccount);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        mobileField = findViewById(R.id.txtMobileNumber);
        emailField = findViewById(R.id.txtEmailID);
        pincodeField = (EditText) findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstNumberField = findViewById(R.id.txtGSTNumber);
        birthDateField = findViewById(R.id.txtBirthDate);
        TextInputLayout ipGstNumber = (TextInputLayout) findViewById(R.id.txtIpGSTNumber);
        TextInputLayout ipBirthDate = (TextInputLayout) findViewById(R.id.txtIpBirthDate);
        TextInputLayout emailLayout = findViewById(R.id.txtIpEmail);
        passwordField = findViewById(R.id.txtPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);
        pinField = findViewById(R.id.txtPIN);
        confirmPinField = findViewById(R.id.txtConfirmPIN);
        referCodeField = findViewById(R.id.txtReferCode);
        referralLayout = findViewById(R.id.txtILReferCode);
        accountLayout = findViewById(R.id.txtILAccount);
        genderLayout = findViewById(R.id.txtIpGender);
        AutoCompleteTextView genderView = findViewById(R.id.txtGender);
        maritalStatusLayout = findViewById(R.id.txtIpMaritalStatus);
        AutoCompleteTextView maritalStatusView = findViewById(R.id.txtMaritalStatus);
        occupationLayout = findViewById(R.id.txtIpOccupation);
        occupationField = findViewById(R.id.txtOccupation);
        nomineeNameLayout = findViewById(R.id.txtIpNomineeName);
        nomineeNameField = findViewById(R.id.txtNomineeName);
        nomineeRelationLayout = findViewById(R.id.txtIpNomineeRelation);
        AutoCompleteTextView nomineeRelationView = findViewById(R.id.txtNomineeRelation);
        landmarkLayout = findViewById(R.id.txtIpLandmark);
        landmarkField = findViewById(R.id.txtLandmark);
        middleNameLayout = findViewById(R.id.txtIpMiddleName);
        middleNameField = findViewById(R.id.txtMiddleName);

        // Only the account type layout is shown. Referral, middle name, gender, marital status,
        // occupation, nominee and landmark inputs start hidden, and none of them is checked during
        // validation.
        referralLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        middleNameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        occupationLayout.setVisibility(View.GONE);
        nomineeNameLayout.setVisibility(View.GONE);
        nomineeRelationLayout.setVisibility(View.GONE);
        landmarkLayout.setVisibility(View.GONE);

        // The phrase handed to makeLinks depends on the app language code: a Hindi phrase for
        // "hi", a Marathi phrase for "mr", and the English phrase for any other code.
        String termsText;
        if (AppHelper.getLanguageCode(this).equals("hi"))
            termsText = "नियम और शर्तों";
        else if (AppHelper.getLanguageCode(this).equals("mr"))
            termsText = "अटी व शर्तींशी";
        else
            termsText = "Terms and Conditions";

        // Turns the chosen phrase in the checkbox label into a link that opens WebViewActivity
        // with the terms title and AppConstants.TERMS_URL.
        AppHelper.makeLinks(termsCheckBox, new Pair[]{
                new Pair<>(termsText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Registration.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.TERMS_URL);
                        startActivity(intent);
                    }
                })});

        // Prefilling needs both the MobileNumber and ReferCode extras. The mobile number is then
        // locked, the email is locked only when an EmailID extra is also present, and the refer
        // code is filled in but left editable.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            mobileField.setText(mobileNumber);
            mobileField.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                String emailID = intent.getStringExtra("EmailID");
                emailField.setText(emailID);
                emailField.setEnabled(false);
            }
            String referCode = intent.getStringExtra("ReferCode");
            referCodeField.setText(referCode);
        }

        // These labels are compared again at submit time to map the selection to a customer_type
        // code, so the strings here and there must stay the same resources.
        List<String> accounts = new ArrayList<>();
        accounts.add(getResources().getString(R.string.customer));
        accounts.add(getResources().getString(R.string.retailer));

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, accounts);
        accountTypeView.setAdapter(adapter);

        // Opens the suggestion list on a tap, so the user can choose an account type without
        // typing.
        accountTypeView.setOnClickListener(view -> accountTypeView.showDropDown());

        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        talukaField = findViewById(R.id.txtTaluka);
        addressField = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        // Runs after every edit. Each time the reported length is exactly 6, a new lookup is sent.
        // For example, typing the sixth digit sends one, and deleting a digit and retyping it
        // sends another.
        pincodeField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (FormUtils.textLength(pincodeField) == 6) {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    FormUtils.putText(pincodeField, postData,"pincode");
                    // Set before execute so that the reply is read as pincode JSON and not as a
                    // registration status.
                    requestState = STATE_PINCODE_LOOKUP;
                    new ApiRequest(Registration.this,  Registration.this, ApiUrls.PINCODE_DETAILS, postData, Registration.this, Boolean.TRUE).execute();
                }
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });

        // Opens a date picker that starts on today's date, or on the date already in the field
        // when that text is not empty and parses as dd/MM/yyyy.
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                if (!InputHelper.textEquals(birthDateField,"")) {
                    Date dt;
                    try {
                        dt = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        // When parsing fails, the picker starts from whatever date
                        // FormUtils.onParseError returns.
                        dt = FormUtils.onParseError(e);
                    }
                    c.setTime(dt);
                }
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // The picked date is handled by RegistrationDateListener, which is given this
                // activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Registration.this, new RegistrationDateListener(Registration.this),
                        mYear, mMonth, mDay);
                InputHelper.showDatePicker(datePickerDialog.getDatePicker(),datePickerDialog);
            }
        });

        ViewUtils.linkDateField(registerButton, birthDateField);
        // Each of these text fields gets an upper-casing filter, so typed letters are stored and
        // posted in capitals.
        businessNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        addressField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        cityField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        talukaField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        districtField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        stateField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        middleNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        occupationField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        nomineeNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        landmarkField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handler for the register button. The GST number is optional, but if it is not empty it must
     * be 15 characters long and pass AppHelper.isValidGstNumber.
     */
    public void onRegisterClick(View view) {
        Boolean valid = true;

        String gstNumber = FormUtils.textOf(gstNumberField);

        // Despite its name, this holds the visibility constant of the third tab header, not a tab
        // index. The later checks compare it with View.VISIBLE.
        int tabIndex = tabHost.getTabWidget().getChildAt(2).getVisibility();
        if (!gstNumber.equals("")) {
            if (gstNumber.length() != 15 || !AppHelper.isValidGstNumber(gstNumber)) {
                valid = false;
                gstNumberField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstNumberField.requestFocus();
                tabHost.setCurrentTab(0);
            }
        }
        // The else-if chain reports only the first failing field. Each branch switches to the tab
        // that holds that field: 0 for personal, 1 for address, 2 for credentials.
        if(valid) {
            if (InputHelper.selectionEquals(accountTypeView,"")) {
                valid = false;
                AppHelper.showMessage(this,getResources().getString(R.string.please_select_account_type));
                tabHost.setCurrentTab(0);
            } else if(InputHelper.textEquals(firstNameField,"")) {
                valid = false;
                firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstNameField.requestFocus();
            } else if(InputHelper.textEquals(lastNameField,"")) {
                valid = false;
                lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastNameField.requestFocus();
            } else if(InputHelper.textEquals(mobileField,"")){
                valid = false;
                mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
                tabHost.setCurrentTab(0);
                mobileField.requestFocus();
            }  else if (!InputHelper.textEquals(mobileField,"") && FormUtils.textLength(mobileField) != 10){
                valid = false;
                mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                tabHost.setCurrentTab(0);
                mobileField.requestFocus();
            } else if (InputHelper.textEquals(emailField,"")) {
                valid = false;
                emailField.setError(getResources().getString(R.string.please_enter_email_id));
                tabHost.setCurrentTab(0);
                emailField.requestFocus();
            } else if (!InputHelper.textEquals(emailField,"") && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                valid = false;
                emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
                tabHost.setCurrentTab(0);
                emailField.requestFocus();
            } else if (InputHelper.textEquals(birthDateField, "")) {
                valid = false;
                AppHelper.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
                tabHost.setCurrentTab(0);
            } else if (InputHelper.textEquals(addressField, "")) {
                valid = false;
                addressField.setError(getResources().getString(R.string.please_enter_address));
                tabHost.setCurrentTab(1);
                addressField.requestFocus();
            } else if (InputHelper.textEquals(pincodeField, "")) {
                valid = false;
                pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
                tabHost.setCurrentTab(1);
                pincodeField.requestFocus();
            } else if (!InputHelper.textEquals(pincodeField, "") && FormUtils.textLength(pincodeField) != 6) {
                valid = false;
                pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
                tabHost.setCurrentTab(1);
                pincodeField.requestFocus();
            } else if (InputHelper.textEquals(cityField, "")) {
                valid = false;
                cityField.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
                cityField.requestFocus();
            } else if (InputHelper.textEquals(talukaField, "")) {
                valid = false;
                talukaField.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
                talukaField.requestFocus();
            } else if (InputHelper.textEquals(districtField, "")) {
                valid = false;
                districtField.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
                districtField.requestFocus();
            } else if (InputHelper.textEquals(stateField, "")) {
                valid = false;
                stateField.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
                stateField.requestFocus();
            }
            // Password needs at least 8 characters with an upper case letter, a lower case letter, a digit and a symbol
            else if (tabIndex == View.VISIBLE && !Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$")
                    .matcher(InputHelper.trimmedText(passwordField)).find()) {
                // Reached only when the credentials header is visible and the trimmed password
                // fails the pattern. The pattern is anchored at both ends, so find() tests the
                // whole string. For example, "Abcdef1!" passes, while "Abcdefg1" fails because it
                // has no symbol from the listed set.
                valid = false;
                tabHost.setCurrentTab(2);
                passwordField.setError(getResources().getString(R.string.please_enter_valid_password));
                passwordField.requestFocus();
            } else if(tabIndex == View.VISIBLE && !InputHelper.trimmedText(passwordField).equals(confirmPasswordField.getText().toString().trim()))
            {
                // Compares the trimmed password with the trimmed confirmation. A mismatch gets a
                // toast rather than a field error.
                valid = false;
                tabHost.setCurrentTab(2);
                AppHelper.showMessage(this, getResources().getString(R.string.password_and_confirm_password_do_not_match));
            } else if (tabIndex == View.VISIBLE && FormUtils.inputLength(pinField) != 4) {
                valid = false;
                tabHost.setCurrentTab(2);
                pinField.setError(getResources().getString(R.string.please_enter_valid_pin));
                pinField.requestFocus();
            } else if(tabIndex == View.VISIBLE && !InputHelper.trimmedText(pinField).equals(confirmPinField.getText().toString().trim()))
            {
                valid = false;
                tabHost.setCurrentTab(2);
                AppHelper.showMessage(this, getResources().getString(R.string.pin_and_confirm_pin_do_not_match));
            } else if (!termsCheckBox.isChecked()) {
                valid = false;
                AppHelper.showMessage(this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (valid) {
            // The selected label maps to a code: customer gives "6", retailer gives "5", and any
            // other text gives an empty string. The code is encoded like the other posted values.
            HashMap<String, String> postData = new HashMap<String, String>();
            String customer_type = AppHelper.encodeValue(InputHelper.selectionText(accountTypeView).equals(getResources().getString(R.string.customer)) ?
                    "6" : InputHelper.selectionText(accountTypeView).equals(getResources().getString(R.string.retailer)) ?
                    "5" : "");
            postData.put("customer_type", customer_type);

            FormUtils.putText(businessNameField, postData, "business_name");
            FormUtils.putText(firstNameField, postData, "first_name");
            FormUtils.putText(lastNameField, postData, "last_name");
            // The GST number is always posted, encoded, even when it is empty.
            postData.put("gst_number", AppHelper.encodeValue(gstNumberField.getText().toString().trim()));
            String date;
            try {
                // Converts the displayed dd/MM/yyyy date to yyyy-MM-dd. For example, "05/03/1990"
                // becomes "1990-03-05". If parsing fails, an empty date_of_birth is posted instead
                // of stopping the registration.
                DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date dateFormat = inputFormat.parse(birthDateField.getText().toString().trim());
                DateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd");
                date = requiredFormat.format(dateFormat);
            } catch (ParseException ex) {
                ex.printStackTrace();
                date = "";
            }
            postData.put("date_of_birth", AppHelper.encodeValue(date));
            FormUtils.putText(emailField,postData,"email");
            FormUtils.putText(addressField,postData,"address");
            FormUtils.putText(cityField,postData,"village");
            FormUtils.putText(pincodeField,postData,"pincode");
            FormUtils.putText(talukaField,postData,"taluka");
            FormUtils.putText(districtField,postData,"district");
            FormUtils.putText(stateField,postData,"state");
            FormUtils.putText(mobileField,postData,"mobile");
            // The refer code uses putInputText, as do the password and PIN below, while the other
            // text fields use putText.
            FormUtils.putInputText(referCodeField,postData,"refer_code");

            // Uses the same visibility test as validation, so password and PIN are only sent when
            // they were also checked.
            if(tabHost.getTabWidget().getChildAt(2).getVisibility() == View.VISIBLE) {
                FormUtils.putInputText(passwordField, postData, "user_password");
                FormUtils.putInputText(pinField, postData, "pin");
            }

            // Must be set before execute so that onResponse reads the reply as a registration
            // status.
            requestState = STATE_REGISTERING;
            new ApiRequest(this, this, ApiUrls.REGISTER, postData, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(STATE_REGISTERING) == 0) {
                // The response is compared with the string form of each ResponseStatus value.
                // Success shows a message and closes the screen. Failed and email-exists show a
                // message and keep the form. Any other reply shows nothing.
                if (response.equals(ResponseStatus.REGISTRATION_SUCCESS.toString())) {
                    AppHelper.showMessage(this, getResources()
                            .getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(ResponseStatus.REGISTRATION_FAILED.toString())) {
                    AppHelper.showMessage(this, getResources()
                            .getString(R.string.registration_failed));
                } else if (response.equals(ResponseStatus.EMAIL_EXISTS.toString())) {
                    AppHelper.showMessage(this, getResources()
                            .getString(R.string.email_id_already_exists));
                }
            } else if (requestState.compareTo(STATE_PINCODE_LOOKUP) == 0) {
                // Any reply that is not the invalid-pincode status is parsed as JSON with
                // "taluka", "district" and "state" keys.
                if (response.equals(ResponseStatus.INVALID_PINCODE.toString())) {
                    AppHelper.showMessage(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The fields are filled in order, so if a later key is missing, getString
                        // throws and the earlier fields keep their new values. For example, if
                        // "district" is missing, only taluka changes and country is not set.
                        talukaField.setText(jsonObject.getString("taluka"));
                        districtField.setText(jsonObject.getString("district"));
                        stateField.setText(jsonObject.getString("state"));
                        // The country is set to a fixed "India" whenever all three keys are read.
                        countryView.setText("India");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
