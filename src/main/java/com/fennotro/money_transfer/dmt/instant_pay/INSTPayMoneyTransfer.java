/*
 * Screen that sends an instant-pay money transfer to a beneficiary passed in by Intent. A transfer
 * needs a location fix, a charges lookup, an OTP when the server asks for one, a confirmation and
 * a PIN. Before each server call, the activity sets currentRequest and passes itself as the
 * ResponseListener, and onResponse routes the reply by that field. The usual path runs: init
 * (which sets otpRequired), View Charges, Send OTP when needed, Transfer, a Yes/No dialog,
 * EnterPIN, then the transfer request built in onActivityResult and a DMTReceipt on success or
 * pending. Editing the mode or amount sends the screen back to the charges step through
 * resetViews.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import com.google.android.gms.location.LocationCallback;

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
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import location.FusedLocationClient;
import location.LocationCallbackBase;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.BaseDialog.DialogActionListener;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import modes.TransferModes;

import network.NetworkUtils;

import app.core.ParamsBuilder;

import permission.PermissionRequester;

import androidx.core.content.ContextCompat;

public class INSTPayMoneyTransfer extends AppCompatActivity implements ResponseListener {

    public static final int DEFAULT_INDEX = 0;

    public TextInputEditText
            beneficiaryCodeInput,
            beneficiaryNameInput,
            accountNumberInput,
            ifscInput,
            amountInput,
            otpInput,
            remarkInput,
            upiIdInput,
            remitterMobileInput;

    public Button
            transferButton,
            viewChargesButton,
            sendOtpButton;

    public TextView
            amountText,
            chargesText;

    public RoundRectView chargesLayout;
    public AutoCompleteTextView modeInput;
    public TextInputLayout
            otpLayout,
            upiLayout,
            ipModeLayout,
            ipAccountLayout,
            ipIfscLayout,
            remitterMobileLayout;

    public LinearLayout bankLayout;

    public String mobileNumber;

    public INSTPayBeneficiary beneficiary;

    /**
     * currentRequest starts at 0, which matches none of the four request codes, so onResponse
     * ignores any reply until a request has set it. Every request must assign it before execute()
     * because it is the only thing telling onResponse how to parse the reply.
     */
    public Integer
            currentRequest = 0,
            transferRequest = 1,
            chargesRequest = 2,
            initRequest = 3,
            otpRequest = 4;

    /**
     * Turned on only by the init reply when aeps_otp_auth is "1", and never turned off in this
     * class. It decides whether charges lead to Send OTP or straight to Transfer, and whether an
     * OTP is checked and sent.
     */
    public Boolean otpRequired = false;

    public Integer permissionRequestCode = 101;

    // Location
    public FusedLocationClient locationClient;
    public LocationCallbackBase locationCallback;
    /**
     * 0.0 for both means no fix yet; onTransferClick refuses to continue while both are still
     * exactly 0.0 and shows the location dialog instead.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Light check used before the charges and OTP requests, covering only mode and amount;
     * onTransferClick runs the full check. A blank or non-numeric amount such as "abc" becomes
     * ZERO, and compareTo(ZERO) < 1 then rejects it, as it does "0" or "-5".
     */
    public final Boolean validateInputs() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (InputHelper.textEquals(modeInput, "")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_mode));
            return false;
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Entry point of the location flow, called from onCreate and from the location dialog's Enable
     * button. If permission is already held, updates start at once; otherwise the answer arrives
     * in onRequestPermissionsResult.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Can be called many times (permission grant, settings resolution, dialog retry), so any
     * earlier callback is removed before a new client and callback replace it; otherwise old
     * callbacks would keep firing.
     */
    public final void startLocationUpdates() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationClient(this);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        // The callback removes its own updates on the first result, so each call to
        // startLocationUpdates yields a single fix despite the 10 s / 5 s intervals requested
        // below.
        locationCallback = new LocationCallbackBase() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(INSTPayMoneyTransfer.this, task -> { });

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
        Task<LocationSettingsResponse> locationTask = settingsClient.checkLocationSettings(settingsRequest);

        // Updates are requested only after the settings check passes; on failure nothing is
        // requested until the resolution result comes back to onActivityResult.
        locationTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResult) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        locationTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // RESOLUTION_REQUIRED opens the system prompt to turn location on, and its result
                // comes back under request code 100. SETTINGS_CHANGE_UNAVAILABLE only shows a
                // toast. Any other status code does nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(INSTPayMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppHelper.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Maps the shown mode text back to a code by comparing it with the string resources. Text that
     * matches none of the three, including an empty field, yields 0. The code is sent as text, for
     * example IMPS becomes TransferModes.IMPS.toString().
     */
    public final Integer getTransferMode() {
        Integer mode = 0;
        String value = InputHelper.getViewText(modeInput);
        if (value.equals(getResources().getString(R.string.imps))) {
            mode = TransferModes.IMPS;
        } else if (value.equals(getResources().getString(R.string.neft))) {
            mode = TransferModes.NEFT;
        } else if (value.equals(getResources().getString(R.string.upi))) {
            // UPI transfer mode
            mode = 3;
        }
        return mode;
    }

    /**
     * Shown when permission is denied, when location settings resolution is cancelled, or when a
     * transfer is attempted with no fix. show() is wrapped so a failure to display is only logged.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog is not cancelable by touch or Back; the enable button retries the permission
        // flow and the cancel button closes it.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply flagged as error is ignored, whatever request it belongs to. Otherwise the branch
     * taken depends only on currentRequest at the moment the reply arrives.
     */
    @Override
    public final void onResponse(String response, boolean error) {
        if (!error) {
            // Charges reply. On status "1" the amount and charges are parsed and shown to two
            // decimals with HALF_UP, so "10.005" shows as "10.01" and "5" as "5.00"; text that
            // does not parse shows as "0.00". Status "2" shows a toast with the server message,
            // and any other status changes nothing.
            if (currentRequest.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject message = mainObject.getJSONObject("message");
                        String amount = message.getString("amount");

                        BigDecimal bdAmount;
                        try {
                            bdAmount = new BigDecimal(amount);
                        } catch (Exception e) {
                            bdAmount = BigDecimal.ZERO;
                        }
                        amountText.setText(bdAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String charges = message.getString("charges");

                        BigDecimal bdCharges;
                        try {
                            bdCharges = new BigDecimal(charges);
                        } catch (Exception e) {
                            bdCharges = BigDecimal.ZERO;
                        }
                        chargesText.setText(bdCharges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);

                        // Only the next step is revealed. With an OTP required the user must first
                        // succeed at Send OTP, which then reveals Transfer.
                        if (otpRequired) {
                            sendOtpButton.setVisibility(View.VISIBLE);
                        } else {
                            transferButton.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("2")) {
                        String message = mainObject.getString("message");
                        AppHelper.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    String message = mainObject.getString("message");

                    AppHelper.showToast(this, message);

                    // Both SUCCESS and PENDING open the receipt, labelled with that status, and
                    // close this screen. Any other status leaves only the toast, and the form stays
                    // filled in so the user can retry.
                    if (status.equals(ResponseStatus.SUCCESS.toString()) || status.equals(ResponseStatus.PENDING.toString())) {
                        String referenceNumber = mainObject.getString("rrn");
                        String requestId = mainObject.getString("txn_id");

                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBank());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestId);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        // The full entered amount is reported as succeeded and none as failed. CCF
                        // is the charges text from the last charges reply, and it is still filled
                        // because resetViews would have cleared it on any later mode or amount
                        // change.
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(status.equals(ResponseStatus.PENDING.toString()) ? R.string.pending : R.string.success));
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    transferButton.setVisibility(View.GONE);
                    AppHelper.showToast(this, getResources().getString(R.string.transaction_pending));
                }
            } else if (currentRequest.compareTo(initRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String aepsOtpAuth = mainObject.getString("aeps_otp_auth");
                    if (aepsOtpAuth.equals("1")) {
                        otpRequired = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(otpRequest) == 0) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    String message = mainObject.getString("message");

                    AppHelper.showToast(this, message);

                    if (status.equals("1")) {
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);

                        modeInput.setEnabled(false);
                        amountInput.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The transfer request itself is sent only here, after EnterPIN returns RESULT_OK with a true
     * Status extra. A cancelled PIN, missing data or a false Status sends nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry result, 100: location settings resolution result
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                Boolean status = FormUtils.getBooleanExtra(data, "Status", false);
                if (status) {
                    // Coordinates are sent with exactly four decimals and a '.' separator whatever
                    // the device locale. For example, latitude 12.97164 becomes "12.9716" and
                    // longitude 77.59456 becomes "77.5946".
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    decimalFormat.setMinimumFractionDigits(4);
                    decimalFormat.setMaximumFractionDigits(4);

                    HashMap<String, String> params = new HashMap<>();
                    // Every value is encrypted with AppHelper.encryptString, either directly or
                    // through FormUtils.putEncryptedText for field contents.
                    params.put("mobile_number", AppHelper.encryptString(mobileNumber));
                    params.put("mode", AppHelper.encryptString(getTransferMode().toString()));
                    FormUtils.putEncryptedText(amountInput, params, "amount");
                    FormUtils.putEncryptedText(accountNumberInput, params, "credit_account");
                    FormUtils.putEncryptedText(ifscInput, params, "ifsc_code");
                    FormUtils.putEncryptedText(beneficiaryNameInput, params, "bene_name");
                    params.put("latitude", AppHelper.encryptString(decimalFormat.format(latitude)));
                    params.put("longitude", AppHelper.encryptString(decimalFormat.format(longitude)));
                    params.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(this)));

                    FormUtils.putEncryptedText(remarkInput, params, "remark");
                    params.put("bank", AppHelper.encryptString(beneficiary.getBank()));

                    // Only for mode 3, the UPI code, is upi_mode set to "VPA" and the UPI ID read.
                    // In other modes both stay empty before they go to ParamsBuilder.putPair under
                    // the keys upi_mode and vpa.
                    String upiId = "";
                    String upiMode = "";
                    if (getTransferMode().compareTo(3) == 0) {
                        upiId = InputHelper.getInputText(upiIdInput);
                        upiMode = "VPA";
                    }

                    ParamsBuilder.putPair(upiMode, params, "upi_mode", upiId, "vpa");

                    String otp = "";
                    // The otp key is always sent; it carries the encrypted empty string when no
                    // OTP is required.
                    if (otpRequired) {
                        otp = InputHelper.getInputText(otpInput);
                    }
                    params.put("otp", AppHelper.encryptString(otp));

                    // currentRequest is set just before execute() so the reply is parsed by the
                    // transfer branch of onResponse.
                    currentRequest = transferRequest;
                    new ApiRequest(this, this, ApiUrls.transferUrl, params, INSTPayMoneyTransfer.this, true).execute();
                }
            }
        } else if (requestCode == 100) {
            // Reply from the location settings prompt. Accepting restarts the location flow,
            // cancelling shows the location dialog again, and any other result code is ignored.
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * Wires the form, fills it from the Beneficiary and MobileNumber extras, sends the init
     * request, and starts the location flow last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        amountInput = findViewById(R.id.txtAmount);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        transferButton = findViewById(R.id.btnTransfer);
        otpInput = findViewById(R.id.txtOTP);
        remarkInput = findViewById(R.id.txtRemark);
        upiLayout = findViewById(R.id.txtILUPIID);
        bankLayout = findViewById(R.id.bankLayout);
        upiIdInput = findViewById(R.id.txtUPIID);

        ipModeLayout = findViewById(R.id.txtIpMode);
        ipAccountLayout = findViewById(R.id.txtIpAccountNumber);
        ipIfscLayout = findViewById(R.id.txtIpIFSCCode);

        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = findViewById(R.id.txtRemitterMobile);
        remitterMobileLayout.setVisibility(View.GONE);

        upiLayout.setVisibility(View.GONE);

        // The init request goes out before the charges, mode and OTP views are assigned below.
        currentRequest = initRequest;
        new ApiRequest(this, this, ApiUrls.initUrl, new HashMap<>(), this, true).execute();

        // Charges Views
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);

        modeInput = findViewById(R.id.txtMode);

        // OTP View
        otpLayout = findViewById(R.id.txtILOTP);

        // Beneficiary
        Intent intent = getIntent();
        // The beneficiary, mobile number and mode list are set only when both extras are present;
        // without them the form stays empty and the mode picker has no items.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (INSTPayBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiary_id());
            beneficiaryNameInput.setText(beneficiary.getBene_name());
            accountNumberInput.setText(beneficiary.getAccount());
            ifscInput.setText(beneficiary.getIfsc());

            mobileNumber = intent.getStringExtra("MobileNumber");

            // The picker offers only IMPS and NEFT. UPI is never offered as an item and is set
            // only by the beneficiary check below.
            ArrayList<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.imps));
            list.add(getResources().getString(R.string.neft));

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(INSTPayMoneyTransfer.this, R.layout.list_item_1, R.id.txt, list);
            modeInput.setAdapter(adapter);

            // Choosing a mode resets the charges and OTP steps. It also shows either the bank
            // fields or the UPI ID field, depending on whether the item text equals the UPI
            // string.
            modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    resetViews(INSTPayMoneyTransfer.this);

                    if (modeInput.getAdapter().getItem(i).toString().equals(getResources().getString(R.string.upi))) {
                        bankLayout.setVisibility(View.GONE);
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankLayout.setVisibility(View.VISIBLE);
                        upiLayout.setVisibility(View.GONE);
                    }
                }
            });

            // A beneficiary whose bank is empty or the literal text "null" is treated as a UPI
            // payee. The mode is fixed to UPI and locked, the account field is relabelled as UPI
            // ID, IFSC is hidden, and the stored account value is used as the locked UPI ID.
            if (beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                modeInput.setText(R.string.upi);
                modeInput.setEnabled(false);

                ipModeLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));

                ipAccountLayout.setHint(getString(R.string.upi_id));
                ipIfscLayout.setVisibility(View.GONE);

                upiIdInput.setText(beneficiary.getAccount());
                upiIdInput.setEnabled(false);

                upiLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            remitterMobileInput.setText(mobileNumber);
        }

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeInput.showDropDown();
            }
        });

        // Any edit to the amount, even retyping the same value, returns the screen to View
        // Charges, so charges are always fetched for the amount actually sent.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetViews(INSTPayMoneyTransfer.this);
            }
        });

        ViewUtils.setupButtons(transferButton, viewChargesButton, sendOtpButton);

        // Started last so the location flow begins only after every view it may touch, such as the
        // dialog owner, is ready.
        requestLocationPermission();
    }

    /**
     * An empty grantResults array, which happens when the request is interrupted, is handled like
     * a denial and shows the location dialog.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * The toolbar Up arrow behaves like Back and closes this screen.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Removes the last callback so no location result arrives after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Asks the server to send an OTP for the chosen mode and amount. The field names here are
     * txn_mode and credit_amount, unlike the mode and amount keys used for charges and transfer.
     */
    public void onSendOTPClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("txn_mode", AppHelper.encryptString(getTransferMode().toString()));
            FormUtils.putEncryptedText(amountInput, params, "credit_amount");

            currentRequest = otpRequest;
            new ApiRequest(this, this, ApiUrls.sendOtpUrl, params, this, true).execute();
        }
    }

    /**
     * Static, but it works on the given activity's views. It puts the screen back to the charges
     * step: only View Charges is visible, and the shown amount and charges are blank. The amount
     * and mode inputs are left as they are.
     */
    public static void resetViews(INSTPayMoneyTransfer instPayMoneyTransfer) {
        instPayMoneyTransfer.viewChargesButton.setVisibility(View.VISIBLE);
        instPayMoneyTransfer.chargesLayout.setVisibility(View.GONE);
        instPayMoneyTransfer.transferButton.setVisibility(View.GONE);
        instPayMoneyTransfer.sendOtpButton.setVisibility(View.GONE);
        instPayMoneyTransfer.otpLayout.setVisibility(View.GONE);
        instPayMoneyTransfer.amountText.setText("");
        instPayMoneyTransfer.chargesText.setText("");
    }

    /**
     * currentRequest is set before the request is sent so the reply goes to the charges branch of
     * onResponse.
     */
    public void onViewChargesClick(View view) {
        if (validateInputs()) {
            currentRequest = chargesRequest;

            HashMap<String, String> params = new HashMap<>();
            params.put("mode", AppHelper.encryptString(getTransferMode().toString()));
            params.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
            new ApiRequest(this, this, ApiUrls.chargesUrl, params, this, true).execute();
        }
    }

    /**
     * Full validation before any money moves. It runs after the charges (and OTP) steps because
     * this button is hidden until they succeed.
     */
    public void onTransferClick(View view) {
        Boolean valid = true;

        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // The location check comes first, so with no fix no field errors are shown. After it, the
        // else-if chain reports only the first failing field, in form order, and a remark is
        // required.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationDialog();
        } else {
            if (FormUtils.textEquals(beneficiaryCodeInput, "")) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
            } else if (FormUtils.textEquals(beneficiaryNameInput, "")) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
            } else if (FormUtils.textEquals(accountNumberInput, "")) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_account_number));
            } else if (InputHelper.textEquals(modeInput, "")) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_select_mode));
            } else if (getTransferMode().compareTo(3) == 0 && FormUtils.textEquals(upiIdInput, "")) {
                valid = false;
                upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
                upiIdInput.requestFocus();
            } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
                valid = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else if (otpRequired && FormUtils.textEquals(otpInput, "")) {
                valid = false;
                otpInput.setError(getResources().getString(R.string.please_enter_otp));
                otpInput.requestFocus();
            } else if (FormUtils.textEquals(remarkInput, "")) {
                valid = false;
                remarkInput.setError(getResources().getString(R.string.please_enter_remark));
                remarkInput.requestFocus();
            }
        }

        if (valid) {
            String t = getResources().getString(R.string.dmt);
            String msg = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String confirm = getResources().getString(R.string.yes);
            String cancel = getResources().getString(R.string.no);

            // The dialog cannot be dismissed by touch or Back (false). Yes closes it and opens
            // EnterPIN under request code 9874, whose result triggers the transfer in
            // onActivityResult. No just closes it through DismissAction.
            new ConfirmDialog(this, t, msg, false,
                    new DialogButton(confirm, R.drawable.ic_baseline_check_30, new DialogActionListener() {
                        @Override
                        public void onAction(DialogHost dialog) {
                            ((ActionDialog) dialog).dismiss();
                            Intent intent = new Intent(INSTPayMoneyTransfer.this, EnterPIN.class);
                            intent.putExtra("isRecharge", true);
                            intent.putExtra("ServiceType", "INST_PAY_DMT");
                            startActivityForResult(intent, 9874);
                        }
                    }),
                    new DialogButton(cancel, R.drawable.ic_baseline_close_24, new DismissAction())
            ).show();
        }
    }
}
