/*
 * Screen that creates a package for a chosen customer type, or renames a package passed in by the
 * caller. onCreate builds the customer type choices. When the intent carries both a Package and an
 * isEdit flag, it fills the form and switches the labels to rename. onAddClick checks that both
 * fields are filled, then submits at once in edit mode and otherwise asks for confirmation first.
 * submitPackage maps the chosen label to a numeric code and sends the request, and onResponse
 * reports the outcome and, on success, returns RESULT_OK to the caller and closes.
 */
package com.fennotro.other_services.create_package;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.Package;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;

public class CreatePackage extends AppCompatActivity implements ResponseListener {

    public TextInputEditText txtPackageName;
    public AutoCompleteTextView txtCustomerType;
    public Button btnAdd;
    /**
     * Package being renamed; set only when the launching intent carries both the Package and
     * isEdit extras, otherwise null.
     */
    public Package packageToEdit;
    /**
     * True only when the intent's isEdit flag is true; it picks the rename title, skips the
     * confirmation dialog, adds package_id to the request and selects the rename messages in
     * onResponse.
     */
    public Boolean isEditMode = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);

        getSupportActionBar().setTitle(R.string.create_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtPackageName = findViewById(R.id.txtPackageName);
        txtCustomerType = findViewById(R.id.txtCustomerType);
        btnAdd = findViewById(R.id.btnAdd);

        // Forces capitals as the name is typed and caps it at 25 characters.
        txtPackageName.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(25) });

        List<String> CustomerTypes = new ArrayList<>();
        CustomerTypes.add(getResources().getString(R.string.customer));
        CustomerTypes.add(getResources().getString(R.string.retailer));
        // The distributor choice is offered only when the current user's id begins with MD.
        if (AppHelper.currentUser.getId().startsWith("MD")) {
            CustomerTypes.add(getResources().getString(R.string.distributor));
        }
        CustomerTypeAdapter adapter = new CustomerTypeAdapter(CreatePackage.this, CustomerTypes);
        txtCustomerType.setAdapter(adapter);

        final Intent intent = getIntent();
        // Both extras must be present; with only one of them the screen stays in create mode and
        // the form starts empty.
        if (intent.hasExtra("Package") && intent.hasExtra("isEdit")) {
            packageToEdit = (Package) intent.getSerializableExtra("Package");
            isEditMode = intent.getBooleanExtra("isEdit", false);

            // The stored customer type code is mapped back to its label below; a code other than
            // the three listed leaves the field blank.
            txtPackageName.setText(packageToEdit.getPackage_name());
            // customer type codes: 6 customer, 5 retailer, 4 distributor
            if (packageToEdit.getCustomer_type().equals(String.valueOf(6))) {
                txtCustomerType.setText(R.string.customer);
            } else if (packageToEdit.getCustomer_type().equals(String.valueOf(5))) {
                txtCustomerType.setText(R.string.retailer);
            } else if (packageToEdit.getCustomer_type().equals(String.valueOf(4))) {
                txtCustomerType.setText(R.string.distributor);
            }

            // With a Package present but isEdit false, the fields are still filled but the title
            // and button keep their create labels.
            if (isEditMode) {
                getSupportActionBar().setTitle(R.string.rename_package);
                btnAdd.setText(R.string.rename);
            }
        }

        ViewUtils.setupButton(btnAdd);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void submitPackage() {
        // Request body holds the name under package_name, the customer type code and, in edit
        // mode, the package id, the last two passed through AppHelper.encryptString.
        HashMap<String, String> data = new HashMap<>();
        FormUtils.putFieldText(txtPackageName, data, "package_name");

        String strCustomerType = InputHelper.getTrimmedText(txtCustomerType);

        // Stays 0 when the text matches none of the three labels; for example the retailer label
        // gives 5 and the distributor label gives 4.
        int CustomerType = 0;

        if (strCustomerType.equals(getResources().getString(R.string.customer))) {
            CustomerType = 6;
        } else if (strCustomerType.equals(getResources().getString(R.string.retailer))) {
            CustomerType = 5;
        } else if (strCustomerType.equals(getResources().getString(R.string.distributor))) {
            CustomerType = 4;
        }

        data.put("customer_type", AppHelper.encryptString(String.valueOf(CustomerType)));

        if (isEditMode) {
            data.put("package_id", AppHelper.encryptString(packageToEdit.getPackage_id()));
        }

        // This activity is passed as the ResponseListener, so the reply is expected in onResponse.
        new ApiRequest(CreatePackage.this, CreatePackage.this, ApiUrls.CREATE_PACKAGE, data, CreatePackage.this, true).execute();
    }

    public static final int REQUEST_CODE = 0;

    /**
     * Click handler for the add button; it checks the name first, then the customer type, and
     * shows only the first failure found.
     */
    public void onAddClick(View v) {
        Boolean cancel = false;

        if (FormUtils.isTextEmpty(txtPackageName, "")) {
            cancel = true;
            txtPackageName.setError(getResources().getString(R.string.please_enter_package_name));
            txtPackageName.requestFocus();
        } else if (InputHelper.textEquals(txtCustomerType, "")) {
            cancel = true;
            AppHelper.showToast(CreatePackage.this, getResources().getString(R.string.please_select_customer_type));
        }

        if (!cancel) {
            if (isEditMode) {
                submitPackage();
            } else {
                String DialogTitle = getResources().getString(R.string.create_package);
                String DialogMessage = getResources().getString(R.string.are_you_sure_you_want_to_create);
                String PositiveBtnText = getResources().getString(R.string.yes);
                String NegativeBtnText = getResources().getString(R.string.no);

                // Yes closes the dialog and then submits; No only closes it through
                // CancelDialogAction.
                final DialogButton dialogPositiveButton =
                        new DialogButton(PositiveBtnText, R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                            @Override
                            public final void onAction(DialogHost dialog) {
                                ((ActionDialog)dialog).dismiss();
                                submitPackage();
                            }
                        });

                final DialogButton dialogNegativeButton =
                        new DialogButton(NegativeBtnText, R.drawable.ic_baseline_close_24, new CancelDialogAction());

                ConfirmDialog dialog = new ConfirmDialog(CreatePackage.this, DialogTitle, DialogMessage, false, dialogPositiveButton, dialogNegativeButton);
                dialog.show();
            }
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // The reply is compared with the status names; any other text produces no reaction and
        // leaves the screen open, and the isError flag is not consulted.
        if (response.equals(ResponseStatus.SUCCESS.toString())) {
            if (isEditMode) {
                AppHelper.showToast(CreatePackage.this, getResources().getString(R.string.package_renamed_successfully));
            } else {
                AppHelper.showToast(CreatePackage.this, getResources().getString(R.string.package_created_successfully));
            }

            // The intent is only handed back as result data with RESULT_OK; it is not used to
            // start Packages.
            Intent intent = new Intent(CreatePackage.this, Packages.class);
            setResult(RESULT_OK, intent);
            finish();
        } else if (response.equals(ResponseStatus.FAILED.toString())) {
            if (isEditMode) {
                AppHelper.showToast(CreatePackage.this, getResources().getString(R.string.failed_to_rename_package));
            } else {
                AppHelper.showToast(CreatePackage.this, getResources().getString(R.string.failed_to_create_package));
            }
        } else if (response.equals(ResponseStatus.PACKAGE_LIMIT_EXCEEDED.toString())) {
            // The limit message is the same in create and rename mode.
            AppHelper.showToast(CreatePackage.this, getResources().getString(R.string.package_limit_error));
        }
    }
}
