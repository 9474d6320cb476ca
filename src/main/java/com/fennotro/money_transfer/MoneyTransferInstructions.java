/*
 * Lets the user pick which banking services to activate, shows their charges, and submits an
 * activation request or sends the user to KYC upload first. onCreate shows only the services that
 * HomeActivity.serviceStatuses marks as on, narrows them further from the launching intent's
 * status extras, and fetches charges whose reply fills the labels in onResponse. onProceedClick
 * checks the selection and KYC, then submitActivation sends one encrypted request type. A pending
 * or started reply in onPaymentResponse moves on to MoneyTransferRequest. The location flow
 * (permission, then a settings check, then a single fix) fills latitude and longitude, which
 * setCustomerDetails later passes to HostActivity for onboarding; a successful result from that
 * screen submits the activation again.
 */
package com.fennotro.money_transfer;

import com.google.android.gms.location.LocationServices;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ProfileNew;
import com.sr_plus.R;

import permission.PermissionRequester;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import core.KycStatus;
import app.core.PaymentCallback;
import app.core.RequestType;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import androidx.core.content.ContextCompat;

import dialogmodel.DialogButton;

import dialogbase.DialogHost;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

import location.FusedLocationClient;
import location.LocationCallbackBase;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import onboarding.CustomerView;

import org.json.JSONObject;

