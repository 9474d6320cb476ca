/*
 * Runs a five-step profile and eKYC wizard in an Android activity. It fills the form from
 * AppHelper.currentUser, then checks the Aadhaar number, the PAN and the document images page by
 * page, and finally posts the profile through a Volley request. Images come from the camera
 * activities or the gallery and pass through the crop library. They land in one of four
 * ImageViews, chosen by the shared pendingUploadKind string. Replies to ApiRequest calls arrive in
 * onResponse, which picks pincode, OTP or verify handling from pendingRequestType, so that field
 * must be set before each such request runs. A one-shot location fix fills latitude and longitude,
 * and validateForm refuses to pass while both are still 0.0.
 */
package com.fennotro.profile;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CodeSetB;
import app.core.CrashlyticsBridge;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import callbacks.LocationUpdatesRemovedListener;
import callbacks.UpdatesRemovedFailureListener;
import callbacks.UpdatesRemovedListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.fennotro.AppConstants;
import com.sr_plus.R;
import location.FusedLocationClient;
import location.LocationCallbackBase;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import permission.PermissionRequester;
import profile.listeners.DialogCloseListener;
import profile.listeners.EkycDateSetListener;
import profile.listeners.EkycDismissClickListener;
import profile.listeners.EkycIpClickListener;
import profile.listeners.EkycOtpVerifyListener;
import requests.OperatorListRequest;
import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mukesh.OtpView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EKYCProfile extends AppCompatActivity implements ProfileListener, ResponseListener {

    /**
     * Inputs spread over the three tabs. validateForm switches to tab 0 for the name and birth
     * date fields, tab 1 for the address fields and tab 2 for the Aadhaar and PAN fields, so the
     * layout must keep them in those tabs.
     */
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, addressInput, birthDateInput, pinCodeInput,
            cityInput, districtInput, stateInput, countryInput, emailInput, mobileInput;
    public Button updateButton;
    public TextInputEditText aadharInput, panInput;
    public ImageView aadhaarFrontImage, panImage, photoImage, aadhaarBackImage;
    /**
     * Names the image slot that the current pick, capture or crop belongs to. It holds the text of
     * the upload_aadhar, upload_aadhaar_back, upload_pan or upload_photo string resource, and
     * every branch compares it against getString, so those four resources must have distinct
     * texts. It is reset to empty only after a crop result comes back.
     */
    public String pendingUploadKind = "";
    public TabHost tabHost;
    /**
     * Start false and are set to true together in populateFields when the stored KYC status locks
     * the document inputs.
     */
    public Boolean aadhaarVerified = false, panVerified = false, photoVerified = false, aadhaarBackVerified = false;
    public TextInputEditText talukaInput, businessNameInput, gstInput;
    public TextInputLayout emailLayout;
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    /**
     * pageNumberView's text is the wizard's only record of the current step. showStep writes it,
     * and onNextClick and onPreviousClick parse it back into an int.
     */
    public TextView ekycVerifiedLabel, pageNumberView;
    /**
     * Step indicator views: five icons, four connecting lines, five labels and five page layouts.
     * showStep recolours all of them on every call.
     */
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button previousButton, nextButton;
    /**
     * Gates the pincode watcher. It stays false until populateFields has copied the stored pincode
     * into the field, so that the programmatic setText does not fire a lookup.
     */
    public Boolean pinCodeLookupEnabled = false;
    /**
     * Taken from the is_kyc_view intent extra; when true, populateFields opens the KYC tab.
     */
    public Boolean kycViewMode = false;
    /**
     * Tags the ApiRequest whose reply is expected next, and onResponse compares it against the
     * three constants below. While it is still 0, a successful reply matches no branch and is
     * ignored.
     */
    public Integer pendingRequestType = 0;
    /**
     * Values for pendingRequestType: 1 for the pincode lookup, 2 for the OTP send reply, 3 for the
     * OTP verify reply.
     */
    public final Integer requestPincode = 1, requestOtp = 2, requestVerify = 3;
    /**
     * Recreated on every fetchLocation call. The callback removes itself after its first result,
     * so each call yields at most one fix.
     */
    public FusedLocationClient fusedLocationClient;
    public LocationCallbackBase locationCallback;
    /**
     * The last fix. The pair 0.0/0.0 also means no fix yet, which validateForm tests with
     * compareTo.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Held in a field so that a successful verify reply in onResponse can close the OTP dialog it
     * did not create.
     */
    public AlertDialog otpDialog = null;

    /**
     * Starts the location flow. Without fine-location permission it only asks for it, and
     * onRequestPermissionsResult then continues with fetchLocation or the location dialog under
     * LOCATION_PERMISSION_REQUEST_CODE. With the permission already granted it fetches at once.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(EKYCProfile.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested again whether or not a rationale should be shown
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Checks whether the device's location settings satisfy a high-accuracy request. If they do,
     * it requests updates; if not, it tries the system resolution dialog. The callback built here
     * keeps only the first result it receives.
     */
    public final void fetchLocation() {
        fusedLocationClient = new FusedLocationClient(EKYCProfile.this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallbackBase() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed on the first result so the callback acts as a single-shot
                // fix. Removal happens before the null check, so a result without a location also
                // stops updates.
                fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(EKYCProfile.this, new UpdatesRemovedListener()).addOnSuccessListener(EKYCProfile.this, new LocationUpdatesRemovedListener()).addOnFailureListener(EKYCProfile.this, new UpdatesRemovedFailureListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    // A null fix leaves latitude and longitude unchanged, 0.0 at first.
                    // validateForm therefore keeps showing the location dialog until a later fetch
                    // succeeds.
                    AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        final LocationRequest locationRequest = LocationRequest.create();
        // Both values are milliseconds: updates every 10 seconds, never more often than every 5
        // seconds. Only the first delivered result is used.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequestArrayList = new ArrayList<>();
        locationRequestArrayList.add(locationRequest);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequestArrayList).build();
        // The success and failure listeners are registered with this activity, so the Tasks API
        // drops them when the activity stops and they never run against a stopped screen.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);
        task.addOnSuccessListener(EKYCProfile.this, new OnSuccessListener() {
            @Override
            public final void onSuccess(Object obj) {
                // Looper.myLooper() is the looper of the thread running this listener, which for
                // these task listeners is the main thread, so location results are delivered
                // there.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                // The failure is read as an ApiException, and its status code picks the branch.
                // Codes other than the two below are ignored.
                int statusCode = ((ApiException) e).getStatusCode();

                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            final ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Shows the system prompt to change location settings. Its result
                            // returns to onActivityResult with request code 1, which fetches again
                            // on RESULT_OK and shows the location dialog on RESULT_CANCELED.
                            resolvable.startResolutionForResult(EKYCProfile.this, 1);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // The settings cannot be fixed from a dialog, so the user only sees a toast
                    // and no retry is scheduled.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    public final void showStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

        stepLabel1.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // Written before the branch so the step number is stored even for values outside 1 to 5.
        pageNumberView.setText(String.valueOf(step));

        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.color_1));
            stepLayout1.setVisibility(View.VISIBLE);

            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.color_1));
            stepLayout2.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.color_1));
            stepLayout3.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.color_1));
            stepLayout4.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(EKYCProfile.this, R.color.color_1));
            stepLayout5.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the Next button reads update, and onNextClick submits there instead
            // of advancing.
            nextButton.setText(R.string.update);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Builds the three tabs and binds every view, then sets the input filters and starts the
     * operator list request. It wires the date picker and the pincode watcher, and finally shows
     * step 1 and begins the location flow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_ekyc);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        // A TabHost taken from a layout must be set up before addTab, or adding tabs fails.
        tabHost.setup();

        // Tabs get indices 0, 1 and 2 in the order added. validateForm and populateFields switch
        // tabs by these indices, so the order here must not change.
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(spec);

        userTypeInput = (TextInputEditText) findViewById(R.id.txtUserType);
        firstNameInput = (TextInputEditText) findViewById(R.id.txtFirstName);
        lastNameInput = (TextInputEditText) findViewById(R.id.txtLastName);
        addressInput = (TextInputEditText) findViewById(R.id.txtAddress);
        birthDateInput = (TextInputEditText) findViewById(R.id.txtBirthDate);
        pinCodeInput = (TextInputEditText) findViewById(R.id.txtPinCode);
        cityInput = (TextInputEditText) findViewById(R.id.txtCity);
        districtInput = (TextInputEditText) findViewById(R.id.txtDistrict);
        stateInput = (TextInputEditText) findViewById(R.id.txtState);
        countryInput = (TextInputEditText) findViewById(R.id.txtCountry);
        emailInput = (TextInputEditText) findViewById(R.id.txtEmailID);
        mobileInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        updateButton = (Button) findViewById(R.id.btnUpdate);
        aadharInput = (TextInputEditText) findViewById(R.id.txtAadharNumber);
        panInput = (TextInputEditText) findViewById(R.id.txtPANNumber);
        aadhaarFrontImage = (ImageView) findViewById(R.id.ivUploadAadhar);
        panImage = (ImageView) findViewById(R.id.ivUploadPAN);
        photoImage = (ImageView) findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = (ImageView) findViewById(R.id.ivUploadAadharBack);
        emailLayout = (TextInputLayout) findViewById(R.id.txtIpEmail);
        talukaInput = (TextInputEditText) findViewById(R.id.txtTaluka);
        businessNameInput = (TextInputEditText) findViewById(R.id.txtBusinessName);
        gstInput = (TextInputEditText) findViewById(R.id.txtGSTNumber);
        ekycVerifiedLabel = (TextView) findViewById(R.id.tveKYCVerified);
        pageNumberView = (TextView) findViewById(R.id.tvPageNumber);
        stepIcon1 = (ImageView) findViewById(R.id.imageView1);
        stepIcon2 = (ImageView) findViewById(R.id.imageView2);
        stepIcon3 = (ImageView) findViewById(R.id.imageView3);
        stepIcon4 = (ImageView) findViewById(R.id.imageView4);
        stepIcon5 = (ImageView) findViewById(R.id.imageView5);
        stepLine1 = (View) findViewById(R.id.view1);
        stepLine2 = (View) findViewById(R.id.view2);
        stepLine3 = (View) findViewById(R.id.view3);
        stepLine4 = (View) findViewById(R.id.view4);
        stepLabel1 = (TextView) findViewById(R.id.textView1);
        stepLabel2 = (TextView) findViewById(R.id.textView2);
        stepLabel3 = (TextView) findViewById(R.id.textView3);
        stepLabel4 = (TextView) findViewById(R.id.textView4);
        stepLabel5 = (TextView) findViewById(R.id.textView5);
        stepLayout1 = (LinearLayout) findViewById(R.id.layout1);
        stepLayout2 = (LinearLayout) findViewById(R.id.layout2);
        stepLayout3 = (LinearLayout) findViewById(R.id.layout3);
        stepLayout4 = (LinearLayout) findViewById(R.id.layout4);
        stepLayout5 = (LinearLayout) findViewById(R.id.layout5);
        previousButton = (Button) findViewById(R.id.btnPrevious);
        nextButton = (Button) findViewById(R.id.btnNext);
        aadhaarLayout = (LinearLayout) findViewById(R.id.aadhaar_layout);
        panLayout = (LinearLayout) findViewById(R.id.pan_layout);
        photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        aadhaarBackLayout = (LinearLayout) findViewById(R.id.aadhaar_layout_back);

        // Hidden until populateFields or a successful verify reply shows it. onNextClick reads
        // this visibility to decide whether page 2 still needs eKYC verification.
        ekycVerifiedLabel.setVisibility(View.GONE);

        // setFilters replaces any filters already on the field, so each array lists every filter
        // wanted: uppercase with a 10-character cap for PAN, uppercase with a 15-character cap for
        // GST, and uppercase only for the name and address fields.
        panInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        new OperatorListRequest(EKYCProfile.this, EKYCProfile.this, this, true, 6).start();

        // Opens the picker on the stored date when the field has text, otherwise on today. For
        // example "15/08/1990" parses to year 1990, month 7 (Calendar months are zero-based) and
        // day 15.
        birthDateInput.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            if (!FormUtils.textEquals(birthDateInput, "")) {
                Date date = null;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                } catch (ParseException e) {
                    // On a parse failure the date comes from FormUtils.handleParseException
                    // instead of stopping the click.
                    date = FormUtils.handleParseException(e);
                }
                c.setTime(date);
            }
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // The chosen date is delivered to EkycDateSetListener, which is given this activity.
            DatePickerDialog datePickerDialog = new DatePickerDialog(EKYCProfile.this, new EkycDateSetListener(EKYCProfile.this), mYear, mMonth, mDay);
            InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        pinCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lookup runs only once the watcher is enabled and the field holds exactly 6
                // characters. Typing "56001" does nothing, and the sixth digit fires the request.
                // Deleting and retyping a digit fires it again.
                if (pinCodeLookupEnabled && FormUtils.textLength(pinCodeInput) == 6) {
                    HashMap<String, String> map = new HashMap<>();
                    FormUtils.putText(pinCodeInput, map, "pincode");
                    // Set before executing, so onResponse handles the reply as a pincode
                    // lookup.
                    pendingRequestType = requestPincode;
                    // The reply returns to onResponse because this activity is passed as the
                    // response listener.
                    new ApiRequest(EKYCProfile.this, EKYCProfile.this, ApiUrls.PINCODE_DETAILS, map, EKYCProfile.this, true).execute();
                }
            }
        });

        ViewUtils.applyClickEffect(birthDateInput, updateButton, aadhaarFrontImage, panImage, photoImage, aadhaarBackImage);

        // Step 1 is drawn before the location flow starts, so the wizard is already consistent if
        // the permission prompt or location dialog appears over it.
        showStep(1);
        requestLocationPermission();
    }

    /**
     * Codes for permission and activity results, JPEG settings for compressBitmap and crop aspect
     * numbers. CROP_CODE 203 matches the request code the crop library uses when started with
     * start(this). The width and height values are used only as aspect ratio terms, not as pixel
     * sizes.
     */
    private final Integer
            LOCATION_PERMISSION_REQUEST_CODE = 12,
            JPEG_QUALITY = 90,
            JPEG_QUALITY_DECREMENT = 10,
            OCR_WIDTH = 700,
            OCR_HEIGHT = 500,
            IMAGE_WIDTH = 1000,
            IMAGE_HEIGHT = 1000,
            CROP_CODE = 203,
            IMAGE_REQUEST_CODE = 100,
            CAMERA_REQUEST_CODE = 101,
            CAMERA_PERMISSION_CODE = 6874,
            STORAGE_PERMISSION_CODE = 7844,
            TOTAL_IMAGE_SIZE_KB = 300;

    /**
     * The slot must be set before the menu opens, since every later step, down to the crop result,
     * routes by pendingUploadKind.
     */
    public void onAadhaarUploadClick(View v) {
        pendingUploadKind = getResources().getString(R.string.upload_aadhar);
        showImagePickerMenu();
    }

    public void onAadhaarBackUploadClick(View v) {
        pendingUploadKind = getResources().getString(R.string.upload_aadhaar_back);
        showImagePickerMenu();
    }

    /**
     * Launches PhotoCameraActivity for the photo slot and CameraActivity for the three document
     * slots. It passes a title, a message and a sample drawable id for the slot. An empty or
     * unmatched pendingUploadKind sends empty strings and photo id 0. The captured file path
     * returns under CAMERA_REQUEST_CODE.
     */
    public final void openDocumentCapture() {
        Intent intent;

        if (pendingUploadKind.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(EKYCProfile.this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(EKYCProfile.this, CameraActivity.class);
        }

        String title = "", message = "";
        int photo = 0;

        if (pendingUploadKind.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            photo = R.drawable.aadhaar_front;
        } else if (pendingUploadKind.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            photo = R.drawable.aadhaar_back;
        } else if (pendingUploadKind.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            photo = R.drawable.sample_pan_card;
        } else if (pendingUploadKind.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            photo = R.drawable.sample_photo;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", photo);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Offers remove or change for the Aadhaar front image. Remove clears the drawable and shows
     * the upload layout again, so onNextClick's page 3 check fails until a new image is set.
     * Change taps the upload layout so its click handling runs again.
     */
    public void onAadhaarImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        final View menuView = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = (TextView) menuView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = (TextView) menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated menu layout's own shape show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarFrontImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // performClick runs whatever click handling the layout carries, exactly as a user
                // tap would, after the menu is dismissed.
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Same remove or change menu as onAadhaarImageClick, acting on the Aadhaar back image and its
     * upload layout, which page 3 also checks.
     */
    public void onAadhaarBackImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        final View menuView = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = (TextView) menuView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = (TextView) menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    public void onPANUploadClick(View v) {
        pendingUploadKind = getResources().getString(R.string.upload_pan);
        showImagePickerMenu();
    }

    /**
     * Same remove or change menu, acting on the PAN image and its layout, which page 4 of the
     * wizard checks.
     */
    public void onPANImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        final View menuView = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = (TextView) menuView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = (TextView) menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * The photo slot skips the picker menu and goes straight to the camera once CAMERA is granted.
     * The gallery is only reachable for the three document slots.
     */
    public void onPhotoUploadClick(View v) {
        pendingUploadKind = getResources().getString(R.string.upload_photo);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested again whether or not a rationale should be shown
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            } else {
                PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            }
        } else {
            openDocumentCapture();
        }
    }

    /**
     * Same remove or change menu, acting on the photo image and its layout, which page 5 checks
     * before submitting.
     */
    public void onPhotoImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        final View menuView = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.remove_photo_menu, null);

        TextView removeImage = (TextView) menuView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = (TextView) menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Lets the user take a photo or pick from the gallery for the slot already stored in
     * pendingUploadKind. Each choice checks its own permission, CAMERA or READ_EXTERNAL_STORAGE.
     * If that permission is missing, it only requests it, and onRequestPermissionsResult resumes
     * the same action from the request code.
     */
    public final void showImagePickerMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        final View menuView = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.photo_menu, null);

        TextView takePhoto = (TextView) menuView.findViewById(R.id.tvTakePhoto);
        TextView selectImage = (TextView) menuView.findViewById(R.id.tvSelectImage);

        builder.setView(menuView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(EKYCProfile.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                        PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                    } else {
                        PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                    }
                } else {
                    openDocumentCapture();
                }
            }
        });

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(EKYCProfile.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                    } else {
                        PermissionRequester.requestPermissions(EKYCProfile.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                    }
                } else {
                    // ACTION_PICK on the external images URI opens a gallery chooser. The picked
                    // content URI comes back to onActivityResult under IMAGE_REQUEST_CODE.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, IMAGE_REQUEST_CODE);
                }
            }
        });

        ViewUtils.applyClickEffect(takePhoto, selectImage);
    }

    /**
     * Re-encodes until the JPEG fits TOTAL_IMAGE_SIZE_KB. The first pass uses quality 100 (90 +
     * 10), and each pass inside the loop uses the current quality, then lowers it by 10. For
     * example, if 100 gives 520 KB, 90 gives 340 KB and 80 gives 250 KB, the 80 encoding is
     * returned.
     */
    public final byte[] compressBitmap(Bitmap bitmap, String imageType) {
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY + JPEG_QUALITY_DECREMENT, bitmapStream);

        int quality = JPEG_QUALITY;

        // Size is whole kilobytes by integer division, so up to 308,223 bytes counts as 300 KB and
        // passes, while 308,224 bytes is 301 KB and triggers another pass.
        while (bitmapStream.toByteArray().length / 1024 > TOTAL_IMAGE_SIZE_KB) {
            // reset empties the stream so each pass measures only the new encoding rather than
            // adding to the previous bytes.
            bitmapStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bitmapStream);
            quality -= JPEG_QUALITY_DECREMENT;
        }

        return bitmapStream.toByteArray();
    }

    /**
     * Each request asks for one permission, so only grantResults[0] is read. An empty array, as
     * returned when the request is interrupted, counts as a denial. A camera grant opens capture
     * for whichever slot is pending, a storage grant opens the gallery, and a location result
     * fetches or shows the location dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                openDocumentCapture();
            } else {
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == STORAGE_PERMISSION_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, IMAGE_REQUEST_CODE);
            } else {
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                fetchLocation();
            } else {
                showLocationDisabledDialog();
            }
        }
    }

    /**
     * Routes the three image results through the crop library, then places the cropped bitmap, and
     * handles the location settings prompt under request code 1. Gallery and camera results are
     * ignored unless RESULT_OK with non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // The photo crops at 700:1000, a portrait ratio. The documents crop at 1000:500, a 2:1
            // landscape ratio.
            int width = OCR_WIDTH, height = OCR_HEIGHT;
            // The photo keeps the narrow width and gets the tall height; documents get the wide width
            if (pendingUploadKind.equals(getResources().getString(R.string.upload_photo))) {
                height = IMAGE_HEIGHT;
            } else {
                width = IMAGE_WIDTH;
            }
            CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
            // Auto zoom is turned off and the ratio is fixed. The crop result then comes back to
            // this activity under CROP_CODE.
            cropBuilder.setAutoZoomEnabled(false);
            cropBuilder.setAspectRatio(width, height);
            cropBuilder.start(this);
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The camera activities return the saved image path in the file_path extra, and it is
            // wrapped as a file URI for the cropper.
            String filePath = data.getStringExtra("file_path");
            File photoFile = new File(filePath);
            Uri imageUri = Uri.fromFile(photoFile);
            int width = OCR_WIDTH, height = OCR_HEIGHT;
            if (pendingUploadKind.equals(getResources().getString(R.string.upload_photo))) {
                height = IMAGE_HEIGHT;
            } else {
                width = IMAGE_WIDTH;
            }
            CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
            cropBuilder.setAutoZoomEnabled(false);
            cropBuilder.setAspectRatio(width, height);
            cropBuilder.start(this);
        } else if (requestCode == CROP_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped file is decoded at full size and shown directly. Setting the
                    // bitmap is what later satisfies onNextClick's getDrawable checks, and hiding
                    // the layout swaps the upload prompt for the image.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    if (bitmap != null) {
                        if (pendingUploadKind.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarFrontImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (pendingUploadKind.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (pendingUploadKind.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (pendingUploadKind.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                // Cropping failed
                result.getError().printStackTrace();
            }
            // Cleared after every crop result, whether it succeeded, failed or was cancelled, so a
            // later result cannot land in a stale slot.
            pendingUploadKind = "";
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                fetchLocation();
            } else if (resultCode == RESULT_CANCELED) {
                showLocationDisabledDialog();
            }
        }
    }

    /**
     * Runs validateForm first; nothing is sent while any check fails. The helper's constructor
     * shows the progress dialog at once. The same helper goes to the request and to both
     * listeners.
     */
    public void onUpdateClick(View v) {
        if (validateForm()) {
            final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper();
            Request prequest = new EKYCProfileUploadRequest(progressDialogHelper, ApiUrls.UPDATE_EKYC_PROFILE,
                    new EKYCProfileResponseListener(progressDialogHelper), new EKYCProfileErrorListener(progressDialogHelper));
            // The queue is obtained through
            // CrashlyticsBridge.getInstance(...).initSettingsStore().
            RequestQueue requestQueue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
            // Volley's retry policy here means a 60-second timeout, zero retries and a backoff
            // multiplier of 1, so a slow upload fails after one attempt.
            prequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            requestQueue.add(prequest);
        }
    }

    /**
     * The dialog cannot be cancelled by touch or Back; its enable button asks for location again
     * and its cancel button closes it. show() is guarded so a failure to
     * show the dialog does not crash.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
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
        final AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image at the URL given as the first argument on a background thread and
     * decodes it. Any network or decode exception yields null. onPostExecute then shows the upload
     * layout again, undoing populateFields hiding it.
     */
    public final class AadhaarImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // FirebasePerfUrlConnection.openStream opens the URL the way URL.openStream does
                // while letting Firebase Performance record the request.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(args[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            if (image != null) {
                aadhaarFrontImage.setImageBitmap(image);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show flow as AadhaarImageLoadTask, for the stored PAN image and its upload
     * layout.
     */
    public final class PanImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(args[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            if (image != null) {
                panImage.setImageBitmap(image);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show flow as AadhaarImageLoadTask, for the stored Aadhaar back image.
     */
    public final class AadhaarBackImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(args[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            if (image != null) {
                aadhaarBackImage.setImageBitmap(image);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download-and-show flow as AadhaarImageLoadTask, for the stored photo.
     */
    public final class PhotoImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(args[0])));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            if (image != null) {
                photoImage.setImageBitmap(image);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies AppHelper.currentUser into the form, then locks the document inputs if the stored KYC
     * status says so. It starts downloads for stored document files and finally picks the opening
     * tab from intent extras.
     */
    @Override
    public final void populateFields() {
        // An unparsable type leaves 0, which hits the default case and leaves the user type blank.
        // For example "5" shows the retailer string.
        int type = 0;
        try {
            type = Integer.parseInt(AppHelper.currentUser.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userType = "";
        switch (type) {
            case 1:
                userType = getResources().getString(R.string.master_admin);
                break;
            case 2:
                userType = getResources().getString(R.string.white_label);
                break;
            case 3:
                userType = getResources().getString(R.string.master_distributor);
                break;
            case 4:
                userType = getResources().getString(R.string.distributor);
                break;
            case 5:
                userType = getResources().getString(R.string.retailer);
                break;
            case 6:
                userType = getResources().getString(R.string.customer);
                break;
            case 7:
                userType = getResources().getString(R.string.api_user);
                break;
            default:
                break;
        }

        userTypeInput.setText(userType);
        firstNameInput.setText(AppHelper.currentUser.getFname());
        lastNameInput.setText(AppHelper.currentUser.getLname());
        addressInput.setText(AppHelper.currentUser.getAddress());
        birthDateInput.setText(AppHelper.currentUser.getDob());
        pinCodeInput.setText(AppHelper.currentUser.getPincode());
        cityInput.setText(AppHelper.currentUser.getCity());
        districtInput.setText(AppHelper.currentUser.getDist());
        stateInput.setText(AppHelper.currentUser.getState());
        // Country is always set to this fixed text rather than read from the user record.
        countryInput.setText("India");
        emailInput.setText(AppHelper.currentUser.getEmail());
        mobileInput.setText(AppHelper.currentUser.getMobile());
        aadharInput.setText(AppHelper.currentUser.getAdhar_no());
        panInput.setText(AppHelper.currentUser.getPan_no());
        talukaInput.setText(AppHelper.currentUser.getTaluka());
        businessNameInput.setText(AppHelper.currentUser.getBusiness_name());
        gstInput.setText(AppHelper.currentUser.getGst_number());
        // Enabled only after the stored pincode has been set above, so filling the field on the
        // first call does not fire a lookup.
        pinCodeLookupEnabled = true;

        // The label shows when getEkyc_status() equals CodeSetB.VALUE_TWO's string form. Its
        // visibility then decides whether page 2 asks for verification.
        if (AppHelper.currentUser.getEkyc_status().equals(CodeSetB.VALUE_TWO.toString())) {
            ekycVerifiedLabel.setVisibility(View.VISIBLE);
        } else {
            ekycVerifiedLabel.setVisibility(View.GONE);
        }

        // The same VALUE_TWO comparison on the KYC status disables the number inputs and images
        // and hides every upload layout, so none of the four slots can be changed.
        if (AppHelper.currentUser.getKyc_status().equals(CodeSetB.VALUE_TWO.toString())) {
            aadhaarVerified = true;
            aadharInput.setEnabled(false);
            aadhaarLayout.setVisibility(View.GONE);
            aadhaarFrontImage.setEnabled(false);
            aadhaarBackVerified = true;
            aadharInput.setEnabled(false);
            aadhaarBackLayout.setVisibility(View.GONE);
            aadhaarBackImage.setEnabled(false);
            panVerified = true;
            panInput.setEnabled(false);
            panLayout.setVisibility(View.GONE);
            panImage.setEnabled(false);
            photoVerified = true;
            photoLayout.setVisibility(View.GONE);
            photoImage.setEnabled(false);
        }

        // A non-empty stored file name hides the upload prompt and fetches IMAGE_BASE_URL plus
        // that name. If the download fails, the task shows the prompt again. AsyncTask.execute
        // runs these downloads one after another.
        if (!AppHelper.currentUser.getAdhar_file().trim().equals(""))  {
            aadhaarLayout.setVisibility(View.GONE);
            new AadhaarImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getAdhar_file());
        }

        if (!AppHelper.currentUser.getAdhar_file_back().trim().equals(""))  {
            aadhaarBackLayout.setVisibility(View.GONE);
            new AadhaarBackImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getAdhar_file_back());
        }

        if (!AppHelper.currentUser.getPan_file().trim().equals(""))  {
            panLayout.setVisibility(View.GONE);
            new PanImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPan_file());
        }

        if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            photoLayout.setVisibility(View.GONE);
            new PhotoImageLoadTask().execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPhoto_file());
        }

        // The email stays editable only when none is stored. A prefilled email is locked and its
        // box is greyed.
        if (FormUtils.textEquals(emailInput, "")) {
            emailInput.setEnabled(true);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
        } else {
            emailInput.setEnabled(false);
            emailLayout.setBoxBackgroundColor(ContextCompat.getColor(EKYCProfile.this, R.color.light_gray));
        }

        Intent intent = getIntent();
        // Both extras must be present for this branch; is_kyc_view true then opens tab index 2,
        // the KYC tab. Without them, is_qr_view alone is checked for the same tab.
        if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
            kycViewMode = intent.getBooleanExtra("is_kyc_view", false);
            intent.getIntExtra("request_type", 0);

            if (kycViewMode) {
                tabHost.setCurrentTab(2);
            }
        } else if (intent.hasExtra("is_qr_view")) {
            boolean isQrView = FormUtils.getBooleanExtra(intent, "is_qr_view", false);
            if (isQrView) {
                tabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * Exact lengths enforced by onNextClick and validateForm. A 6-character pincode also matches
     * the length that triggers the lookup watcher.
     */
    private final Integer
            MAX_PIN_LENGTH = 6,
            AADHAAR_NUMBER_LENGTH = 12,
            GST_NUMBER_LENGTH = 15;

    /**
     * Wraps a non-cancellable progress dialog that is shown as soon as the helper is constructed.
     * onUpdateClick passes one helper to the upload request and to both of its listeners.
     */
    public final class ProgressDialogHelper {
        public Dialog progressDialog;
        public final EKYCProfile ekycProfile = EKYCProfile.this;

        public ProgressDialogHelper() {
            if (progressDialog == null) {
                progressDialog = new Dialog(EKYCProfile.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
        }

        /**
         * Dismisses only a dialog that exists and is still showing. Any exception from dismiss is
         * caught and logged so closing cannot crash the response path.
         */
        public static void dismissProgressDialog(ProgressDialogHelper instance) {
            if (instance.progressDialog != null && instance.progressDialog.isShowing()) {
                try {
                    instance.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Validates the current page read from pageNumberView and advances with showStep(page + 1)
     * only when it passes. Page 1 checks the Aadhaar number, page 2 the PAN, page 3 both Aadhaar
     * images, page 4 the PAN image and page 5 the photo. Page 5 submits instead of advancing.
     * Unparsable text leaves page 0 and returns without any message.
     */
    public void onNextClick(View view) {
        Boolean b = false;
        int page = 0;
        try {
            page = Integer.parseInt(pageNumberView.getText().toString().trim());
        } catch (Exception e) {
        }

        if (page == 1) {
            if (FormUtils.textEquals(aadharInput, "")) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormUtils.textLength(aadharInput) != AADHAAR_NUMBER_LENGTH) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            } else {
                b = true;
            }

            if (!b) {
                return;
            }
        } else if (page == 2) {
            if (FormUtils.textEquals(panInput, "")) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppHelper.isValidPan(panInput.getText().toString().trim())) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                b = true;
            }

            if (!b) {
                return;
            }

            // Page 2 advances only once the eKYC label is visible. Until then a valid form opens
            // the confirmation dialog and the method returns without moving on. A successful
            // verify reply later shows the label and presses Next again, and this gate then falls
            // through to showStep(3).
            if (ekycVerifiedLabel.getVisibility() != View.VISIBLE) {
                // validateForm checks the whole form, location included, and shows its own error,
                // so an invalid form here gives no dialog and no page change.
                if (validateForm()) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
                        builder.setCancelable(false);
                        final View ekycView = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.ekyc_dialog, null);

                        TextView tvPANNumber = ekycView.findViewById(R.id.tvPANNumber);
                        TextView tvAadhaarNumber = ekycView.findViewById(R.id.tvAadhaarNumber);
                        TextView tvEmail = ekycView.findViewById(R.id.tvEmail);
                        TextView tvMobileNumber = ekycView.findViewById(R.id.tvMobileNumber);
                        Button btnCancel = ekycView.findViewById(R.id.btnCancel);
                        Button btnVerify = ekycView.findViewById(R.id.btnVerify);

                        String panNumber = panInput.getText().toString().trim();
                        String aadhaarNumber = aadharInput.getText().toString().trim();
                        String email = emailInput.getText().toString().trim();
                        String mobileNumber = mobileInput.getText().toString().trim();

                        tvPANNumber.setText(panNumber);
                        tvAadhaarNumber.setText(aadhaarNumber);
                        tvEmail.setText(email);
                        tvMobileNumber.setText(mobileNumber);

                        builder.setView(ekycView);

                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        btnCancel.setOnClickListener(new DialogCloseListener(dialog));
                        // The verify button gets the displayed number, PAN, email and mobile
                        // TextViews together with the dialog.
                        btnVerify.setOnClickListener(new EkycIpClickListener(EKYCProfile.this, tvMobileNumber, tvPANNumber, tvEmail, tvAadhaarNumber, dialog));

                        ViewUtils.applyClickEffect(btnCancel, btnVerify);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        } else if (page == 3) {
            // An image counts as present when its ImageView has any drawable. The crop result or a
            // download sets it, and the remove menu clears it.
            if (aadhaarFrontImage.getDrawable() == null) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                b = true;
            }

            if (!b) {
                return;
            }
        } else if (page == 4) {
            if (panImage.getDrawable() == null) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                b = true;
            }

            if (!b) {
                return;
            }
        } else if (page == 5) {
            if (photoImage.getDrawable() == null) {
                b = false;
                AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_photo));
            } else {
                b = true;
            }

            if (b) {
                // Submission goes through a click on the update button, and the wizard stays on
                // step 5 whether or not the upload succeeds.
                updateButton.performClick();
            }

            return;
        } else {
            return;
        }

        showStep(page + 1);
    }

    /**
     * Steps back one page; on page 1 it redraws page 1. Unparsable text gives page 0, so
     * showStep(-1) runs and leaves every layout hidden.
     */
    public void onPreviousClick(View view) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumberView.getText().toString().trim());
        } catch (Exception e) {
        }

        if (page != 1) {
            showStep(page - 1);
        } else {
            showStep(page);
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure. Each failure shows an error
     * or a toast and switches to the tab that holds the field. The missing-location check comes
     * first, so with no fix the user sees only the location dialog.
     */
    public final Boolean validateForm() {
        String gstNumber = InputHelper.getTrimmedText(gstInput);

        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDisabledDialog();
            return false;
        } else if (FormUtils.textEquals(firstNameInput, "")) {
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstNameInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(lastNameInput, "")) {
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastNameInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(birthDateInput, "")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            birthDateInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(pinCodeInput, "")) {
            pinCodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pinCodeInput.requestFocus();
            return false;
        } else if ((FormUtils.textEquals(addressInput, ""))) {
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            addressInput.requestFocus();
            return false;
        } else if (!FormUtils.textEquals(pinCodeInput, "") && FormUtils.textLength(pinCodeInput) != MAX_PIN_LENGTH) {
            pinCodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pinCodeInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(cityInput, "")) {
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            cityInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(talukaInput, "")) {
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            talukaInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(districtInput, "")) {
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            districtInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(stateInput, "")) {
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            stateInput.requestFocus();
            return false;
        } else if (FormUtils.textEquals(aadharInput, "")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (FormUtils.textLength(aadharInput) != AADHAAR_NUMBER_LENGTH) {
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (FormUtils.textEquals(panInput, "")) {
            AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (!AppHelper.isValidPan(panInput.getText().toString().trim())) {
            AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (!gstNumber.equals("") && (gstNumber.length() != GST_NUMBER_LENGTH || !AppHelper.isValidGstin(gstNumber))) {
            gstInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles ApiRequest replies by the tag in pendingRequestType. Failed requests are dropped
     * without any message, and a reply whose tag matches none of the three constants is ignored.
     */
    @Override
    public final void onResponse(String response, boolean isRequestFail) {
        if (!isRequestFail) {
            if (pendingRequestType.compareTo(requestPincode) == 0) {
                // A pincode reply is either the INVALID status token or JSON with taluka, district
                // and state; the city field is never filled from it. A missing key throws
                // JSONException after any earlier fields were set, so a reply with taluka but no
                // district updates only taluka.
                if (response.equals(ResponseStatus.INVALID.toString())) {
                    AppHelper.showToast(EKYCProfile.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        talukaInput.setText(jsonObject.getString("taluka"));
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (pendingRequestType.compareTo(requestOtp) == 0) {
                String message, status;
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    status = responseJSONObject.getString("status");
                    message = responseJSONObject.getString("message");

                    // Success is the string "1" in status, and message is shown either way. The
                    // data object's otpReferenceID and hash go to EkycOtpVerifyListener together
                    // with the OtpView that holds the entered code.
                    if (status.equals("1")) {
                        AppHelper.showToast(EKYCProfile.this, message);

                        JSONObject ekycRespJSONObject = responseJSONObject.getJSONObject("data");
                        String otpReferenceID = ekycRespJSONObject.getString("otpReferenceID");
                        String hash = ekycRespJSONObject.getString("hash");

                        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
                        builder.setCancelable(false);
                        final View ekycView = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.ekyc_otp_dialog, null);

                        OtpView otpView = ekycView.findViewById(R.id.otp_view);
                        Button btnCancel = ekycView.findViewById(R.id.btnCancel);
                        Button btnVerify = ekycView.findViewById(R.id.btnVerify);

                        builder.setView(ekycView);

                        // Stored in the field rather than a local so that the verify branch below
                        // can dismiss this dialog.
                        otpDialog = builder.create();
                        otpDialog.show();

                        // Cancel is handled by EkycDismissClickListener, which receives this
                        // activity rather than the dialog.
                        btnCancel.setOnClickListener(new EkycDismissClickListener(EKYCProfile.this));
                        btnVerify.setOnClickListener(new EkycOtpVerifyListener(EKYCProfile.this, otpView, otpReferenceID, hash));

                        ViewUtils.applyClickEffect(btnCancel, btnVerify);
                    } else {
                        AppHelper.showToast(EKYCProfile.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequestType.compareTo(requestVerify) == 0) {
                String message, status;
                try {
                    JSONObject responseJSONObject = new JSONObject(response);
                    status = responseJSONObject.getString("status");
                    message = responseJSONObject.getString("message");

                    if (status.equals("1")) {
                        AppHelper.showToast(EKYCProfile.this, message);

                        // Showing the label opens page 2's verification gate in onNextClick.
                        // Closing the OTP dialog and pressing Next then moves the wizard on to
                        // step 3.
                        ekycVerifiedLabel.setVisibility(View.VISIBLE);

                        if (otpDialog != null) {
                            otpDialog.dismiss();
                        }

                        nextButton.performClick();
                    } else {
                        // A failed verification hides the label, so page 2 keeps asking for
                        // verification on the next press of Next.
                        ekycVerifiedLabel.setVisibility(View.GONE);
                        AppHelper.showToast(EKYCProfile.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
