/*
 * Collects a new member's personal and address details on two tabs, checks them, and posts them
 * encrypted to the member registration endpoint. Choosing an account type fetches that role's
 * packages, and a six-digit pincode fetches taluka, district and state. All three replies,
 * including the registration one, return through onResponse, which picks its branch from the
 * shared pendingRequest field. Each sender must therefore set pendingRequest before sending. In
 * mode "1" a package must be picked from the fetched list; its id is kept in the packageIdText
 * label, and onRegisterClick checks it and sends it. Mobile and email can arrive prefilled and
 * locked through intent extras.
 */
package com.fennotro.other_services;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

/**
 * Passes itself as the ResponseListener for the package and registration requests, so their
 * replies land in onResponse.
 */
public class MemberRegistration extends AppCompatActivity implements ResponseListener {

    public TabHost tabHost;
    public TextInputEditText firstName, lastName, mobileNumber, emailId, pincode, selectPackageField,
            address, village, taluka, district, state, businessName, gstNumber, birthDate;
    public Button registerButton;
    /**
     * Starts at 0, which matches none of the three request kinds, so onResponse acts on nothing
     * until a request sets it. The last value assigned decides how the next reply is read.
     */
    public Integer pendingRequest = 0;
    /**
     * Request kinds are compared with compareTo in onResponse, so only their distinctness matters;
     * the numbers are not sent anywhere.
     */
    public final Integer registerRequest = 1, pincodeRequest = 3, packageRequest = 2;
    /**
     * Replaced by a new list on every package reply. The select dialog builds its adapter from
     * whatever list is current when it opens, so before the first reply it shows an empty list.
     */
    public ArrayList<PackageItem> packageList = new ArrayList<>();
    public AutoCompleteTextView accountType;
    public TextView packageIdText, countryText, commissionText;
    public LinearLayout commissionTypeLayout, commissionLayout;
    public TextInputLayout packageInputLayout, commissionInputLayout, mobileInputLayout, emailInputLayout;
    /**
     * Nothing in this class assigns another value. In mode "1", choosing an account type fetches
     * packages and registration requires a package.
     */
    public String registrationMode = "1";