import tasks.ProfileRequestTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class MoneyTransferInstructions extends AppCompatActivity implements ResponseListener, PaymentCallback, CustomerView {

    public TextView instructionText, termsText;
    public Button backButton, proceedButton;
    public RadioButton dmtCheckBox, aepsCheckBox, matmCheckBox;
    /**
     * requestType stays NO_REQUEST (0) until submitActivation or the KYC dialog picks a type;
     * locationPermissionRequestCode is matched in onRequestPermissionsResult.
     */
    public Integer requestType = NO_REQUEST, locationPermissionRequestCode = 101;
    /**
     * Stay 0.0 until a fix arrives, so setCustomerDetails sends "0.0" for both if it runs before a
     * location is received.
     */
    public Double latitude = 0.0, longitude = 0.0;
    public FusedLocationClient locationClient;
    public LocationCallbackBase locationCallback;
    public static final int NO_REQUEST = 0;

    /**
     * Starts updates directly when fine location is already granted; otherwise it asks for the
     * permission and the answer comes back through onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request with locationPermissionRequestCode, so the
            // rationale check does not change what happens.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * Builds a one-fix callback, then checks the device location settings against a high-accuracy
     * request before it starts updates, so updates begin only once the settings check succeeds.
     */
    public void requestLocationUpdates() {
        locationClient = new FusedLocationClient(this);
        locationCallback = new LocationCallbackBase() {
            @Override
            public void onLocationResult(LocationResult result) {
                // getLastLocation returns the newest fix in the batch and may be null, which leads
                // to the toast instead of overwriting the coordinates.
                Location location = result.getLastLocation();
                // Only a single fix is needed, so stop further updates right away
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(MoneyTransferInstructions.this, task -> { });
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        LocationRequest request = LocationRequest.create();
        // Asks for a fix about every 10000 ms and accepts one as often as every 5000 ms; updates
        // stop after the first result anyway.
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(request);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Looper.myLooper() is the looper of the thread running this listener, which is
                // registered with the activity, so location callbacks are delivered on that
                // thread.
                locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The status code decides the recovery: a resolvable problem opens the system
                // settings prompt, a change that cannot be made shows a toast, and any other code
                // does nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            // Opens the system prompt to change location settings with request
                            // code 100.
                            resolvableApiException.startResolutionForResult(MoneyTransferInstructions.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppHelper.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String message = getResources().getString(R.string.gps_not_enabled);
                        AppHelper.showToast(MoneyTransferInstructions.this, message);
                        break;
                }
            }
        });
    }

    /**
     * The dialog is not cancelable by touch or Back; its enable button asks for the permission
     * again and its cancel button closes it.
     */
    public void showEnableLocationDialog() {
        // Shown after the location permission is refused; its enable button calls
        // requestLocationPermission again, so the user can keep retrying until the permission is
        // granted or they cancel.
        AlertDialog.Builder locationDialogBuilder = new AlertDialog.Builder(MoneyTransferInstructions.this);
        locationDialogBuilder.setCancelable(false);
        locationDialogBuilder.setTitle(R.string.please_enable_location);
        locationDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        locationDialogBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        locationDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        Dialog locationDialog = locationDialogBuilder.create();
        try {
            locationDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView titleText = findViewById(R.id.text1);
        instructionText = findViewById(R.id.text2);
        termsText = findViewById(R.id.text3);
        backButton = findViewById(R.id.btnBack);
        proceedButton = findViewById(R.id.btnProceed);
        dmtCheckBox = findViewById(R.id.cbDMT);
        aepsCheckBox = findViewById(R.id.cbAEPS);
        matmCheckBox = findViewById(R.id.cbMATM);

        // A service's checkbox is shown if either of its status names is on, and it is unchecked
        // before being hidden, so a hidden box can never count as selected in onProceedClick or
        // submitActivation.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            dmtCheckBox.setVisibility(View.VISIBLE);
        } else {
            dmtCheckBox.setChecked(false);
            dmtCheckBox.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) {
            aepsCheckBox.setVisibility(View.VISIBLE);
        } else {
            aepsCheckBox.setChecked(false);
            aepsCheckBox.setVisibility(View.GONE);
        }

        if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
            matmCheckBox.setVisibility(View.VISIBLE);
        } else {
            matmCheckBox.setChecked(false);
            matmCheckBox.setVisibility(View.GONE);
        }

        // The status extras come from MoneyTransferRequest and narrow the screen to a single
        // service. Only the first extra present is read, in DMT, AEPS, MATM order. For example,
        // DMTStatus=true hides and unchecks the AEPS and MATM boxes, while a false value leaves
        // all three boxes as set above.
        Intent intent = getIntent();
        if (intent.hasExtra("DMTStatus")) {
            Boolean status = FormUtils.getBooleanExtra(intent, "DMTStatus", false);
            if (status) {
                aepsCheckBox.setChecked(false);
                aepsCheckBox.setVisibility(View.GONE);
                matmCheckBox.setChecked(false);
                matmCheckBox.setVisibility(View.GONE);
            }
        } else if (intent.hasExtra("AEPSStatus")) {
            Boolean status = FormUtils.getBooleanExtra(intent, "AEPSStatus", false);
            if (status) {
                dmtCheckBox.setChecked(false);
                dmtCheckBox.setVisibility(View.GONE);
                matmCheckBox.setChecked(false);
                matmCheckBox.setVisibility(View.GONE);
            }
        } else {
            if (intent.hasExtra("MATMStatus")) {
                Boolean status = FormUtils.getBooleanExtra(intent, "MATMStatus", false);
                if (status) {
                    dmtCheckBox.setChecked(false);
                    dmtCheckBox.setVisibility(View.GONE);
                    aepsCheckBox.setChecked(false);
                    aepsCheckBox.setVisibility(View.GONE);
                }
            }
        }

        // Picks the clickable label text by saved language code: "hi" and "mr" get their own text,
        // and any other code keeps the English label.
        String termsAndConditions = "Terms & Conditions";
        if (AppHelper.getSavedLanguage(MoneyTransferInstructions.this).equals("hi")) {
            termsAndConditions = "नियम और शर्तें";
        } else if (AppHelper.getSavedLanguage(MoneyTransferInstructions.this).equals("mr")) {
            termsAndConditions = "अटी व नियम";
        }

        // Pairs the label text with a listener that opens WebViewActivity showing the terms URL
        // under the localized title.
        AppHelper.setClickableSpans(termsText, new Pair[]{
                new Pair(termsAndConditions, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MoneyTransferInstructions.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                        startActivity(intent);
                    }
                })
        });

        // Fetches the activation charges; the reply arrives in onResponse.
        ApiRequest apiRequest = new ApiRequest(MoneyTransferInstructions.this, MoneyTransferInstructions.this, ApiUrls.ACTIVATION_CHARGES, new HashMap<>(), MoneyTransferInstructions.this, true);
        apiRequest.execute();

        // Runs after the charges request has been started; nothing here waits for the reply.
        ViewUtils.setupButtons(proceedButton, backButton);
    }

    /**
     * Needs at least one visible, checked box. If KYC is not VERIFIED it offers a route to KYC
     * upload instead of submitting, and only verified users reach submitActivation directly.
     */
    public void onProceedClick(View view) {
        if (!dmtCheckBox.isChecked() && !aepsCheckBox.isChecked() && !matmCheckBox.isChecked()) {
            AppHelper.showToast(MoneyTransferInstructions.this, getResources().getString(R.string.please_select_the_services_you_want_to_activate));
            dmtCheckBox.requestFocus();
        } else {
            // Compares against the string form of KycStatus.VERIFIED; any other status, including
            // pending ones, opens the dialog.
            if (!AppHelper.currentUser.getKyc_status().equals(KycStatus.VERIFIED.toString())) {
                String title = getResources().getString(R.string.kyc_not_verified);
                String message = getResources().getString(R.string.kyc_not_verified_msg);
                String okButtonLabel = getResources().getString(R.string.upload_kyc);
                String cancelButtonLabel = getResources().getString(R.string.cancel);
                new ConfirmDialog(this, title, message, false,
                        new DialogButton(okButtonLabel, R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                            @Override
                            public void onAction(DialogHost dialog) {
                                ((ActionDialog) dialog).dismiss();
                                // Finishes this screen before opening ProfileNew, so returning
                                // from the profile screen does not come back here.
                                finish();
                                Intent intent = new Intent(MoneyTransferInstructions.this, ProfileNew.class);
                                // Uses the same DMT, AEPS, MATM priority as submitActivation, so
                                // ProfileNew gets the first checked service as its request_type.
                                if (dmtCheckBox.isChecked()) {
                                    requestType = RequestType.DMT;
                                } else if (aepsCheckBox.isChecked()) {
                                    requestType = RequestType.AEPS;
                                } else if (matmCheckBox.isChecked()) {
                                    requestType = RequestType.MATM;
                                }
                                intent.putExtra("is_kyc_view", true);
                                intent.putExtra("request_type", requestType);
                                startActivity(intent);
                            }
                        }),
                        new DialogButton(cancelButtonLabel, R.drawable.ic_baseline_close_24, new CancelAction())).show();
            } else {
                // Reached only when KYC is verified and at least one box is checked.
                submitActivation();
            }
        }
    }

    /**
     * Sends exactly one request type even when several boxes are checked. The first checked box in
     * DMT, AEPS, MATM order wins, so DMT and MATM checked sends DMT. The value is encrypted as a
     * string before it goes into the params.
     */
    public void submitActivation() {
        HashMap<String, String> params = new HashMap<>();

        if (dmtCheckBox.isChecked()) {
            requestType = RequestType.DMT;
        } else if (aepsCheckBox.isChecked()) {
            requestType = RequestType.AEPS;
        } else if (matmCheckBox.isChecked()) {
            requestType = RequestType.MATM;
        }

        // requestType is also kept in the field, because onPaymentResponse passes it on to
        // MoneyTransferRequest.
        params.put("request_type", AppHelper.encryptString(requestType.toString()));

        // The activity is handed to the task as context and as listener; the trailing true and 4
        // are passed through unchanged.
        ProfileRequestTask profileRequestTask = new ProfileRequestTask(this, MoneyTransferInstructions.this, params, MoneyTransferInstructions.this, true, 4);
        profileRequestTask.execute();
    }

    @Override
    public void onResponse(String encResponse, boolean status) {
        // The charges reply is parsed here only when status is false, and parse errors are printed
        // and dropped, so the labels keep their layout text.
        if (!status) {
            try {
                JSONObject decryptedData = new JSONObject(encResponse);
                // dmt_activation and pan_verification are required: if either is missing,
                // getString throws before any label changes. The aeps and micro ATM keys are
                // optional, and their labels change only when present.
                String dmtCharge = decryptedData.getString("dmt_activation");
                String panCharge = decryptedData.getString("pan_verification");
                if (decryptedData.has("aeps_activation")) {
                    String aepsCharge = decryptedData.getString("aeps_activation");
                    aepsCheckBox.setText(getResources().getString(R.string.aadhaar_enabled_payment_system) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + aepsCharge + ")");
                }
                // The server may send either spelling of the micro ATM key
                if (decryptedData.has("paypsrint_matm")) {
                    String matmCharge = decryptedData.getString("paypsrint_matm");
                    matmCheckBox.setText(getResources().getString(R.string.micro_atm) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + matmCharge + ")");
                } else if (decryptedData.has("teldevik_matm")) {
                    String matmCharge = decryptedData.getString("teldevik_matm");
                    matmCheckBox.setText(getResources().getString(R.string.micro_atm) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + matmCharge + ")");
                }
                // Each label reads name (charges: rupee amount), with the amount inserted as the
                // server sent it, e.g. "…(Charges: ₹ 100)" for a value of "100".
                dmtCheckBox.setText(getResources().getString(R.string.domestic_money_transfer) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + dmtCharge + ")");
                // The PAN verification charge is formatted into the instruction string resource as
                // its argument.
                instructionText.setText(getResources().getString(R.string.dmt_inst_2, panCharge));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both a started payment and a PENDING_REQUEST status lead to the same hand-off: this screen
     * finishes and MoneyTransferRequest opens with the status and requestType. Any other status
     * leaves the user here.
     */
    @Override
    public void onPaymentResponse(boolean paymentStarted, String status) {
        if (paymentStarted) {
            finish();
            Intent intent = new Intent(MoneyTransferInstructions.this, MoneyTransferRequest.class);
            intent.putExtra("Response", status);
            intent.putExtra("RequestType", requestType);
            startActivity(intent);
        } else {
            if (status.equals(ResponseStatus.PENDING_REQUEST.toString())) {
                finish();
                Intent intent = new Intent(MoneyTransferInstructions.this, MoneyTransferRequest.class);
                intent.putExtra("Response", status);
                intent.putExtra("RequestType", requestType);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 matches the code passed to startActivityForResult in setCustomerDetails. The
        // activation is submitted again only after onboarding succeeds.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // The same message is toasted whether onboarding reports success or not; only success
            // resubmits.
            Boolean transactionStatus = data.getBooleanExtra("status", false);
            data.getIntExtra("response", 0);
            String message = data.getStringExtra("message");

            if (transactionStatus) {
                AppHelper.showToast(MoneyTransferInstructions.this, message);
                submitActivation();
            } else {
                AppHelper.showToast(MoneyTransferInstructions.this, message);
            }
        }
    }

    /**
     * Wired to the back button from the layout and behaves like the system Back key.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated as a refusal and shows the enable dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the normal Back handling first, so the Up arrow closes this screen just as Back
        // does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void setCustomerDetails(String pId, String pApiKey, String mCode) {
        Intent intent = new Intent(MoneyTransferInstructions.this, HostActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppHelper.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppHelper.currentUser.getBusiness_name());
        intent.putExtra("email", AppHelper.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }
}
