/*
 * An Android screen for editing a user profile and collecting KYC identity documents. It pairs a
 * three-tab form with a six-page stepper of document images. onCreate binds the views, shows page
 * 1 and starts the location flow. populateFields fills the form from AppHelper.currentUser and
 * downloads any stored document images in the background. onNextClick validates each page before
 * calling updateStepIndicator: page 2 routes through an eKYC confirmation and an OTP exchange
 * answered in onResponse, and page 6 clicks updateButton. The uploadTarget field carries the
 * chosen image slot through the picker, camera, crop and result chain, and requestType tells
 * onResponse which request a reply answers.
 */
package com.fennotro.profile;

import app.click.FormUtils;
import app.click.InputHelper;

import androidx.core.content.ContextCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import android.Manifest;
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

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mukesh.OtpView;
import com.fennotro.AppConstants;
import com.sr_plus.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.LocationUpdatesRemovedListener;
import callbacks.UpdatesRemovedFailureListener;
import callbacks.UpdatesRemovedListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import core.KycStatus;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import permission.PermissionRequester;
import requests.OperatorListRequest;

import profile.listeners.Profile1DateSetListener;
import profile.listeners.Profile1DismissClickListener;
import profile.listeners.Profile1IpClickListener;
import profile.listeners.Profile1OtpVerifyListener;
import profile.listeners.ProfileDismissListener;

/**
 * Supplies populateFields for ProfileListener and onResponse for ResponseListener. Several
 * handlers (onNextClick, onPANImageClick, onAadhaarUploadClick and the others that take a View)
 * are public, take one View and are not registered in the code shown here, so they are reached
 * from outside this class, such as by the layout.
 */
public class Profile1 extends AppCompatActivity implements ProfileListener, ResponseListener {

    public static final int UNUSED_INDEX = 0;
    public ImageView aadhaarFrontImage, aadhaarBackImage, panImage, photoImage, bankDocumentImage;
    public TextInputLayout emailLayout;
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, emailInput, mobileInput,
            addressInput, birthDateInput, pinCodeInput, cityInput, talukaInput, districtInput, stateInput, countryInput,
            businessNameInput, gstInput, aadharInput, panInput;
    public Button updateButton, previousButton, nextButton;
    public TextView ekycVerifiedText, locationText, timeText, pageNumberText;
    public LinearLayout aadhaarLayout, aadhaarBackLayout, panLayout, photoLayout, bankDocumentLayout;
    /**
     * pincodeWatchEnabled starts false so that filling the pincode field during populateFields
     * does not fire a lookup. kycViewMode is set from the launching intent. The lock flags become
     * true once the server reports KYC as verified.
     */
    public Boolean aadhaarFrontLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false, bankLocked = false, pincodeWatchEnabled = false, kycViewMode = false;
    /**
     * Holds one of the upload_* string resources, or "" when no upload is in progress. It is set
     * by the upload click handlers and compared by openCamera and onActivityResult to pick the
     * target ImageView. onActivityResult clears it after each crop result.
     */
    public String uploadTarget = "";
    public FusedLocationProviderClient mFusedLocationClient;
    /**
     * Both coordinates at exactly 0.0 means no location fix has arrived yet. validateForm refuses
     * to pass in that state and shows the location dialog.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public LocationCallback mLocationCallback;
    /**
     * Set just before an API request is sent so that onResponse can tell which reply it is
     * handling. It is compared against the three constants on the next line.
     */
    public Integer requestType = 0;
    public final Integer pincodeRequest = 1, otpRequest = 2, verifyRequest = 3;
    /**
     * Kept so that a successful verification reply in onResponse can close the OTP dialog it
     * opened earlier.
     */
    public AlertDialog otpDialog = null;
    /**
     * Holds three tabs added in onCreate in this order: 0 is personal, 1 is address and 2 is KYC.
     * validateForm and populateFields switch tabs by these indexes.
     */
    public TabHost tabHost;
    /**
     * Six step icons with five dividers between them, plus six labels and six page layouts.
     * updateStepIndicator resets all of them together and then highlights one step.
     */
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5, stepIcon6;
    public View stepDivider1, stepDivider2, stepDivider3, stepDivider4, stepDivider5;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5, stepLabel6;
    public LinearLayout pageLayout1, pageLayout2, pageLayout3, pageLayout4, pageLayout5, pageLayout6;

