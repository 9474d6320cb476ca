/*
 * Runs the AePS settlement screen, where a balance is paid out to a bank account by IMPS, NEFT or
 * RTGS, or to a UPI ID. The screen shows the fields for the chosen mode, checks the input and asks
 * for confirmation and a PIN before it posts an encrypted transfer request. Three server calls
 * share one listener: a fetch that decides whether an OTP is needed, an optional OTP request, and
 * the transfer itself. pendingAction records which of these the next response belongs to. In
 * parallel, a one-shot location fix is requested, and the transfer cannot go ahead until latitude
 * and longitude are no longer both 0.0.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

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

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.data.AEPSBeneficiary;
import com.sr_plus.R;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import modes.TransferModes;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

import network.NetworkUtils;

import app.core.ParamsBuilder;


import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every ApiRequest response through onResponse. Each call sets pendingAction first, so
 * that the shared handler knows how to read the reply.
 */
public class AEPSSettlement extends AppCompatActivity implements ResponseListener {

    public AutoCompleteTextView transactionMode;
    public TextInputEditText amount, otp;
    public Button sendOtpButton, transferButton;
    public LinearLayout bankLayout, settlementLayout;
    public TextInputEditText creditAccount, ifscCode, beneficiaryName, upiId, remark, bankName;
    public TextInputLayout upiIdLayout, otpLayout;

    /**
     * Both values stay at 0.0 until getLocation stores a fix, and onTransferClick treats 0.0/0.0
     * as "no location yet".
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Holds fetchState, otpState or transferState for the request in flight, and starts at 0,
     * which matches none of them. Only one request is tracked at a time, so a new call overwrites
     * the previous value.
     */
    public Integer pendingAction = 0;
    public final Integer fetchState = 1, otpState = 2, transferState = 3;
    /**
     * Used to recognise the EnterPIN result in onActivityResult, separately from request code 100,
     * which is used for the location settings dialog.
     */
    private static final int transferRequestCode = 9874;
    /**
     * otpSent becomes true only after a successful OTP response, and only then is the OTP field
     * checked and sent. upiEnabled decides whether UPI is offered in the mode list.
     */
    public Boolean otpSent = false, upiEnabled = true;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public Integer permissionRequestCode = 101;

