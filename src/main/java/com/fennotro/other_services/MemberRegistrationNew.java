/*
 * Lets the signed-in user register a new member. Choosing an account type fetches that type's
 * packages, a six-digit pincode fetches district and state, and a package is picked from a dialog.
 * onRegisterClick then validates the form and posts it. All three server calls report back to
 * onResponse, which tells them apart only by requestState, so each request sets that field just
 * before it starts. packageList and packageIdView carry the package choice from the lookup,
 * through the dialog, to the registration post.
 */
package com.fennotro.other_services;

import app.click.InputHelper;
import app.click.FormUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class MemberRegistrationNew extends AppCompatActivity implements ResponseListener {

    public TextInputEditText firstNameInput, lastNameInput, mobileNumberInput, emailIdInput, addressInput, pincodeInput, districtInput, stateInput, businessNameInput, selectPackageInput;
    public Button registerButton;
    public TextView countryView, packageIdView;
    /**
     * Holds STATE_REGISTER, STATE_PINCODE_LOOKUP or STATE_PACKAGE_LOOKUP for the request most
     * recently started; it is 0 until the first request, and onResponse does nothing for any other
     * value.
     */
    public Integer requestState = 0;
    public final Integer STATE_REGISTER = 1, STATE_PINCODE_LOOKUP = 3, STATE_PACKAGE_LOOKUP = 2;
    public AutoCompleteTextView accountTypeView;
    public TextInputLayout mobileLayout, emailLayout;

    /**
     * Checks the form in a fixed order and stops at the first failure, so only one message is
     * shown per click. For example, an empty first name and a malformed email report only the
     * first name. The post data is built and the request sent only when every check passes.
     */
    public void onRegisterClick(View view) {
        Boolean isValid = false;

        // The account type is checked before anything else; while it is empty the field checks are
        // skipped and only a toast is shown.
        if (!InputHelper.textEquals(accountTypeView, "")) {
            if (FormUtils.isEmpty(firstNameInput, "")) {
                firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                firstNameInput.requestFocus();
            } else if (FormUtils.isEmpty(lastNameInput, "")) {
                lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                lastNameInput.requestFocus();
            } else if (FormUtils.isEmpty(mobileNumberInput, "")) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (!FormUtils.isEmpty(mobileNumberInput, "") && FormUtils.getLength(mobileNumberInput) != 10) {
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumberInput.requestFocus();
            } else if (FormUtils.isEmpty(emailIdInput, "")) {
                emailIdInput.setError(getResources().getString(R.string.please_enter_email_id));
                emailIdInput.requestFocus();
            } else if (!FormUtils.isEmpty(emailIdInput, "") && !Patterns.EMAIL_ADDRESS.matcher(emailIdInput.getText().toString().trim()).matches()) {
                emailIdInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailIdInput.requestFocus();
            } else if (InputHelper.viewTextEquals(packageIdView, "0")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_select_package));
            } else if (FormUtils.isEmpty(addressInput, "")) {
                addressInput.setError(getResources().getString(R.string.please_enter_address));
                addressInput.requestFocus();
            } else if (FormUtils.isEmpty(pincodeInput, "")) {
                pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                pincodeInput.requestFocus();
            } else if (!FormUtils.isEmpty(pincodeInput, "") && FormUtils.getLength(pincodeInput) != 6) {
                pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                pincodeInput.requestFocus();
            } else if (FormUtils.isEmpty(districtInput, "")) {
                districtInput.setError(getResources().getString(R.string.please_enter_district));
                districtInput.requestFocus();
            } else if (FormUtils.isEmpty(stateInput, "")) {
                stateInput.setError(getResources().getString(R.string.please_enter_state));
                stateInput.requestFocus();
            } else {
                isValid = true;
            }
        } else {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_account_type));
        }

        if (isValid) {
            HashMap<String, String> postData = new HashMap<>();
            String selectedType = InputHelper.getTrimmedText(accountTypeView);
            String customerTypeValue = "";

            // The chosen label is mapped to a numeric type code: customer 6, retailer 5,
            // distributor 4. The same mapping is repeated in the account type listener, and text
            // matching none of them leaves the code empty.
            if (selectedType.equals(getResources().getString(R.string.customer))) {
                customerTypeValue = String.valueOf(6);
            } else if (selectedType.equals(getResources().getString(R.string.retailer))) {
                customerTypeValue = String.valueOf(5);
            } else if (selectedType.equals(getResources().getString(R.string.distributor))) {
                customerTypeValue = String.valueOf(4);
            }

            // Some values go through AppHelper.encryptString here, while the others are handed to
            // FormUtils.putParam with their field and key.
            postData.put("customer_type", AppHelper.encryptString(customerTypeValue));
            postData.put("business_name", AppHelper.encryptString(businessNameInput.getText().toString().trim()));
            // gst_number, village and taluka are always sent as the encrypted empty string, since
            // no input on this screen fills them.
            postData.put("gst_number", AppHelper.encryptString(""));
            FormUtils.putParam(firstNameInput, postData, "first_name");
            FormUtils.putParam(lastNameInput, postData, "last_name");
            postData.put("address", AppHelper.encryptString(addressInput.getText().toString().trim()));
            postData.put("village", AppHelper.encryptString(""));
            postData.put("pincode", AppHelper.encryptString(pincodeInput.getText().toString().trim()));
            postData.put("taluka", AppHelper.encryptString(""));
            FormUtils.putParam(districtInput, postData, "district");
            FormUtils.putParam(stateInput, postData, "state");
            FormUtils.putParam(emailIdInput, postData, "email");
            FormUtils.putParam(mobileNumberInput, postData, "mobile");
            // upline_id comes from AppHelper.userId rather than from the form.
            postData.put("upline_id", AppHelper.encryptString(AppHelper.userId));

            // package_id is read from packageIdView, which the package dialog fills with the
            // chosen item's id.
            FormUtils.putTextParam(packageIdView, postData, "package_id");

            // The state is set before the request starts so that onResponse reads the reply as a
            // registration result.
            requestState = STATE_REGISTER;
            new ApiRequest(this, this, ApiUrls.MEMBER_REGISTER, postData, this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isConnectionError) {
        // When isConnectionError is true the response is dropped with no message to the user.
        if (!isConnectionError) {
            if (requestState.compareTo(STATE_REGISTER) == 0) {
                // Registration replies are compared with ResponseStatus strings. Success shows a
                // toast and closes the screen, and a reply matching none of the four cases gives
                // no feedback.
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.registration_successful));
                    this.finish();
                } else if (response.equals(ResponseStatus.FAILED.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.registration_failed));
                } else if (response.equals(ResponseStatus.EMAIL_EXISTS.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.email_id_already_exists));
                } else if (response.equals("4")) { // Mobile Number Already Exists
                    AppHelper.showToast(this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (requestState.compareTo(STATE_PINCODE_LOOKUP) == 0) {
                // A pincode reply is either the INVALID_PINCODE status or a JSON object with
                // district and state keys. Those values go into their fields and the country is
                // set to India.
                if (response.equals(ResponseStatus.INVALID_PINCODE.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Fields are set in order, so a reply without a state key still updates
                        // district before getString throws, and the exception is only printed.
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(STATE_PACKAGE_LOOKUP) == 0) {
                // The list is replaced on each package reply, so packages from an earlier account
                // type are dropped. Each array element needs both package_id and package_name.
                packageList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String pid = jsonObject.getString("package_id");
                        String packageName = jsonObject.getString("package_name");
                        packageList.add(new PackageItem(pid, packageName));
                    }
                }catch (Exception e){
                    // A parse failure part way through keeps the items already added, and the
                    // dialog then lists only those.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Filled by the package reply and listed by the package dialog. It stays empty until the first
     * package reply arrives, so the dialog is empty before an account type is chosen.
     */
    public ArrayList<PackageItem> packageList = new ArrayList<>();

    public static final int NO_STATE = 0;

    // Package entry shown in the package selection list
    public final class PackageItem {
        public String packageId;
        public String packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        /**
         * ArrayAdapter shows each item through toString, so the dialog lists package names while
         * the id stays in packageId.
         */
        @Override
        public final String toString() {
            return packageName;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration_new);

        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageIdView = findViewById(R.id.tvPackageID);
        accountTypeView = findViewById(R.id.txtAccountType);
        TextInputLayout packageInputLayout = findViewById(R.id.txtIpSelectPackage);
        selectPackageInput = findViewById(R.id.txtSelectPackage);
        businessNameInput = findViewById(R.id.txtBusinessName);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);
        emailIdInput = findViewById(R.id.txtEmailID);
        addressInput = findViewById(R.id.txtAddress);
        pincodeInput = findViewById(R.id.txtPincode);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryView = findViewById(R.id.tvCountry);
        registerButton = findViewById(R.id.btnRegister);

        final List<String> accountTypeList = new ArrayList<>();
        accountTypeList.add(getResources().getString(R.string.customer));
        accountTypeList.add(getResources().getString(R.string.retailer));

        // Customer and retailer are always offered; distributor is added only when the current
        // user's id starts with MD.
        if (AppHelper.currentUser.getId().startsWith("MD")) {
            accountTypeList.add(getResources().getString(R.string.distributor));
        }

        ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, accountTypeList);
        accountTypeView.setAdapter(accountTypeAdapter);

        // Tapping the field opens the full list at once, without waiting for typed text.
        accountTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTypeView.showDropDown();
            }
        });

        // Choosing a type starts a package lookup with the same 6/5/4 codes used at registration.
        // It then clears the package choice back to "0" and empty text, so a package from the
        // previous type cannot be submitted.
        accountTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (InputHelper.textEquals(accountTypeView, "")) {
                    AppHelper.showToast(MemberRegistrationNew.this, getResources().getString(R.string.please_select_account_type));
                } else {
                    requestState = STATE_PACKAGE_LOOKUP;
                    HashMap<String, String> postData = new HashMap<>();
                    String selectedType = InputHelper.getTrimmedText(accountTypeView);
                    String customerTypeValue = "";

                    if (selectedType.equals(getResources().getString(R.string.customer))) {
                        customerTypeValue = String.valueOf(6);
                    } else if (selectedType.equals(getResources().getString(R.string.retailer))) {
                        customerTypeValue = String.valueOf(5);
                    } else if (selectedType.equals(getResources().getString(R.string.distributor))) {
                        customerTypeValue = String.valueOf(4);
                    }

                    postData.put("type", AppHelper.encryptString(customerTypeValue));
                    new ApiRequest(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.PACKAGE_LIST, postData, MemberRegistrationNew.this, true).execute();
                }
                packageIdView.setText("0");
                selectPackageInput.setText("");
            }
        });


        Intent intent = getIntent();
        // A MobileNumber extra is shown and locked. An EmailID extra is read only inside this
        // branch, so without MobileNumber it is ignored. Fields left editable get a white box and
        // lose their compound drawables.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
            mobileNumberInput.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailIdInput.setText(intent.getStringExtra("EmailID"));
                emailIdInput.setEnabled(false);
            } else {
                emailLayout.setBoxBackgroundColor(Color.WHITE);
                emailIdInput.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mobileLayout.setBoxBackgroundColor(Color.WHITE);
            mobileNumberInput.setCompoundDrawables(null, null, null, null);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
            emailIdInput.setCompoundDrawables(null, null, null, null);
        }

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves exactly 6 characters starts a lookup and switches
                // requestState, so replacing one 6-digit pincode with another looks it up again.
                if (FormUtils.getLength(pincodeInput) == 6) {
                    HashMap<String, String> postData = new HashMap<>();
                    FormUtils.putParam(pincodeInput, postData, "pincode");
                    requestState = STATE_PINCODE_LOOKUP;
                    new ApiRequest(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.PINCODE_LOOKUP, postData, MemberRegistrationNew.this, true).execute();
                }
            }
        });


        selectPackageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and list are built on every tap over the current packageList, so
                // packages fetched after an earlier tap appear the next time.
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistrationNew.this);
                builder.setTitle(R.string.select_package);

                ListView listView = new ListView(MemberRegistrationNew.this);


                ArrayAdapter<PackageItem> adapter = new ArrayAdapter<>(MemberRegistrationNew.this, android.R.layout.simple_list_item_1, packageList);
                listView.setAdapter(adapter);

                builder.setView(listView);

                final AlertDialog dialog = builder.create();
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Get the selected item
                        PackageItem selectedItem = (PackageItem) listView.getItemAtPosition(position);

                        // The id goes into packageIdView, which onRegisterClick checks against "0"
                        // and posts as package_id; the name goes into the visible field.
                        packageIdView.setText(selectedItem.packageId);
                        selectPackageInput.setText(selectedItem.packageName);
                        dialog.dismiss();
                    }
                });
            }
        });

        ViewUtils.bindButton(registerButton, selectPackageInput);

        // setFilters replaces any filters these fields had with one that upper-cases typed
        // letters, so names, business name and address are entered in capitals.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow acts like the back button before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
