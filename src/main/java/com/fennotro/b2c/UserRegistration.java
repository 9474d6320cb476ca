/*
 * Runs the customer registration form. It fills the header from the signed-in account's extras
 * (name, email, optional phone, photo) and collects an address. Entering a six-digit pincode asks
 * the server for its taluka, district and state and fills them in. The verify button checks the
 * form, then asks the server whether the mobile number is free. If it is, UserRegVerifyOTP is
 * started for result 1234. When that returns RESULT_OK, all fields are packed into the result
 * intent and the form finishes. Both server requests report to the same onResponse, so the shared
 * mode field is set before each request to say which reply is expected.
 */
package com.fennotro.b2c;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.LoginActivity;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import app.core.ImageCache;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class UserRegistration extends AppCompatActivity implements ResponseListener {

    /**
     * 0 means no request yet. If a pincode lookup and a mobile check overlap, a reply is read
     * according to whichever mode was set last.
     */
    public Integer mode = 0;
    public Integer modeMobile = 1;
    public Integer modePincode = 2;

    public NetworkImageView photoView;
    public TextView nameText, emailText;
    public Button verifyButton;
    /**
     * These fields are public because BirthDateSetListener writes into birthDateField.
     */
    public TextInputEditText mobileField,villageField, talukaField, districtField,
            stateField, pincodeField, businessNameField, birthDateField,  addressField;
    public RadioButton customerRadio, retailerRadio;
    public LinearLayout addressLayout;
    public TextView countryText;
    public TextInputLayout birthDateLayout;
    public static final int STATE_INITIAL = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        /* Setup the action bar */
        {
            // Assumes the activity's theme provides a support action bar.
            getSupportActionBar().setTitle(R.string.registration);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        photoView = findViewById(R.id.ivPhoto);
        nameText = findViewById(R.id.tvName);
        emailText = findViewById(R.id.tvEmail);
        verifyButton = findViewById(R.id.btnVerifyMobile);
        mobileField = findViewById(R.id.txtMobileNumber);
        customerRadio = findViewById(R.id.rbCustomer);
        retailerRadio = findViewById(R.id.rbRetailer);
        addressLayout = findViewById(R.id.addressLayout);
        villageField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        talukaField = findViewById(R.id.txtTaluka);
        addressField = findViewById(R.id.txtAddress);
        countryText = findViewById(R.id.tvCountry);
        pincodeField = findViewById(R.id.txtPincode);
        businessNameField = findViewById(R.id.txtBusinessName);
        birthDateLayout = findViewById(R.id.txtIpBirthDate);
        birthDateField = findViewById(R.id.txtBirthDate);

        pincodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Look up the pincode details once six digits are entered
                if (FormUtils.trimmedLength(pincodeField) == 6) {
                    HashMap<String, String> Params = new HashMap<String, String>();
                    FormUtils.putTrimmedText(pincodeField, Params, "pincode");
                    // Set before the request so that onResponse parses the reply as pincode
                    // details.
                    mode = modePincode;
                    new ApiRequest(UserRegistration.this, UserRegistration.this, ApiUrls.PINCODE_DETAILS, Params,
                            UserRegistration.this, true).execute();
                }
            }
        });


        /* Set the default image */
        photoView.setDefaultImageResId(R.drawable.gray_background);
        // The same gray placeholder is shown while the photo loads and if loading fails.
        photoView.setErrorImageResId(R.drawable.gray_background);


            // The form always opens with the address section visible, the birth-date input hidden,
            // and Customer selected.
            addressLayout.setVisibility(View.VISIBLE);
            birthDateLayout.setVisibility(View.GONE);
            customerRadio.setVisibility(View.VISIBLE);
            customerRadio.setChecked(true);


        /* Get the account data from the intent */
        {
            Intent intent = getIntent();
            // All four extras must be present. Otherwise the header stays empty and no photo is
            // requested.
            if ((intent.hasExtra("DisplayName")) && (intent.hasExtra("Email")) && (intent.hasExtra("PhoneNumber")) && (intent.hasExtra("PhotoUrl"))) {
                String DisplayName = intent.getStringExtra("DisplayName");
                String Email = intent.getStringExtra("Email");
                String PhoneNumber = intent.getStringExtra("PhoneNumber");
                String PhotoUrl = intent.getStringExtra("PhotoUrl");

                nameText.setText(DisplayName.toUpperCase());
                emailText.setText(Email);
                // The extra can exist with a null value, in which case the user types the number.
                if (PhoneNumber != null)
                    mobileField.setText(PhoneNumber);

                /* Render the image */
                {
                    RequestQueue mRequestQueue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
                    ImageLoader mImageLoader;
                    mImageLoader = new ImageLoader(mRequestQueue, new ImageCache());
                    photoView.setImageUrl(PhotoUrl, mImageLoader);
                    mImageLoader.get(PhotoUrl, ImageLoader.getImageListener(photoView, 0, 0), 0, 0,
                            ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }

        /* Force upper case input */
        {
            // setFilters replaces any filters already on a field, so each field ends up with only
            // AllCaps.
            addressField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            villageField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            talukaField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            districtField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            stateField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            businessNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        }

        /* Show the date picker dialog */
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                // With an empty field the picker opens on today. Otherwise it opens on the date
                // already in the field, which uses the same dd/MM/yyyy pattern that
                // BirthDateSetListener writes.
                if (!FormUtils.textEquals(birthDateField, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.handleParseException(e);
                    }
                    calendar.setTime(date);
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, the same as the picker's, so the value passes
                // through unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                //date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(UserRegistration.this, new BirthDateSetListener(UserRegistration.this), year, month, day);
                InputHelper.showDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.setupViews(verifyButton, birthDateField);
    }



    /**
     * Checks fields in a fixed order: mobile, address, pincode, village, taluka, district, state.
     * It stops at the first failure, puts the error on that field and focuses it. The mobile
     * number must have 10 trimmed characters and pass InputHelper. A pincode such as "4110" fails
     * the length check. Business name and birth date are not checked.
     */
    public void onVerifyMobileClick(View view) {
        Boolean isValid = true;

        if (FormUtils.textEquals(mobileField, "")) {
            isValid = false;
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
        } else if (FormUtils.trimmedLength(mobileField) != 10 || !InputHelper.isValidMobileNumber(mobileField)) {
            isValid = false;
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();

        } else if (FormUtils.textEquals(addressField, "")) {
            isValid = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (FormUtils.textEquals(pincodeField, "")) {
            isValid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeField.requestFocus();
        } else if (!(FormUtils.textEquals(pincodeField, "")) && FormUtils.trimmedLength(pincodeField) != 6) {
            isValid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        }  else if (FormUtils.textEquals(villageField, "")) {
            isValid = false;
            villageField.setError(getResources().getString(R.string.please_enter_village));
            villageField.requestFocus();
        } else if (FormUtils.textEquals(talukaField, "")) {
            isValid = false;
            talukaField.setError(getResources().getString(R.string.please_enter_taluka));
            talukaField.requestFocus();
        } else if (FormUtils.textEquals(districtField, "")) {
            isValid = false;
            districtField.setError(getResources().getString(R.string.please_enter_district));
            districtField.requestFocus();
        } else if (FormUtils.textEquals(stateField, "")) {
            isValid = false;
            stateField.setError(getResources().getString(R.string.please_enter_state));
            stateField.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> Params = new HashMap<String, String>();
            // The trimmed number goes to the server under the "mobile" key.
            FormUtils.putTrimmedText(mobileField, Params, "mobile");
            mode = modeMobile;
            // The result is handled in onResponse under modeMobile. Only AVAILABLE moves on
            // to OTP verification.
            new ApiRequest(this, this, ApiUrls.CHECK_MOBILE, Params, UserRegistration.this, true).execute();
        }
    }


    @Override
    public void onResponse(String message, boolean isFile) {
        // File responses are ignored in both modes.
        if (!isFile) {
            if ((mode.compareTo(modeMobile) == 0)) {
                // Any reply other than AVAILABLE or EXISTS leaves the form as it is, with no
                // message.
                if (message.equals(ResponseStatus.AVAILABLE.toString())) {
                    Intent intent = new Intent(UserRegistration.this, UserRegVerifyOTP.class);
                    // The keys Name, Email and Mobile must match the extras UserRegVerifyOTP
                    // requires before it sends a code.
                    FormUtils.putTextExtra(nameText, intent, "Name");
                    FormUtils.putTextExtra(emailText, intent, "Email");
                    intent.putExtra("Mobile",mobileField.getText().toString().trim());

                    // Request code 1234 must match the check in onActivityResult.
                    startActivityForResult(intent, 1234);
                } else if (message.equals(ResponseStatus.EXISTS.toString())) {
                    AppHelper.showToast(UserRegistration.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (mode.compareTo(modePincode) == 0) {
                if (message.equals(ResponseStatus.INVALID_PINCODE.toString())) {
                    AppHelper.showToast(UserRegistration.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject office = new JSONObject(message);
                        talukaField.setText(office.getString("taluka"));
                        districtField.setText(office.getString("district"));
                        stateField.setText(office.getString("state"));
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /* Go back on click on the back arrow */
    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation is handled as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful verification continues. A cancelled or failed OTP screen returns here
        // and leaves the form open.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            // This intent names LoginActivity but is only handed to setResult. It carries the form
            // data back to whoever started this activity and is not launched.
            Intent intent = new Intent(UserRegistration.this, LoginActivity.class);
            FormUtils.putTextExtra(nameText, intent, "Name");
            FormUtils.putTextExtra(emailText, intent, "Email");
            intent.putExtra("Mobile",mobileField.getText().toString().trim());
            // Retailer maps to "5" and anything else to "6". The value is sent as a string.
            int customerType = retailerRadio.isChecked() ? 5 : 6;
            intent.putExtra("CustomerType", String.valueOf(customerType));
            intent.putExtra("address", addressField.getText().toString().trim());
            intent.putExtra("village", villageField.getText().toString().trim());
            intent.putExtra("pincode", pincodeField.getText().toString().trim());
            intent.putExtra("taluka", talukaField.getText().toString().trim());
            intent.putExtra("district", districtField.getText().toString().trim());
            intent.putExtra("state", stateField.getText().toString().trim());
            intent.putExtra("business_name", businessNameField.getText().toString().trim());

            setResult(RESULT_OK, intent);
            // Closing the form hands the result intent to the calling activity.
            finish();
        }
    }

}