    /**
     * Written into packageIdText to mark "no package chosen"; onRegisterClick rejects the form
     * while that label reads "0".
     */
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);
        // Up navigation enabled here is handled by onSupportNavigateUp, which delegates to
        // onBackPressed.
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        TabHost.TabSpec spec;

        // Tab for Personal
        tabHost.setup();
        // Tag and indicator use the same label. Personal becomes tab index 0 and address index 1,
        // and onRegisterClick switches to these indexes to show the failing field.
        spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);

        // Tab for Address
        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);

        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        emailId = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        selectPackageField = findViewById(R.id.txtSelectPackage);
        accountType = findViewById(R.id.txtAccountType);
        packageIdText = findViewById(R.id.tvPackageID);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        commissionTypeLayout = findViewById(R.id.commissionTypeLayout);
        commissionLayout = findViewById(R.id.commissionLayout);
        packageInputLayout = findViewById(R.id.txtIpSelectPackage);
        commissionText = findViewById(R.id.tvCommission);
        commissionInputLayout = findViewById(R.id.txtIpCommission);
        TextInputEditText commission = findViewById(R.id.txtCommission);
        mobileInputLayout = findViewById(R.id.txtIpMobileNumber);
        emailInputLayout = findViewById(R.id.txtIpEmail);
        TextInputLayout birthDateLayout = findViewById(R.id.txtIpBirthDate);

        // Customer and retailer are always offered. Distributor is added only when the current
        // user's id starts with "MD".
        ArrayList<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));
        if(AppHelper.currentUser.getId().startsWith("MD"))
            accountTypes.add(getResources().getString(R.string.distributor));

        ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<>(MemberRegistration.this, R.layout.list_item, R.id.txt, accountTypes);
        accountType.setAdapter(accountTypeAdapter);
        accountType.setOnClickListener(view -> accountType.showDropDown());

        // Selecting a type maps its label to a role code (customer 6, retailer 5, distributor 4)
        // and sends it encrypted as "type" to the packages-by-type endpoint. The reply fills
        // packageList.
        accountType.setOnItemClickListener((parent, view, position, id) -> {
            if(registrationMode.equals("1")) {
                if(InputHelper.textEquals(accountType, "")) {
                    AppHelper.showMessage(MemberRegistration.this, getResources().getString(R.string.please_select_account_type));
                } else {
                    // Set before sending so that onResponse parses the reply as a package list
                    // rather than a registration result.
                    pendingRequest = packageRequest;
                    HashMap<String, String> map = new HashMap<>();
                    String role;
                    String accountTypeName = InputHelper.getDropdownText(accountType);
                    if (accountTypeName.equals(getResources().getString(R.string.customer))) {
                        role = String.valueOf(6);
                    } else if (accountTypeName.equals(getResources().getString(R.string.retailer))) {
                        role = String.valueOf(5);
                    } else if (accountTypeName.equals(getResources().getString(R.string.distributor))) {
                        role = String.valueOf(4);
                    } else {
                        // A label matching none of the three resources sends an encrypted empty
                        // role.
                        role = "";
                    }
                    map.put("type", AppHelper.encryptString(role));
                    new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiUrls.packagesByType, map, MemberRegistration.this, true).send();
                }
                // Runs on every selection in mode "1", even after the empty-type message.
                // Resetting the id to 0 and clearing the field stops a package from the previous
                // type's list from being submitted under the new type.
                packageIdText.setText(String.valueOf(DEFAULT_FLAG));
                selectPackageField.setText("");
            }
        });

        Intent intent = getIntent();
        // EmailID is read only when MobileNumber is present. A passed mobile is shown but
        // disabled, and so is a passed email.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
            mobileNumber.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailId.setText(intent.getStringExtra("EmailID"));
                emailId.setEnabled(false);
            } else {
                // Fields left editable get a white box background and lose their compound
                // drawables; prefilled fields keep the layout's look.
                emailInputLayout.setBoxBackgroundColor(Color.WHITE);
                emailId.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mobileInputLayout.setBoxBackgroundColor(Color.WHITE);
            mobileNumber.setCompoundDrawables(null, null, null, null);
            emailInputLayout.setBoxBackgroundColor(Color.WHITE);
            emailId.setCompoundDrawables(null, null, null, null);
        }

        village = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        countryText = findViewById(R.id.tvCountry);

        // Only afterTextChanged does work. A lookup is sent each time the text is exactly 6
        // characters long, so deleting and retyping the last digit sends another request.
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, "41100" (5 characters) sends nothing, and typing a sixth digit
                // sends the encrypted pincode.
                if(FormUtils.getTextLength(pincode) == 6) {
                    HashMap<String, String> map = new HashMap<>();
                    FormUtils.putEncryptedText(pincode, map, "pincode");
                    // pendingRequest is set to pincodeRequest only while this reply is handled,
                    // then restored, so a package request still waiting keeps its kind.
                    new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiUrls.pincodeDetails, map, (response, isError) -> {
                        Integer previousRequest = pendingRequest;
                        pendingRequest = pincodeRequest;
                        MemberRegistration.this.onResponse(response, isError);
                        pendingRequest = previousRequest;
                    }, true).send();
                }
            }
        });

        // The list shows each PackageItem through its toString, that is, the package name. Its
        // adapter holds the packageList reference current at the moment the dialog opens.
        selectPackageField.setOnClickListener(view -> {
            AlertDialog.Builder builderDialog = new AlertDialog.Builder(MemberRegistration.this);
            builderDialog.setTitle(R.string.select_package);

            final ListView packageListView = new ListView(MemberRegistration.this);
            ArrayAdapter<PackageItem> adapter = new ArrayAdapter<>(MemberRegistration.this, android.R.layout.simple_list_item_1, packageList);
            packageListView.setAdapter(adapter);

            builderDialog.setView(packageListView);
            final AlertDialog dialog = builderDialog.create();

            // An exception from show is printed and the click listener is still attached below.
            try {
                dialog.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Choosing a package stores its id in the hidden label (used for validation and the
            // "package_id" parameter) and its name in the visible field.
            packageListView.setOnItemClickListener((adapterView, view1, position, id) -> {
                packageIdText.setText(((PackageItem) packageListView.getItemAtPosition(position)).packageId);
                selectPackageField.setText(((PackageItem) packageListView.getItemAtPosition(position)).toString());
                dialog.dismiss();
            });
        });

        // DatePicker months are 0-based, hence month + 1. Nothing is zero-padded: 5 March 1990
        // becomes "5/3/1990", which the dd/MM/yyyy parsers below still accept.
        final DatePickerDialog.OnDateSetListener dateListener = (view, year, month, dayOfMonth) -> {
            String date = dayOfMonth + "/" + (month + 1) + "/" + year;
            birthDate.setText(date);
        };

        birthDate.setOnClickListener(view -> {
            // The picker opens on today, or on the entered date when the field is not empty.
            Calendar calendar = Calendar.getInstance();
            if (!FormUtils.isTextEqual(birthDate, "")) {
                Date date;
                try {
                    // Text is parsed with the same pattern the listener writes, so a previously
                    // picked date reopens the picker on that date.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                } catch (ParseException exception) {
                    date = FormUtils.handleParseError(exception);
                }
                calendar.setTime(date);
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            final DatePickerDialog datePickerDialog = new DatePickerDialog(MemberRegistration.this, dateListener, year, month, day);

            InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        ViewUtils.applyTheme(registerButton, selectPackageField, birthDate);

        // setFilters replaces any filters already on a field. AllCaps turns typed letters into
        // capitals, so "pune" is stored as "PUNE".
        businessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        address.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        village.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        taluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        district.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        state.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // Both commission sections are hidden, and nothing in this class shows them again.
        commissionTypeLayout.setVisibility(View.GONE);

        commissionLayout.setVisibility(View.GONE);
    }

    /**
     * Checks fields in a fixed order: account type, first name, last name, mobile, email, package,
     * GST, birth date, address, pincode, village, taluka, district, state. The first failure sets
     * value to false, shows one error and switches to its tab. The request is sent only when every
     * check passes.
     */
    public void onRegisterClick(View v) {
        String gstNumberValue = InputHelper.getTrimmedText(gstNumber);
        BigDecimal maxCommission = BigDecimal.ZERO;
        boolean value;
        // An account type must be selected first; without one, no other field is checked.
        if (!InputHelper.textEquals(accountType, "")) {
            if(FormUtils.isTextEqual(firstName, "")){
                value = false;
                firstName.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstName.requestFocus();
            }
            else if (FormUtils.isTextEqual(lastName, "")) {
                value = false;
                lastName.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastName.requestFocus();
            }

            else {
                //Check if Mobile Number is blank
                if (FormUtils.isTextEqual(mobileNumber, "")) {
                    value = false;
                    mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                    tabHost.setCurrentTab(0);
                    mobileNumber.requestFocus();
                } else {
                    //Check if Mobile Number is valid
                    if (FormUtils.isTextEqual(mobileNumber, "") || FormUtils.getTextLength(mobileNumber) == 10) {
                        if (FormUtils.isTextEqual(emailId, "")) {
                            value = false;
                            emailId.setError(getResources().getString(R.string.please_enter_email_id));
                            tabHost.setCurrentTab(0);
                            emailId.requestFocus();
                        } else {
                            // Matched on the trimmed text against the platform's email pattern; a
                            // failure falls to the valid-email message further down.
                            if(FormUtils.isTextEqual(emailId, "") || (Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches())) {

                                // Only mode "1" requires a package; the label still holding "0"
                                // means none was picked from the dialog.
                                if(registrationMode.equals("1") && InputHelper.labelEquals(packageIdText, "0")) {
                                    value = false;
                                    AppHelper.showMessage(this, getResources().getString(R.string.please_select_package));
                                    tabHost.setCurrentTab(0);
                                }
                                else if(!gstNumberValue.equals("") && (gstNumberValue.length() != 15 || !AppHelper.isValidGstin(gstNumberValue))) {
                                    value = false;
                                    gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                                    gstNumber.requestFocus();
                                    tabHost.setCurrentTab(0);
                                }
                                else if (FormUtils.isTextEqual(birthDate, "")) {
                                    value = false;
                                    AppHelper.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
                                    tabHost.setCurrentTab(0);
                                }
                                else if (FormUtils.isTextEqual(address, "")) {
                                    value = false;
                                    address.setError(getResources().getString(R.string.please_enter_address));
                                    tabHost.setCurrentTab(1);
                                    address.requestFocus();
                                }
                                else {
                                    // Pincode is checked for emptiness first and for exactly 6
                                    // characters next. Each case has its own message, and both
                                    // switch to the address tab.
                                    if (FormUtils.isTextEqual(pincode, "")) {
                                        value = false;
                                        pincode.setError(getResources().getString(R.string.please_enter_pincode));
                                        tabHost.setCurrentTab(1);
                                        pincode.requestFocus();
                                    } else {
                                        if(FormUtils.isTextEqual(pincode, "") || FormUtils.getTextLength(pincode) == 6) {
                                            // The taluka, district and state fields may already
                                            // hold values from the pincode lookup, but all of them
                                            // must still be non-empty.
                                            if (FormUtils.isTextEqual(village, "")) {
                                                value = false;
                                                village.setError(getResources().getString(R.string.please_enter_village));
                                                tabHost.setCurrentTab(1);
                                                village.requestFocus();
                                            } else if (FormUtils.isTextEqual(taluka, "")) {
                                                value = false;
                                                taluka.setError(getResources().getString(R.string.please_enter_taluka));
                                                tabHost.setCurrentTab(1);
                                                taluka.requestFocus();
                                            } else if (FormUtils.isTextEqual(district, "")) {
                                                value = false;
                                                district.setError(getResources().getString(R.string.please_enter_district));
                                                tabHost.setCurrentTab(1);
                                                district.requestFocus();
                                            } else if (FormUtils.isTextEqual(state, "")) {
                                                value = false;
                                                state.setError(getResources().getString(R.string.please_enter_state));
                                                tabHost.setCurrentTab(1);
                                                state.requestFocus();
                                            } else {
                                                value = true;
                                            }
                                        } else {
                                            value = false;
                                            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                                            tabHost.setCurrentTab(1);
                                            pincode.requestFocus();
                                        }
                                    }
                                }
                            } else {
                                value = false;
                                emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
                                tabHost.setCurrentTab(0);
                                emailId.requestFocus();
                            }
                        }
                    } else {
                        value = false;
                        mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        tabHost.setCurrentTab(0);
                        mobileNumber.requestFocus();
                    }
                }
            }
        }else {
            value = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(0);
        }

        // Every parameter is encrypted, either through AppHelper.encryptString or FormUtils'
        // encrypted put helpers, before it goes into the map.
        if (value) {
            //Preparing Post Parameters
            HashMap<String, String> map = new HashMap<>();

            // Uses the same label-to-role mapping as the account type listener; the two must
            // change together or packages and registration would use different roles.
            String retailerRole;
            String accountTypeName = InputHelper.getDropdownText(accountType);
            if (accountTypeName.equals(getResources().getString(R.string.customer))) {
                retailerRole = String.valueOf(6);
            } else if (accountTypeName.equals(getResources().getString(R.string.retailer))) {
                retailerRole = String.valueOf(5);
            } else if (accountTypeName.equals(getResources().getString(R.string.distributor))) {
                retailerRole = String.valueOf(4);
            } else {
                retailerRole = "";
            }
            map.put("customer_type", AppHelper.encryptString(retailerRole));
            FormUtils.putEncryptedText(businessName, map, "business_name");
            FormUtils.putEncryptedText(gstNumber, map, "gst_number");
            FormUtils.putEncryptedText(firstName, map, "first_name");
            map.put("last_name", AppHelper.encryptString(lastName.getText().toString().trim()));

            // Converts the displayed date to yyyy-MM-dd, so "5/3/1990" is sent as "1990-03-05". If
            // parsing fails, the trace is printed and an encrypted empty string is sent.
            String formattedDateOfBirth = "";
            try
            {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                formattedDateOfBirth  = new SimpleDateFormat("yyyy-MM-dd").format(date);
            }
            catch(ParseException ex)
            {
                ex.printStackTrace();
            }

            map.put("date_of_birth", AppHelper.encryptString(formattedDateOfBirth));
            FormUtils.putEncryptedText(address, map, "address");
            FormUtils.putEncryptedText(village, map, "village");
            FormUtils.putEncryptedText(pincode, map, "pincode");
            FormUtils.putEncryptedText(taluka, map, "taluka");
            FormUtils.putEncryptedText(district, map, "district");
            FormUtils.putEncryptedText(state, map, "state");
            FormUtils.putEncryptedText(emailId, map, "email");
            FormUtils.putEncryptedText(mobileNumber, map, "mobile");
            // The upline id is AppHelper.username, not the currentUser id used for the distributor
            // check.
            map.put("upline_id", AppHelper.encryptString(AppHelper.username));
            FormUtils.putEncryptedLabel(packageIdText, map, "package_id");

            //Posting Post Parameters
            pendingRequest = registerRequest;
            new ApiRequest(MemberRegistration.this, MemberRegistration.this, ApiUrls.memberRegistration, map, MemberRegistration.this, true).send();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Replies flagged as errors get no handling in this method.
        if (!isError) {
            // Success shows a message and closes the activity. Failure and already-exists show
            // their messages, the reply "4" shows the mobile-exists message, and any other reply
            // shows nothing.
            if (pendingRequest.compareTo(registerRequest) == 0) {
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    AppHelper.showMessage(this, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (response.equals(ResponseStatus.FAILED.toString())) {
                    AppHelper.showMessage(this, getResources().getString(R.string.registration_failed));
                } else if (response.equals(ResponseStatus.ALREADY_EXISTS.toString())) {
                    AppHelper.showMessage(this, getResources().getString(R.string.email_id_already_exists));
                } else if (response.equals("4")) {
                    AppHelper.showMessage(this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (pendingRequest.compareTo(pincodeRequest) == 0) {
                // A not-found reply shows the invalid-pincode message. Any other reply is parsed
                // as an object with taluka, district and state.
                if (!response.equals(ResponseStatus.NOT_FOUND.toString())) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // These fields are set one after another. A missing key throws, leaving
                        // the fields set before it in place and the rest unchanged.
                        taluka.setText(object.getString("taluka"));
                        district.setText(object.getString("district"));
                        state.setText(object.getString("state"));
                        // The country label is set to this fixed text whenever parsing reaches
                        // this line.
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                    AppHelper.showMessage(this, getResources().getString(R.string.invalid_pincode));
            } else if (pendingRequest.compareTo(packageRequest) == 0) {
                // A new list is created instead of clearing the old one, so a select dialog
                // already open keeps its earlier adapter contents.
                packageList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    // Each element needs both package_id and package_name. A bad element stops the
                    // loop, and the packages added before it stay in the list.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String package_id = object.getString("package_id");
                        String package_name = object.getString("package_name");
                        packageList.add(new PackageItem(package_id, package_name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds one package's id and name. The id goes into packageIdText, and the name is what the
     * select dialog and selectPackageField show, through toString.
     */
    public final class PackageItem {

        public String packageId;
        public String packageName;

        public PackageItem(String package_id, String package_name) {
            this.packageId = package_id;
            this.packageName = package_name;
        }

        @Override
        public final String toString() {
            return this.packageName;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