    /**
     * Downloads the stored front Aadhaar image off the UI thread. It takes the URL as the first
     * element of a String[] and returns a Bitmap, or null if opening or decoding fails. The other
     * four download tasks below follow the same pattern and differ only in which ImageView and
     * upload layout they update.
     */
    public final class AadhaarFrontTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            // The caller in populateFields passes new String[]{url}, so this cast matches how
            // execute is called.
            String url = ((String[])params)[0];
            Bitmap bmp = null;
            try{
                URL ulrn = new URL(url);
                // Opening the stream through FirebasePerfUrlConnection lets Firebase Performance
                // Monitoring record the network request. Any exception here is printed and leaves
                // bmp null.
                InputStream is = FirebasePerfUrlConnection.openStream(ulrn);
                // decodeStream returns null when the bytes are not a decodable image, so a bad
                // file gives the same null result as a network failure.
                bmp = BitmapFactory.decodeStream(is);
            }catch (Exception e){
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bmp = (Bitmap) result;
            super.onPostExecute(bmp);
            if (bmp != null) {
                aadhaarFrontImage.setImageBitmap(bmp);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download pattern as the front task, but the result goes to the back Aadhaar image. On
     * failure it shows aadhaarBackLayout instead.
     */
    public final class AadhaarBackTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bmp = null;
            try {
                URL ulrn = new URL(url);
                InputStream is = FirebasePerfUrlConnection.openStream(ulrn);
                bmp = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bmp = (Bitmap) result;
            super.onPostExecute(bmp);
            if (bmp != null) {
                aadhaarBackImage.setImageBitmap(bmp);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download pattern, applied to the PAN image. A null result reveals panLayout so the user
     * can upload again.
     */
    public final class PanTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bmp = null;
            try {
                URL ulrn = new URL(url);
                InputStream is = FirebasePerfUrlConnection.openStream(ulrn);
                bmp = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bmp = (Bitmap) result;
            super.onPostExecute(bmp);
            if (bmp != null) {
                panImage.setImageBitmap(bmp);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download pattern, applied to the personal photo. A null result reveals photoLayout.
     */
    public final class PhotoTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bmp = null;
            try {
                URL ulrn = new URL(url);
                InputStream is = FirebasePerfUrlConnection.openStream(ulrn);
                bmp = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bmp = (Bitmap) result;
            super.onPostExecute(bmp);
            if (bmp != null) {
                photoImage.setImageBitmap(bmp);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download pattern, applied to the bank passbook or cheque image. A null result reveals
     * bankDocumentLayout.
     */
    public final class BankDocumentTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[])params)[0];
            Bitmap bmp = null;
            try{
                URL ulrn = new URL(url);
                InputStream is = FirebasePerfUrlConnection.openStream(ulrn);
                bmp = BitmapFactory.decodeStream(is);
            }catch (Exception e){
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bmp = (Bitmap) result;
            super.onPostExecute(bmp);
            if (bmp != null) {
                bankDocumentImage.setImageBitmap(bmp);
            } else {
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies AppHelper.currentUser into the form, then locks the KYC inputs if KYC is verified. It
     * then starts one background download for each stored document file name and applies the
     * intent extras that can open the KYC tab directly.
     */
    @Override
    public final void populateFields() {
        int usertype = 0;
        try {
            // If the type is not a number, the exception is printed and usertype stays 0. No case
            // below matches 0, so the user-type field is set to an empty string. Values 1 to 7 map
            // to their string resources.
            usertype = Integer.parseInt(AppHelper.currentUser.getType());
        } catch (Exception e) { e.printStackTrace(); }

        String userType = "";
        switch (usertype) {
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
        // The country is fixed to India rather than read from the user record.
        countryInput.setText("India");
        emailInput.setText(AppHelper.currentUser.getEmail());
        mobileInput.setText(AppHelper.currentUser.getMobile());
        aadharInput.setText(AppHelper.currentUser.getAdhar_no());
        panInput.setText(AppHelper.currentUser.getPan_no());
        talukaInput.setText(AppHelper.currentUser.getTaluka());
        businessNameInput.setText(AppHelper.currentUser.getBusiness_name());
        gstInput.setText(AppHelper.currentUser.getGst_number());

        // The server sends the literal text "null" when there is no value. In that case the
        // location and time views keep whatever text they already have.
        if (!AppHelper.currentUser.getKyc_location().equals("null")) {
            locationText.setText(AppHelper.currentUser.getKyc_location());
        }

        if (!AppHelper.currentUser.getKyc_time().equals("null")) {
            timeText.setText(AppHelper.currentUser.getKyc_time());
        }

        // Enabled only after the pincode field has been set above. Because of this order, loading
        // the saved pincode does not trigger a PINCODE_LOOKUP request.
        pincodeWatchEnabled = true;

        // The visibility of this view also acts as the eKYC-done flag. onNextClick reads it on
        // page 2 to decide whether to show the eKYC dialog.
        if (AppHelper.currentUser.getEkyc_status().equals(KycStatus.VERIFIED.toString())) {
            ekycVerifiedText.setVisibility(View.VISIBLE);
        } else {
            ekycVerifiedText.setVisibility(View.GONE);
        }

        // A verified KYC makes the document section read-only. The Aadhaar and PAN text inputs are
        // disabled, the upload layouts are hidden, and the image views are disabled so their
        // remove/change menus cannot be opened.
        if (AppHelper.currentUser.getKyc_status().equals(KycStatus.VERIFIED.toString())) {
            aadhaarFrontLocked = true;
            aadharInput.setEnabled(false);
            aadhaarLayout.setVisibility(View.GONE);
            aadhaarFrontImage.setEnabled(false);

            aadhaarBackLocked = true;
            aadharInput.setEnabled(false);
            aadhaarBackLayout.setVisibility(View.GONE);
            aadhaarBackImage.setEnabled(false);

            panLocked = true;
            panInput.setEnabled(false);
            panLayout.setVisibility(View.GONE);
            panImage.setEnabled(false);

            photoLocked = true;
            photoLayout.setVisibility(View.GONE);
            photoImage.setEnabled(false);

            bankLocked = true;
            bankDocumentLayout.setVisibility(View.GONE);
            bankDocumentImage.setEnabled(false);
        }

        // For each document with a non-blank stored name, the upload prompt is hidden and the
        // image is fetched from IMAGE_BASE_URL plus the name. For example, a name of "x.jpg"
        // becomes IMAGE_BASE_URL + "x.jpg". If the download fails, the task shows the prompt
        // again.
        if (!AppHelper.currentUser.getAdhar_file().trim().equals("")) {
            aadhaarLayout.setVisibility(View.GONE);
            String imageUrl = AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getAdhar_file();
            new Profile1.AadhaarFrontTask().execute(new String[]{imageUrl});
        }

        if (!AppHelper.currentUser.getAdhar_file_back().trim().equals("")) {
            aadhaarBackLayout.setVisibility(View.GONE);
            String imageUrl = AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getAdhar_file_back();
            new Profile1.AadhaarBackTask().execute(new String[]{imageUrl});
        }

        if (!AppHelper.currentUser.getPan_file().trim().equals("")) {
            panLayout.setVisibility(View.GONE);
            String imageUrl = AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPan_file();
            new Profile1.PanTask().execute(new String[]{imageUrl});
        }

        if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            photoLayout.setVisibility(View.GONE);
            String imageUrl = AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPhoto_file();
            new Profile1.PhotoTask().execute(new String[]{imageUrl});
        }

        if (!AppHelper.currentUser.getBank_document().trim().equals("")) {
            bankDocumentLayout.setVisibility(View.GONE);
            String imageUrl = AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getBank_document();
            new Profile1.BankDocumentTask().execute(new String[]{imageUrl});
        }

        // An empty email stays editable on a white box. An email already on record is disabled and
        // shown on a light gray box.
        int primaryTextColor;
        if (FormUtils.isTextEqual(emailInput, "")) {
            emailInput.setEnabled(true);
            primaryTextColor = Color.WHITE;
        } else {
            emailInput.setEnabled(false);
            primaryTextColor = ContextCompat.getColor(this, R.color.light_gray);
        }
        emailLayout.setBoxBackgroundColor(primaryTextColor);

        Intent intent = getIntent();
        // The KYC-view path needs both extras to be present. When is_kyc_view is true it opens tab
        // 2. Otherwise, a true is_qr_view extra also opens tab 2.
        if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
            kycViewMode = intent.getBooleanExtra("is_kyc_view", false);
            intent.getIntExtra("request_type", 0);
            if (kycViewMode) {
                tabHost.setCurrentTab(2);
            }
        } else if (intent.hasExtra("is_qr_view") && FormUtils.getBooleanExtra(intent, "is_qr_view", false)) {
            tabHost.setCurrentTab(2);
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure. Each failure sets an
     * error or toast and switches to the tab that holds the field. Location comes first, then
     * personal fields on tab 0, address fields on tab 1, and the Aadhaar and PAN numbers on tab 2.
     * The GST number is optional.
     */
    public final Boolean validateForm() {
        Boolean valid = true;
        View focusView = null;

        // The GST text is trimmed before its length is checked, so leading or trailing spaces do
        // not count toward the 15 characters.
        String gst = InputHelper.getTrimmedText(gstInput);

        // A missing location fix fails validation before any field is checked and opens the dialog
        // that can restart the permission check.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationDialog();
        } else if (FormUtils.isTextEqual(firstNameInput, "")) {
            focusView = firstNameInput;
            valid = false;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isTextEqual(lastNameInput, "")) {
            focusView = lastNameInput;
            valid = false;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isTextEqual(birthDateInput, "")) {
            focusView = birthDateInput;
            valid = false;
            AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isTextEqual(pinCodeInput, "")) {
            focusView = pinCodeInput;
            valid = false;
            pinCodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isTextEqual(addressInput, "")) {
            focusView = addressInput;
            valid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
        } else if (!FormUtils.isTextEqual(pinCodeInput, "") && FormUtils.getTextLength(pinCodeInput) != 6) {
            focusView = pinCodeInput;
            valid = false;
            pinCodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isTextEqual(cityInput, "")) {
            focusView = cityInput;
            valid = false;
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isTextEqual(talukaInput, "")) {
            focusView = talukaInput;
            valid = false;
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isTextEqual(districtInput, "")) {
            focusView = districtInput;
            valid = false;
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isTextEqual(stateInput, "")) {
            focusView = stateInput;
            valid = false;
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isTextEqual(aadharInput, "")) {
            valid = false;
            AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (FormUtils.getTextLength(aadharInput) != 12) {
            valid = false;
            AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (FormUtils.isTextEqual(panInput, "")) {
            valid = false;
            AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!AppHelper.isValidPan(panInput.getText().toString().trim())) {
            valid = false;
            AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
        }  else if(!gst.equals("")) {
            if(gst.length() == 15 && AppHelper.isValidGstin(gst)) {
                valid = true;
            } else {
                valid = false;
                gstInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                focusView = gstInput;
            }
        }

        // focusView is set only for errors shown on a field, so errors shown as a toast or by the
        // location dialog leave focus where it was.
        if (focusView != null) focusView.requestFocus();

        return valid;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile1);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        TabHost.TabSpec tabSpec;
        // A TabHost that is not hosted by a TabActivity needs setup() before addTab, otherwise
        // adding tabs fails.
        tabHost.setup();

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tabSpec);

        userTypeInput = findViewById(R.id.txtUserType);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        addressInput = findViewById(R.id.txtAddress);
        birthDateInput = findViewById(R.id.txtBirthDate);
        pinCodeInput = findViewById(R.id.txtPinCode);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryInput = findViewById(R.id.txtCountry);
        emailInput = findViewById(R.id.txtEmailID);
        mobileInput = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadharInput = findViewById(R.id.txtAadharNumber);
        panInput = findViewById(R.id.txtPANNumber);
        aadhaarFrontImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        emailLayout = findViewById(R.id.txtIpEmail);
        talukaInput = findViewById(R.id.txtTaluka);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstInput = findViewById(R.id.txtGSTNumber);
        bankDocumentImage = findViewById(R.id.ivUploadBankDocument);

        locationText = findViewById(R.id.tvLocation);
        timeText = findViewById(R.id.tvTime);
        ekycVerifiedText = findViewById(R.id.tveKYCVerified);
        pageNumberText = findViewById(R.id.tvPageNumber);

        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepIcon6 = findViewById(R.id.imageView6);

        stepDivider1 = findViewById(R.id.view1);
        stepDivider2 = findViewById(R.id.view2);
        stepDivider3 = findViewById(R.id.view3);
        stepDivider4 = findViewById(R.id.view4);
        stepDivider5 = findViewById(R.id.view5);

        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLabel6 = findViewById(R.id.textView6);

        pageLayout1 = findViewById(R.id.layout1);
        pageLayout2 = findViewById(R.id.layout2);
        pageLayout3 = findViewById(R.id.layout3);
        pageLayout4 = findViewById(R.id.layout4);
        pageLayout5 = findViewById(R.id.layout5);
        pageLayout6 = findViewById(R.id.layout6);

        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);
        bankDocumentLayout = findViewById(R.id.bank_document_layout);

        ekycVerifiedText.setVisibility(View.GONE);

        // setFilters replaces the field's whole filter array. Upper-casing is applied to the PAN,
        // GST, business, name and address fields, and only PAN (10) and GST (15) also get a length
        // limit.
        panInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(10) });
        gstInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(15) });
        businessNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        addressInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        cityInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        talukaInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        districtInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        stateInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        new OperatorListRequest(Profile1.this, Profile1.this, Profile1.this, true, 6).execute();

        // Opens a date picker preset to the current date or to the date already in the field. The
        // chosen date is written back by Profile1DateSetListener.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                if(!FormUtils.isTextEqual(birthDateInput, "")) {
                    Date ScheduledDate;
                    // The field is read as day/month/year. For example, "05/03/1990" sets the
                    // calendar to 5 March 1990, so month comes out as 2 because Calendar months
                    // start at zero, which is the form DatePickerDialog expects. If parsing fails,
                    // the date from FormUtils.getFallbackDate is used instead.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd/MM/yyyy");
                    try {
                        ScheduledDate = simpleDateFormat.parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        ScheduledDate = FormUtils.getFallbackDate(e);
                    }
                    cal.setTime(ScheduledDate);
                }

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(Profile1.this, new Profile1DateSetListener(Profile1.this), year, month, day);
                InputHelper.setMaxDateAndShow(dialog.getDatePicker(), dialog);
            }
        });

