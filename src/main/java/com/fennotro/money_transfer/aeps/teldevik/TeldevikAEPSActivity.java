/*
 * Runs one Aadhaar-based banking transaction (balance enquiry, mini statement, cash withdrawal or
 * Aadhaar Pay) chosen by the "AEPSService" intent extra, from form entry through fingerprint
 * capture to showing the server's result. On start it requests the bank list and a one-shot device
 * location, and the bank chips, bank picker and Aadhaar scanner fill in the form. The capture
 * button validates the form and sends the RD service INFO intent (request 0); its reply triggers
 * the CAPTURE intent (request 1), whose PID data is encrypted with the other fields and posted
 * through ApiRequest. Each server reply arrives in onServiceResponse, and the shared requestState
 * field decides whether it is the bank list, a transaction result or a receipt, while aepsService
 * picks the result screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import com.google.android.gms.location.LocationServices;

import app.click.FormUtils;
import app.click.InputHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import aeps.AepsService;
import app.core.ApiRequest;
import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.device.DeviceInfoReader;
import app.listeners.BalanceClickListener;
import app.listeners.CashWithdrawalClickListener;
import app.listeners.PrintClickListener;
import app.listeners.ResultClickListener;
import network.NetworkUtils;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every ApiRequest built here passes this activity as its callback, so all network replies come
 * back through onServiceResponse. Which reply is which depends only on requestState being set
 * before each request is executed.
 */
public class TeldevikAEPSActivity extends AppCompatActivity implements ApiResponseCallback {

    /**
     * The bank field's text is what validation compares against bankList, so it must hold a bank
     * name exactly as the server sent it.
     */
    public EditText bankNameInput, mobileNumberInput, aadhaarNumberInput, amountInput;
    public Button captureFingerprintButton;
    public LinearLayout amountLayout;
    public ChipGroup deviceChipGroup, amountChipGroup, bankChipGroup;
    /**
     * Stays null until a bank chip, the bank picker or the "teldevik_bank" extra sets it, and its
     * IIN is what the transaction request sends as "bank".
     */
    public TeldevikAEPSBank selectedBank = null;
    /**
     * Holds every bank from the latest bank-list reply; it is replaced, not appended to, on each
     * reply and is handed whole to the bank picker screen.
     */
    public ArrayList<TeldevikAEPSBank> bankList = new ArrayList<>();
    public ImageView sbiImage, axisImage, iciciImage, bobImage;
    public CheckBox termsCheckBox;

    // Tells which request the next API response belongs to
    public Integer requestState = 0;
    /**
     * requestState takes one of these three values; they only need to differ from each other and
     * from the initial 0.
     */
    public final Integer STATE_BANK_LIST = 1;
    public final Integer STATE_TRANSACTION = 2;
    public final Integer STATE_RECEIPT = 3;

    /**
     * Service code read from the "AEPSService" extra; it stays 0 when the extra is absent.
     */
    public Integer aepsService = 0;

    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both coordinates exactly 0.0 is treated as "no location yet", and onCaptureFingerprintClick
     * refuses to continue in that state.
     */
    public Double longitude = 0.0;
    public Double latitude = 0.0;

    /**
     * Subset of bankList whose names match one of four fixed names, case-insensitively; only these
     * become bank chips.
     */
    public ArrayList<TeldevikAEPSBank> filteredBankList = new ArrayList<>();
    public static final int DEFAULT_ID = 0;

    //Location permission code
    public Integer locationRequestCode = 101;

