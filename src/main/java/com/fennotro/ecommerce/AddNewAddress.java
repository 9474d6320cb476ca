/*
 * Lets the user enter a delivery address, or change one passed in, and sends it to the server.
 * onCreate binds the seven input fields. When the launching intent carries both an "address" and
 * an "isEdit" extra, it prefills the fields and reads edit mode. The save click checks the fields
 * in a fixed order and stops at the first failure. Otherwise it posts the trimmed values to the
 * add or update endpoint through ApiRequest, with this activity as listener. onResponse then
 * reports the outcome and, on success, returns RESULT_OK to the caller and closes.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.sr_plus.R;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.click.FormUtils;
import app.click.InputHelper;

public class AddNewAddress extends AppCompatActivity implements ResponseListener {

    public EditText nameField, mobileField, addressField, stateField, districtField, pincodeField, talukaField;
    public TextView saveAddressButton;
    public RoundRectView saveButton;
    /**
     * Set only when the intent brought both extras; it stays null in plain add mode.
     */
    public Address editingAddress;
    /**
     * Takes the value of the "isEdit" extra. An intent whose isEdit is false still prefills the
     * fields and shows the update title, but it keeps posting to the add endpoint and sends no
     * address_id.
     */
    public Boolean editMode = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);

        getSupportActionBar().setTitle(R.string.add_new_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameField = (EditText) findViewById(R.id.txtName);
        mobileField = (EditText) findViewById(R.id.txtMobileNumber);
        saveButton = (RoundRectView) findViewById(R.id.saveView);
        addressField = (EditText) findViewById(R.id.txtAddress);
        stateField = (EditText) findViewById(R.id.txtState);
        districtField = (EditText) findViewById(R.id.txtDistrict);
        pincodeField = (EditText) findViewById(R.id.txtPincode);
        talukaField = (EditText) findViewById(R.id.txtTaluka);
        saveAddressButton = (TextView) findViewById(R.id.saveAddress);

        Intent intent = getIntent();
        // Both extras must be present; with only one of them the screen stays in add mode with
        // empty fields.
        if (intent.hasExtra("address") && intent.hasExtra("isEdit"))
        {
            editingAddress = (Address) intent.getSerializableExtra("address");
            editMode = intent.getBooleanExtra("isEdit", false);

            getSupportActionBar().setTitle(R.string.update_address);
            saveAddressButton.setText(R.string.update_address);

            nameField.setText(editingAddress.getName());
            mobileField.setText(editingAddress.getMobileNumber());
            addressField.setText(editingAddress.getAddress());
            pincodeField.setText(editingAddress.getPincode());
            // The address's city is shown in the taluka field, which matches the "city" key the
            // save step sends from this field.
            talukaField.setText(editingAddress.getCity());
            districtField.setText(editingAddress.getDistrict());
            stateField.setText(editingAddress.getState());
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only the first field that fails validation gets an error and the focus
                EditText invalidField = null;
                // The else-if chain fixes the check order: name, mobile, address, pincode, taluka
                // or city, district, state. For example, an empty name and an empty state flag
                // only the name.
                if (FormUtils.textEquals(nameField, "")) {
                    nameField.setError(getResources().getString(R.string.please_enter_name));
                    invalidField = nameField;
                } else if (FormUtils.textEquals(mobileField, "")) {
                    mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
                    invalidField = mobileField;
                } else if (!FormUtils.textEquals(mobileField, "") && InputHelper.trimmedLength(mobileField) != 10) {
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    invalidField = mobileField;
                } else if (FormUtils.textEquals(addressField, "")) {
                    addressField.setError(getResources().getString(R.string.please_enter_address));
                    invalidField = addressField;
                } else if (FormUtils.textEquals(pincodeField, "")) {
                    pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
                    invalidField = pincodeField;
                } else if (!FormUtils.textEquals(pincodeField, "") && InputHelper.trimmedLength(pincodeField) != 6) {
                    pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    invalidField = pincodeField;
                } else if (FormUtils.textEquals(talukaField, "")) {
                    talukaField.setError(getResources().getString(R.string.please_enter_taluka_or_city));
                    invalidField = talukaField;
                } else if (FormUtils.textEquals(districtField, "")) {
                    districtField.setError(getResources().getString(R.string.please_enter_district));
                    invalidField = districtField;
                } else if (FormUtils.textEquals(stateField, "")) {
                    stateField.setError(getResources().getString(R.string.please_enter_state));
                    invalidField = stateField;
                }

                // Focusing the flagged field brings its error into view; no request is sent until
                // every check passes.
                if (invalidField != null) {
                    invalidField.requestFocus();
                } else {
                    HashMap<String, String> data = new HashMap<String, String>();

                    String url = ApiUrls.ADD_ADDRESS;
                    // Updates go to a different endpoint and must name the address by the id of
                    // the Address passed in. editMode is only true after the extras branch has
                    // assigned editingAddress.
                    if (editMode) {
                        url = ApiUrls.UPDATE_ADDRESS;
                        data.put("address_id", AppHelper.encryptString(editingAddress.getAddressId().trim()));
                    }
                    InputHelper.putTrimmedParam(nameField, data, "name");
                    InputHelper.putTrimmedParam(mobileField, data, "mobile_number");
                    InputHelper.putTrimmedParam(addressField, data, "address");
                    InputHelper.putTrimmedParam(pincodeField, data, "pincode");
                    InputHelper.putTrimmedParam(talukaField, data, "city");
                    InputHelper.putTrimmedParam(districtField, data, "district");

                    // The state value is trimmed and encrypted directly here rather than through
                    // InputHelper.
                    data.put("state", AppHelper.encryptString(stateField.getText().toString().trim()));
                    // The reply arrives in onResponse, because this activity is passed as the
                    // listener.
                    new ApiRequest(getApplicationContext(), AddNewAddress.this, url, data, AddNewAddress.this, Boolean.FALSE).execute();
                }
            }
        });
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            if (!editMode) {
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    AppHelper.showToast(AddNewAddress.this, getResources().getString(R.string.address_saved_successfully));

                    // The caller gets RESULT_OK in its onActivityResult; the intent carries no
                    // extras.
                    Intent intent = new Intent(AddNewAddress.this, DeliveryAddressList.class);
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (response.equals(ResponseStatus.FAILURE.toString())) {
                    AppHelper.showToast(AddNewAddress.this, getResources().getString(R.string.address_saved_failed));
                }
            } else {
                // Edit mode uses the same status checks, but with update-specific messages.
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    AppHelper.showToast(AddNewAddress.this, getResources().getString(R.string.address_updated_successfully));

                    Intent intent = new Intent(AddNewAddress.this, DeliveryAddressList.class);
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (response.equals(ResponseStatus.FAILURE.toString())) {
                    AppHelper.showToast(AddNewAddress.this, getResources().getString(R.string.failed_to_update_address));
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