    /**
     * Entry point of the location chain. When the permission is missing, the answer arrives in
     * onRequestPermissionsResult. When it is already held, updates start at once.
     */
    public void requestLocationPermission() {
        // Check for location permissions
        if (ContextCompat.checkSelfPermission(AEPSSettlement.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same permission request, so no rationale is shown to the
            // user.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // You can show a message to the user explaining why the app needs this permission.
                // Request the permission again.
                ActivityCompat.requestPermissions(AEPSSettlement.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(AEPSSettlement.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            // Permission already granted
            startLocationUpdates();
        }
    }

    /**
     * Checks the device location settings before asking for updates. When they are met, updates
     * are requested. Otherwise the failure listener either shows the system resolution dialog or
     * shows a toast.
     */
    public void startLocationUpdates() {
        // Initialize the location client
        locationClient = LocationServices.getFusedLocationProviderClient(AEPSSettlement.this);
        // Initialize the settings client to check location settings
        SettingsClient settingsClient = LocationServices.getSettingsClient(AEPSSettlement.this);

        // Define the location callback
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();

                // Remove the location updates
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(AEPSSettlement.this, task -> { });
                // A null location leaves the previous coordinates unchanged and only shows a
                // toast.
                getLocation(location);
            }
        };

        // Define the location request
        LocationRequest locationRequest = LocationRequest.create();
        // The 10 s interval, 5 s fastest interval and high accuracy only matter until the first
        // fix arrives, because the callback then removes the updates.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Add the location request to the list
        List<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        // Check if location settings are satisfied
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

        // This listener and the failure listener are tied to the activity, so they are not called
        // after it stops.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            // Location settings are satisfied
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(AEPSSettlement.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The exception is cast to ApiException without a check. Status codes other than
                // the two cases below are ignored.
                switch (((ApiException) e).getStatusCode()) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult()
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // The user's choice comes back in onActivityResult with request code
                            // 100, which restarts updates or shows the location dialog.
                            resolvable.startResolutionForResult(AEPSSettlement.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppHelper.showToast(AEPSSettlement.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied, and no resolution is available
                        AppHelper.showToast(AEPSSettlement.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Maps the displayed mode text back to a TransferModes code by comparing it with the same
     * localized strings used to fill the list. The result is 0 when nothing matches, for example
     * when no mode is chosen. "NEFT" gives TransferModes.NEFT.
     */
    public Integer getTransactionMode() {
        Integer transferMode = 0;
        String transaction = InputHelper.getTrimmedText(transactionMode);
        if (transaction.equals(getResources().getString(R.string.imps))) {
            transferMode = TransferModes.IMPS;
        } else if (transaction.equals(getResources().getString(R.string.neft))) {
            transferMode = TransferModes.NEFT;
        } else if (transaction.equals(getResources().getString(R.string.rtgs))) {
            transferMode = TransferModes.RTGS;
        } else if (transaction.equals(getResources().getString(R.string.upi))) {
            transferMode = TransferModes.UPI;
        }
        return transferMode;
    }

    /**
     * The user cannot dismiss the dialog by tapping outside it, only with a button. "Enable" runs
     * the permission and settings chain again, and Cancel only closes the dialog.
     */
    public void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AEPSSettlement.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        // Any exception from show() is printed and otherwise ignored.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the fix that onTransferClick and the transfer parameters read later.
     */
    private void getLocation(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            AppHelper.showToast(AEPSSettlement.this, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepssettlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionMode = findViewById(R.id.txtTransactionMode);
        amount = findViewById(R.id.txtAmount);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        transferButton = findViewById(R.id.btnTransfer);
        settlementLayout = findViewById(R.id.settlementLayout);
        creditAccount = findViewById(R.id.txtCreditAccount);
        ifscCode = findViewById(R.id.txtIFSCCode);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        upiIdLayout = findViewById(R.id.txtILUPIID);
        upiId = findViewById(R.id.txtUPIID);
        otp = findViewById(R.id.txtOTP);
        otpLayout = findViewById(R.id.txtILOTP);
        remark = findViewById(R.id.txtRemark);
        bankName = findViewById(R.id.txtBank);
        bankLayout = findViewById(R.id.bankLayout);
        TextInputLayout amountLayout = findViewById(R.id.txtIpAmount);

        // Forces upper case and at most 11 characters. Together with the length check in
        // onTransferClick, the IFSC code must be exactly 11 characters.
        ifscCode.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        transactionMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // UPI swaps the bank fields for the UPI ID field. Any other mode shows the bank
                // fields and hides the UPI ID.
                if (transactionMode.getAdapter().getItem(position).toString().equals(getResources().getString(R.string.upi))) {
                    bankLayout.setVisibility(View.GONE);
                    upiIdLayout.setVisibility(View.VISIBLE);
                } else {
                    bankLayout.setVisibility(View.VISIBLE);
                    upiIdLayout.setVisibility(View.GONE);
                }
            }
        });

        // Starts in the OTP-first layout with the form and OTP field hidden, until the fetch
        // response decides which layout to use.
        sendOtpButton.setVisibility(View.VISIBLE);
        transferButton.setVisibility(View.GONE);
        settlementLayout.setVisibility(View.GONE);
        upiIdLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);

        ViewUtils.setupViews(sendOtpButton, transferButton);

        // Check whether OTP authentication is required
        pendingAction = fetchState;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, AEPSSettlement.this, ApiUrls.fetchInfoUrl, params, this, true).execute();

        Intent intent = getIntent();
        // A passed beneficiary fills in and locks the bank fields, so only mode, amount, remark
        // and OTP can be edited. upi_status is only read in this case. Without a beneficiary, UPI
        // stays enabled.
        if (intent.hasExtra("Beneficiary")) {
            AEPSBeneficiary beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");

            beneficiaryName.setText(beneficiary.getBeneficiary_name());
            ifscCode.setText(beneficiary.getIfsc_code());
            creditAccount.setText(beneficiary.getAccount_number());
            bankName.setText(beneficiary.getBank_name());

            beneficiaryName.setEnabled(false);
            ifscCode.setEnabled(false);
            creditAccount.setEnabled(false);
            bankName.setEnabled(false);

            if (intent.hasExtra("upi_status"))
                upiEnabled = intent.getBooleanExtra("upi_status", false);
        }

        // Built after upiEnabled is known, so UPI is left out when the beneficiary extra switched
        // it off. Order is IMPS, NEFT, RTGS and then UPI.
        List<String> transactionModes = new ArrayList<>();
        transactionModes.add(getResources().getString(R.string.imps));
        transactionModes.add(getResources().getString(R.string.neft));
        transactionModes.add(getResources().getString(R.string.rtgs));
        if (upiEnabled)
            transactionModes.add(getResources().getString(R.string.upi));

        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, transactionModes);
        transactionMode.setAdapter(listAdapter);

        // The location chain starts on open, so that a fix is usually ready before the user
        // presses Transfer.
        requestLocationPermission();
    }

    @Override
    public void onResponse(String response, boolean isProgressBarVisible) {
        // Only calls where isProgressBarVisible is false are handled. Calls with true do nothing
        // here.
        if (!isProgressBarVisible) {
            if (pendingAction.compareTo(fetchState) == 0) {
                Boolean otpRequired = false;
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    // getString throws when "aeps_otp_auth" is missing or the reply is not JSON.
                    // The exception is caught, otpRequired stays false, and the transfer form is
                    // shown without an OTP step.
                    String otpFlag = responseJSONObject.getString("aeps_otp_auth");
                    if (otpFlag.equals("1")) {
                        otpRequired = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (otpRequired) {
                    sendOtpButton.setVisibility(View.VISIBLE);
                    transferButton.setVisibility(View.GONE);
                    settlementLayout.setVisibility(View.GONE);
                    // The OTP field is shown before an OTP is requested, but it is only checked
                    // and sent once otpSent becomes true.
                    otpLayout.setVisibility(View.VISIBLE);
                } else {
                    sendOtpButton.setVisibility(View.GONE);
                    transferButton.setVisibility(View.VISIBLE);
                    settlementLayout.setVisibility(View.VISIBLE);
                    otpLayout.setVisibility(View.GONE);
                }
            } else if (pendingAction.compareTo(otpState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppHelper.showToast(AEPSSettlement.this, message);

                    // On success, mode and amount are locked because the OTP was requested for
                    // these values. Any other status leaves the screen unchanged after the toast.
                    if (status.equals("1")) {
                        otpSent = true;
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        settlementLayout.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);
                        transactionMode.setEnabled(false);
                        amount.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingAction.compareTo(transferState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppHelper.showToast(AEPSSettlement.this, message);

                    // Only statuses "1" and "3" close the screen. For any other status the form
                    // stays open so the user can correct it and try again.
                    if (status.equals("1") || status.equals("3"))
                        finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Transfer
        if (requestCode == transferRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                boolean status = FormUtils.getBooleanExtra(data, "Status", false);
                if (status) {
                    // Locale.US keeps '.' as the decimal separator on every device, and exactly
                    // four decimals are written. For example, 28.6139 gives "28.6139" and 77.2
                    // gives "77.2000".
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    decimalFormat.setMinimumFractionDigits(4);
                    decimalFormat.setMaximumFractionDigits(4);

                    HashMap<String, String> params = new HashMap<>();
                    // The numeric mode code from getTransactionMode is sent as text, for example
                    // the value of TransferModes.IMPS, encrypted like every other parameter.
                    params.put("txn_mode", AppHelper.encryptString(getTransactionMode().toString()));
                    FormUtils.putParam(amount, params, "amount");
                    FormUtils.putParam(creditAccount, params, "credit_account");
                    FormUtils.putParam(ifscCode, params, "ifsc_code");
                    FormUtils.putParam(beneficiaryName, params, "bene_name");
                    // The bank name is encrypted directly instead of going through
                    // FormUtils.putParam. This field is usually filled from the passed
                    // beneficiary.
                    params.put("bank_name", AppHelper.encryptString(bankName.getText().toString().trim()));

                    // For non-UPI modes both values stay empty. For UPI the mode is "VPA" and the
                    // vpa is the entered UPI ID.
                    String upiMode = "", vpa = "";
                    if (getTransactionMode().compareTo(TransferModes.UPI) == 0) {
                        vpa = InputHelper.getInputText(upiId);
                        upiMode = "VPA";
                    }

                    ParamsBuilder.addParams(upiMode, params, "upi_mode", vpa, "vpa");


                    params.put("latitude", AppHelper.encryptString(decimalFormat.format(latitude)));
                    params.put("longitude", AppHelper.encryptString(decimalFormat.format(longitude)));
                    params.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(this)));
                    FormUtils.putParam(remark, params, "remark");

                    String otpText = "";
                    // An empty OTP is sent when no OTP was requested, so the "otp" key is always
                    // present.
                    if (otpSent) {
                        otpText = InputHelper.getInputText(otp);
                    }

                    params.put("otp", AppHelper.encryptString(otpText));

                    // Set right before the request, so that its response goes to the transfer
                    // branch of onResponse.
                    pendingAction = transferState;
                    new ApiRequest(this, AEPSSettlement.this, ApiUrls.transferUrl, params, AEPSSettlement.this, true).execute();
                }
            }
        } else if (requestCode == 100) { // Location settings resolution
            // Result of the location settings dialog. Accepting it restarts the settings check and
            // the updates, and refusing it shows the location-required dialog.
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationRequiredDialog();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Check if the result is from your permission request
        if (requestCode == permissionRequestCode){
            // An empty grantResults means the request was interrupted, and it is handled the same
            // way as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                startLocationUpdates();
            } else {
                // Permission denied
                showLocationRequiredDialog();
            }
        }
    }

    /**
     * Checks only the mode and a positive amount before asking for an OTP. The amount is sent as
     * "credit_amount", while the transfer uses "amount".
     */
    public void onSendOTPClick(View view) {
        BigDecimal enteredAmount;
        Boolean valid = true;
        View focusView = null;

        try {
            // Text that cannot be parsed, such as an empty field or "abc", becomes ZERO, so the
            // amount check below rejects it.
            enteredAmount = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }

        if (InputHelper.textEquals(transactionMode, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_transaction_mode));
        } else if (enteredAmount.compareTo(BigDecimal.ZERO) < 1) {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            focusView = amount;
            valid = false;
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("txn_mode", AppHelper.encryptString(getTransactionMode().toString()));
            FormUtils.putParam(amount, params, "credit_amount");

            pendingAction = otpState;
            new ApiRequest(this, AEPSSettlement.this, ApiUrls.sendOtpUrl, params, AEPSSettlement.this, true).execute();
        } else if (focusView != null) {
            focusView.requestFocus();
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported. A valid form leads to a
     * confirmation dialog, then to EnterPIN, and onActivityResult sends the transfer.
     */
    public void onTransferClick(View view) {
        View focusView = null;
        BigDecimal enteredAmount;
        Boolean valid = true;

        try {
            enteredAmount = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = BigDecimal.ZERO;
        }

        // A fix exactly at 0.0/0.0 counts as no location. The location dialog is shown instead of
        // a field error.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationRequiredDialog();
        } else if (InputHelper.textEquals(transactionMode, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_transaction_mode));
        } else if (enteredAmount.compareTo(BigDecimal.ZERO) < 1) {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            focusView = amount;
            valid = false;
        } else if (FormUtils.isEmptyText(creditAccount, "")) {
            valid = false;
            creditAccount.setError(getResources().getString(R.string.please_enter_bank_account_number));
            focusView = creditAccount;
        } else if (FormUtils.isEmptyText(ifscCode, "")) {
            valid = false;
            ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            focusView = ifscCode;
        } else if (FormUtils.getTextLength(ifscCode) < 11) {
            valid = false;
            ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            focusView = ifscCode;
        } else if (FormUtils.isEmptyText(beneficiaryName, "")) {
            valid = false;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryName;
        } else if ((getTransactionMode().compareTo(TransferModes.UPI) == 0) && (FormUtils.isEmptyText(upiId, ""))) {
            valid = false;
            upiId.setError(getResources().getString(R.string.please_enter_upi_id));
            focusView = upiId;
        } else if (FormUtils.isEmptyText(remark, "")) {
            valid = false;
            remark.setError(getResources().getString(R.string.please_enter_remark));
            focusView = remark;
        } else if (otpSent) {
            if (FormUtils.isEmptyText(otp, "")) {
                valid = false;
                otp.setError(getResources().getString(R.string.please_enter_otp));
                focusView = otp;
            }
        }

        if (valid) {
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveText = getResources().getString(R.string.yes), negativeText = getResources().getString(R.string.no);
            DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ActionDialog) dialog).dismiss();
                    Intent intent = new Intent(AEPSSettlement.this, EnterPIN.class);
                    // These extras are read by EnterPIN. Its result comes back to onActivityResult
                    // under transferRequestCode.
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "InstantPay AePS Settlement");
                    startActivityForResult(intent, transferRequestCode);
                }
            }), negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, new CancelAction());

            new ConfirmDialog(this, title, message, false, positiveButton, negativeButton).show();
        } else if (focusView != null) {
            focusView.requestFocus();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button and leaves the settlement screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
