/*
 * Runs the eKYC flow for the signed-in user: it fills the form from AppHelper.currentUser, gets a
 * location fix, asks the server to send an OTP, and then submits that OTP. Location handling runs
 * through requestLocationPermission, startLocationUpdates and LocationUpdateCallback, which leaves
 * the coordinates in latitude and longitude. Each button click first fetches the device's public
 * IP with a Volley GET, then sends encrypted parameters through ApiRequest. Replies come back to
 * onResponse, and the shared requestType field decides whether a reply is read as the send-OTP
 * result or the verify-OTP result. The send-OTP reply stores otpReferenceId and otpHash, and
 * onVerifyOTPClick sends both back with the typed OTP.
 */
package com.fennotro.profile;

import app.click.FormUtils;
import app.click.InputHelper;

import app.core.AppHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.CodeSetB;
import app.core.CrashlyticsBridge;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;
import com.sr_plus.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import dialogmodel.DialogButton;

import callbacks.UpdatesRemovedListener;

import androidx.core.content.ContextCompat;

import dialogs.ConfirmDialog;

import requests.OperatorListRequest;

import location.FusedLocationClient;
import location.LocationCallbackBase;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import callbacks.UpdatesRemovedFailureListener;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import permission.PermissionRequester;

import profile.listeners.FinishListener;
import profile.listeners.NavigateToProfileListener;

