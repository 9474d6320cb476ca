/*
 * Collects a micro-ATM balance enquiry or cash withdrawal from a form and hands it to the
 * card-reader host screen. On create it reads the service type from the launching intent and
 * starts the permission-then-settings flow that stores one location fix in the shared latitude and
 * longitude fields. The proceed click checks location first, then the form fields, then (on
 * Android 12 and later) Bluetooth permission, before submitTransactionRequest calls the server.
 * setCustomerDetails, the CustomerView callback, launches HostActivity with the returned
 * credentials. onActivityResult serves both the location-settings dialog and the host result, and
 * a successful host result opens MATMReceipt.
 */
package com.fennotro.money_transfer.matm.teldevik;

import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.teldevik.microatmlib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.money_transfer.matm.MATMReceipt;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import location.FusedLocationClient;
import location.LocationCallbackBase;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ViewUtils;

import onboarding.CustomerView;

import permission.PermissionRequester;

import androidx.core.content.ContextCompat;

public class MATMActivity extends AppCompatActivity implements CustomerView {

    public LinearLayout amountLayout;
    public TextInputEditText amountInput, remarkInput, mobileInput;
    public ChipGroup deviceChipGroup;
    public Button proceedButton;
    public CheckBox termsCheckBox;
    /**
     * Replaced on each startLocationUpdates call; the previous client and callback are
     * unregistered first, so at most one callback from this activity stays registered.
     */
    public FusedLocationClient locationClient;
    public LocationCallbackBase locationCallback;
    /**
     * Stays empty unless the launching intent has "MATMService"; "BE" and "CW" decide the title,
     * whether the amount field shows, whether the amount is validated and which amount is sent.
     */
    public String serviceType = "";
    /**
     * 101 and 102 come back in onRequestPermissionsResult; the separate codes 100 (settings
     * resolution) and 999 (host activity) come back in onActivityResult.
     */
    public Integer bluetoothPermissionRequestCode = 102, locationPermissionRequestCode = 101;
    /**
     * Both exactly 0.0 is read as "no fix yet" by onProceedClick, so these start values block
     * proceeding until a location arrives.
     */
    public Double latitude = 0.0, longitude = 0.0;