    //Request location permission
    public final void requestLocationPermission() {
        // When permission is missing, the system dialog is shown and its answer comes back through
        // onRequestPermissionsResult under locationRequestCode; location updates start only from
        // there.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, locationRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, locationRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    //Get current location
    public final void startLocationUpdates() {
        // A new client and callback are built on each call, so repeated calls replace the fields
        // rather than stacking listeners on one client.
        locationClient = new FusedLocationProviderClient(this);
        // Captured as a final local so the callback removes itself from the exact client that
        // delivered the result.
        final FusedLocationProviderClient client = locationClient;
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // Acts as a one-shot reader: it takes the first delivered fix and unsubscribes, so later
        // movement does not update the coordinates.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Removing updates inside the callback stops the periodic requests after the first
                // result; the empty completion listener ignores whether removal succeeded.
                client.removeLocationUpdates(this).addOnCompleteListener(TeldevikAEPSActivity.this, task -> { });

                // On a null fix the previous coordinates are kept, which are still 0.0 if no fix
                // ever arrived, so capture stays blocked.
                if(location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        LocationRequest locationRequest = LocationRequest.create();
        // Asks for updates every 10 000 ms and accepts them as often as every 5 000 ms, at high
        // accuracy, though the callback stops after the first.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> locationRequestList = new ArrayList<>();
        locationRequestList.add(locationRequest);
        // The settings check is built from the same request that is later subscribed, so a passing
        // check means the device can satisfy exactly this request.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequestList).build();

        // Updates are requested only after the device's location settings pass; a failure goes to
        // the resolution handling below instead.
        Task<LocationSettingsResponse> lsrResponse = settingsClient.checkLocationSettings(settingsRequest);
        lsrResponse.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The success listener is registered with the activity, so it runs on the main
                // thread and Looper.myLooper() here is the main looper.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        lsrResponse.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The status code decides whether the user can be offered a settings dialog or
                // only told that GPS is off.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // Shows the system dialog for changing location settings; its outcome returns
                    // to onActivityResult with request code 100.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(TeldevikAEPSActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppHelper.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // Settings cannot be changed from the app in this case, so only a message is
                    // shown and no updates are requested.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Shows the Aadhaar Pay result dialog from the raw server reply; onServiceResponse calls it
     * when aepsService is AADHAAR_PAY.
     */
    public final void showTransactionStatus(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // Defaults used when the reply has no "data" object, so a failed reply still shows a
            // dialog with blank fields and a balance of "0.00".
            String amount = "", bankReferenceNumber = "", transactionID = "", balance = "0.00", message = "";

            // When "data" is present all four keys are required; a missing one throws, the outer
            // catch logs it, and no dialog appears.
            if(jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                amount = data.getString("amount");
                bankReferenceNumber = data.getString("bankrrn");
                transactionID = data.getString("clientrefno");
                balance = data.getString("balanceamount");
            }

            if(jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(TeldevikAEPSActivity.this);
            View view = LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.aadhaar_pay_view, null);
            FloatingActionButton fabSuccess = view.findViewById(R.id.fab);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvBankReferenceNumber = view.findViewById(R.id.tvBankReferenceNumber);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            Button btnOK = view.findViewById(R.id.btnOK);
            TextView tvBalance = view.findViewById(R.id.tvBalance);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            tvAmount.setText(amount);
            tvBankReferenceNumber.setText(bankReferenceNumber);
            tvTransactionID.setText(transactionID);
            tvBalance.setText(balance);
            tvMessage.setText(message);

            // Status "1", "2" and "3" select success, failed and pending styling; any other value
            // leaves the icon and status text as the layout defines them.
            if(status.equals("1")) {
                fabSuccess.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                tvStatus.setText(R.string.transaction_success);
                tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.green));
            } else if(status.equals("2")) {
                fabSuccess.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                tvStatus.setText(R.string.transaction_failed);
                tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, android.R.color.holo_red_dark));
            } else if(status.equals("3")) {
                fabSuccess.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                tvStatus.setText(R.string.transaction_pending);
                tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.yellow));
            }

            // The dialog cannot be closed by back or an outside tap, so the OK button is the only
            // way out.
            alert.setCancelable(false);
            alert.setView(view);
            AlertDialog dialog = alert.create();
            // Clears the dialog window's own background so only the inflated layout's background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // A failing show is logged and the listener below is still attached to the unseen
            // dialog.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Success and pending close this screen; a failed result only closes the
                    // dialog, keeping the form filled in for another attempt.
                    if(status.equals("1") || status.equals("3")) { finish(); }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This dialog cannot be dismissed by touching outside it. Its enable button goes back through
     * the permission request, which ends in startLocationUpdates once permission is held; its
     * cancel button closes it.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(TeldevikAEPSActivity.this);
        alert.setCancelable(false);
        alert.setTitle(R.string.please_enable_location);
        alert.setMessage(R.string.location_is_required_for_this_transaction);
        alert.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        alert.setNegativeButton(android.R.string.cancel, null);
        Dialog alertDialog = alert.create();
        try { alertDialog.show(); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Validates the form in a fixed order and stops at the first failing check: location, selected
     * bank, bank name in the list, Aadhaar number, mobile number, amount, device and terms. Only
     * when every check passes does it start the RD service exchange that continues in
     * onActivityResult.
     */
    public void onCaptureFingerprintClick(View v) {
        Double amount;
        // Empty or non-numeric amount text becomes 0.0, which the amount check below rejects for
        // services that need an amount.
        try { amount = Double.parseDouble(amountInput.getText().toString().trim()); } catch (Exception e) { amount = 0.0; }
        Boolean cancel = false;
        View focusView = null;

        // Without a location fix the form is not checked at all; the dialog offers to request
        // permission again.
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            cancel = true;
            focusView = null;
            showEnableLocationDialog();
        } else {
            // selectedBank is set by a bank chip, by the bank picker (request 3333) or by the
            // "teldevik_bank" extra. Typed text alone never sets it.
            if(selectedBank == null) {
                cancel = true;
                focusView = bankNameInput;
                bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            } else {
                // The typed text must still equal a bank name from bankList, so editing the field
                // after choosing a bank fails here even though selectedBank is set.
                String bankName = FormUtils.getText(bankNameInput);
                ArrayList<TeldevikAEPSBank> list = bankList;
                Boolean contains = false;
                // Compares each trimmed server name with the field text exactly and
                // case-sensitively; for example "Axis Bank" does not match a listed "AXIS BANK".
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getBankName().trim().equals(bankName)) {
                        contains = true;
                    }
                }

                // If the bank-list reply has not arrived or failed, bankList is empty and this
                // error shows even for a bank passed in through the intent.
                if (!contains) {
                    cancel = true;
                    focusView = bankNameInput;
                    bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                } else {
                    if (InputHelper.textEquals(aadhaarNumberInput, "")) {
                        cancel = true;
                        focusView = aadhaarNumberInput;
                        aadhaarNumberInput.setError(getResources().getString(R.string.please_enter_aadhar_number));
                    } else if (FormUtils.getLength(aadhaarNumberInput) != 12) {
                        cancel = true;
                        focusView = aadhaarNumberInput;
                        aadhaarNumberInput.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                    } else {
                        if (InputHelper.textEquals(mobileNumberInput, "")) {
                            cancel = true;
                            focusView = mobileNumberInput;
                            mobileNumberInput.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                        } else if (FormUtils.getLength(mobileNumberInput) != 10 || !FormUtils.isValidMobileNumber(mobileNumberInput)) {
                            cancel = true;
                            focusView = mobileNumberInput;
                            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                        } else {
                            // Only cash withdrawal and Aadhaar Pay need a positive amount; for
                            // example "0" or "abc" gives 0.0 and is rejected, while balance
                            // enquiry and mini statement skip this check.
                            if ((aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0 || aepsService.compareTo(AepsService.AADHAAR_PAY) == 0) && amount.compareTo(0.0) <= 0) {
                                cancel = true;
                                focusView = amountInput;
                                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                            } else {
                                // getCheckedChipId returns -1 when no device chip is checked,
                                // which would give no RD service package to call.
                                if (deviceChipGroup.getCheckedChipId() == -1) {
                                    cancel = true;
                                    AppHelper.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.please_select_device));
                                } else {
                                    // The terms checkbox is the last check, so its message appears
                                    // only once every field above is valid.
                                    if (!termsCheckBox.isChecked()) {
                                        cancel = true;
                                        AppHelper.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.please_check_terms_and_conditions));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only field errors set focusView; toast-only failures and the location case leave
            // focus where it is.
            if (focusView != null) {
                focusView.requestFocus();
            }
        }

        // If the chosen device's RD service app is installed, its INFO intent is sent with request
        // code 0; otherwise its store page opens and nothing else happens until the user taps
        // again.
        if(!cancel) {
            String devicePackage = getDevicePackage(deviceChipGroup.getCheckedChipId());
            if(AppHelper.isPackageInstalled(this, devicePackage)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(devicePackage);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException pEx) {
                    pEx.printStackTrace();
                    AppHelper.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openDeviceStore(devicePackage);
            }
        }
    }

    /**
     * Maps a device chip id to the package of that device's RD service app; any unmatched id,
     * including -1, returns an empty string.
     */
    public final String getDevicePackage(int deviceChipId) {
        String packageName = "";
        if(deviceChipId == R.id.chipMantra) {
            packageName = "com.mantra.rdservice";
        } else if (deviceChipId == R.id.chipMorpho) {
            packageName = "com.scl.rdservice";
        } else if (deviceChipId == R.id.chipStartek) {
            packageName = "com.acpl.registersdk";
        } else if (deviceChipId == R.id.chipTatvik) {
            packageName = "com.tatvik.bio.tmf20";
        } else if (deviceChipId == R.id.chipEvolute) {
            packageName = "com.evolute.rdservice";
        } else if (deviceChipId == R.id.chipSecuGen) {
            packageName = "com.secugen.rdservice";
        } else if (deviceChipId == R.id.chipAratek) {
            packageName = "co.aratek.asix_gms.rdservice";
        } else if (deviceChipId == R.id.chipPrecision) {
            packageName = "com.precision.pb510.rdservice";
        } else if (deviceChipId == R.id.chipNext) {
            packageName = "com.nextbiometrics.onetouchrdservice";
        }
        return packageName;
    }

    //Open application page in play store
    public final void openDeviceStore(String packageName) {
        // Builds the store details link for the package; an empty package name still produces a
        // link, just with an empty id.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(storeIntent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Request 0 is the INFO reply; the result code is not checked, and only a non-null
            // result from DeviceInfoReader lets the capture step go ahead.
            if (requestCode == 0) {
                if (new DeviceInfoReader(17).readInfo(this, data) != null) {

                    NetworkUtils networkUtils = new NetworkUtils();
                    // These static NetworkUtils settings are written before applyConfig reads
                    // them, and being static they stay in place for any later NetworkUtils use.
                    NetworkUtils.primaryFlag = "1";
                    NetworkUtils.secondaryFlag = "0";
                    NetworkUtils.tertiaryFlag = "0";
                    NetworkUtils.quaternaryFlag = "1";
                    NetworkUtils.timeoutMillis = "15000";
                    NetworkUtils.extraValue = "";
                    NetworkUtils.environment = "P";

                    networkUtils.applyConfig();

                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    // The PID options ask for one fingerprint with a 15 000 ms timeout and
                    // environment "P", the same timeout and environment values set on NetworkUtils
                    // above.
                    intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");
                    // The package is re-read from the device chip at this point, so changing the
                    // chip while the INFO step runs sends CAPTURE to the newly chosen app.
                    intent.setPackage(getDevicePackage(deviceChipGroup.getCheckedChipId()));
                    startActivityForResult(intent, 1);
                }
            } else if (requestCode == 1) {
                // Request 1 is the CAPTURE reply; a null PID_DATA means no capture and nothing is
                // sent, and a null data intent throws into the catch below and is only logged.
                String pidDataXML = data.getStringExtra("PID_DATA");
                if (pidDataXML != null) {
                    // A notification sound confirms a successful capture before the request is
                    // built; devices without a default sound skip it.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    if (r != null) r.play();

                    HashMap<String, String> params = new HashMap<>();
                    // Every parameter is passed through AppHelper.encryptString before sending,
                    // including the raw PID XML and the coordinates.
                    params.put("bank", AppHelper.encryptString(selectedBank.getIinno()));
                    params.put("aadhaar_number", AppHelper.encryptString(aadhaarNumberInput.getText().toString().trim()));
                    params.put("customer_mobile", AppHelper.encryptString(mobileNumberInput.getText().toString().trim()));
                    params.put("piddata", AppHelper.encryptString(pidDataXML));
                    // Services without an amount still send one, as "0", so the request always has
                    // the same keys.
                    if(aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0 || aepsService.compareTo(AepsService.AADHAAR_PAY) == 0) {
                        params.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
                    } else {
                        params.put("amount", AppHelper.encryptString("0"));
                    }
                    // Coordinates go out as Double.toString text from the last location fix.
                    params.put("latitude", AppHelper.encryptString(latitude.toString()));
                    params.put("longitude", AppHelper.encryptString(longitude.toString()));
                    params.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(this)));
                    params.put("bank_name", AppHelper.encryptString(bankNameInput.getText().toString().trim()));

                    // Must be set before execute so the reply is treated as a transaction result
                    // rather than a bank list.
                    requestState = STATE_TRANSACTION;
                    String apiUrl = ApiUrls.TRANSACTION;
                    // Aadhaar Pay posts to its own URL without a "service" field; every other
                    // service shares TRANSACTION and is told apart by the "service" value.
                    if(aepsService.compareTo(AepsService.AADHAAR_PAY) == 0) {
                        apiUrl = ApiUrls.AADHAAR_PAY;
                    } else {
                        params.put("service", AppHelper.encryptString(aepsService.toString()));
                    }
                    ApiRequest apiRequest = new ApiRequest(this, this, apiUrl, params, this, true);
                    apiRequest.execute();
                }
            }
        } catch (Exception ex) {
            // Any failure in the INFO or CAPTURE handling above ends here and is only logged,
            // leaving the form as it was.
            ex.printStackTrace();
        }

        // These request codes are checked after the try block, so they run even when the branches
        // above threw.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Request 3 is the barcode scanner, which returns the scanned number in
                    // "AadhaarNumber".
                    aadhaarNumberInput.setText(data.getStringExtra("AadhaarNumber"));
                }
            }
        } else if (requestCode == 3333) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Request 3333 is the bank picker; the chosen bank replaces selectedBank and
                    // its name fills the field so the later name check passes.
                    selectedBank = (TeldevikAEPSBank) data.getSerializableExtra("Bank");
                    bankNameInput.setText(selectedBank.getBankName());
                }
            }
        } else if (requestCode == 100) {
            if(resultCode == RESULT_OK) {
                startLocationUpdates();
            } else if(resultCode == RESULT_CANCELED) {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        super.onRequestPermissionsResult(requestCode, permissions, result);

        // Granting location starts updates; denying or an empty result array, which the system can
        // return when the request is interrupted, shows the enable-location prompt.
        if(requestCode == locationRequestCode) {
            if((result.length > 0) && (result[0] == PackageManager.PERMISSION_GRANTED)) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        } else if(requestCode == 6874) {
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(TeldevikAEPSActivity.this, BarcodeScanner.class), 3);
            } else {
                AppHelper.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final void onServiceResponse(String response, boolean isNetworkError) {
        if(!isNetworkError) {
            if (requestState.compareTo(STATE_BANK_LIST) == 0) {
                // Both lists are reset before parsing, so a failed or malformed reply leaves no
                // banks and no chips rather than stale ones.
                bankList = new ArrayList<>();
                filteredBankList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("banklist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject bank = jsonArray.getJSONObject(i);
                            String id = bank.getString("id");
                            String bankName = bank.getString("bankName");
                            String iinno = bank.getString("iinno");
                            String activeFlag = bank.getString("activeFlag");

                            TeldevikAEPSBank teldevikBank = new TeldevikAEPSBank(id, bankName, iinno, activeFlag);
                            bankList.add(teldevikBank);
                            // Only banks whose names equal one of these four names, ignoring case,
                            // are shown as quick-pick chips; the rest stay reachable through the
                            // picker.
                            if (bankName.equalsIgnoreCase("STATE BANK OF INDIA") || bankName.equalsIgnoreCase("ICICI Bank") || bankName.equalsIgnoreCase("AXIS BANK") || bankName.equalsIgnoreCase("BANK OF BARODA")) {
                                filteredBankList.add(teldevikBank);
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Chips are rebuilt from scratch in reply order and carry no ids, so the bank chip
                // listener finds the bank by chip text.
                bankChipGroup.removeAllViews();
                for (int i = 0; i < filteredBankList.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.chip_bank_view, null);
                    chip.setText(filteredBankList.get(i).getBankName());
                    bankChipGroup.addView(chip);
                }
            } else if(requestState.compareTo(STATE_TRANSACTION) == 0) {

                // The transaction reply is handled according to the service this screen was opened
                // for.
                if(aepsService.compareTo(AepsService.BALANCE_ENQUIRY) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String balance = data.getString("balanceamount");

                            AlertDialog.Builder alert = new AlertDialog.Builder(TeldevikAEPSActivity.this);
                            View view = LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.balance_enquiry_view, null);
                            TextView tvBalance = view.findViewById(R.id.tvAccountBalance);
                            Button btnOK = view.findViewById(R.id.btnOK);
                            Button btnCashWithdrawal = view.findViewById(R.id.btnCashWithdrawal);
                            LinearLayout accountNumberLayout = view.findViewById(R.id.accountNumberLayout);
                            // The balance dialog is shared with other screens; here the account
                            // number row and the cash withdrawal button are hidden.
                            accountNumberLayout.setVisibility(View.GONE);
                            btnCashWithdrawal.setVisibility(View.GONE);

                            tvBalance.setText(balance);

                            alert.setCancelable(false);
                            alert.setView(view);
                            AlertDialog dialog = alert.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The cash withdrawal listener is attached even though its button is
                            // hidden just above.
                            btnOK.setOnClickListener(new BalanceClickListener(TeldevikAEPSActivity.this, dialog));
                            btnCashWithdrawal.setOnClickListener(new CashWithdrawalClickListener(TeldevikAEPSActivity.this, dialog));
                        } else {
                            String message = jsonObject.getString("message");
                            AppHelper.showToast(this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(aepsService.compareTo(AepsService.MINI_STATEMENT) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String balance = data.getString("balanceamount");
                            JSONArray ministatements = data.getJSONArray("ministatement");

                            ArrayList<MiniStatement> miniStatementList = new ArrayList<>();
                            // Groups entries by their date string in order of first appearance;
                            // for example dates A, A, B give two MiniStatement groups, A with two
                            // details and B with one.
                            for(int i=0; i<ministatements.length(); i++) {
                                JSONObject statement = ministatements.getJSONObject(i);
                                String date = statement.getString("date");
                                String transactionType = statement.getString("txnType");
                                String amount = statement.getString("amount");
                                String narration = statement.getString("narration");

                                MiniStatementDetails miniStatementDetails = new MiniStatementDetails(transactionType, amount, narration);

                                // The first pass only checks whether a group for this date exists;
                                // the second finds it again and appends the detail.
                                Boolean isFound = false;
                                for(MiniStatement miniStatement : miniStatementList) {
                                    if (miniStatement.getDate().equals(date)) {
                                        isFound = true;
                                        break;
                                    }
                                }

                                if(isFound) {
                                    for(int j=0; j<miniStatementList.size(); j++) {
                                        MiniStatement miniStatement = miniStatementList.get(j);
                                        if(miniStatement.getDate().equals(date)) {
                                            ArrayList<MiniStatementDetails> miniStatementDetailsList = miniStatement.getDetailsList();
                                            miniStatementDetailsList.add(miniStatementDetails);
                                            miniStatement.setDetailsList(miniStatementDetailsList);
                                            miniStatementList.set(j, miniStatement);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<MiniStatementDetails> miniStatementDetailsArrayList = new ArrayList<>();
                                    miniStatementDetailsArrayList.add(miniStatementDetails);
                                    miniStatementList.add(new MiniStatement(date, miniStatementDetailsArrayList));
                                }
                            }

                            // Opens the statement screen with the grouped list and the customer
                            // details, then closes this screen so back does not return to the
                            // filled form.
                            Intent viewStatement = new Intent(TeldevikAEPSActivity.this, ViewStatement.class);
                            viewStatement.putExtra("balance", balance);
                            viewStatement.putExtra("mini_statement", miniStatementList);
                            viewStatement.putExtra("aadhaar_number", aadhaarNumberInput.getText().toString().trim());
                            viewStatement.putExtra("mobile_number", mobileNumberInput.getText().toString().trim());
                            // Uses the same "teldevik_bank" key that onCreate reads to preset the
                            // bank.
                            viewStatement.putExtra("teldevik_bank", selectedBank);
                            startActivity(viewStatement);
                            finish();
                        } else {
                            String message = jsonObject.getString("message");
                            AppHelper.showToast(this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String amount = "", bankReferenceNumber = "", transactionID = "", balance = "0.00", message = "";

                        if(jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            amount = data.getString("amount");
                            bankReferenceNumber = data.getString("bankrrn");
                            transactionID = data.getString("clientrefno");
                            balance = data.getString("balanceamount");
                        }

                        if(jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(TeldevikAEPSActivity.this);
                        View view = LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.cash_withdrawal_view, null);
                        FloatingActionButton fabSuccess = view.findViewById(R.id.fab);
                        TextView tvAmount = view.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = view.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = view.findViewById(R.id.tvStatus);
                        Button btnOK = view.findViewById(R.id.btnOK);
                        TextView tvBalance = view.findViewById(R.id.tvBalance);
                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        Button btnPrint = view.findViewById(R.id.btnPrint);
                        btnPrint.setVisibility(View.GONE);

                        tvAmount.setText(amount);
                        tvBankReferenceNumber.setText(bankReferenceNumber);
                        tvTransactionID.setText(transactionID);
                        tvBalance.setText(balance);
                        tvMessage.setText(message);

                        if(status.equals("1")) {
                            fabSuccess.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvStatus.setText(R.string.transaction_success);
                            tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.green));
                        } else if(status.equals("2")) {
                            fabSuccess.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                            tvStatus.setText(R.string.transaction_failed);
                            tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, android.R.color.holo_red_dark));
                        } else if(status.equals("3")) {
                            fabSuccess.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                            tvStatus.setText(R.string.transaction_pending);
                            tvStatus.setTextColor(ContextCompat.getColor(TeldevikAEPSActivity.this, R.color.yellow));
                        }

                        alert.setCancelable(false);
                        alert.setView(view);
                        AlertDialog dialog = alert.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The OK listener gets the status string and the print listener gets the
                        // client reference number as the transaction id.
                        btnOK.setOnClickListener(new ResultClickListener(TeldevikAEPSActivity.this, dialog, status));
                        btnPrint.setOnClickListener(new PrintClickListener(TeldevikAEPSActivity.this, dialog, transactionID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(aepsService.compareTo(AepsService.AADHAAR_PAY) == 0) {
                    // Aadhaar Pay results use the shared dialog in showTransactionStatus.
                    showTransactionStatus(response);
                }
            } else if(requestState.compareTo(STATE_RECEIPT) == 0) {
                try {
                    // The required keys below throw if absent, which ends in the outer catch with
                    // no receipt; the optional ones fall back to empty strings.
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String rrn = jsonObject.getString("rrn");
                        String txnID = jsonObject.getString("txn_id");
                        String operatorID = jsonObject.getString("operator_id");
                        String amount = jsonObject.getString("amount");
                        String bankName = "";
                        if(jsonObject.has("bank_name")) {
                            bankName = jsonObject.getString("bank_name");
                        }
                        String createdAt = jsonObject.getString("created_at");
                        String status = jsonObject.getString("status");
                        String surcharge = jsonObject.getString("surcharge");
                        String commission = jsonObject.getString("commission");
                        String description = jsonObject.getString("description");
                        String operator = jsonObject.getString("operator_name");
                        String orderID = jsonObject.getString("id");

                        // A non-numeric amount, commission or surcharge becomes zero rather than
                        // stopping the receipt.
                        BigDecimal amountInBigDecimal;
                        try {
                            amountInBigDecimal = new BigDecimal(amount);
                        } catch (Exception e) {
                            amountInBigDecimal = BigDecimal.ZERO;
                        }

                        BigDecimal commissionInBigDecimal;
                        try {
                            commissionInBigDecimal = new BigDecimal(commission);
                        } catch (Exception e) {
                            commissionInBigDecimal = BigDecimal.ZERO;
                        }

                        BigDecimal surchargeInBigDecimal;
                        try {
                            surchargeInBigDecimal = new BigDecimal(surcharge);
                        } catch (Exception e) {
                            surchargeInBigDecimal = BigDecimal.ZERO;
                        }

                        String accountNumber = "";
                        if(jsonObject.has("account_number")) {
                            accountNumber = jsonObject.getString("account_number");
                        }
                        String ifsc = "";
                        if(jsonObject.has("ifsc")) {
                            ifsc = jsonObject.getString("ifsc");
                        }
                        String beneficiaryName = "";
                        if(jsonObject.has("bene_name")) {
                            beneficiaryName = jsonObject.getString("bene_name");
                        }
                        String aadhaarNumber = "";
                        if(jsonObject.has("aadhaar_uid")) {
                            aadhaarNumber = jsonObject.getString("aadhaar_uid");
                        }
                        String api_txn_id = "";
                        if(jsonObject.has("api_txn_id")) {
                            api_txn_id = jsonObject.getString("api_txn_id");
                        }

                        // If created_at does not parse as "yyyy-MM-dd HH:mm:ss", the receipt shows
                        // the current device time instead.
                        Date transactionDate = new Date();
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            transactionDate = sdf.parse(createdAt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Re-formats the time as day/month/year with a 12-hour clock and an AM/PM
                        // marker.
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        String date = format.format(transactionDate);

                        String commissionLabel = "";
                        String stringCommission = "";
                        // compareTo returns 1 when the surcharge is above zero; for example
                        // surcharge "0" and commission "1.5" give the commission label with
                        // "1.50", while surcharge "2" gives the surcharge label with "2.00".
                        if(surchargeInBigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            commissionLabel = getResources().getString(R.string.surcharge);
                            stringCommission = surchargeInBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            commissionLabel = getResources().getString(R.string.commission);
                            stringCommission = commissionInBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        }

                        String transactionStatus = "";
                        // The status text must equal a TransactionStatus constant's toString; any
                        // other value leaves the receipt status empty.
                        if(status.equals(TransactionStatus.SUCCESS.toString())) {
                            transactionStatus = getResources().getString(R.string.success);
                        } else if(status.equals(TransactionStatus.FAILED.toString())) {
                            transactionStatus = getResources().getString(R.string.failed);
                        } else if(status.equals(TransactionStatus.PENDING.toString())) {
                            transactionStatus = getResources().getString(R.string.pending);
                        }

                        // Replaces every word character that still has at least four word
                        // characters after it; for example "123456789012" becomes "XXXXXXXX9012".
                        String maskedAadharNumber = aadhaarNumber.replaceAll("\\w(?=\\w{4})", "X");

                        Intent aepsReceipt = new Intent(TeldevikAEPSActivity.this, AEPSReceipt.class);
                        // Rounded to two decimals, half up; for example "100" becomes "100.00" and
                        // "99.995" becomes "100.00".
                        aepsReceipt.putExtra("Amount", amountInBigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        aepsReceipt.putExtra("Date", date);
                        aepsReceipt.putExtra("BeneficiaryName", beneficiaryName);
                        aepsReceipt.putExtra("AccountNumber", accountNumber);
                        aepsReceipt.putExtra("Bank", bankName);
                        aepsReceipt.putExtra("IFSCCode", ifsc);
                        aepsReceipt.putExtra("Operator", operator);
                        aepsReceipt.putExtra("RRN", rrn);
                        aepsReceipt.putExtra("TransactionID", txnID);
                        aepsReceipt.putExtra("CommissionLabel", commissionLabel);
                        aepsReceipt.putExtra("Commission", stringCommission);
                        aepsReceipt.putExtra("Message", description);
                        aepsReceipt.putExtra("Status", transactionStatus);
                        aepsReceipt.putExtra("AadhaarNumber", maskedAadharNumber);
                        // The OrderID extra carries api_txn_id, which is empty when that key is
                        // absent.
                        aepsReceipt.putExtra("OrderID", api_txn_id);
                        startActivity(aepsReceipt);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsactivity);
        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankNameInput = findViewById(R.id.txtBank);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        aadhaarNumberInput = findViewById(R.id.txtAadhaarNumber);
        captureFingerprintButton = findViewById(R.id.btnCaptureFingerprint);
        amountLayout = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        deviceChipGroup = findViewById(R.id.chip_group);
        amountChipGroup = findViewById(R.id.cgAmount);
        bankChipGroup = findViewById(R.id.cgBank);
        bobImage = findViewById(R.id.ivBOB);
        iciciImage = findViewById(R.id.ivICICI);
        axisImage = findViewById(R.id.ivAxis);
        sbiImage = findViewById(R.id.ivSBI);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Each bank image checks the chip with the matching name, which fires the bank chip
        // listener that sets selectedBank; before the bank list arrives there are no chips, so the
        // tap does nothing.
        sbiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0; i<bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if(chip.getText().toString().equalsIgnoreCase("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        axisImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0; i<bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if(chip.getText().toString().equalsIgnoreCase("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        iciciImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0; i<bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if(chip.getText().toString().equalsIgnoreCase("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        bobImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0; i<bankChipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) bankChipGroup.getChildAt(i);
                    if(chip.getText().toString().equalsIgnoreCase("BANK OF BARODA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        Intent intent = getIntent();
        // The service, customer and bank extras are read only when "AEPSService" is present.
        if (intent.hasExtra("AEPSService")) {
            aepsService = intent.getIntExtra("AEPSService", 0);
            // Balance enquiry and mini statement need no amount, so the amount section is hidden
            // for them.
            if (aepsService.compareTo(AepsService.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountLayout.setVisibility(View.GONE);
            } else if (aepsService.compareTo(AepsService.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountLayout.setVisibility(View.GONE);
            } else if (aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            } else if (aepsService.compareTo(AepsService.AADHAAR_PAY) == 0) {
                getSupportActionBar().setTitle(R.string.aadhaar_pay);
            }

            // The customer fields are prefilled only when both Aadhaar and mobile numbers are
            // supplied.
            if (intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
                String aadhaarNumber = intent.getStringExtra("aadhaar_number");
                String mobileNumber = intent.getStringExtra("mobile_number");
                aadhaarNumberInput.setText(aadhaarNumber);
                mobileNumberInput.setText(mobileNumber);
            }

            // A bank passed in is used as the selection directly, but it still has to appear in
            // the loaded bankList to pass validation.
            if (intent.hasExtra("teldevik_bank")) {
                selectedBank = (TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
                bankNameInput.setText(selectedBank.getBankName());
            }
        }
        ViewUtils.setupButton(captureFingerprintButton);

        // Set before execute so the reply is parsed as the bank list.
        requestState = STATE_BANK_LIST;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.TELDEVIK_AEPS_BANK_LIST, new HashMap<String, String>(), this, true);
        apiRequest.execute();

        // Picking a device whose RD service app is missing opens its store page straight away
        // instead of waiting for the capture tap.
        deviceChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                String packageName = getDevicePackage(i);
                if(!AppHelper.isPackageInstalled(TeldevikAEPSActivity.this, packageName)) {
                    openDeviceStore(packageName);
                }
            }
        });

        // Each amount chip writes its fixed amount into the field; unchecking a chip gives -1,
        // which matches none and clears the field.
        amountChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                String amount = "";
                if (i == R.id.chip500) {
                    amount = "500";
                } else if (i == R.id.chip1000) {
                    amount = "1000";
                } else if (i == R.id.chip2000) {
                    amount = "2000";
                } else if (i == R.id.chip3000) {
                    amount = "3000";
                } else if (i == R.id.chip5000) {
                    amount = "5000";
                } else if (i == R.id.chip10000) {
                    amount = "10000";
                }
                amountInput.setText(amount);
            }
        });

        // Keeps selectedBank and the bank field in step with the checked bank chip; unchecking
        // clears both.
        bankChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {
                if (i != -1) {
                    Chip chip = bankChipGroup.findViewById(i);
                    TeldevikAEPSBank teldevikAEPSBank = null;
                    String bankName = chip.getText().toString();
                    // Finds the bank by exact chip text in filteredBankList; if none matches,
                    // selectedBank becomes null and the field is cleared.
                    for (int j = 0; j < filteredBankList.size(); j++) {
                        TeldevikAEPSBank filteredBank = filteredBankList.get(j);
                        if (bankName.equals(filteredBank.getBankName())) {
                            teldevikAEPSBank = filteredBank;
                            break;
                        }
                    }
                    selectedBank = teldevikAEPSBank;
                    String bank = "";
                    if (selectedBank != null) {
                        bank = selectedBank.getBankName();
                    }
                    bankNameInput.setText(bank);
                } else {
                    selectedBank = null;
                    bankNameInput.setText("");
                }
            }
        });

        // Tapping the drawable at the right end of the Aadhaar field opens the scanner, asking for
        // camera permission first if needed.
        aadhaarNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit test treats a release whose screen x lies within the right
                    // drawable's width from the field's right edge as a tap on the icon.
                    if (event.getRawX() >= aadhaarNumberInput.getRight() - aadhaarNumberInput.getCompoundDrawables()[2].getBounds().width()) {
                        if(ContextCompat.checkSelfPermission(TeldevikAEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if(TeldevikAEPSActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, 6874);
                            } else {
                                ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, 6874);
                            }
                        } else {
                            startActivityForResult(new Intent(TeldevikAEPSActivity.this, BarcodeScanner.class), 3);
                        }
                        // Consuming the release stops the field from also handling it as a normal
                        // text tap.
                        return true;
                    }
                }
                // Any other touch goes to the field's normal handling.
                return false;
            }
        });

        // Opens the picker with the full bank list; the choice returns under request 3333.
        bankNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeldevikAEPSActivity.this, TeldevikSelectBank.class);
                intent.putExtra("BankList", bankList);
                startActivityForResult(intent, 3333);
            }
        });

        // Started at launch so a location fix is usually ready by the time the capture button is
        // pressed.
        requestLocationPermission();

        // The label text is chosen from the saved app language, with "hi" and "mr" getting their
        // own wording and any other language the English text.
        String termsLabel = "Terms and Conditions";
        if(AppHelper.getSavedLanguage(TeldevikAEPSActivity.this).equals("hi")) {
            termsLabel = "नियम और शर्तों";
        } else if(AppHelper.getSavedLanguage(TeldevikAEPSActivity.this).equals("mr")) {
            termsLabel = "अटी व शर्तींशी";
        }
        Pair<String, View.OnClickListener> termsClick = new Pair<>(termsLabel, new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent termsAndConditions = new Intent(TeldevikAEPSActivity.this, WebViewActivity.class);
                termsAndConditions.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                termsAndConditions.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(termsAndConditions);
            }
        });
        // Makes the label inside the checkbox text clickable so it opens the terms page in
        // WebViewActivity.
        AppHelper.setClickableSpans(termsCheckBox, new Pair[]{termsClick});
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
