/*
 * Collects a customer or retailer sign-up form, checks it field by field, and hands the values to
 * CustomerVerifyOTP, closing itself once that screen reports RESULT_OK. Side requests go through
 * ApiRequest with this activity as listener. A pincode lookup fills taluka, district, state and
 * country, and a mobile check followed by an email check unlocks the form step by step. The shared
 * pendingRequestType field is set just before each request and decides how onResponse reads the
 * reply. On creation the screen closes at once if login preferences hold saved credentials;
 * otherwise a referrer code may be taken from a Firebase dynamic link and sent with the
 * registration.
 */
package com.fennotro;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.sr_plus.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class CustomerRegistration extends AppCompatActivity implements ResponseListener {

    private static final int NO_INDEX = 0;
    CheckBox termsCheckBox;
    public TextInputLayout mobileNumberLayout, emailLayout;
    AutoCompleteTextView accountTypeInput;
    EditText mobileNumberInput, firstNameInput, lastNameInput, businessNameInput, gstNumberInput, birthDateInput, emailInput, addressInput, villageInput, pincodeInput, talukaInput, districtInput, stateInput;
    TextView countryText;
    Button registerButton, verifyMobileButton, verifyEmailButton;
    LinearLayout emailVerifiedLayout;
    /**
     * Kind of the most recently started request; onResponse compares it with the three constants
     * below, so a reply is read according to whichever request was started last.
     */
    Integer pendingRequestType = 0;
    final Integer pincodeRequestType = 1;
    final Integer mobileCheckType = 2;
    final Integer emailCheckType = 3;
    /**
     * Sent as refer_code; stays empty unless the dynamic link read in onCreate carries a usable
     * referrer parameter.
     */
    String referCode = "";

    /**
     * Validates in a fixed order and stops at the first failing rule, so only one problem is
     * reported per click. GST is checked first and may be empty; if filled it must be 15
     * characters and pass AppHelper.isValidGstin. Mobile must be 10 characters and pincode 6, as
     * measured by FormUtils.getLength, and email must match the platform email pattern.
     */
    public void onRegisterClick(View v) {
        String gst_number = FormUtils.getTrimmedText(gstNumberInput);
        Boolean allow = false;
        if(gst_number.equals("") || (gst_number.length() == 15 && AppHelper.isValidGstin(gst_number))) {
            if(!InputHelper.autoCompleteTextEquals(accountTypeInput, "")) {
                if (InputHelper.textEquals(firstNameInput, "")) {
                    allow = false;
                    firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                    firstNameInput.requestFocus();
                } else if (InputHelper.textEquals(lastNameInput, "")) {
                    allow = false;
                    lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                    lastNameInput.requestFocus();
                } else if (InputHelper.textEquals(mobileNumberInput, "")) {
                    allow = false;
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    mobileNumberInput.requestFocus();
                } else if (!InputHelper.textEquals(mobileNumberInput, "") && FormUtils.getLength(mobileNumberInput) != 10) {
                    allow = false;
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                } else if (InputHelper.textEquals(emailInput, "")) {
                    allow = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                    emailInput.requestFocus();
                } else if (!InputHelper.textEquals(emailInput, "") && !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                    allow = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                    emailInput.requestFocus();
                } else if(InputHelper.textEquals(birthDateInput, "")) {
                    allow = false;
                    AppHelper.showToast(this, getResources().getString(R.string.please_enter_birth_date));
                } else if(InputHelper.textEquals(addressInput, "")) {
                    allow = false;
                    addressInput.setError(getResources().getString(R.string.please_enter_address));
                    addressInput.requestFocus();
                } else if(InputHelper.textEquals(pincodeInput, "")) {
                    allow = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                    pincodeInput.requestFocus();
                } else if(!InputHelper.textEquals(pincodeInput, "") && FormUtils.getLength(pincodeInput) != 6) {
                    allow = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    pincodeInput.requestFocus();
                } else if(InputHelper.textEquals(villageInput, "")) {
                    allow = false;
                    villageInput.setError(getResources().getString(R.string.please_enter_village));
                    villageInput.requestFocus();
                } else if(InputHelper.textEquals(talukaInput, "")) {
                    allow = false;
                    talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                    talukaInput.requestFocus();
                } else if(InputHelper.textEquals(districtInput, "")) {
                    allow = false;
                    districtInput.setError(getResources().getString(R.string.please_enter_district));
                    districtInput.requestFocus();
                } else if(InputHelper.textEquals(stateInput, "")) {
                    allow = false;
                    stateInput.setError(getResources().getString(R.string.please_enter_state));
                    stateInput.requestFocus();
                } else if(!termsCheckBox.isChecked()) {
                    allow = false;
                    AppHelper.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
                } else {
                    allow = true;
                }
            } else {
                allow = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_select_account_type));
            }
        } else {
            allow = false;
            gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberInput.requestFocus();
        }

        // Reached only when every rule passed; trimmed values are collected into a HashMap, which
        // travels to the OTP screen as a Serializable extra.
        if(allow) {
            HashMap<String, String> customerDetails = new HashMap<>();

            // Maps the chosen label back to a type code: the customer label gives 6 and the
            // retailer label gives 5; any other text leaves an empty string.
            String customerType = "";
            if(InputHelper.getTrimmedText(accountTypeInput).equals(getResources().getString(R.string.customer))) customerType = String.valueOf(6);
            else if(InputHelper.getTrimmedText(accountTypeInput).equals(getResources().getString(R.string.retailer))) customerType = String.valueOf(5);
            customerDetails.put("customer_type", customerType);

            customerDetails.put("business_name", businessNameInput.getText().toString().trim());
            customerDetails.put("gst_number", gstNumberInput.getText().toString().trim());

            customerDetails.put("first_name", firstNameInput.getText().toString().trim());
            customerDetails.put("last_name", lastNameInput.getText().toString().trim());

            // Converts the displayed dd/MM/yyyy date to yyyy-MM-dd, e.g. 05/03/1990 becomes
            // 1990-03-05; if parsing fails the stack trace is printed and date_of_birth is sent
            // empty.
            String dob = "";
            Date date = null;
            try {
                DateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy");
                date = sourceFormat.parse(birthDateInput.getText().toString().trim());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                dob = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            customerDetails.put("date_of_birth", dob);

            customerDetails.put("address", addressInput.getText().toString().trim());
            customerDetails.put("village", villageInput.getText().toString().trim());
            customerDetails.put("pincode", pincodeInput.getText().toString().trim());
            customerDetails.put("taluka", talukaInput.getText().toString().trim());
            customerDetails.put("district", districtInput.getText().toString().trim());
            customerDetails.put("state", stateInput.getText().toString().trim());

            customerDetails.put("email", emailInput.getText().toString().trim());
            customerDetails.put("mobile", mobileNumberInput.getText().toString().trim());
            customerDetails.put("refer_code", referCode);

            // Request code 9999 is matched in onActivityResult, which finishes this screen when
            // the OTP screen returns RESULT_OK.
            Intent intent = new Intent(this, CustomerVerifyOTP.class);
            intent.putExtra("CustomerDetails", customerDetails);
            startActivityForResult(intent, 9999);
        }
    }

    /**
     * Up navigation behaves like the back button before the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends the trimmed email to the email check endpoint only if it matches the platform pattern;
     * otherwise the field is marked and focused.
     */
    public void onVerifyEmailClick(View v) {
        if(Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()){
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putTrimmedParam(emailInput, postData, "email");

            // Set before execute so that onResponse reads the reply as an email check.
            pendingRequestType = emailCheckType;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.CHECK_EMAIL, postData, this, true);
            apiRequest.execute();
        } else {
            emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
            emailInput.requestFocus();
        }
    }

    /**
     * Validates with FormUtils.isValidMobileInput, then posts the trimmed number to the mobile
     * check endpoint; a rejected input only marks the field.
     */
    public void onVerifyMobileClick(View v) {
        if(FormUtils.isValidMobileInput(mobileNumberInput)){
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putTrimmedParam(mobileNumberInput, postData, "mobile");

            pendingRequestType = mobileCheckType;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.CHECK_MOBILE, postData, this, true);
            apiRequest.execute();
        } else {
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        }
    }

    /**
     * Replies flagged as errors are ignored. Otherwise it branches on pendingRequestType: a
     * pincode reply is either the NOT_FOUND status text or a JSON object with taluka, district and
     * state, and mobile and email replies are compared with the AVAILABLE and EXISTS status texts.
     * Any other reply changes nothing.
     */
    @Override
    public void onResponse(String result, boolean hasError) {
        if(!hasError) {
            if (pendingRequestType.compareTo(pincodeRequestType) == 0) {
                if (!result.equals(ResponseStatus.NOT_FOUND.toString())) {
                    try {
                        JSONObject jsonData = new JSONObject(result);
                        talukaInput.setText(jsonData.getString("taluka"));
                        districtInput.setText(jsonData.getString("district"));
                        stateInput.setText(jsonData.getString("state"));
                        // Country is fixed to India whenever a pincode lookup returns JSON with
                        // all three keys.
                        countryText.setText("India");
                    } catch (JSONException e) {
                        // On a missing key, fields set before that key keep their new values and
                        // the rest stay as they were.
                        e.printStackTrace();
                    }
                } else
                    AppHelper.showToast(this, getResources().getString(R.string.invalid_pincode));
            } else if(pendingRequestType.compareTo(mobileCheckType) == 0) {
                // An available number locks the mobile field and reveals the email layout and its
                // verify button, so the email check can only start after the mobile step passes.
                if(result.equals(ResponseStatus.AVAILABLE.toString())) {
                    mobileNumberLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    mobileNumberLayout.setEnabled(false);
                    verifyMobileButton.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    verifyEmailButton.setVisibility(View.VISIBLE);
                } else if(result.equals(ResponseStatus.EXISTS.toString()))
                    AppHelper.showToast(this, getResources().getString(R.string.mobile_number_already_exists));
            } else if(pendingRequestType.compareTo(emailCheckType) == 0) {
                // An available email locks the email field, hides its verify button and shows the
                // verified indicator.
                if(result.equals(ResponseStatus.AVAILABLE.toString())) {
                    emailLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    emailLayout.setEnabled(false);
                    emailVerifiedLayout.setVisibility(View.VISIBLE);
                    verifyEmailButton.setVisibility(View.GONE);
                } else if(result.equals(ResponseStatus.EXISTS.toString()))
                    AppHelper.showToast(this, getResources().getString(R.string.email_id_already_exists));
            }
        }
    }

    /**
     * Closes registration once CustomerVerifyOTP, started with request code 9999, reports success;
     * any other result leaves the form open for edits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 9999 && resultCode == RESULT_OK)
            finish();
    }

    /**
     * Binds the views and hides the email section until the mobile check passes. It then wires the
     * terms link, the account type dropdown, the pincode lookup and the birth date picker, and
     * forces capitals on the name and address fields. Finally it either closes at once for a saved
     * login or reads the referral link.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumberLayout = findViewById(R.id.txtIpMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);
        emailVerifiedLayout = findViewById(R.id.linearLayout);
        accountTypeInput = findViewById(R.id.txtAccount);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);
        verifyMobileButton = findViewById(R.id.btnMobileVerify);
        verifyEmailButton = findViewById(R.id.btnEmailVerify);

        // The email layout, its verify button and the verified indicator start hidden; onResponse
        // reveals them after successful mobile and email checks.
        emailLayout.setVisibility(View.GONE);
        emailVerifiedLayout.setVisibility(View.GONE);
        verifyEmailButton.setVisibility(View.GONE);

        // The clickable phrase is chosen by saved language code: hi and mr each get their own
        // phrase, and any other code uses the English one. Clicking it opens WebViewActivity with
        // the terms title and URL.
        String checkText = "Terms and Conditions";
        if(AppHelper.getSavedLanguage(this).equals("hi")) checkText = "नियम और शर्तों";
        else if(AppHelper.getSavedLanguage(this).equals("mr")) checkText = "अटी व शर्तींशी";
        AppHelper.setClickableSpans(termsCheckBox, new Pair[]{new Pair<>(checkText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerRegistration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});

        // Labels must stay in step with onRegisterClick, which compares the chosen text with these
        // same two string resources to derive the type code.
        List<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));
        ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, accountTypes);
        accountTypeInput.setAdapter(accountTypeAdapter);
        // A click opens the full list at once instead of waiting for typed text to filter it.
        accountTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTypeInput.showDropDown();
            }
        });

        // Bound before onCreate returns, so a pincode reply handled in onResponse can fill these
        // fields.
        villageInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryText = findViewById(R.id.tvCountry);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires a lookup after every edit that leaves the length reported by
            // FormUtils.getLength at exactly 6. Replacing one digit of a complete pincode
            // therefore sends a new request, while shorter values send none.
            @Override
            public void afterTextChanged(Editable s) {
                if (FormUtils.getLength(pincodeInput) == 6) {
                    HashMap<String, String> postData = new HashMap<String, String>();
                    FormUtils.putTrimmedParam(pincodeInput, postData, "pincode");

                    pendingRequestType = pincodeRequestType;
                    ApiRequest apiRequest = new ApiRequest(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.PINCODE_DETAILS, postData, CustomerRegistration.this, true);
                    apiRequest.execute();
                }
            }
        });

        // Seeds the picker with the date already in the field, or with today when the field is
        // empty; an unparseable value is replaced by whatever FormUtils.onDateParseError returns.
        // Calendar months are zero-based, as DatePickerDialog expects.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cldr = Calendar.getInstance();
                if(!InputHelper.textEquals(birthDateInput, "")) {
                    Date date = null;
                    try {
                        DateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy");
                        date = sourceFormat.parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.onDateParseError(e);
                    }
                    cldr.setTime(date);
                }
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // CustomerDateListener is given this activity and receives the chosen date; the
                // picker and the dialog are then handed to InputHelper.setMaxDateAndShow.
                DatePickerDialog picker = new DatePickerDialog(CustomerRegistration.this,new CustomerDateListener(CustomerRegistration.this), year, month, day);
                InputHelper.setMaxDateAndShow(picker.getDatePicker(), picker);
            }
        });

        ViewUtils.setupActionButtons(registerButton, birthDateInput, verifyEmailButton, verifyMobileButton);

        // setFilters replaces any filters these fields already had, and AllCaps turns typed
        // letters to upper case, so the values sent in onRegisterClick are upper case.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;
        villageInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});;

        // When login_pref holds both a username and a password the screen finishes at once;
        // otherwise a pending dynamic link is checked for a referral code.
        SharedPreferences pref = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (pref.contains("username") && pref.contains("password")) {
            finish();
        } else {
            try {
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData result) {
                                PendingDynamicLinkData pendingDynamicLinkData = result;
                                Uri deepLink = null;
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();
                                }
                                // getBooleanQueryParameter returns false when referrer is absent
                                // or equals false or 0, so those values leave referCode empty. Any
                                // other value is stored in the activity field, not in the local
                                // variable of the same name.
                                if(deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                                    String referCode = deepLink.getQueryParameter("referrer");
                                    if(referCode != null) CustomerRegistration.this.referCode = referCode;
                                }
                            }
                        })
                        .addOnFailureListener(this, new ErrorLogger());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
