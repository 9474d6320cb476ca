/*
 * Shows and edits the signed-in user's profile and KYC documents. onCreate binds the views, builds
 * three tabs and a five-step wizard, and populateFields copies AppHelper.currentUser into them,
 * starting background downloads for any stored document images. The wizard step is kept only as
 * text in pageNumberText: onNextClick and onPreviousClick parse it, and showStep rewrites it.
 * Image capture runs through the shared uploadType string, which a click handler sets before a
 * permission check leads to the camera or gallery, then to the cropper, whose bitmap is routed
 * back by uploadType. onUpdateClick validates every tab, then queues a Volley request behind a
 * modal progress dialog.
 */
package com.fennotro.profile;

import app.click.FormUtils;
import app.click.InputHelper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import core.KycStatus;
import app.core.ProfileListener;
import app.core.Relation;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import com.fennotro.AppConstants;

import profile.listeners.ProfileNewDateSetListener;
import requests.OperatorListRequest;

/**
 * Implements ProfileListener through populateFields and ResponseListener through onResponse.
 * onResponse reads a reply holding taluka, district and state, which is what the pincode lookup
 * started in onCreate sends back.
 */
public class ProfileNew extends AppCompatActivity implements ProfileListener, ResponseListener {

    public static final int PLACEHOLDER_ARG = 0;

    /**
     * Bound by id in onCreate and filled from currentUser in populateFields. Most of these get an
     * all-caps input filter, so typed text is upper-cased as it is entered.
     */
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, addressInput, birthDateInput, pinCodeInput, cityInput, districtInput, stateInput, countryInput, emailInput, mobileInput, aadhaarNumberInput, panNumberInput, occupationInput, nomineeNameInput, landmarkInput, talukaInput, businessNameInput,
            gstInput, middleNameInput;
    /**
     * Hold display labels such as MALE or MARRIED, which populateFields maps from numeric codes.
     * onCreate hides their layouts, but populateFields still sets their text.
     */
    public AutoCompleteTextView genderInput, nomineeRelationInput, maritalStatusInput;
    /**
     * Tabs are added in a fixed order, so index 0 is personal, 1 is address and 2 is KYC.
     * onUpdateClick and populateFields select tabs by these indexes.
     */
    public TabHost tabHost;
    /**
     * showStep sets whether previousButton and nextButton are enabled. onNextClick presses
     * updateButton in code when step 5 passes its check.
     */
    public Button updateButton, previousButton, nextButton;
    /**
     * An image view with a null drawable counts as "not supplied". onNextClick tests getDrawable()
     * against null, and the remove menus clear the drawable to mark a slot empty again.
     */
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage, stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public TextInputLayout landmarkLayout, userTypeLayout, emailLayout, middleNameLayout, genderLayout, maritalStatusLayout, occupationLayout, nomineeNameLayout, nomineeRelationLayout;
    /**
     * The only record of the current wizard step, stored as the text "1" to "5". It is written by
     * showStep and parsed back by onNextClick and onPreviousClick.
     */
    public TextView pageNumberText, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    /**
     * Names the image slot the next capture or pick should fill. It holds one of the string
     * resources upload_aadhar, upload_aadhaar_back, upload_pan or upload_photo, and is compared
     * with equals. The cropper branch of onActivityResult resets it to "".
     */
    public String uploadType = "";
    /**
     * stepLayout1 to stepLayout5 are the wizard pages. aadhaarLayout, panLayout, photoLayout and
     * aadhaarBackLayout are upload prompts, visible while their image slot is empty and hidden
     * once an image is set or being loaded.
     */
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5, aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    /**
     * The four Locked flags are set to true when KYC is approved. isPincodeLookupEnabled stays
     * false until populateFields has written the stored pincode, which keeps the text watcher from
     * looking it up.
     */
    public Boolean aadhaarFrontLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false, isPincodeLookupEnabled = false, isKycView = false, isUtiView = false;