    /**
     * Entry point of the location flow, called from onCreate and from the dialog's enable button;
     * a result of 0 means the permission is granted. Without it, the answer arrives in
     * onRequestPermissionsResult under locationPermissionRequestCode.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
            if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                PermissionRequester.requestPermissions(this, permissions, locationPermissionRequestCode);
            } else {
                PermissionRequester.requestPermissions(this, permissions, locationPermissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks the device location settings against a high-accuracy request before subscribing; the
     * callback is registered only after that check succeeds.
     */
    public final void startLocationUpdates() {
        // Unregisters the earlier callback so repeated calls, from the dialog or after a settings
        // fix, do not leave two subscriptions running.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationClient(this);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallbackBase() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();

                // The callback removes itself on its first result, so each call yields one fix
                // rather than a stream; the completion listener does nothing.
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(MATMActivity.this, task -> { });

                // On a null location the earlier coordinates stay, so if no fix was ever stored
                // they remain 0.0 and proceeding still shows the location dialog.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(MATMActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        // Because updates stop after the first result, these intervals only apply while the first
        // fix is awaited.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings builder takes a collection, so the single request is wrapped in a list.
        ArrayList locationRequests = new ArrayList();
        locationRequests.add(locationRequest);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        // The check runs asynchronously; both listeners are bound to this activity, so they are
        // dropped when it stops.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);

        task.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                LocationSettingsResponse locationSettingsResult = (LocationSettingsResponse) o;
                // Passing the current thread's looper makes the location callbacks arrive on the
                // thread this listener runs on.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only two status codes are handled: a resolvable failure opens the system dialog
                // under request code 100, and a settings change that cannot be made shows a toast.
                // Any other code is ignored silently.
                switch (((ApiException) e).getStatusCode()) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // The user's choice comes back in onActivityResult: OK restarts
                            // startLocationUpdates, and cancel reopens showLocationDialog.
                            rae.startResolutionForResult(MATMActivity.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppHelper.showToast(MATMActivity.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(MATMActivity.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Not cancelable by touch or Back; the enable button restarts the permission and location flow,
     * and the cancel button closes the dialog.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // not cancelable
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialog.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = alertDialog.create();
        try {
            // A failure to show the dialog is only printed and does not stop the activity.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the proceed button. It validates the form in a fixed order and, once every
     * check passes, either requests Bluetooth permission or submits the request.
     */
    public void onProceedClick(View view) {
        double amount;
        try {
            // An empty or non-numeric amount becomes 0.0. That fails the CW check, but it does not
            // matter for BE, where the amount field is hidden.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean canProceed = true;

        // Compares both coordinates with exactly 0.0. For example, latitude 19.07 with longitude
        // 0.0 counts as a valid fix, and only when both are 0.0 is the dialog shown instead of the
        // field checks.
        if ((longitude.compareTo(0.0) == 0) && (latitude.compareTo(0.0) == 0)) {
            canProceed = false;
            showLocationDialog();
        } else {
            // The else-if chain stops at the first failing field, so each click shows one error
            // and moves focus to that field.
            if (FormUtils.textEquals(mobileInput, "")) {
                canProceed = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                mobileInput.requestFocus();
            } else if (FormUtils.getLength(mobileInput) != 10 || !InputHelper.isTextValid(mobileInput)) {
                canProceed = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                mobileInput.requestFocus();
            } else if (serviceType.equals("CW") && amount <= 0.0) {
                canProceed = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else if (deviceChipGroup.getCheckedChipId() == -1) {
                canProceed = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_select_device));
            } else if (FormUtils.textEquals(remarkInput, "")) {
                canProceed = false;
                remarkInput.setError(getResources().getString(R.string.please_enter_remark));
                remarkInput.requestFocus();
            } else if (!termsCheckBox.isChecked()) {
                canProceed = false;
                AppHelper.showToast(MATMActivity.this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (canProceed) {
            // On Android 12 and later, scan and connect are runtime permissions. Only
            // BLUETOOTH_SCAN is tested, but both are requested under
            // bluetoothPermissionRequestCode, and onRequestPermissionsResult submits on grant.
            // Older versions submit directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != 0) {
                    String[] permissions = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
                    if (shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_SCAN")) {
                        PermissionRequester.requestPermissions(this, permissions, bluetoothPermissionRequestCode);
                    } else {
                        PermissionRequester.requestPermissions(this, permissions, bluetoothPermissionRequestCode);
                    }
                } else {
                    submitTransactionRequest();
                }
            } else {
                submitTransactionRequest();
            }
        }
    }

    @Override
    public final void setCustomerDetails(String partnerId, String apiKey, String merchantCode) {
        // Builds the reference from the user id, "Q" and the current epoch milliseconds; for
        // example, id 42 at 123456 ms gives "42Q123456".
        String referenceNumber = AppHelper.currentUser.getId() + "Q" + System.currentTimeMillis();
        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("partnerId", partnerId);
        intent.putExtra("apiKey", apiKey);
        intent.putExtra("merchantCode", merchantCode);
        intent.putExtra("transactionType", serviceType);
        // Balance enquiry always sends "0", whatever the hidden amount field holds; other services
        // send the trimmed amount text.
        intent.putExtra("amount", (serviceType.equals("BE") ? "0" : InputHelper.getTrimmedText(amountInput)));
        intent.putExtra("remarks", remarkInput.getText().toString().trim());
        intent.putExtra("mobileNumber", mobileInput.getText().toString().trim());
        intent.putExtra("referenceNumber", referenceNumber);
        intent.putExtra("latitude", latitude.toString());
        intent.putExtra("longitude", longitude.toString());
        // The merchant code is sent twice, under "merchantCode" and under "subMerchantId".
        intent.putExtra("subMerchantId", merchantCode);
        // The chip R.id.chip1 maps to 1 and any other checked chip maps to 2; onProceedClick has
        // already made sure a chip is checked.
        intent.putExtra("deviceManufacturerId", (deviceChipGroup.getCheckedChipId() == R.id.chip1 ? 1 : 2));
        // The host screen's answer returns to onActivityResult under request code 999.
        startActivityForResult(intent, 999);
    }

    public final void submitTransactionRequest() {
        // This activity is passed as the CustomerView, so the server response ends in
        // setCustomerDetails.
        new ApiResponseHandler(this, this, ApiUrls.matmUrl, new HashMap<String, String>(), this, true, 7).execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the location-settings resolution started in startLocationUpdates.
        // Cancelling it reopens the dialog, so the user keeps being asked until location is
        // enabled or the dialog is dismissed.
        if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        } else if (requestCode == 999 && resultCode == RESULT_OK) {
            if(data != null) {
                // A missing "status" defaults to false and is treated as a failed transaction.
                Boolean status = data.getBooleanExtra("status", false);
                data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");
                data.getStringExtra("data:response");
                String transAmount = data.getStringExtra("data:transAmount");
                String balAmount = data.getStringExtra("data:balAmount");
                String bankRrn = data.getStringExtra("data:bankRrn");
                String txnId = data.getStringExtra("data:txnid");
                String transType = data.getStringExtra("data:transType");
                String type = data.getStringExtra("data:type");
                String cardNumber = data.getStringExtra("data:cardNumber");
                String cardType = data.getStringExtra("data:cardType");
                String terminalId = data.getStringExtra("data:terminalId");
                // The host's "data:"-prefixed extras are copied into MATMReceipt under its own
                // capitalized keys, together with the service type.
                String bankName = data.getStringExtra("data:bankName");

                if (status) {
                    AppHelper.showToast(this, message);
                    Intent i = new Intent(this, MATMReceipt.class);
                    i.putExtra("SERVICE", serviceType);
                    i.putExtra("status", status);
                    i.putExtra("message", message);
                    i.putExtra("TransAmount", transAmount);
                    i.putExtra("BalAmount", balAmount);
                    i.putExtra("BankRrn", bankRrn);
                    i.putExtra("TxnId", txnId);
                    i.putExtra("TransType", transType);
                    i.putExtra("Type", type);
                    i.putExtra("CardNumber", cardNumber);
                    i.putExtra("CardType", cardType);
                    i.putExtra("TerminalId", terminalId);
                    i.putExtra("BankName", bankName);
                    // finish() removes the form, so Back from the receipt does not return to a
                    // completed transaction.
                    startActivity(i);
                    finish();
                } else {
                    AppHelper.showToast(this, message);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmactivity);

        // Set Title
        getSupportActionBar().setTitle(R.string.micro_atm);

        // Enable Back Button In Toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountLayout = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        deviceChipGroup = findViewById(R.id.chip_group);
        proceedButton = findViewById(R.id.btnProceed);
        remarkInput = findViewById(R.id.txtRemark);
        mobileInput = findViewById(R.id.txtMobileNumber);
        termsCheckBox = findViewById(R.id.cbTerms);
        Intent intent = getIntent();

        // Without "MATMService", serviceType stays empty and the screen keeps the generic
        // micro-ATM title with the amount field visible.
        if (intent.hasExtra("MATMService")) {
            serviceType = intent.getStringExtra("MATMService");
            if (serviceType.equals("BE")) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountLayout.setVisibility(View.GONE);
            } else if (serviceType.equals("CW")) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }
        }

        ViewUtils.applyStyle(proceedButton);

        // The location flow starts at once so that a fix can be stored before the user presses
        // proceed.
        checkLocationPermission();

        // Chooses the link label from the saved language code: "hi" and "mr" get their own text,
        // and every other code gets English.
        String title = AppHelper.getSavedLanguage(this).equals("hi") ? "नियम और शर्तों" : (AppHelper.getSavedLanguage(this).equals("mr") ? "अटी व शर्तींशी" : "Terms and Conditions");
        // Pairs the label with a click action that opens the terms URL in WebViewActivity; the
        // pair is passed to AppHelper.setClickableSpans for the terms checkbox.
        Pair termsText = new Pair<>(title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MATMActivity.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.termsUrl);
                startActivity(intent);
            }
        });

        AppHelper.setClickableSpans(termsCheckBox, new Pair[]{termsText});
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startLocationUpdates();
            } else {
                // A location denial reopens the dialog, whose enable button runs
                // checkLocationPermission again.
                showLocationDialog();
            }
        } else if (requestCode == bluetoothPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                submitTransactionRequest();
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Stops any updates still pending when the activity is destroyed, so the callback cannot
        // write to this activity afterwards.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }
}