import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class EKYC extends AppCompatActivity implements ProfileListener, ResponseListener {

    /**
     * Bound to layout views in onCreate, so they are null until then.
     */
    public TextInputEditText aadhaarInput, panInput, emailInput, mobileInput;
    public Button verifyButton, verifyOtpButton;
    public LinearLayout otpLayout;
    public OtpView otpView;
    public TextView eKycVerifiedText;

    /**
     * While it stays at UNSET_REQUEST (0), it matches neither 1 nor 2, so onResponse acts on no
     * reply until one of the click handlers sets it.
     */
    public Integer requestType = UNSET_REQUEST;
    /**
     * onResponse compares requestType with these values through compareTo, because they are boxed
     * Integers.
     */
    public final Integer verifyRequestType = 1, otpRequestType = 2;
    public static final int UNSET_REQUEST = 0;

    /**
     * Filled from the "data" object of a successful send-OTP reply; both are sent back unchanged
     * with the OTP.
     */
    public String otpReferenceId = "", otpHash = "";

    public FusedLocationClient locationClient;
    public LocationUpdateCallback locationCallback;
    /**
     * Both stay at 0.0 until the first fix arrives, so a verify click before that sends "0.0000"
     * for each coordinate.
     */
    public Double longitude = 0.0, latitude = 0.0;

    // Stores the first location fix and stops further updates
    public class LocationUpdateCallback extends LocationCallbackBase {
        @Override
        public final void onLocationResult(LocationResult locationResult) {
            Location currentLocation = locationResult.getLastLocation();
            // Updates are removed before the fix is read, so only the first result ever sets the
            // coordinates even though the request asks for repeated updates.
            locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(EKYC.this, new UpdatesRemovedListener()).addOnSuccessListener(EKYC.this, new UpdatesRemovedListener()).addOnFailureListener(EKYC.this, new UpdatesRemovedFailureListener());

            // getLastLocation can return null, and in that case the previous coordinates are kept
            // and only a toast is shown.
            if (currentLocation != null) {
                longitude = currentLocation.getLongitude();
                latitude = currentLocation.getLatitude();
            } else
                AppHelper.showToast(EKYC.this, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    @Override
    public final void populateFields() {
        // The form is filled only when the Aadhaar, PAN, email and mobile values are all
        // non-empty. If any is empty, the user is sent to the dialog below instead.
        if (!AppHelper.currentUser.getAdhar_no().equals("") && !AppHelper.currentUser.getPan_no().equals("") && !AppHelper.currentUser.getEmail().equals("") && !AppHelper.currentUser.getMobile().equals("")) {
            aadhaarInput.setText(AppHelper.currentUser.getAdhar_no()); panInput.setText(AppHelper.currentUser.getPan_no()); emailInput.setText(AppHelper.currentUser.getEmail()); mobileInput.setText(AppHelper.currentUser.getMobile());
            // A status equal to the string form of CodeSetB.VALUE_TWO means verification is
            // already done, so the verify button is hidden and the verified label is shown.
            if (AppHelper.currentUser.getEkyc_status().equals(CodeSetB.VALUE_TWO.toString())) { verifyButton.setVisibility(View.GONE); eKycVerifiedText.setVisibility(View.VISIBLE); }
        } else {
            String title = getResources().getString(R.string.update_profile);
            String positiveButtonTitle = getResources().getString(R.string.update_profile);
            // The positive button gets NavigateToProfileListener and the negative one
            // FinishListener, and both are built with this activity.
            NavigateToProfileListener positiveOnClick = new NavigateToProfileListener(this);
            DialogButton btnUpdateProfile = new DialogButton(positiveButtonTitle, R.drawable.ic_baseline_check_30, positiveOnClick);
            
            String negativeButtonTitle = getResources().getString(R.string.cancel);
            FinishListener negativeOnClick = new FinishListener(this);
            DialogButton btnClose = new DialogButton(negativeButtonTitle, R.drawable.ic_baseline_close_24, negativeOnClick);
            
            new ConfirmDialog(EKYC.this, title, "Please update for profile first before proceeding with eKYC verification.", false, btnUpdateProfile, btnClose).show();
        }
    }
    /**
     * Request code 12 is the value onRequestPermissionsResult checks. When fine location is
     * already granted, the request is skipped and updates start at once.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            startLocationUpdates();
        }
    }
    /**
     * A new client and callback are made on each call. The location settings are checked first,
     * and updates are requested only if that check succeeds. A RESOLUTION_REQUIRED failure starts
     * the system dialog with request code 1, and onActivityResult handles its outcome.
     */
    public final void startLocationUpdates() {
        locationClient = new FusedLocationClient(this);

        final SettingsClient locationServices = LocationServices.getSettingsClient(this);

        locationCallback = new LocationUpdateCallback();

        // Asks for high accuracy at a 10 s interval with 5 s as the fastest rate. The callback
        // stops updates after the first result anyway.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList locationList = new ArrayList();
        locationList.add(locationRequest);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationList).build();
        Task<LocationSettingsResponse> locationSettingsResponseTask = locationServices.checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                LocationSettingsResponse locationSettingsResponse = (LocationSettingsResponse) o;

                // Updates are delivered on the looper of the thread running this listener, which
                // is the activity's main thread here.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is cast straight to ApiException before its status code is read.
                ApiException exception = (ApiException) e; int statusCode = exception.getStatusCode();

                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(EKYC.this, 1);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppHelper.showToast(EKYC.this, getResources().getString(R.string.unable_to_execute_request));
                        } break;
                    // Any other status code leaves the failure with no message or action.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(EKYC.this, getResources().getString(R.string.gps_not_enabled)); break;
                }
            }
        });
    }
    /**
     * Shown when the permission is denied or the settings dialog is cancelled. Its positive button
     * goes back into requestLocationPermission, so the user can retry as often as they like.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable by touch or Back; the user either enables location or
        // closes it with cancel.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog locationDialog = builder.create();

        // Any exception from show is only printed, so the activity goes on without the dialog.
        try {
            locationDialog.show();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    public final void onResponse(String response, boolean isERROR) {
        // Error replies are ignored. A reply must hold "status" and "message" strings, and only
        // status "1" counts as success.
        if (!isERROR) {
            if (requestType.compareTo(verifyRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppHelper.showToast(EKYC.this, message);

                        // A missing "data", "otpReferenceID" or "hash" throws into the catch
                        // below, so the OTP layout stays hidden and the stored values are left
                        // unchanged.
                        JSONObject data = jsonObject.getJSONObject("data");
                        otpReferenceId = data.getString("otpReferenceID");
                        otpHash = data.getString("hash");

                        verifyButton.setVisibility(View.GONE);
                        otpLayout.setVisibility(View.VISIBLE);

                    } else
                        AppHelper.showToast(EKYC.this, message);
                } catch (Exception ex) { ex.printStackTrace(); }
            } else if (requestType.compareTo(otpRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppHelper.showToast(EKYC.this, message);
                        // A successful OTP check closes the activity after the toast.
                        finish();
                    } else
                        AppHelper.showToast(EKYC.this, message);
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == 1) {
            // Other result codes for request 1 are ignored.
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates(); break;
                case RESULT_CANCELED:
                    showLocationDialog(); break;
            }
        }
    }

    /**
     * Works in two steps. A GET reads the public IP as plain text, and only its success handler
     * builds and sends the send-OTP request. If the GET fails, only a toast is shown and nothing
     * is sent to the server.
     */
    public void onVerifyClick(View v) {
        RequestQueue queue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://checkip.amazonaws.com", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // US symbols force a dot as the separator, and the fraction is fixed at four
                // digits. For example, 12.97159 becomes "12.9716" and 0.0 becomes "0.0000".
                DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                decimalFormat.setMinimumFractionDigits(4);
                decimalFormat.setMaximumFractionDigits(4);

                HashMap<String, String> params = new HashMap<>();
                FormUtils.putFieldValue(mobileInput, params, "mobile");
                FormUtils.putFieldValue(panInput, params, "pan");
                FormUtils.putFieldValue(emailInput, params, "email");
                FormUtils.putFieldValue(aadhaarInput, params, "aadhaar");
                // Each coordinate and the trimmed IP text go through AppHelper.encryptString
                // before being added to the parameters.
                params.put("latitude", AppHelper.encryptString(decimalFormat.format(latitude)));
                params.put("longitude", AppHelper.encryptString(decimalFormat.format(longitude)));
                params.put("ip", AppHelper.encryptString(response.trim()));

                // requestType must be set before execute so that onResponse reads the reply as
                // the send-OTP result.
                requestType = verifyRequestType;
                new ApiRequest(EKYC.this, EKYC.this, ApiUrls.UTILITY_VERIFY_EKYC_SENDOTP, params, EKYC.this, true).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppHelper.showToast(EKYC.this, "Error fetching IP Address.");
            }
        });

        // Allows 60 s per attempt with zero retries, so one timeout goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, 1f));
        queue.add(stringRequest);
    }

    public void onVerifyOTPClick(View v) {
        // Nothing is sent unless InputHelper.getOtpLength reports exactly six characters. Anything
        // else only shows a toast.
        if (InputHelper.getOtpLength(otpView) == 6) {
            RequestQueue queue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://checkip.amazonaws.com", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    HashMap<String, String> params = new HashMap<>();
                    // Sends back the reference and hash stored from the send-OTP reply. The OTP
                    // layout becomes visible only after that reply succeeds, which is normally
                    // when these are filled.
                    params.put("otpReferenceID", AppHelper.encryptString(otpReferenceId));
                    params.put("hash", AppHelper.encryptString(otpHash));
                    params.put("otp", AppHelper.encryptString(otpView.getText().toString().trim()));
                    params.put("ip", AppHelper.encryptString(response.trim()));

                    // Set before execute, so the reply is read by the verify-OTP branch of
                    // onResponse.
                    requestType = otpRequestType;
                    new ApiRequest(EKYC.this, EKYC.this, ApiUrls.UTILITY_VERIFY_EKYC_VERIFYOTP, params, EKYC.this, true).execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppHelper.showToast(EKYC.this, "Error fetching IP Address.");
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, 1f));
            queue.add(stringRequest);
        } else
            AppHelper.showToast(EKYC.this, getResources().getString(R.string.please_enter_valid_otp));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc);
        getSupportActionBar().setTitle(R.string.ekyc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        aadhaarInput = findViewById(R.id.txtAadharNumber);
        panInput = findViewById(R.id.txtPANNumber);
        emailInput = findViewById(R.id.txtEmailID);
        mobileInput = findViewById(R.id.txtMobileNumber);
        verifyButton = findViewById(R.id.btnVerify);

        otpLayout = findViewById(R.id.otp_layout);
        otpView = findViewById(R.id.otp_view);
        verifyOtpButton = findViewById(R.id.btnVerifyOTP);
        eKycVerifiedText = findViewById(R.id.tveKYCVerified);

        // The OTP layout and the verified label start hidden. populateFields or a successful
        // send-OTP reply makes them visible.
        otpLayout.setVisibility(View.GONE);
        eKycVerifiedText.setVisibility(View.GONE);
        ViewUtils.styleButtons(verifyButton, verifyOtpButton);

        OperatorListRequest operatorListRequest = new OperatorListRequest(this, EKYC.this, this, true, 6);
        operatorListRequest.execute();

        // Location is requested on every create, so coordinates can be ready before the user
        // clicks verify.
        requestLocationPermission();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array counts as a denial, the same as a refused grant, and both
        // show the location dialog.
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startLocationUpdates();
            else
                showLocationDialog();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Handles the Up arrow the same way as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