    @Override
    public final void populateFields() {

        String type = "";
        int userType = 0;

        // A missing or non-numeric type string is caught, which leaves userType at 0. No case
        // matches 0, so the user-type field is set to an empty string.
        try {
            userType = Integer.parseInt(AppHelper.currentUser.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maps the role code to a label resource. For example, a stored type "5" parses to 5 and
        // shows the retailer string; codes outside 1 to 7 leave the label empty.
        switch (userType) {
            case 1:
                type = getResources().getString(com.sr_plus.R.string.master_admin);
                break;
            case 2:
                type = getResources().getString(com.sr_plus.R.string.white_label);
                break;
            case 3:
                type = getResources().getString(com.sr_plus.R.string.master_distributor);
                break;
            case 4:
                type = getResources().getString(com.sr_plus.R.string.distributor);
                break;
            case 5:
                type = getResources().getString(com.sr_plus.R.string.retailer);
                break;
            case 6:
                type = getResources().getString(com.sr_plus.R.string.customer);
                break;
            case 7:
                type = getResources().getString(com.sr_plus.R.string.api_user);
                break;
        }

        userTypeInput.setText(type);
        firstNameInput.setText(AppHelper.currentUser.getFname());
        lastNameInput.setText(AppHelper.currentUser.getLname());
        addressInput.setText(AppHelper.currentUser.getAddress());
        birthDateInput.setText(AppHelper.currentUser.getDob());
        pinCodeInput.setText(AppHelper.currentUser.getPincode());
        cityInput.setText(AppHelper.currentUser.getCity());
        districtInput.setText(AppHelper.currentUser.getDist());
        stateInput.setText(AppHelper.currentUser.getState());
        // The country is written as India whatever the stored profile holds.
        countryInput.setText("India");
        emailInput.setText(AppHelper.currentUser.getEmail());
        mobileInput.setText(AppHelper.currentUser.getMobile());
        aadhaarNumberInput.setText(AppHelper.currentUser.getAdhar_no());
        panNumberInput.setText(AppHelper.currentUser.getPan_no());
        talukaInput.setText(AppHelper.currentUser.getTaluka());
        businessNameInput.setText(AppHelper.currentUser.getBusiness_name());
        gstInput.setText(AppHelper.currentUser.getGst_number());

        middleNameInput.setText(AppHelper.currentUser.getMiddle_name());
        // Gender codes "1", "2" and "3" become MALE, FEMALE and OTHER. Any other code leaves the
        // field with whatever text it already had.
        if (AppHelper.currentUser.getGender().equals("1"))
            genderInput.setText("MALE");
        else if (AppHelper.currentUser.getGender().equals("2"))
            genderInput.setText("FEMALE");
        else if (AppHelper.currentUser.getGender().equals("3"))
            genderInput.setText("OTHER");

        // Marital codes "1" and "2" become MARRIED and UNMARRIED. Other codes leave the field
        // untouched.
        if (AppHelper.currentUser.getMarital_status().equals("1"))
            maritalStatusInput.setText("MARRIED");
        else if (AppHelper.currentUser.getMarital_status().equals("2"))
            maritalStatusInput.setText("UNMARRIED");

        occupationInput.setText(AppHelper.currentUser.getOccupation());
        nomineeNameInput.setText(AppHelper.currentUser.getNominee_name());
        // Relation turns the stored nominee relation code into its display name.
        nomineeRelationInput.setText(new Relation().getNameForCode(AppHelper.currentUser.getNominee_relation()));
        landmarkInput.setText(AppHelper.currentUser.getLandmark());

        // Enabled only after pinCodeInput was filled above. Writing the stored pincode therefore
        // does not trigger a lookup, while later edits by the user do.
        isPincodeLookupEnabled = true;
        // With approved KYC, all four upload prompts are hidden, and the number fields and image
        // views are disabled so they no longer take input or clicks.
        if (AppHelper.currentUser.getKyc_status().equals(KycStatus.APPROVED.toString())) {
            aadhaarFrontLocked = true;
            aadhaarNumberInput.setEnabled(false);
            aadhaarLayout.setVisibility(View.GONE);
            aadhaarImage.setEnabled(false);
            aadhaarBackLocked = true;
            aadhaarNumberInput.setEnabled(false);
            aadhaarBackLayout.setVisibility(View.GONE);
            aadhaarBackImage.setEnabled(false);
            panLocked = true;
            panNumberInput.setEnabled(false);
            panLayout.setVisibility(View.GONE);
            panImage.setEnabled(false);
            photoLocked = true;
            photoLayout.setVisibility(View.GONE);
            photoImage.setEnabled(false);
        }

        // For each stored file name, the prompt is hidden at once and the image is fetched from
        // BASE_IMAGE_URL plus that name off the main thread. If the download or decode gives no
        // bitmap, the task shows the prompt again.
        if(!AppHelper.currentUser.getAdhar_file().trim().equals("")) {
            aadhaarLayout.setVisibility(View.GONE);
            new AadhaarLoadTask().execute(new String[]{AppConstants.BASE_IMAGE_URL + AppHelper.currentUser.getAdhar_file()});
        }
        if(!AppHelper.currentUser.getAdhar_file_back().trim().equals("")) {
            aadhaarBackLayout.setVisibility(View.GONE);
            new AadhaarBackLoadTask().execute(new String[]{AppConstants.BASE_IMAGE_URL + AppHelper.currentUser.getAdhar_file_back()});
        }
        if(!AppHelper.currentUser.getPan_file().trim().equals("")) {
            panLayout.setVisibility(View.GONE);
            new PanLoadTask().execute(new String[]{AppConstants.BASE_IMAGE_URL + AppHelper.currentUser.getPan_file()});
        }
        if(!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            photoLayout.setVisibility(View.GONE);
            new PhotoLoadTask().execute(new String[]{AppConstants.BASE_IMAGE_URL + AppHelper.currentUser.getPhoto_file()});
        }

        // Email is editable only while empty. Once a stored email is shown, the field is disabled
        // and its box is greyed.
        if (FormUtils.isTextEqualTo(emailInput, "")) {
            emailInput.setEnabled(true);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
        } else {
            emailInput.setEnabled(false);
            emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, com.sr_plus.R.color.light_gray));
        }

        // The extras are checked as an else-if chain, so only the first matching group takes
        // effect. The KYC-view branch needs both is_kyc_view and request_type to be present.
        Intent intent = getIntent();
        if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
            isKycView = intent.getBooleanExtra("is_kyc_view", false);
            intent.getIntExtra("request_type", 0);
            if (isKycView) {
                tabHost.setCurrentTab(2);
            }
        } else if(intent.hasExtra("is_qr_view")) {
            Boolean qrView = FormUtils.getBooleanExtra(intent, "is_qr_view", false);
            if(qrView) {
                tabHost.setCurrentTab(2);
            }
        } else if(intent.hasExtra("UpdateKYC")) {
            Boolean UpdateKYC = FormUtils.getBooleanExtra(intent, "UpdateKYC", false);
            if(UpdateKYC) {
                getSupportActionBar().setTitle(com.sr_plus.R.string.update_kyc);
                tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
                tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
                tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
                tabHost.setCurrentTab(2);
            }
        } else if(intent.hasExtra("is_uti_view")) {
            // Only stored here; nothing else in this method reads it.
            isUtiView = intent.getBooleanExtra("is_uti_view", false);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showStep(int step) {

        stepIcon1.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        stepLine1.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_gray, null));

