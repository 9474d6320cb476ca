/*
 * Activity that sends a money transfer to a beneficiary passed in through the intent, after a
 * charges check, a confirmation and a PIN step. The user picks a mode and enters an amount, then
 * requests charges, and only a successful charges reply shows the transfer button; editing the
 * amount or mode hides it again. Confirming opens EnterPIN for a result, and a positive result
 * sends the encrypted transfer request with the device coordinates. A single location fix is
 * fetched at start, after permission and settings checks, and kept in latitude and longitude.
 * Every server reply arrives in onResponse, which picks its branch from requestState, set just
 * before each request.
 */
package com.fennotro.money_transfer.dmt.eko;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;

import app.click.FormUtils;
import app.click.InputHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class EkoMoneyTransfer extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public AutoCompleteTextView modeInput;

    /**
     * Result views for the charges reply; onResponse fills only amountView and ccfView, and
     * resetChargesView clears them all. operatorIdView holds the id of the chosen mode, which is
     * what gets sent, while modeInput shows its name.
     */
    public TextView operatorIdView, amountView, commissionWithGstView, ccfView, chargesView, gstView, commissionWithoutGstView, tdsView, chargesGstView, commissionGstView;

    public RoundRectView chargesLayout;

    /**
     * Filled from the "Beneficiary" extra only when "MobileNumber" is also present; its bank is
     * later copied into the receipt.
     */
    public EkoRecipient recipient;
    public LinearLayout chargesDetailsLayout;
    public TextView ccfLabelView;

    /**
     * Sent, encrypted, as "mobile_number" with the transfer request.
     */
    public String mobileNumber;
    public Button transferButton, viewChargesButton;

    // Tells which request the next API response belongs to
    public Integer requestState = 0;
    /**
     * The three state codes are compared against requestState in onResponse. A response is
     * handled as charges, transfer or operator list only according to the request sent last, so
     * two requests in flight can be misread.
     */
    public Integer transferState = 1;
    public Integer chargesState = 2;
    public Integer operatorsState = 3;

    /**
     * Kept as fields so a later startLocationUpdates call or onDestroy can remove the very
     * callback that was registered.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;

    /**
     * Both start at 0.0, and onTransferClick treats 0.0 for both as "no fix yet", so a transfer is
     * blocked until updateLocation stores real coordinates.
     */
    public Double longitude = 0.0;
    public Double latitude = 0.0;
    /**
     * Passed with the permission request and matched in onRequestPermissionsResult to recognise
     * its answer.
     */
    public Integer permissionRequestCode = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        modeInput = findViewById(R.id.txtMode);
        operatorIdView = findViewById(R.id.tvOperatorID);
        amountView = findViewById(R.id.tvAmount);
        commissionWithGstView = findViewById(R.id.tvCommissionWithGST);
        ccfView = findViewById(R.id.tvCCF);
        chargesView = findViewById(R.id.tvCharges);
        gstView = findViewById(R.id.tvGST);
        commissionWithoutGstView = findViewById(R.id.tvCommissionWithoutGST);
        tdsView = findViewById(R.id.tvTDS);
        chargesGstView = findViewById(R.id.tvChargesGST);
        commissionGstView = findViewById(R.id.tvCommissionGST);
        ccfLabelView = findViewById(R.id.tvCCFLabel);
        chargesDetailsLayout = findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the form starts empty and recipient and
        // mobileNumber stay null.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            recipient = (EkoRecipient) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(recipient.getRecipient_id());
            beneficiaryNameInput.setText(recipient.getRecipient_name());
            accountNumberInput.setText(recipient.getAccount());
            ifscInput.setText(recipient.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // The total-charges row is relabelled and the detailed breakdown is hidden, so the screen
        // shows only the amount and total charges.
        ccfLabelView.setText(R.string.charges);
        chargesDetailsLayout.setVisibility(View.GONE);

        List<OperatorItem> typeList = new ArrayList<>();
        // Ids "1" and "2" are what the charges and transfer requests send as "mode"; the names are
        // what the dropdown shows, through OperatorItem.toString.
        typeList.add(new OperatorItem("1", getResources().getString(R.string.imps)));
        typeList.add(new OperatorItem("2", getResources().getString(R.string.neft)));
        ArrayAdapter<OperatorItem> typeAdapter = new ArrayAdapter<>(EkoMoneyTransfer.this, R.layout.list_item_1, R.id.txt, typeList);
        modeInput.setAdapter(typeAdapter);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the amount invalidates fetched charges, so the transfer button is
                // hidden until charges are requested again for the new amount.
                resetChargesView(EkoMoneyTransfer.this);
            }
        });

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list on a tap, so the user can choose without typing.
                modeInput.showDropDown();
            }
        });

        ViewUtils.setupButtons(transferButton, viewChargesButton);

        modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OperatorItem item = (OperatorItem) modeInput.getAdapter().getItem(i);
                // operatorIdView is the only place the chosen id is stored; both click handlers
                // refuse to proceed while it is empty.
                operatorIdView.setText(item.id);
                resetChargesView(EkoMoneyTransfer.this);
            }
        });

        // Asked for at creation so a fix is usually stored before the user reaches the transfer
        // step.
        requestLocationPermission();
    }

    /**
     * If fine location is not yet granted, asks for it with permissionRequestCode, and the answer
     * comes back through onRequestPermissionsResult; if it is already granted, it goes straight to
     * startLocationUpdates.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(EkoMoneyTransfer.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(EkoMoneyTransfer.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks the device location settings against a high-accuracy request and, if they pass,
     * registers a callback that keeps only the first fix. If settings need changing, a system
     * resolution dialog is launched with request code 100, and its outcome re-enters through
     * onActivityResult.
     */
    public void startLocationUpdates() {
        // Removing any earlier callback first means repeated calls, such as after a permission
        // retry or a settings fix, do not leave several callbacks registered.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(EkoMoneyTransfer.this);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed as soon as one result arrives, so this acts as a one-shot
                // fix rather than a continuous feed.
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(EkoMoneyTransfer.this, task -> { });
                updateLocation(location);
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        // Ask for updates every 10 s, but accept them as often as every 5 s; with the one-shot
        // callback, only the first one matters.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        List<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);
        final Task<LocationSettingsResponse> locationSettingsResponse = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());
        locationSettingsResponse.addOnSuccessListener(EkoMoneyTransfer.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // Updates are requested only after the settings check succeeds, and delivered on
                // the calling thread's looper.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        locationSettingsResponse.addOnFailureListener(EkoMoneyTransfer.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // The settings can be fixed by the user, so the system dialog is shown;
                    // request code 100 is matched in onActivityResult.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(EkoMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // Settings cannot be changed from here, so only a toast is shown; any other
                    // status code is ignored.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Stores the fix for the transfer's "location" field; a null location leaves the previous
     * values (0.0 at start) and shows a toast.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    /**
     * Explains that location is needed and offers to rerun requestLocationPermission; Cancel just
     * closes the dialog, leaving the coordinates unchanged.
     */
    public void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable by touch or Back; the way out is to retry the permission flow or close it.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, which can happen when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCodes, int resultCode, Intent data) {
        super.onActivityResult(requestCodes, resultCode, data);
        // 9874 is the request code used to start EnterPIN from the confirmation dialog in
        // onTransferClick.
        if (requestCodes == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                // The transfer is sent only when EnterPIN returns RESULT_OK with a "Status" extra
                // of true; any other outcome sends nothing and leaves the screen as it was.
                if (FormUtils.getBooleanExtra(data, "Status", false)) {
                    HashMap<String, String> user = new HashMap<>();
                    user.put("mobile_number", AppHelper.encryptString(mobileNumber));
                    FormUtils.putEncryptedInput(amountInput, user, "amount");
                    user.put("mode", AppHelper.encryptString(operatorIdView.getText().toString().trim()));
                    // Latitude and longitude are joined with one space, e.g. 12.5 and 77.25 give
                    // "12.5 77.25" before encryption.
                    user.put("location", AppHelper.encryptString(latitude + " " + longitude));
                    FormUtils.putEncryptedInput(beneficiaryCodeInput, user, "recipient_id");
                    FormUtils.putEncryptedInput(beneficiaryNameInput, user, "banking_name");
                    FormUtils.putEncryptedInput(accountNumberInput, user, "account_number");
                    FormUtils.putEncryptedInput(ifscInput, user, "ifsc");
                    // Set before execute so the reply is routed to the transfer branch of
                    // onResponse.
                    requestState = transferState;
                    ApiRequest apiRequest = new ApiRequest(EkoMoneyTransfer.this, EkoMoneyTransfer.this, ApiUrls.EKO_TRANSFER, user, EkoMoneyTransfer.this, true);
                    apiRequest.execute();
                }
            }
        } else if (requestCodes == 100) {
            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED: after the settings dialog,
            // success retries the location flow and cancel explains why location is needed.
            if (resultCode == -1) {
                startLocationUpdates();
            } else if (resultCode == 0) {
                showLocationDialog();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are dropped here without any message from this method.
        if (!isError) {
            if (requestState.compareTo(chargesState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String s = jsonObject.getString("status");
                    // A reply is expected as {"status": ..., "message": ...}: on success,
                    // "message" is an object with "amount" and "charges"; on failure, it is a
                    // string shown after the failure text.
                    if (s.equals(ResponseStatus.CHARGES_SUCCESS.toString())) {
                        JSONObject res = jsonObject.getJSONObject("message");

                        String amount = res.getString("amount");
                        BigDecimal amnt;
                        try {
                            // A value that does not parse is shown as zero instead of aborting,
                            // e.g. "abc" shows "0.00", and "100.005" shows "100.01" after HALF_UP
                            // rounding.
                            amnt = new BigDecimal(amount);
                        } catch (Exception e) {
                            amnt = BigDecimal.ZERO;
                        }
                        amountView.setText(amnt.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String charges = res.getString("charges");
                        BigDecimal chrgs;
                        try {
                            chrgs = new BigDecimal(charges);
                        } catch (Exception e) {
                            chrgs = BigDecimal.ZERO;
                        }
                        ccfView.setText(chrgs.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Only a successful charges reply reveals the transfer button;
                        // resetChargesView hides it again whenever the amount or mode changes, so
                        // it always relates to the current inputs.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (s.equals(ResponseStatus.CHARGES_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(transferState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On success the reply must also carry a "res" object with "ref_no" and
                    // "txn_id"; if these keys are missing, parsing throws and the catch below
                    // treats the transfer as pending.
                    if (status.equals(ResponseStatus.TRANSFER_SUCCESS.toString())) {
                        AppHelper.showToast(EkoMoneyTransfer.this, message);
                        JSONObject res = jsonObject.getJSONObject("res");
                        String ref_no = res.getString("ref_no");
                        String txn_id = res.getString("txn_id");

                        Intent intent = new Intent(EkoMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        // The bank comes from the recipient passed in the intent, not from the
                        // form.
                        intent.putExtra("Bank", recipient.getBank());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", ref_no);
                        intent.putExtra("RequestID", txn_id);
                        intent.putExtra("Message", message);
                        // The whole entered amount is reported as succeeded and none as failed,
                        // since this path handles a single successful transfer.
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", ccfView.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        // The screen is closed so returning from the receipt does not land back on
                        // a completed transfer.
                        finish();
                    } else {
                        AppHelper.showToast(EkoMoneyTransfer.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When the transfer reply cannot be read, the outcome is unknown. The button
                    // stays hidden until an amount or mode change resets the view and charges are
                    // fetched again.
                    transferButton.setVisibility(View.GONE);
                    AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.transaction_pending));
                }
            } else if (requestState.compareTo(operatorsState) == 0) {
                // Expects a JSON array of objects with "operator_id" and "operator_name". If
                // parsing stops part-way, the entries read so far are still used, and the new
                // adapter replaces the IMPS/NEFT list.
                List<OperatorItem> operatorList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        operatorList.add(new OperatorItem(operatorId, operatorName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<OperatorItem> adapter = new ArrayAdapter<>(EkoMoneyTransfer.this, R.layout.list_item_1, R.id.txt, operatorList);
                modeInput.setAdapter(adapter);
            }
        }
    }

    /**
     * Checks run in a fixed order (location, beneficiary code, name, account number, mode,
     * amount), and only the first failure is reported. When every check passes, a confirmation
     * dialog leads to EnterPIN.
     */
    public void onTransferClick(View v) {

        Boolean cancel = false;
        BigDecimal amount;
        try {
            // Unparseable or empty text becomes zero, so it fails the amount check below.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Location comes first, so with no fix yet, the location dialog appears before any form
        // errors.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            cancel = true;
            showLocationDialog();
        } else if (FormUtils.textEquals(beneficiaryCodeInput, "")) {
            cancel = true;
            AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormUtils.textEquals(beneficiaryNameInput, "")) {
            cancel = true;
            AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormUtils.textEquals(accountNumberInput, "")) {
            cancel = true;
            AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.please_enter_account_number));
        } else if (InputHelper.autoCompleteTextEquals(modeInput, "") || InputHelper.textViewEquals(operatorIdView, "")) {
            cancel = true;
            AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (cancel.booleanValue() == false) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveLabel = getResources().getString(R.string.yes);
            ActionDialog.DialogActionListener positiveListener = new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialogHost) {
                    ((ActionDialog) dialogHost).dismiss();
                    Intent intent = new Intent(EkoMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "EKO_DMT");
                    // The result, including whether the PIN step succeeded, returns through
                    // onActivityResult under code 9874.
                    startActivityForResult(intent, 9874);
                }
            };

            ActionDialog.DialogActionListener negativeListener = new DismissAction();
            String negativeLabel = getResources().getString(R.string.no);
            DialogButton positiveButton = new DialogButton(positiveLabel, R.drawable.ic_baseline_check_30, positiveListener);
            DialogButton negativeButton = new DialogButton(negativeLabel, R.drawable.ic_baseline_close_24, negativeListener);
            ConfirmDialog dialog = new ConfirmDialog(EkoMoneyTransfer.this, title, message, false, positiveButton, negativeButton);
            dialog.show();
        }
    }

    /**
     * Needs only a mode and a positive amount; the other fields are not checked because the
     * charges request sends only "mode" and "amount".
     */
    public void onViewChargesClick(View v) {
        Boolean cancel = false;
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (InputHelper.autoCompleteTextEquals(modeInput, "") || InputHelper.textViewEquals(operatorIdView, "")) {
            cancel = true;
            AppHelper.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (cancel.booleanValue() == false) {
            // Set before the request so onResponse handles the reply as charges.
            requestState = chargesState;
            HashMap<String, String> user = new HashMap<>();
            FormUtils.putEncryptedText(operatorIdView, user, "mode");
            user.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
            ApiRequest apiRequest = new ApiRequest(EkoMoneyTransfer.this, EkoMoneyTransfer.this, ApiUrls.EKO_CHARGES, user, EkoMoneyTransfer.this, true);
            apiRequest.execute();
        }
    }

    /**
     * Returns the screen to its "charges not fetched" state: it shows the view-charges button,
     * hides the charges panel and transfer button, and blanks every result view.
     */
    public static void resetChargesView(EkoMoneyTransfer activity) {
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);
        activity.amountView.setText("");
        activity.ccfView.setText("");
        activity.chargesView.setText("");
        activity.gstView.setText("");
        activity.commissionWithoutGstView.setText("");
        activity.commissionWithGstView.setText("");
        activity.tdsView.setText("");
        activity.chargesGstView.setText("");
        activity.commissionGstView.setText("");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back is handled here, so the up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Drops the location callback so it does not outlive the activity if no fix arrived before
        // it closed.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    public static final int DEFAULT_VALUE = 0;

    /**
     * Pairs an id that is sent to the server with a name that is shown. ArrayAdapter uses toString
     * for the row text, and selecting a row puts that name into modeInput.
     */
    public final class OperatorItem {
        public String id;
        public String name;

        public OperatorItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }
    }
}