        // Looks up the pincode once it is exactly 6 characters. For example, typing "380001" sends
        // the request on the sixth character, and a 5 or 7 character value sends nothing. The
        // reply fills taluka, district and state in onResponse.
        pinCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(pincodeWatchEnabled) {
                    if (FormUtils.getTextLength(pinCodeInput) == 6) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        FormUtils.putTrimmedParam(pinCodeInput, params, "pincode");
                        // requestType must be set before execute so that onResponse parses the
                        // reply as a pincode lookup and not as an OTP or verify reply.
                        requestType = pincodeRequest;
                        new ApiRequest(Profile1.this, Profile1.this, ApiUrls.PINCODE_LOOKUP, params, Profile1.this, true).execute();
                    }
                }
            }
        });

        ViewUtils.applyTouchEffect(birthDateInput, updateButton, aadhaarFrontImage, panImage, photoImage, aadhaarBackImage, bankDocumentImage);
        
        // pageNumberText, set by updateStepIndicator, is the only record of the current page.
        // onNextClick and onPreviousClick parse it back.
        updateStepIndicator(1);
        // Either requests location permission or, if it is already granted, starts the settings
        // check and location updates.
        checkLocationPermission();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A permission check result other than 0 (PERMISSION_GRANTED) requests ACCESS_FINE_LOCATION
     * with code 12, whether or not a rationale should be shown. The grant result then comes back
     * through onRequestPermissionsResult.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Gets a single location fix. It first checks the device location settings for a high-accuracy
     * request. If the settings are fine it registers the callback, and the callback stops updates
     * after the first result. If the settings check fails, a resolvable status starts the system
     * resolution with request code 1, which onActivityResult handles.
     */
    public final void startLocationUpdates() {
        // This method can run again after the location dialog or a settings resolution, so the
        // previous callback is unregistered before the fields are replaced. Otherwise the old
        // callback would stay registered.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();

                // Updates are removed on the first result, which makes this a one-shot fix. The
                // listeners on the removal task are attached to this activity.
                Task<Void> removeLocationUpdatesTask = mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                removeLocationUpdatesTask.addOnCompleteListener(Profile1.this, new UpdatesRemovedListener())
                        .addOnSuccessListener(Profile1.this, new LocationUpdatesRemovedListener()).addOnFailureListener(Profile1.this, new UpdatesRemovedFailureListener());

                // A null location leaves the stored coordinates unchanged. If no fix has arrived
                // before, they stay at 0.0 and validateForm keeps asking for location.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(Profile1.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        // The request asks for an update every 10 seconds and accepts updates as often as every 5
        // seconds, at high accuracy. In practice only the first result is used.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> locationList = new ArrayList<>();
        locationList.add(locationRequest);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationList).build();

        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(settingsRequest);
        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Task listeners registered with an Activity run on the main thread, so
                // Looper.myLooper() here is the main looper and location results are delivered
                // there.
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            }
        });

        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is cast straight to ApiException. Status 6 is handled as resolvable
                // and opens the system settings prompt, and status 8502 shows the GPS-not-enabled
                // toast. Any other status does nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case 6:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(Profile1.this, 1);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppHelper.showToast(Profile1.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case 8502:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppHelper.showToast(Profile1.this, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Resets every icon, divider, label and page to its inactive state, then marks the given step
     * as current and the steps before it as done. For example, step 3 shows page 3 with a checked
     * radio icon and a dark label, shows icons 1 and 2 as check circles and colors dividers 1 and
     * 2. Only step 6 relabels the next button as update.
     */
    public final void updateStepIndicator(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon6.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_gray, null, stepDivider1);
        FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_gray, null, stepDivider2);
        FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_gray, null, stepDivider3);
        FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_gray, null, stepDivider4);
        FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_gray, null, stepDivider5);

        stepLabel1.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));
        stepLabel6.setTextColor(ContextCompat.getColor(Profile1.this, R.color.gray));

        pageLayout1.setVisibility(View.GONE);
        pageLayout2.setVisibility(View.GONE);
        pageLayout3.setVisibility(View.GONE);
        pageLayout4.setVisibility(View.GONE);
        pageLayout5.setVisibility(View.GONE);
        pageLayout6.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // Saves the step as text so that later clicks know which page is showing.
        pageNumberText.setText(String.valueOf(step));

        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(Profile1.this, R.color.colorPrimaryDark));
            pageLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(Profile1.this, R.color.colorPrimaryDark));
            pageLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider1);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(Profile1.this, R.color.colorPrimaryDark));
            pageLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider1);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider2);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(Profile1.this, R.color.colorPrimaryDark));
            pageLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider1);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider2);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider3);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(Profile1.this, R.color.colorPrimaryDark));
            pageLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider1);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider2);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider3);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider4);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 6) {
            stepIcon6.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel6.setTextColor(ContextCompat.getColor(Profile1.this, R.color.colorPrimaryDark));
            pageLayout6.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.update);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider1);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider2);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider3);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider4);
            FormUtils.setViewBackground(Profile1.this, R.drawable.horizontal_line_color_primary, null, stepDivider5);
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon5.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Validates only the page that is showing, then moves to the next page. Page 2 can stop to run
     * eKYC verification first. Page 6 never moves forward and clicks updateButton instead.
     */
    public void onNextClick(View v) {
        int currentPage = 0;
        try {
            // If the page text cannot be parsed, currentPage stays 0, no branch matches, and the
            // call at the end shows step 1.
            currentPage = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {}

        if (currentPage == 1) {
            boolean validated = true;
            if (FormUtils.isTextEqual(aadharInput, "")) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormUtils.getTextLength(aadharInput) != 12) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
            if (!validated) {
                return;
            }
        } else if (currentPage == 2) {
            boolean validated = true;
            if (FormUtils.isTextEqual(panInput, "")) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppHelper.isValidPan(panInput.getText().toString().trim())) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_enter_valid_pan_number));
            }
            if (!validated) {
                return;
            }

            // When eKYC is not yet verified, the whole form must pass validateForm before the
            // confirmation dialog appears. The dialog shows the PAN, Aadhaar, email and mobile
            // values, and Profile1IpClickListener takes them from there.
            if (ekycVerifiedText.getVisibility() != View.VISIBLE) {
                if (validateForm()) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        View view = LayoutInflater.from(this).inflate(R.layout.ekyc_dialog, null);

                        TextView pan = view.findViewById(R.id.tvPANNumber);
                        TextView aadhar = view.findViewById(R.id.tvAadhaarNumber);
                        TextView email = view.findViewById(R.id.tvEmail);
                        TextView mobile = view.findViewById(R.id.tvMobileNumber);
                        Button cancel = view.findViewById(R.id.btnCancel);
                        Button verify = view.findViewById(R.id.btnVerify);

                        pan.setText(panInput.getText().toString().trim());
                        aadhar.setText(aadharInput.getText().toString().trim());
                        email.setText(emailInput.getText().toString().trim());
                        mobile.setText(mobileInput.getText().toString().trim());

                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        cancel.setOnClickListener(new ProfileDismissListener(dialog));
                        verify.setOnClickListener(new Profile1IpClickListener(Profile1.this, mobile, pan, email, aadhar, dialog));
                        ViewUtils.applyTouchEffect(cancel, verify);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returns without advancing. A successful verify reply in onResponse makes
                // ekycVerifiedText visible and clicks nextButton, which runs this method again for
                // page 2 and this time moves on to page 3.
                return;
            }
        } else if (currentPage == 3) {
            boolean validated = true;
            // A null drawable means no image has been uploaded, or it was removed through the
            // remove/change menu.
            if (aadhaarFrontImage.getDrawable() == null) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            }
            if (!validated) {
                return;
            }
        } else if (currentPage == 4) {
            boolean validated = true;
            if (panImage.getDrawable() == null) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_upload_pan_card));
            }
            if (!validated) {
                return;
            }
        } else if (currentPage == 5) {
            boolean validated = true;
            if (photoImage.getDrawable() == null) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_upload_photo));
            }
            if (!validated) {
                return;
            }
        } else if (currentPage == 6) {
            boolean validated = true;
            if (bankDocumentImage.getDrawable() == null) {
                validated = false;
                AppHelper.showToast(Profile1.this, getResources().getString(R.string.please_upload_bank_passbook_cheque));
            }
            // Page 6 is the last page, so a bank document image triggers the update click instead
            // of a page change. The return below keeps the stepper on page 6 either way.
            if (validated) {
                updateButton.performClick();
            }
            return;
        }

        updateStepIndicator(currentPage + 1);
    }

    /**
     * Moves back one page, but page 1 stays on page 1. Going back does not check anything.
     */
    public void onPreviousClick(View v) {
        int currentPage = 0;
        try {
            currentPage = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {}

        if (currentPage != 1) {
            currentPage--;
        }

        updateStepIndicator(currentPage);
    }

    /**
     * Shows a remove/change menu for the PAN image. Remove clears the drawable, which makes page 4
     * fail its check again, and shows the upload layout. Change re-fires the upload layout's own
     * click handler.
     */
    public void onPANImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The transparent window background lets the menu layout's own shape show instead of the
        // default dialog frame. The other image menus below use the same setting.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removePhoto, changePhoto);
    }

    /**
     * Remove/change menu for the front Aadhaar image. Removing it makes page 3 fail its check
     * until a new image is added.
     */
    public void onAadhaarImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarFrontImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removePhoto, changePhoto);
    }

    /**
     * Remove/change menu for the back Aadhaar image. It mirrors the front-side handler but uses
     * aadhaarBackImage and aadhaarBackLayout.
     */
    public void onAadhaarBackImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removePhoto, changePhoto);
    }

    /**
     * Remove/change menu for the personal photo. Removing it blocks page 5 until a new photo is
     * set. The stored location and time text are not changed here.
     */
    public void onPhotoImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removePhoto, changePhoto);
    }

    /**
     * Remove/change menu for the bank document. Removing it blocks page 6 and therefore blocks the
     * update.
     */
    public void onBankDocumentClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bankDocumentImage.setImageDrawable(null);
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        });

        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bankDocumentLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removePhoto, changePhoto);
    }

    /**
     * uploadTarget is set before the picker opens so that the later camera or crop result is
     * placed in the front Aadhaar slot.
     */
    public void onAadhaarUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showPhotoPicker();
    }

    public void onAadhaarBackUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoPicker();
    }

    public void onPANUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showPhotoPicker();
    }

    /**
     * The photo skips the gallery option and always goes to the camera. If CAMERA permission is
     * missing, it is requested with code 6874, and the grant calls openCamera, which reads the
     * uploadTarget set here.
     */
    public void onPhotoUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.CAMERA) != 0) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCamera();
        }
    }

    public void onBankDocumentUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_bank_passbook_cheque);
        showPhotoPicker();
    }

    /**
     * Sends the profile only when validateForm passes. The loading dialog appears as soon as it is
     * constructed and is handed to the request and both listeners.
     */
    public void onUpdateClick(View v) {
        if (validateForm()) {
            LoadingDialog loadingDialog = new LoadingDialog();
            ProfileUploadRequest2 profileUploadRequest2 = new ProfileUploadRequest2(loadingDialog, ApiUrls.PROFILE_UPDATE, new ProfileSaveListener(loadingDialog), new ProfileSaveErrorListener(loadingDialog));
            RequestQueue requestQueue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
            // Per Volley's DefaultRetryPolicy arguments, the request has a 60000 ms timeout, 0
            // retries and a backoff multiplier of 1.0, so a slow upload gets one 60-second
            // attempt.
            profileUploadRequest2.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(profileUploadRequest2);
        }
    }

    /**
     * Offers camera or gallery for the slot already stored in uploadTarget. The camera needs
     * CAMERA permission (code 6874), and the gallery needs READ_EXTERNAL_STORAGE (code 7844)
     * before an ACTION_PICK with result code 100. If permission is missing, the request result
     * resumes the same action in onRequestPermissionsResult.
     */
    public final void showPhotoPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView takePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView selectImage = view.findViewById(R.id.tvSelectImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.CAMERA) != 0) {
                    if (Profile1.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    openCamera();
                }
            }
        });

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                    if (Profile1.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    } else {
                        PermissionRequester.requestPermissions(Profile1.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    }
                } else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 100);
                }
            }
        });

        ViewUtils.applyTouchEffect(takePhoto, selectImage);

    }

    /**
     * Starts the camera screen with result code 101. The personal photo uses PhotoCameraActivity
     * and every other slot uses CameraActivity. The extras give a title, a message and the
     * drawable id of a sample image for the current slot. If uploadTarget matches no slot, the
     * title and message are empty and the drawable id is 0.
     */
    public final void openCamera() {
        Intent intent;
        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(Profile1.this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(Profile1.this, CameraActivity.class);
        }

        String title = "", message = "";
        int photoId = 0;

        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            photoId = R.drawable.aadhaar_front;
        } else if(uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            photoId = R.drawable.aadhaar_back;
        } else if(uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            photoId = R.drawable.sample_pan_card;
        } else if(uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            photoId = R.drawable.sample_photo;
        } else if(uploadTarget.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
            title = getResources().getString(R.string.bank_passbook_cheque);
            message = getResources().getString(R.string.bank_passbook_msg);
            photoId = R.drawable.cheque;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", photoId);
        startActivityForResult(intent, 101);

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, is treated the same as
        // a denial in each case below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 12: location, 6874: camera, 7844: gallery
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    // Denying location shows the non-cancelable dialog, whose enable button runs
                    // checkLocationPermission again.
                    showLocationDialog();
                }
                break;
            case 6874:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // openCamera relies on uploadTarget still holding the slot chosen before the
                    // permission prompt.
                    openCamera();
                } else {
                    AppHelper.showToast(Profile1.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 100);
                } else {
                    AppHelper.showToast(Profile1.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Explains that location is required and offers to run the permission check again. Any
     * exception from show() is printed and the dialog is simply not shown.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled by touch or Back; enable re-runs the permission check and
        // cancel closes it.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResponse(String response, boolean status) {
        if (!status) {
            if (requestType.compareTo(pincodeRequest) == 0) {
                if (response.equals(ResponseStatus.INVALID_PINCODE.toString())) {
                    AppHelper.showToast(Profile1.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // The three fields are set in order, so a reply missing "district" sets
                        // taluka, then throws on district, and leaves state unchanged. The
                        // exception is only printed.
                        JSONObject jsonObject = new JSONObject(response);
                        talukaInput.setText(jsonObject.getString("taluka"));
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(otpRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" means the OTP was sent. The reference ID and hash from "data" go
                    // to Profile1OtpVerifyListener so that the verify step can send them back with
                    // the entered code.
                    if (Status.equals("1")) {
                        AppHelper.showToast(Profile1.this, message);
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        String OtpReferenceID = jsonObjectData.getString("otpReferenceID"), hash = jsonObjectData.getString("hash");
                        AlertDialog.Builder alert = new AlertDialog.Builder (this);
                        alert.setCancelable(false);
                        View view = LayoutInflater.from(this).inflate(R.layout.ekyc_otp_dialog, null);
                        OtpView otp = view.findViewById(R.id.otp_view);
                        Button cancel = view.findViewById(R.id.btnCancel);
                        Button verify = view.findViewById(R.id.btnVerify);
                        alert.setView(view);
                        // Stored in otpDialog so the verify branch can dismiss it.
                        // Profile1DismissClickListener gets this activity rather than the dialog.
                        otpDialog = alert.create();
                        otpDialog.show();
                        cancel.setOnClickListener(new Profile1DismissClickListener(this));
                        verify.setOnClickListener(new Profile1OtpVerifyListener(this, otp, OtpReferenceID, hash));
                        ViewUtils.applyTouchEffect(cancel, verify);
                    } else {
                        AppHelper.showToast(Profile1.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestType.compareTo(verifyRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On success the verified label becomes visible before nextButton is clicked.
                    // onNextClick reads that label, so this order lets page 2 advance instead of
                    // opening the eKYC dialog again.
                    if (Status.equals("1")) {
                        AppHelper.showToast(Profile1.this, message);
                        ekycVerifiedText.setVisibility(View.VISIBLE);
                        if (otpDialog != null) otpDialog.dismiss();
                        nextButton.performClick();
                    } else {
                        ekycVerifiedText.setVisibility(View.GONE);
                        AppHelper.showToast(Profile1.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the gallery pick (100) and the camera file (101) by sending the image to the crop
     * screen. It handles the crop result (203) by placing the bitmap in the slot named by
     * uploadTarget, and the location settings resolution (1) by restarting updates or showing the
     * location dialog.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // The crop ratio starts as 700:500. The photo slot raises the height to give 700:1000,
            // a portrait shape, and every other slot raises the width to give 1000:500, which is
            // 2:1 for cards and documents.
            int width = 700, height = 500;
            if(uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else  {
                width = 1000;
            }

            CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
            cropBuilder.setAutoZoomEnabled(false);
            cropBuilder.setAspectRatio(width, height);
            cropBuilder.start(Profile1.this);

        } else if(requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The camera activity returns the saved image path in the "file_path" extra, and it is
            // turned into a file Uri for the crop screen.
            String filePath = data.getStringExtra("file_path");
            Uri imageUri = Uri.fromFile(new File(filePath));
            int width = 700, height = 500;
            if(uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }

            CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
            cropBuilder.setAutoZoomEnabled(false);
            cropBuilder.setAspectRatio(width, height);
            cropBuilder.start(Profile1.this);
        } else if(requestCode == 203) {
            // result of the crop screen
            final CropImageView.CropResult result = CropImage.getActivityResult(data);

            switch (resultCode) {
                case RESULT_OK:
                    try{
                        Uri selectedImage = result.getUri();
                        // Loads the cropped image from its Uri. Any failure, including a null
                        // result, is caught and printed, and no slot changes.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        if(bitmap != null) {
                            if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                                aadhaarFrontImage.setImageBitmap(bitmap);
                                aadhaarLayout.setVisibility(View.GONE);
                            } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                                aadhaarBackImage.setImageBitmap(bitmap);
                                aadhaarBackLayout.setVisibility(View.GONE);
                            } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                                panImage.setImageBitmap(bitmap);
                                panLayout.setVisibility(View.GONE);
                            } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                                photoImage.setImageBitmap(bitmap);
                                photoLayout.setVisibility(View.GONE);
                                // Only the personal photo stamps the current coordinates and time.
                                // For example, latitude 23.02 and longitude 72.57 give
                                // "23.02,72.57", and the time uses the yyyy-MM-dd HH:mm:ss format.
                                locationText.setText(latitude + "," + longitude);
                                timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                            } else if (uploadTarget.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
                                bankDocumentImage.setImageBitmap(bitmap);
                                bankDocumentLayout.setVisibility(View.GONE);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 204:
                    // crop failed
                    final Throwable cropError = result.getError();
                    cropError.printStackTrace();
                    break;
            }
            // Cleared after every crop result, successful or not, so a later result cannot land in
            // the previous slot.
            uploadTarget = "";
        } else if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK: {
                    startLocationUpdates();
                    break;
                }
                // Declining the settings resolution shows the location dialog, which offers the
                // permission and settings check again.
                case RESULT_CANCELED: {
                    showLocationDialog();
                    break;
                }
            }
        }
    }

    /**
     * Re-encodes a bitmap as JPEG until it is at most 300 KB by integer division. It first tries
     * quality 100, then 90, 80 and so on. For example, 500 KB at 100 and 350 KB at 90 lead to a
     * third pass at 80, and if that gives 250 KB the bytes are returned.
     */
    public final byte[] compressImage(Bitmap bmp, String filePath) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        int quality = 90;
        // length / 1024 rounds down, so the loop stops once the size is below 301 × 1024 = 308224
        // bytes.
        while (bos.toByteArray().length / 1024 > 300) {
            bos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            quality = quality - 10;
        }
        return bos.toByteArray();
    }

    /**
     * A non-cancelable progress dialog with a transparent background that appears as soon as it is
     * constructed. onUpdateClick passes one instance to the upload request and both result
     * listeners, which can close it through dismissDialog.
     */
    public final class LoadingDialog {
        public Dialog dialog = null;
        public final Profile1 activity = Profile1.this;

        public LoadingDialog() {
            if(dialog == null) {
                dialog = new Dialog(Profile1.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Dismisses only a dialog that is currently showing, and prints and swallows any exception
         * from dismiss. Because of the isShowing check, calling it twice is harmless.
         */
        public static void dismissDialog(LoadingDialog dialog) {
            if(dialog.dialog!= null && dialog.dialog.isShowing()) {
                try {
                    dialog.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