        stepLabel1.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(com.sr_plus.R.string.next);

        // Written for every step value, so the next parse in onNextClick or onPreviousClick reads
        // back exactly what was shown.
        pageNumberText.setText(String.valueOf(step));

        // On step 1, Previous stays disabled because there is no earlier page.
        if (step == 1) {
            stepIcon1.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(com.sr_plus.R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(com.sr_plus.R.string.next);

            stepLine1.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(com.sr_plus.R.string.next);

            stepLine1.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(com.sr_plus.R.string.next);

            stepLine1.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(com.sr_plus.R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, com.sr_plus.R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step, the Next button reads "update", because onNextClick submits
            // instead of advancing.
            nextButton.setText(com.sr_plus.R.string.update);

            stepLine1.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));
            stepLine4.setBackground(getResources().getDrawable(com.sr_plus.R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(com.sr_plus.R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // These defaults are replaced in both branches below. A portrait photo
                        // crops at 700:1000, and every document crops at 1000:500, which is 2:1.
                        int width = 700, height = 500;
                        Uri sourceUri = data.getData();

                        if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_photo))) {
                            height = 1000;
                        } else {
                            width = 1000;
                            height = 500;
                        }

                        // Disabling auto-zoom and fixing the aspect ratio keeps the crop frame to
                        // the document or portrait shape. Starting from this activity sends the
                        // cropped result back through onActivityResult.
                        CropImage.ActivityBuilder cropBuilder = CropImage.activity(sourceUri);
                        cropBuilder.setAutoZoomEnabled(false);
                        cropBuilder.setAspectRatio(width, height);
                        cropBuilder.start(ProfileNew.this);
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        int width = 700, height = 500;

                        // The camera screen must return the saved image path in the file_path
                        // extra, since it is wrapped directly in a File URI.
                        String path = data.getStringExtra("file_path");
                        Uri sourceUri = Uri.fromFile(new File(path));

                        if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_photo))) {
                            height = 1000;
                        } else {
                            width = 1000;
                            height = 500;
                        }

                        CropImage.ActivityBuilder cropBuilder = CropImage.activity(sourceUri);
                        cropBuilder.setAutoZoomEnabled(false);
                        cropBuilder.setAspectRatio(width, height);
                        cropBuilder.start(ProfileNew.this);
                    }
                }
                break;
            // Matches the cropper's own request code. Its error result code 204 is handled in the
            // second branch. The crop result is read before resultCode is checked, so result is
            // available in both branches.
            case 203:
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        // Decodes the cropped file from its URI. Any failure is caught and
                        // printed, which leaves the slot and its prompt unchanged.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        if (bitmap != null) {
                            // The slot is chosen by comparing uploadType with the four resource
                            // strings. When uploadType is "" nothing matches, so the bitmap is
                            // dropped.
                            if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_aadhar))) {
                                aadhaarImage.setImageBitmap(bitmap);
                                aadhaarLayout.setVisibility(View.GONE);
                            } else if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_aadhaar_back))) {
                                aadhaarBackImage.setImageBitmap(bitmap);
                                aadhaarBackLayout.setVisibility(View.GONE);
                            } else if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_pan))) {
                                panImage.setImageBitmap(bitmap);
                                panLayout.setVisibility(View.GONE);
                            } else if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_photo))) {
                                photoImage.setImageBitmap(bitmap);
                                photoLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 204) {
                    result.getError().printStackTrace();
                }

                // Cleared after every crop outcome, so a later result cannot land in the slot
                // chosen for an earlier capture.
                uploadType = "";
                break;
        }
    }

    /**
     * Checks the current wizard page and advances only when it passes. The page is read from
     * pageNumberText; a value that will not parse becomes 0, which falls through to the final else
     * and returns. Each failure shows a toast and leaves the page unchanged. For example, on page
     * 2 with only the front Aadhaar image present, the back-side toast appears and showStep is not
     * called.
     */
    public void onNextClick(View view) {
        int current = 0;
        try {
            current = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (current == 1) {
            boolean flag;
            if (FormUtils.isTextEqualTo(aadhaarNumberInput, "")) {
                flag = false;
                AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_aadhar_number));
            } else {
                // Only the length reported by FormUtils is checked here, and it must be exactly
                // 12. A blank value is caught just above with its own message.
                if (FormUtils.getTextLength(aadhaarNumberInput) == 12) {
                    flag = true;
                } else {
                    flag = false;
                    AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_valid_aadhar_number));
                }
            }

            if (!flag) {
                return;
            }
        } else if (current == 2) {
            boolean flag;
            if (aadhaarImage.getDrawable() == null) {
                flag = false;
                AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_upload_front_side_of_aadhaar_card));
            } else {
                if (aadhaarBackImage.getDrawable() != null) {
                    flag = true;
                } else {
                    flag = false;
                    AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_upload_back_side_of_aadhaar_card));
                }
            }

            if (!flag) {
                return;
            }
        } else if (current == 3) {
            boolean flag;
            if (FormUtils.isTextEqualTo(panNumberInput, "")) {
                flag = false;
                AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_pan_number));
            } else {
                // PAN format is judged by AppHelper.isValidPan on the trimmed text. The input
                // filter already caps it at 10 upper-case characters.
                if (AppHelper.isValidPan(panNumberInput.getText().toString().trim())) {
                    flag = true;
                } else {
                    flag = false;
                    AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_valid_pan_number));
                }
            }

            if (!flag) {
                return;
            }
        } else if (current == 4) {
            boolean flag;
            if (panImage.getDrawable() == null) {
                flag = false;
                AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_upload_pan_card));
            } else {
                flag = true;
            }

            if (!flag) {
                return;
            }
        } else if (current == 5) {
            boolean flag;
            if (photoImage.getDrawable() == null) {
                flag = false;
                AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_upload_photo));
            } else {
                flag = true;
            }

            // There is no page 6, so a valid photo on page 5 runs updateButton's click handling.
            // Both branches return so that showStep(6) is never reached.
            if (flag) {
                updateButton.performClick();
                return;
            } else {
                return;
            }
        } else {
            return;
        }

        showStep(current + 1);
    }

    /**
     * Goes straight to the camera for the profile photo, skipping the source menu. uploadType is
     * set first, so the capture started after a later permission grant still fills the photo slot.
     * Both branches request CAMERA with code 6874.
     */
    public void onPhotoUploadClick(View view) {
        uploadType = getResources().getString(com.sr_plus.R.string.upload_photo);
        if (ContextCompat.checkSelfPermission(ProfileNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
            else
                ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
        } else {
            launchImageCapture();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchImageCapture();
                } else {
                    AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent ic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(ic, 100);
                } else {
                    AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Validates the text fields in a fixed order and stops at the first failure. The order is
     * first name, last name, birth date, pincode present, address, pincode length, village or
     * city, taluka, district, state, Aadhaar, PAN, then the optional GST. Each failure switches to
     * the tab holding that field. For example, a five-digit pincode "56001" passes the empty check
     * but fails the length-6 check, which marks pinCodeInput and opens tab 1. Document images are
     * not checked here; the wizard checks them.
     */
    public void onUpdateClick(View view) {
        View focusView = null;
        boolean cancel = false;

        // Trimmed once here and reused below. An empty GST is allowed and skips both of its
        // checks.
        String GST = InputHelper.getTrimmedText(gstInput);

        if (FormUtils.isTextEqualTo(firstNameInput, "")) {
            firstNameInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            focusView = firstNameInput;
            cancel = true;
        } else {
            if (FormUtils.isTextEqualTo(lastNameInput, "")) {
                lastNameInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                focusView = lastNameInput;
                cancel = true;
            } else {
                if (FormUtils.isTextEqualTo(birthDateInput, "")) {
                    AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_birth_date));
                    tabHost.setCurrentTab(0);
                    focusView = birthDateInput;
                    cancel = true;
                } else {
                    if (FormUtils.isTextEqualTo(pinCodeInput, "")) {
                        pinCodeInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_pincode));
                        tabHost.setCurrentTab(1);
                        focusView = pinCodeInput;
                        cancel = true;
                    } else {
                        if (FormUtils.isTextEqualTo(addressInput, "")) {
                            addressInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_address));
                            tabHost.setCurrentTab(1);
                            focusView = addressInput;
                            cancel = true;
                        } else {
                            // The empty case was handled above, so here only the six-character
                            // length decides the outcome.
                            if (!FormUtils.isTextEqualTo(pinCodeInput, "") && FormUtils.getTextLength(pinCodeInput) != 6) {
                                pinCodeInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_valid_pincode));
                                tabHost.setCurrentTab(1);
                                focusView = pinCodeInput;
                                cancel = true;
                            } else {
                                if (FormUtils.isTextEqualTo(cityInput, "")) {
                                    cityInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_village));
                                    tabHost.setCurrentTab(1);
                                    focusView = cityInput;
                                    cancel = true;
                                } else {
                                    if (FormUtils.isTextEqualTo(talukaInput, "")) {
                                        talukaInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_taluka));
                                        tabHost.setCurrentTab(1);
                                        focusView = talukaInput;
                                        cancel = true;
                                    } else {
                                        if (FormUtils.isTextEqualTo(districtInput, "")) {
                                            districtInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_district));
                                            tabHost.setCurrentTab(1);
                                            focusView = districtInput;
                                            cancel = true;
                                        } else {
                                            if (FormUtils.isTextEqualTo(stateInput, "")) {
                                                stateInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_state));
                                                tabHost.setCurrentTab(1);
                                                focusView = stateInput;
                                                cancel = true;
                                            } else {
                                                // The Aadhaar and PAN failures report by toast and
                                                // leave focusView null. Only the KYC tab is opened,
                                                // and no field receives focus.
                                                if (FormUtils.isTextEqualTo(aadhaarNumberInput, "")) {
                                                    AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_aadhar_number));
                                                    tabHost.setCurrentTab(2);
                                                    cancel = true;
                                                } else {
                                                    if (FormUtils.getTextLength(aadhaarNumberInput) != 12) {
                                                        AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_valid_aadhar_number));
                                                        tabHost.setCurrentTab(2);
                                                        cancel = true;
                                                    } else {
                                                        if (FormUtils.isTextEqualTo(panNumberInput, "")) {
                                                            AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_pan_number));
                                                            tabHost.setCurrentTab(2);
                                                            cancel = true;
                                                        } else {
                                                            if (!AppHelper.isValidPan(panNumberInput.getText().toString().trim())) {
                                                                AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.please_enter_valid_pan_number));
                                                                tabHost.setCurrentTab(2);
                                                                cancel = true;
                                                            } else {
                                                                // A non-empty GST must be exactly 15 characters and
                                                                // also pass AppHelper.isValidGstin. Unlike the other
                                                                // checks, a GST failure does not change the tab.
                                                                if (!GST.equals("")) {
                                                                    if (GST.length() != 15) {
                                                                        gstInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_valid_gst_number));
                                                                        focusView = gstInput;
                                                                        cancel = true;
                                                                    } else {
                                                                        if (!AppHelper.isValidGstin(GST)) {
                                                                            gstInput.setError(getResources().getString(com.sr_plus.R.string.please_enter_valid_gst_number));
                                                                            focusView = gstInput;
                                                                            cancel = true;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // On failure, focus moves to the first bad field when one was recorded.
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Creating the helper shows the modal progress dialog at once. The same instance is
            // handed to the request and to both listeners.
            ProgressDialogHelper progressHelper = new ProgressDialogHelper();
            Request uploadRequest =
                    new ProfileUpdateRequest(
                            progressHelper,
                            ApiUrls.PROFILE_UPDATE_URL,
                            new ProfileUpdateResponseListener(progressHelper),
                            new ProfileErrorListener(progressHelper)
                    );
            // CrashlyticsBridge supplies the Volley queue this upload is added to.
            RequestQueue requestQueue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
            // The request gets a 60,000 ms timeout, zero retries and a backoff multiplier of 1, so
            // the update is sent in a single attempt.
            uploadRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
            requestQueue.add(uploadRequest);
        }
    }

    /**
     * Opens the capture screen for the slot named by uploadType. The portrait photo uses
     * PhotoCameraActivity and the three document sides use CameraActivity. The Title, Message and
     * Photo extras give the screen its heading, its instruction and the drawable id of a sample
     * image. The result comes back with request code 101, which sends the saved file on to the
     * cropper.
     */
    public final void launchImageCapture() {
        Intent intent;
        if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_photo))) {
            intent = new Intent(ProfileNew.this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(ProfileNew.this, CameraActivity.class);
        }
        // If uploadType matches none of the four strings, the extras go out as empty strings and
        // sample id 0.
        String title = "";
        int sampleImage = 0;
        String msg = "";

        if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_aadhar))) {
            title = getResources().getString(com.sr_plus.R.string.aadhaar_card);
            msg = getResources().getString(com.sr_plus.R.string.aadhaar_msg_front);
            sampleImage = com.sr_plus.R.drawable.aadhaar_front;
        } else if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_aadhaar_back))) {
            title = getResources().getString(com.sr_plus.R.string.aadhaar_card);
            msg = getResources().getString(com.sr_plus.R.string.aadhaar_msg_back);
            sampleImage = com.sr_plus.R.drawable.aadhaar_back;
        } else if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_pan))) {
            title = getResources().getString(com.sr_plus.R.string.pan_card);
            msg = getResources().getString(com.sr_plus.R.string.pan_msg);
            sampleImage = com.sr_plus.R.drawable.sample_pan_card;
        } else if (uploadType.equals(getResources().getString(com.sr_plus.R.string.upload_photo))) {
            title = getResources().getString(com.sr_plus.R.string.photo);
            msg = getResources().getString(com.sr_plus.R.string.photo_msg);
            sampleImage = com.sr_plus.R.drawable.sample_photo;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", msg);
        intent.putExtra("Photo", sampleImage);
        startActivityForResult(intent, 101);
    }

    @Override
    public final void onResponse(String response, boolean error) {
        if (!error) {
            if (response.equals(ResponseStatus.INVALID_PINCODE.toString())) {
                AppHelper.showToast(ProfileNew.this, getResources().getString(com.sr_plus.R.string.invalid_pincode));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // All three keys are read before any field is written. A reply missing one key
                    // throws JSONException, so none of the three fields change.
                    String TatlukaName = jsonObject.getString("taluka");
                    String DistrictName = jsonObject.getString("district");
                    String stateName = jsonObject.getString("state");
                    talukaInput.setText(TatlukaName);
                    districtInput.setText(DistrictName);
                    stateInput.setText(stateName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a remove-or-change menu for the Aadhaar back image. Remove clears the drawable, which
     * makes the page-2 check in onNextClick fail, and shows the upload prompt again. Change
     * dismisses the menu and clicks the prompt layout in code. performClick runs its click
     * listener even while the layout is GONE.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);
        View view1 = inflater.inflate(com.sr_plus.R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(com.sr_plus.R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(com.sr_plus.R.id.tvChangeImage);

        builder.setView(view1);

        final AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout supply the menu's own shape.
        // getWindow is read after create, when the window exists.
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

        ViewUtils.setupClickFeedback(removeImage, changeImage);
    }

    /**
     * Records the Aadhaar back slot before showing the source menu. The camera, gallery and
     * cropper steps that follow all read uploadType to decide where the image goes.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadType = getResources().getString(com.sr_plus.R.string.upload_aadhaar_back);
        showImageSourceMenu();
    }

    /**
     * Same remove-or-change menu for the Aadhaar front image. It acts on aadhaarImage and
     * aadhaarLayout.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);
        View view1 = inflater.inflate(com.sr_plus.R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(com.sr_plus.R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(com.sr_plus.R.id.tvChangeImage);

        builder.setView(view1);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.setupClickFeedback(removeImage, changeImage);
    }

    /**
     * Records the Aadhaar front slot, then lets the user choose camera or gallery.
     */
    public void onAadhaarUploadClick(View view) {
        uploadType = getResources().getString(com.sr_plus.R.string.upload_aadhar);
        showImageSourceMenu();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sr_plus.R.layout.activity_profile);

        getSupportActionBar().setTitle(com.sr_plus.R.string.profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = (TabHost) findViewById(com.sr_plus.R.id.tabHost);
        // A TabHost found by id must have setup called on it before addTab.
        tabHost.setup();

        // This order of addTab calls fixes the tab indexes 0, 1 and 2 used elsewhere.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(com.sr_plus.R.string.personal));
        tabSpec.setContent(com.sr_plus.R.id.tab1);
        tabSpec.setIndicator(getResources().getString(com.sr_plus.R.string.personal));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec(getString(com.sr_plus.R.string.address));
        tabSpec.setContent(com.sr_plus.R.id.tab2);
        tabSpec.setIndicator(getResources().getString(com.sr_plus.R.string.address));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec(getString(com.sr_plus.R.string.kyc));
        tabSpec.setContent(com.sr_plus.R.id.tab3);
        tabSpec.setIndicator(getResources().getString(com.sr_plus.R.string.kyc));
        tabHost.addTab(tabSpec);

        userTypeInput = findViewById(com.sr_plus.R.id.txtUserType);
        firstNameInput = findViewById(com.sr_plus.R.id.txtFirstName);
        lastNameInput = findViewById(com.sr_plus.R.id.txtLastName);
        addressInput = findViewById(com.sr_plus.R.id.txtAddress);
        birthDateInput = findViewById(com.sr_plus.R.id.txtBirthDate);
        pinCodeInput = findViewById(com.sr_plus.R.id.txtPinCode);
        cityInput = findViewById(com.sr_plus.R.id.txtCity);
        districtInput = findViewById(com.sr_plus.R.id.txtDistrict);
        stateInput = findViewById(com.sr_plus.R.id.txtState);
        countryInput = findViewById(com.sr_plus.R.id.txtCountry);
        emailInput = findViewById(com.sr_plus.R.id.txtEmailID);
        mobileInput = findViewById(com.sr_plus.R.id.txtMobileNumber);
        updateButton = findViewById(com.sr_plus.R.id.btnUpdate);
        aadhaarNumberInput = findViewById(com.sr_plus.R.id.txtAadharNumber);
        panNumberInput = findViewById(com.sr_plus.R.id.txtPANNumber);
        aadhaarImage = findViewById(com.sr_plus.R.id.ivUploadAadhar);
        panImage = findViewById(com.sr_plus.R.id.ivUploadPAN);
        photoImage = findViewById(com.sr_plus.R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(com.sr_plus.R.id.ivUploadAadharBack);
        emailLayout = findViewById(com.sr_plus.R.id.txtIpEmail);
        talukaInput = findViewById(com.sr_plus.R.id.txtTaluka);
        businessNameInput = findViewById(com.sr_plus.R.id.txtBusinessName);
        gstInput = findViewById(com.sr_plus.R.id.txtGSTNumber);

        genderLayout = findViewById(com.sr_plus.R.id.txtIpGender);
        genderInput = findViewById(com.sr_plus.R.id.txtGender);
        maritalStatusLayout = findViewById(com.sr_plus.R.id.txtIpMaritalStatus);
        maritalStatusInput = findViewById(com.sr_plus.R.id.txtMaritalStatus);
        occupationLayout = findViewById(com.sr_plus.R.id.txtIpOccupation);
        occupationInput = findViewById(com.sr_plus.R.id.txtOccupation);
        nomineeNameLayout = findViewById(com.sr_plus.R.id.txtIpNomineeName);
        nomineeNameInput = findViewById(com.sr_plus.R.id.txtNomineeName);
        nomineeRelationLayout = findViewById(com.sr_plus.R.id.txtIpNomineeRelation);
        nomineeRelationInput = findViewById(com.sr_plus.R.id.txtNomineeRelation);
        landmarkLayout = findViewById(com.sr_plus.R.id.txtIpLandmark);
        landmarkInput = findViewById(com.sr_plus.R.id.txtLandmark);
        userTypeLayout = findViewById(com.sr_plus.R.id.txtILUserType);

        pageNumberText = findViewById(com.sr_plus.R.id.tvPageNumber);

        stepIcon1 = findViewById(com.sr_plus.R.id.imageView1);
        stepIcon2 = findViewById(com.sr_plus.R.id.imageView2);
        stepIcon3 = findViewById(com.sr_plus.R.id.imageView3);
        stepIcon4 = findViewById(com.sr_plus.R.id.imageView4);
        stepIcon5 = findViewById(com.sr_plus.R.id.imageView5);

        stepLine1 = findViewById(com.sr_plus.R.id.view1);
        stepLine2 = findViewById(com.sr_plus.R.id.view2);
        stepLine3 = findViewById(com.sr_plus.R.id.view3);
        stepLine4 = findViewById(com.sr_plus.R.id.view4);

        stepLabel1 = findViewById(com.sr_plus.R.id.textView1);
        stepLabel2 = findViewById(com.sr_plus.R.id.textView2);
        stepLabel3 = findViewById(com.sr_plus.R.id.textView3);
        stepLabel4 = findViewById(com.sr_plus.R.id.textView4);
        stepLabel5 = findViewById(com.sr_plus.R.id.textView5);

        stepLayout1 = findViewById(com.sr_plus.R.id.layout1);
        stepLayout2 = findViewById(com.sr_plus.R.id.layout2);
        stepLayout3 = findViewById(com.sr_plus.R.id.layout3);
        stepLayout4 = findViewById(com.sr_plus.R.id.layout4);
        stepLayout5 = findViewById(com.sr_plus.R.id.layout5);

        previousButton = findViewById(com.sr_plus.R.id.btnPrevious);
        nextButton = findViewById(com.sr_plus.R.id.btnNext);

        aadhaarLayout = findViewById(com.sr_plus.R.id.aadhaar_layout);
        panLayout = findViewById(com.sr_plus.R.id.pan_layout);
        photoLayout = findViewById(com.sr_plus.R.id.photo_layout);
        aadhaarBackLayout = findViewById(com.sr_plus.R.id.aadhaar_layout_back);
        middleNameLayout = findViewById(com.sr_plus.R.id.txtIpMiddleName);
        middleNameInput = findViewById(com.sr_plus.R.id.txtMiddleName);

        // setFilters replaces any filters set in the layout. PAN is limited to 10 upper-case
        // characters and GST to 15, which matches the length checks in onUpdateClick.
        panNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        middleNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        nomineeNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        landmarkInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        occupationInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Starts an OperatorListRequest, with this activity passed as its context and its listener
        // arguments.
        new OperatorListRequest(this, this, ProfileNew.this, true, 6).execute();

        // Opens a date picker set to the date already in the field, parsed as dd/MM/yyyy, or to
        // today when the field is empty. A parse failure takes its date from
        // FormUtils.handleDateParseError. For example, "05/03/1990" gives year 1990, month index 2
        // and day 5, because Calendar months count from 0 as DatePickerDialog expects.
        // ProfileNewDateSetListener receives the chosen date, and InputHelper sets the picker's
        // maximum date and shows the dialog.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                if (!FormUtils.isTextEqualTo(birthDateInput, "")) {
                    Date setDate;
                    try {
                        setDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        setDate = FormUtils.handleDateParseError(e);
                    }
                    c.setTime(setDate);
                }

                int td_year = c.get(Calendar.YEAR);
                int td_month = c.get(Calendar.MONTH);
                int td_day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileNew.this, new ProfileNewDateSetListener(ProfileNew.this), td_year, td_month, td_day);
                InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        // Looks up the location after every edit that leaves exactly six characters, once lookups
        // are enabled. The trimmed pincode is encrypted by AppHelper and sent to PINCODE_URL.
        // Editing away from six characters and back to six sends a new request.
        pinCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isPincodeLookupEnabled && FormUtils.getTextLength(pinCodeInput) == 6) {
                    HashMap<String, String> request = new HashMap<>();
                    request.put("pincode", AppHelper.encryptString(pinCodeInput.getText().toString().trim()));
                    new ApiRequest(ProfileNew.this, ProfileNew.this, ApiUrls.PINCODE_URL, request, ProfileNew.this, true).execute();
                }
            }
        });

        // Adds click feedback to the tappable views.
        ViewUtils.setupClickFeedback(birthDateInput, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // The wizard always opens on page 1. The optional personal fields are then hidden, while
        // the user-type field stays visible.
        showStep(1);
        middleNameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        occupationLayout.setVisibility(View.GONE);
        nomineeNameLayout.setVisibility(View.GONE);
        nomineeRelationLayout.setVisibility(View.GONE);
        landmarkLayout.setVisibility(View.GONE);
        userTypeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the stored Aadhaar front image. doInBackground runs off the main thread: it opens
     * the URL through Firebase Performance's instrumented openStream, decodes the bitmap, and
     * returns null on any failure. onPostExecute runs on the main thread and either shows the
     * bitmap or makes the prompt visible again.
     */
    public final class AadhaarLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            // The caller passes a String[], which Java's varargs hands through as the parameter
            // array itself. That is why this cast succeeds.
            String url = ((String[]) params)[0];
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(aURL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                aadhaarImage.setImageBitmap(bitmap);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Remove-or-change menu for the PAN image. Removing clears panImage, so the page-4 check in
     * onNextClick fails until a new image is supplied.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);
        View view1 = inflater.inflate(com.sr_plus.R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(com.sr_plus.R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(com.sr_plus.R.id.tvChangeImage);

        builder.setView(view1);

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

        ViewUtils.setupClickFeedback(removeImage, changeImage);
    }

    /**
     * Records the PAN slot, then shows the camera-or-gallery menu.
     */
    public void onPANUploadClick(View view) {
        uploadType = getResources().getString(com.sr_plus.R.string.upload_pan);
        showImageSourceMenu();
    }

    /**
     * Remove-or-change menu for the portrait photo. Removing clears photoImage, so the page-5
     * check blocks submission until a new photo is set.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);
        View view1 = inflater.inflate(com.sr_plus.R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(com.sr_plus.R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(com.sr_plus.R.id.tvChangeImage);

        builder.setView(view1);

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

        ViewUtils.setupClickFeedback(removeImage, changeImage);
    }

    /**
     * Goes back one wizard page without validating anything. Page 1 stays on 1. A page number that
     * will not parse becomes 0, and showStep(0) then hides every page.
     */
    public void onPreviousClick(View view) {
        int current = 0;
        try {
            current = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (current != 1) {
            current = current - 1;
        }

        showStep(current);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Asks whether to take a photo or pick one from the gallery, for the slot already stored in
     * uploadType. A missing CAMERA permission is requested with code 6874, and a missing
     * READ_EXTERNAL_STORAGE permission with code 7844. onRequestPermissionsResult then resumes the
     * same action. With permission already held, the capture screen or the gallery opens directly.
     */
    public final void showImageSourceMenu() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);
        View view1 = inflater.inflate(com.sr_plus.R.layout.photo_menu, null);
        TextView takePhoto = view1.findViewById(com.sr_plus.R.id.tvTakePhoto);
        TextView selectImage = view1.findViewById(com.sr_plus.R.id.tvSelectImage);

        builder.setView(view1);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(ProfileNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ProfileNew.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    else
                        ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
                } else {
                    launchImageCapture();
                }
            }
        });

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(ProfileNew.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ProfileNew.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                        ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    else
                        ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                } else {
                    // The gallery pick returns under request code 100, which sends the chosen
                    // image to the cropper.
                    Intent ic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(ic, 100);
                }
            }
        });

        ViewUtils.setupClickFeedback(takePhoto, selectImage);
    }

    /**
     * Encodes the bitmap as JPEG and lowers the quality until the output is at most 300 KB. The
     * first pass uses quality 100, and each retry uses 10 less than the one before. For example,
     * 900 KB at 100 and 450 KB at 90 lead to a third pass at 80; if that gives 280 KB, the loop
     * stops. The name argument is not used in this body.
     */
    public final byte[] compressBitmap(Bitmap bitmap, String name) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // The size test uses integer division by 1024, so any output under 301 KB passes.
        int quality = 90;
        // Lower the JPEG quality step by step until the image is at most 300 KB
        while (stream.toByteArray().length / 1024 > 300) {
            // Resetting clears the previous encoding, so the next size test measures only the new
            // JPEG.
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 10;
        }
        return stream.toByteArray();
    }

    /**
     * Same download pattern as AadhaarLoadTask, for the PAN image. On failure it shows panLayout
     * again.
     */
    public final class PanLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(aURL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download pattern, for the portrait photo. On failure it shows photoLayout again.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(aURL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download pattern, for the Aadhaar back image. On failure it shows aadhaarBackLayout
     * again.
     */
    public final class AadhaarBackLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                bm = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(aURL));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                aadhaarBackImage.setImageBitmap(bitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Helper class for managing progress display
     */
    public final class ProgressDialogHelper {
        /**
         * The dialog this helper owns. The constructor creates it and shows it.
         */
        public Dialog dialog;
        /**
         * Keeps a reference to the enclosing activity.
         */
        public final ProfileNew profileNew = ProfileNew.this;

        /**
         * Building a helper shows the dialog straight away, so one is created only when work is
         * about to start.
         */
        public ProgressDialogHelper() {
            if (dialog == null) {
                dialog = new Dialog(ProfileNew.this);
                dialog.setContentView(com.sr_plus.R.layout.progress_dialog);
                // Not cancelable, so the user cannot close it with back or outside taps while the
                // update is pending.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Dismisses the helper's dialog only if it is showing. Any exception from dismiss is
         * printed, not rethrown, so calling this twice or after the dialog has closed does
         * nothing.
         */
        public static void dismiss(ProgressDialogHelper helper) {
            Dialog dialog = helper.dialog;
            if (dialog != null && dialog.isShowing()) {
                try {
                    helper.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
