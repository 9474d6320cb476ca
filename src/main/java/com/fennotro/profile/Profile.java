/*
 * Runs a profile and KYC screen. populateFields fills the text inputs from AppHelper.currentUser,
 * starts background downloads of stored document images, and locks the KYC fields when the KYC
 * status matches KycStatus.VALUE_TWO. A five-step wizard (Aadhaar number, Aadhaar images, PAN
 * number, PAN image, photo) keeps its current step only as text in pageNumberText; onNextClick and
 * onPreviousClick parse that text and pass a new step to updateStepIndicator. Each image comes
 * through showImageSourceMenu, which records the target in uploadTarget, then goes through a
 * permission request, a camera or gallery intent and a crop activity, and ends in
 * onActivityResult, which scales the result into the matching ImageView. onUpdateClick validates
 * all tabs in a fixed order and queues a ProfileUploadRequest behind a blocking progress dialog,
 * while a six-character pincode triggers a lookup whose reply onResponse writes into the taluka,
 * district and state fields.
 */
package com.fennotro.profile;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CrashlyticsBridge;
import core.KycStatus;
import app.core.PaymentCallback;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import com.fennotro.AppConstants;
import profile.listeners.ProfileDateSetListener;
import requests.OperatorListRequest;
import permission.PermissionRequester;
import androidx.core.content.ContextCompat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.sr_plus.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity implements ProfileListener, ResponseListener, PaymentCallback {

    /**
     * Absolute path of the last file made by createImageFile. The camera branch of
     * onActivityResult reads it back, and onSaveInstanceState saves it so it survives the activity
     * being recreated while the camera app is in front.
     */
    public String imagePath;
    public TabHost tabHost;
    /**
     * Step indicator views: one icon, label and layout for each of the five wizard steps, and one
     * line for each gap between steps. updateStepIndicator rewrites all of them on every call.
     */
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public TextView pageNumberText;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button previousButton, nextButton;
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, addressInput, birthDateInput, pinCodeInput,cityInput, districtInput, stateInput, countryInput, emailInput, mobileInput, aadharInput , panInput;
    public TextInputEditText talukaInput , businessNameInput , gstInput;
    public Button updateButton;
    /**
     * Set by the four upload click handlers to one of the upload_* string resources and compared
     * in onActivityResult to decide which image view gets the cropped bitmap. It is cleared after
     * every crop result and saved across recreation.
     */
    public String uploadTarget = "";
    /**
     * Upload prompt layouts. Each is shown while its image view has no image and hidden once one
     * is set or a stored file is being downloaded.
     */
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    public ImageView aadharImage, panImage, photoImage, aadharBackImage;
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Size rules per document type, used by compressBitmap and onActivityResult. The *_quality
     * values act as a size cap in kilobytes, not a JPEG quality, and width and height form the
     * target box in pixels.
     */
    public final int aadhaar_quality = 200;
    public final int aadhaar_image_width = 400;
    public final int aadhaar_image_height = 200;

    public final int pan_quality = 200;
    public final int pan_image_width = 400;
    public final int pan_image_height = 200;

    public final int photo_quality = 100;
    public final int photo_image_width = 200;
    public final int photo_image_height = 220;

    /**
     * All are set in populateFields. The four *Verified flags become true when the KYC status
     * matches, isPincodeLookupEnabled gates the pincode watcher, and isKycView is read from the
     * launching intent.
     */
    public Boolean aadhaarVerified = false, panVerified = false, photoVerified = false, aadhaarBackVerified = false, isPincodeLookupEnabled = false , isKycView = false;
    /**
     * Request type from the launching intent, forwarded as the RequestType extra in
     * onPaymentResponse. It stays 0 unless both KYC extras are present.
     */
    public Integer requestType = 0;

    /**
     * Creates an empty .jpg in the app's external pictures directory for the camera to write into,
     * and stores its path in imagePath as a side effect. createTempFile adds a random part to the
     * name, so two calls within the same second still get distinct files.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = FormUtils.buildFileName("IMG_",timeStamp);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns JPEG bytes for an image whose type is "AADHAAR", "PAN" or "PHOTO". Any other type
     * string gets a 100 KB cap and a 200x150 box.
     */
    public byte[] compressBitmap(Bitmap bitmap, String type) {
        int MAX_IMAGE_SIZE_KB, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT;
        if (type.equals("AADHAAR")) {
            MAX_IMAGE_SIZE_KB = aadhaar_quality;
            MAX_IMAGE_WIDTH = aadhaar_image_width;
            MAX_IMAGE_HEIGHT = aadhaar_image_height;
        } else if (type.equals("PAN")) {
            MAX_IMAGE_SIZE_KB = pan_quality;
            MAX_IMAGE_WIDTH = pan_image_width;
            MAX_IMAGE_HEIGHT = pan_image_height;
        } else if (type.equals("PHOTO")) {
            MAX_IMAGE_SIZE_KB = photo_quality;
            MAX_IMAGE_WIDTH = photo_image_width;
            MAX_IMAGE_HEIGHT = photo_image_height;
        } else {
            MAX_IMAGE_SIZE_KB = 100;
            MAX_IMAGE_WIDTH = 200;
            MAX_IMAGE_HEIGHT = 150;
        }
        // Scaling goes to the exact box, so an image over the limit on either side is stretched to
        // fit it. For example, a 1000x500 Aadhaar crop becomes 400x200 and keeps its 2:1 shape,
        // while a 700x1000 photo crop becomes 200x220.
        if (bitmap.getWidth() > MAX_IMAGE_WIDTH || bitmap.getHeight() > MAX_IMAGE_HEIGHT) {
            bitmap = Bitmap.createScaledBitmap(bitmap, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT, true);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // A first pass at quality 100 gives the size to test. The loop then re-encodes at 90, 80
        // and so on, and reset() discards the previous bytes each time so only the latest pass
        // remains.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        int quality = 90;
        // Integer division rounds down, so a 200 KB cap allows up to 205,823 bytes, and 205,824
        // bytes (201 KB) is the first size that fails. Example: 260 KB at quality 100 leads to a
        // pass at 90; if that gives 190 KB, the loop stops with quality already lowered to 80 and
        // returns the bytes from the 90 pass.
        while (outputStream.toByteArray().length / 1024 > MAX_IMAGE_SIZE_KB) {
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 10;
        }
        return outputStream.toByteArray();
    }

    /**
     * Redraws the wizard for steps 1 to 5 and writes the step number into pageNumberText, the only
     * record of the current step. Every icon, line, label, layout and button is first reset to its
     * idle state, so each case only has to mark its own step and nothing from the previous step
     * lingers. Any other number leaves all layouts hidden and both buttons disabled.
     */
    public void updateStepIndicator(int step) {

        // Reset all icons
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        // Reset lines
        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

        // Reset labels
        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));

        // Hide all layouts
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        // Reset buttons
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // Update page number
        pageNumberText.setText(String.valueOf(step));

        switch (step) {

            // ==========================
            // STEP 1 (Aadhaar Number)
            // ==========================
            case 1:
                stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

                stepLayout1.setVisibility(View.VISIBLE);

                // Previous is disabled on the first step only; every later step enables it.
                previousButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setText(R.string.next);
                break;

            // ==========================
            // STEP 2 (Aadhaar Images)
            // ==========================
            case 2:
                stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

                stepLayout2.setVisibility(View.VISIBLE);

                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                nextButton.setText(R.string.next);

                stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

                stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                break;

            // ==========================
            // STEP 3 (PAN Number)
            // ==========================
            case 3:
                stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

                stepLayout3.setVisibility(View.VISIBLE);

                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                nextButton.setText(R.string.next);

                stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
                stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

                stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                break;

            // ==========================
            // STEP 4 (PAN Image)
            // ==========================
            case 4:
                stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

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
                break;

            // ==========================
            // STEP 5 (Photo / Update)
            // ==========================
            case 5:
                stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
                stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

                stepLayout5.setVisibility(View.VISIBLE);

                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                // On the last step the Next button reads as update, and onNextClick at step 5
                // clicks updateButton instead of advancing.
                nextButton.setText(R.string.update);

                stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
                stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
                stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
                stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

                stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
                break;
        }
    }

    /**
     * Handles three results in turn: a gallery pick (request code 100), a camera capture (101),
     * then the crop result. Both sources feed the cropper, and the crop branch places the final
     * image in the view named by uploadTarget.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery returns the chosen image as data.getData(), so a pick result with null data
        // is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // The crop aspect is 1000:500 (2:1) for Aadhaar and PAN, matching their 400x200 box,
            // and 700:1000 for the photo.
            int width = 1000;
            int height = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            }
            // The fixed aspect ratio locks the crop frame to the chosen shape, and start(this)
            // returns the cropper's result to this same method.
            CropImage.ActivityBuilder cropCompat = CropImage.activity(imageUri);
            cropCompat.setAutoZoomEnabled(false);
            cropCompat.setAspectRatio(width, height);
            cropCompat.start(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The camera wrote its output to the file given as EXTRA_OUTPUT in launchCamera. This
            // branch therefore builds the URI from imagePath rather than from the intent, and does
            // not require data to be non-null.
            File imgFile = new File(imagePath);
            Uri imageUri = Uri.fromFile(imgFile);
            int width = 1000;
            int height = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            }
            CropImage.ActivityBuilder cropCompat = CropImage.activity(imageUri);
            cropCompat.setAutoZoomEnabled(false);
            cropCompat.setAspectRatio(width, height);
            cropCompat.start(this);
        } else if (requestCode == 203) {
            // This branch reads data as a CropImage result, and the cropped bitmap is loaded back
            // from the URI that the result carries.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // Any failure to load or scale the bitmap is printed, and the image view and
                    // its prompt are left as they were.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    if (bitmap != null) {
                        // Setting the bitmap makes getDrawable() non-null, which is the check
                        // onNextClick uses to accept steps 2, 4 and 5. Hiding the layout removes
                        // the upload prompt. Each target shrinks the image only when it is larger
                        // than its box.
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            if (bitmap.getWidth() > aadhaar_image_width || bitmap.getHeight() > aadhaar_image_height) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, aadhaar_image_width, aadhaar_image_height, true);
                            }
                            aadharImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            if (bitmap.getWidth() > aadhaar_image_width || bitmap.getHeight() > aadhaar_image_height) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, aadhaar_image_width, aadhaar_image_height, true);
                            }
                            aadharBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        }else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            if (bitmap.getWidth() > pan_image_width || bitmap.getHeight() > pan_image_height) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, pan_image_width, pan_image_height, true);
                            }
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            if (bitmap.getWidth() > photo_image_width || bitmap.getHeight() > photo_image_height) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, photo_image_width, photo_image_height, true);
                            }
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                // The error path prints the error taken from the crop result. Other result codes,
                // such as a cancel, do nothing beyond clearing uploadTarget below.
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result, whatever its result code, so the next image needs a
            // fresh upload click to pick its target.
            uploadTarget = "";
        }
    }
    /**
     * Validates the step shown in pageNumberText and advances by one only if the check passes. A
     * failed check shows a toast and returns without moving.
     */
    public void onNextClick(View view) {
        int pageNumber = 0;
        // Blank or unparsable step text leaves pageNumber at 0. That value matches no branch, so
        // the final else returns and nothing happens.
        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception ignored) {
        }
        Boolean validate = false;
        // Aadhaar Number Validation : pageNumber 1
        if (pageNumber == 1) {
            // Only the length is checked: exactly 12 characters passes, so 11 or 13 characters
            // shows the invalid-number toast.
            if (FormUtils.isEmpty(aadharInput, "")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (12 == FormUtils.getLength(aadharInput)) {
                validate = true;
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
            if (!validate) {
                return;
            }
        }
        // Aadhaar Document Validation : pageNumber 2
        else if (pageNumber == 2) {
            // The step passes when both image views hold a drawable, whether set by a crop result
            // or by a download started in populateFields. The front side is checked before the
            // back.
            if (aadharImage.getDrawable() == null) {
                AppHelper.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            }else if (aadharBackImage.getDrawable() == null) {
                AppHelper.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                validate = true;
            }
            if (!validate) {
                return;
            }
        }
        // Pan Number Validation : pageNumber 3
        else if (pageNumber == 3) {
            // The PAN text is trimmed before AppHelper.isValidPan checks it. The input is already
            // upper-cased and capped at 10 characters by the filters set in onCreate.
            if (FormUtils.isEmpty(panInput, "")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            } else if (AppHelper.isValidPan(panInput.getText().toString().trim())) {
                validate = true;
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            }
            if (!validate) {
                return;
            }
        }
        // PAN Document Validation : pageNumber 4
        else if (pageNumber == 4) {
            if (panImage.getDrawable() == null){
                AppHelper.showToast(this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                validate = true;
            }
            if (!validate) {
                return;
            }
        }
        // Photo Document Validation : pageNumber 5
        else if (pageNumber == 5) {
            // Step 5 is the last. With a photo present it clicks updateButton, and in every case
            // it returns before the step could move to 6.
            if (photoImage.getDrawable() == null){
                AppHelper.showToast(this, getResources().getString(R.string.please_upload_photo));
            } else {
                validate = true;
            }
            if (validate) {
                updateButton.performClick();
            }
            return;
        } else {
            return;
        }
        // Reached only from steps 1 to 4 after their check passed, so the step moves to at most 5.
        updateStepIndicator(pageNumber + 1);
    }

    /**
     * Moves back one step. At step 1 the number stays at 1, so a press there just redraws step 1.
     */
    public void onPreviousClick(View view) {
        int pageNumber = 0;
        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception ignored) {
        }
        if(pageNumber == 1){
            pageNumber = 1;
        }else{
            pageNumber = pageNumber - 1;
        }
        updateStepIndicator(pageNumber);
    }

    /**
     * The Up arrow, enabled on the action bar in onCreate, acts like the back button:
     * onBackPressed runs before the superclass handler.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    /**
     * Checks the whole form in a fixed order and stops at the first failure: first name, last name
     * and birth date; then pincode, address, village, taluka, district and state; then Aadhaar,
     * PAN and GST. Each failure except GST switches the TabHost to the tab holding the field (0
     * personal, 1 address, 2 KYC, in the order added in onCreate) so the error is visible.
     */
    public void onUpdateClick(View view) {
        Boolean validate = false;
        View focusView = null;
        // GST is read and trimmed once, so the same value is used for both the empty test and the
        // format test.
        String gstNumber = InputHelper.getTrimmedText(gstInput);

        if (FormUtils.isEmpty(firstNameInput, "")) {
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            focusView = firstNameInput;
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isEmpty(lastNameInput, "")) {
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            focusView = lastNameInput;
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isEmpty(birthDateInput, "")) {
            // The birth date field opens a picker on click, so its failure is shown as a toast
            // instead of an inline error.
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            focusView = birthDateInput;
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isEmpty(pinCodeInput, "")) {
            pinCodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = pinCodeInput;
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isEmpty(addressInput, "")) {
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            focusView = addressInput;
            tabHost.setCurrentTab(1);
        } else if (FormUtils.isEmpty(pinCodeInput, "") || (6 == FormUtils.getLength(pinCodeInput))) {
            // An empty pincode was already caught above, so this nested block is reached only when
            // the pincode has exactly six characters. A five-character pincode skips every nested
            // check and lands in the final else with the invalid-pincode error.
            if (FormUtils.isEmpty(cityInput, "")) {
                cityInput.setError(getResources().getString(R.string.please_enter_village));
                focusView = cityInput;
                tabHost.setCurrentTab(1);
            } else if (FormUtils.isEmpty(talukaInput, "")) {
                talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                focusView = talukaInput;
                tabHost.setCurrentTab(1);
            } else if (FormUtils.isEmpty(districtInput, "")) {
                districtInput.setError(getResources().getString(R.string.please_enter_district));
                focusView = districtInput;
                tabHost.setCurrentTab(1);
            } else if (FormUtils.isEmpty(stateInput, "")) {
                stateInput.setError(getResources().getString(R.string.please_enter_state));
                focusView = stateInput;
                tabHost.setCurrentTab(1);
            } else if (FormUtils.isEmpty(aadharInput, "")) {
                // Aadhaar and PAN failures use toasts and set no focusView, so only the tab
                // changes and no field takes focus.
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (12 != FormUtils.getLength(aadharInput)) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (FormUtils.isEmpty(panInput, "")) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_pan_number));
                tabHost.setCurrentTab(2);
            } else if (!AppHelper.isValidPan(panInput.getText().toString().trim())) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
                tabHost.setCurrentTab(2);
            } else if (!gstNumber.equals("") && !(gstNumber.length() == 15 && AppHelper.isValidGstin(gstNumber))) {
                // GST is optional: an empty value passes, and any other value must be exactly 15
                // characters and accepted by AppHelper.isValidGstin. This failure leaves the
                // current tab as it is.
                gstInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                focusView = gstInput;
            } else {
                validate = true;
            }
        } else {
            pinCodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = pinCodeInput;
            tabHost.setCurrentTab(1);
        }
        if (!validate) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Constructing the helper shows a non-cancelable progress dialog at once. The dialog
            // stays up until ProgressDialogHelper.dismissDialog is called with this helper, and
            // the same helper is passed to the request and to both listeners.
            ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper();
            ProfileUploadRequest profileUploadRequest = new ProfileUploadRequest(progressDialogHelper, ApiUrls.PROFILE_UPDATE, new ProfileUpdateListener(progressDialogHelper), new ProfileUpdateErrorListener(progressDialogHelper));
            RequestQueue requestQueue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
            // DefaultRetryPolicy(60000, 0, 1.0F) sets a 60 second timeout, no retries and a
            // backoff multiplier of 1, so Volley sends the upload only once.
            profileUploadRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(profileUploadRequest);
        }

    }

    /**
     * Finishes the two permission flows started in showImageSourceMenu: 6874 (camera) continues
     * with launchCamera, and 7844 (storage) opens the gallery pick with request code 100. Only the
     * first grant result is read because each request asks for one permission, and an empty result
     * array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission granted, continue with taking photo
                launchCamera();
            } else {
                // Camera permission denied
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }else if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickImageIntent, 100);
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }
    /**
     * Saves the two values the pick, capture and crop chain needs when it returns. Without them a
     * recreated activity could not find the captured file or route the cropped image.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
        outState.putString("uploadTarget", uploadTarget);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the layout is set, so both values are in place when onActivityResult
        // later runs. uploadTarget falls back to an empty string if its key is absent.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
            uploadTarget = savedInstanceState.getString("uploadTarget", "");
        }
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setup() must run before tabs are added when a TabHost is found by id instead of being
        // hosted by a TabActivity.
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Tabs are added in the order personal, address, KYC, which fixes the indices 0, 1 and 2
        // that onUpdateClick and populateFields pass to setCurrentTab.
        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        TabHost.TabSpec tab3 = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tab3);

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
        aadharImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadharBackImage = findViewById(R.id.ivUploadAadharBack);
        talukaInput = findViewById(R.id.txtTaluka);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstInput = findViewById(R.id.txtGSTNumber);

        pageNumberText = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        // One AllCaps filter instance is shared. setFilters replaces any filters from the layout,
        // so PAN and GST each combine AllCaps with their own length cap of 10 and 15 characters.
        InputFilter allCaps = new InputFilter.AllCaps();

        panInput.setFilters(new InputFilter[]{allCaps , new InputFilter.LengthFilter(10)});
        gstInput.setFilters(new InputFilter[]{allCaps,new InputFilter.LengthFilter(15)});
        businessNameInput.setFilters(new InputFilter[]{allCaps});
        firstNameInput.setFilters(new InputFilter[]{allCaps});
        lastNameInput.setFilters(new InputFilter[]{allCaps});
        addressInput.setFilters(new InputFilter[]{allCaps});
        cityInput.setFilters(new InputFilter[]{allCaps});
        talukaInput.setFilters(new InputFilter[]{allCaps});
        districtInput.setFilters(new InputFilter[]{allCaps});
        stateInput.setFilters(new InputFilter[]{allCaps});

        // This activity is passed in all three listener and context positions, so any callback the
        // request makes comes back to this class.
        new OperatorListRequest(Profile.this, this, this, true, 6).send();

        // The birth date picker opens at the date already in the field, parsed as dd/MM/yyyy, or
        // at today when the field is empty. If parsing fails, FormUtils.getFallbackDate supplies
        // the date instead.
        birthDateInput.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            if (!FormUtils.isEmpty(birthDateInput, "")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = sdf.parse(birthDateInput.getText().toString().trim());
                    c.setTime(date);
                } catch (ParseException e) {
                    c.setTime(FormUtils.getFallbackDate(e));
                }
            }
            // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog expects,
            // so the values are passed on unchanged.
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // The chosen date is delivered to ProfileDateSetListener, which is built with this
            // activity.
            DatePickerDialog datePickerDialog = new DatePickerDialog(Profile.this, new ProfileDateSetListener(Profile.this), mYear, mMonth, mDay);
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
                // The flag stays false until populateFields has set the stored pincode, so filling
                // the form does not start a lookup. After that, each edit that leaves exactly six
                // characters sends one request.
                if (isPincodeLookupEnabled) {
                    if (6 == FormUtils.getLength(pinCodeInput)) {
                        HashMap<String, String> postData = new HashMap<>();
                        // The pincode is encrypted with AppHelper.encryptString before posting.
                        // The reply comes back to onResponse because this activity is passed as
                        // the listener.
                        postData.put("pincode", AppHelper.encryptString(pinCodeInput.getText().toString().trim()));

                        new ApiRequest(Profile.this, Profile.this, ApiUrls.PINCODE, postData, Profile.this, true).send();
                    }
                }
            }
        });

        ViewUtils.applyRipple(birthDateInput, updateButton ,aadharImage,panImage,photoImage,aadharBackImage);
        // The wizard starts at step 1 on every creation, including after recreation, because the
        // step lives only in pageNumberText.
        updateStepIndicator(1);
    }
    /**
     * Fills every field from AppHelper.currentUser, locks the KYC inputs when the status matches,
     * starts downloads of stored document images, and applies the KYC view extras. currentUser
     * must be set before this runs, because every getter is called on it directly.
     */
    @Override
    public void populateFields() {
        String strUserType = "";
        int userType = 0;
        try {
            // The user type is a numeric string. Values 1 to 7 map to role names, while an
            // unparsable value (left at 0) or any other number leaves the user type field blank.
            userType = Integer.parseInt(AppHelper.currentUser.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (userType) {
            case 1:
                strUserType = getResources().getString(R.string.master_admin);
                break;
            case 2:
                strUserType = getResources().getString(R.string.white_label);
                break;
            case 3:
                strUserType = getResources().getString(R.string.master_distributor);
                break;
            case 4:
                strUserType = getResources().getString(R.string.distributor);
                break;
            case 5:
                strUserType = getResources().getString(R.string.retailer);
                break;
            case 6:
                strUserType = getResources().getString(R.string.customer);
                break;
            case 7:
                strUserType = getResources().getString(R.string.api_user);
                break;
        }

        userTypeInput.setText(strUserType);
        firstNameInput.setText(AppHelper.currentUser.getFname());
        lastNameInput.setText(AppHelper.currentUser.getLname());
        addressInput.setText(AppHelper.currentUser.getAddress());
        birthDateInput.setText(AppHelper.currentUser.getDob());
        pinCodeInput.setText(AppHelper.currentUser.getPincode());
        cityInput.setText(AppHelper.currentUser.getCity());
        districtInput.setText(AppHelper.currentUser.getDist());
        stateInput.setText(AppHelper.currentUser.getState());
        // Country is always set to "India" rather than read from the user record.
        countryInput.setText("India");
        emailInput.setText(AppHelper.currentUser.getEmail());
        mobileInput.setText(AppHelper.currentUser.getMobile());

        aadharInput.setText(AppHelper.currentUser.getAdhar_no());
        panInput.setText(AppHelper.currentUser.getPan_no());
        talukaInput.setText(AppHelper.currentUser.getTaluka());
        businessNameInput.setText(AppHelper.currentUser.getBusiness_name());
        gstInput.setText(AppHelper.currentUser.getGst_number());

        // Turned on only after pinCodeInput.setText above, so loading the stored pincode does not
        // fire a lookup.
        isPincodeLookupEnabled = true;
        // When the KYC status matches KycStatus.VALUE_TWO, the Aadhaar and PAN inputs and all four
        // image views are disabled and their upload prompts hidden, so neither the numbers nor the
        // images can be changed here.
        if (AppHelper.currentUser.getKyc_status().equals(KycStatus.VALUE_TWO.toString())) {
            aadhaarVerified = true;
            aadharInput.setEnabled(false);
            aadhaarLayout.setVisibility(View.GONE);
            aadharImage.setEnabled(false);

            aadhaarBackVerified = true;
            aadharInput.setEnabled(false);
            aadhaarBackLayout.setVisibility(View.GONE);
            aadharBackImage.setEnabled(false);

            panVerified = true;
            panInput.setEnabled(false);
            panLayout.setVisibility(View.GONE);
            panImage.setEnabled(false);

            photoVerified = true;
            photoLayout.setVisibility(View.GONE);
            photoImage.setEnabled(false);
        }
        // For each stored file name that is not blank, the prompt is hidden at once and the image
        // is downloaded from AppConstants.IMAGE_BASE_URL followed by that name. The load task
        // shows the prompt again if the download fails.
        if (!AppHelper.currentUser.getAdhar_file().trim().equals("")) {
            aadhaarLayout.setVisibility(View.GONE);
            AadhaarLoadTask aadhaarLoadTask = new AadhaarLoadTask();
            aadhaarLoadTask.execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getAdhar_file());
        }
        if (!AppHelper.currentUser.getAdhar_file_back().trim().equals("")) {
            aadhaarBackLayout.setVisibility(View.GONE);
            AadhaarBackLoadTask aadhaarBackLoadTask = new AadhaarBackLoadTask();
            aadhaarBackLoadTask.execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getAdhar_file_back());
        }
        if (!AppHelper.currentUser.getPan_file().trim().equals("")) {
            panLayout.setVisibility(View.GONE);
            PanLoadTask panLoadTask = new PanLoadTask();
            panLoadTask.execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPan_file());
        }
        if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            photoLayout.setVisibility(View.GONE);
            PhotoLoadTask photoLoadTask = new PhotoLoadTask();
            photoLoadTask.execute(AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPhoto_file());
        }

        Intent intent = getIntent();
        // KYC mode is read only when both extras are present. requestType is passed on to
        // MoneyTransferRequest in onPaymentResponse.
        if(intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")){
            isKycView = intent.getBooleanExtra("is_kyc_view",false);
            requestType = intent.getIntExtra("request_type",0);
            // Moving to tab index 2 opens the KYC tab directly when the screen is launched in KYC
            // view mode.
            if(isKycView){
                tabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * Receives the pincode lookup reply. An error flag drops it silently, a reply equal to
     * ResponseStatus.ERROR_PINCODE shows a toast, and anything else is parsed as a JSON object
     * with taluka, district and state keys.
     */
    @Override
    public void onResponse(String pincodeData, boolean error) {
        if (!error) {
            if (pincodeData.equals(ResponseStatus.ERROR_PINCODE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    // getString throws when a key is absent, so fields set before the missing key
                    // keep their new values. For example, a reply without "state" still updates
                    // taluka and district.
                    JSONObject jsonObject = new JSONObject(pincodeData);
                    talukaInput.setText(jsonObject.getString("taluka"));
                    districtInput.setText(jsonObject.getString("district"));
                    stateInput.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * On success, or on a failure whose message equals ResponseStatus.ERROR_RETRY, closes this
     * screen and opens MoneyTransferRequest with the request type and the message as extras. Any
     * other failure returns with nothing done.
     */
    @Override
    public void onPaymentResponse(boolean success, String message) {
        Intent intent;
        if (success) {
            // finish() only marks the activity to close, so startActivity below still runs from
            // this instance.
            finish();
            intent = new Intent(this, MoneyTransferRequest.class);
        } else {
            // A failure with any other message ends here, and the screen stays open.
            if (!message.equals(ResponseStatus.ERROR_RETRY.toString())) return;
            finish();
            intent = new Intent(this, MoneyTransferRequest.class);
        }

        intent.putExtra("RequestType", requestType);
        intent.putExtra("Response", message);
        startActivity(intent);
    }
    /**
     * Downloads one image on a background thread and decodes it; any exception, or data
     * BitmapFactory cannot decode, gives null. onPostExecute runs on the UI thread and either
     * shows the bitmap in the Aadhaar front view or shows the upload prompt that populateFields
     * hid.
     */
    public class AadhaarLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is read, and populateFields passes exactly one URL.
            String imageUrl = strings[0];
            Bitmap imageBitmap = null;
            try {
                URL url = new URL(imageUrl);
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording the request for Firebase performance monitoring.
                imageBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadharImage.setImageBitmap(bitmap);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback as AadhaarLoadTask, targeting the Aadhaar back image view and its
     * prompt.
     */
    public class AadhaarBackLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String imageUrl = strings[0];
            Bitmap imageBitmap = null;
            try {
                URL url = new URL(imageUrl);
                imageBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadharBackImage.setImageBitmap(bitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback as AadhaarLoadTask, targeting the PAN image view and its prompt.
     */
    public class PanLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String imageUrl = strings[0];
            Bitmap imageBitmap = null;
            try {
                URL url = new URL(imageUrl);
                imageBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback as AadhaarLoadTask, targeting the photo image view and its
     * prompt.
     */
    public class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String imageUrl = strings[0];
            Bitmap imageBitmap = null;
            try {
                URL url = new URL(imageUrl);
                imageBitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Each upload handler records which document the next image is for, then opens the source
     * menu. The stored string is one of those that onActivityResult compares uploadTarget against.
     */
    public void onAadhaarUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showImageSourceMenu();
    }
    /**
     * Targets the Aadhaar back side, which onActivityResult scales to the same 400x200 box as the
     * front.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showImageSourceMenu();
    }
    /**
     * Targets the PAN image, scaled in onActivityResult to the PAN box of 400x200.
     */
    public void onPANUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showImageSourceMenu();
    }
    /**
     * Targets the photo, which gets the 700:1000 crop aspect and the 200x220 box in
     * onActivityResult.
     */
    public void onPhotoUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        showImageSourceMenu();
    }
    /**
     * Offers remove or change for an image that is already set. Remove clears the drawable, which
     * makes step 2 fail its check in onNextClick again, and shows the prompt. Change performs a
     * click on the prompt layout.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = popupView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = popupView.findViewById(R.id.tvChangeImage);

        builder.setView(popupView);

        final AlertDialog dialog = builder.create();
        // A transparent window background means only the inflated menu layout is drawn, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // The dialog is dismissed before the image is cleared, so the menu never stays open over a
        // changed screen.
        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadharImage.setImageDrawable(null);
            aadhaarLayout.setVisibility(View.VISIBLE);
        });

        // performClick runs whatever click handler the prompt layout has, as if the user had
        // tapped it.
        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadhaarLayout.performClick();
        });
        ViewUtils.applyRipple(tvRemoveImage, tvChangeImage);
    }
    /**
     * Same remove or change menu as onAadhaarImageClick, for the Aadhaar back image. Removing it
     * makes step 2 fail again.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = popupView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = popupView.findViewById(R.id.tvChangeImage);

        builder.setView(popupView);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadharBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadhaarBackLayout.performClick();
        });
        ViewUtils.applyRipple(tvRemoveImage, tvChangeImage);
    }
    /**
     * Same remove or change menu as onAadhaarImageClick, for the PAN image. Removing it makes step
     * 4 fail again.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = popupView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = popupView.findViewById(R.id.tvChangeImage);

        builder.setView(popupView);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            panLayout.performClick();
        });
        ViewUtils.applyRipple(tvRemoveImage, tvChangeImage);
    }
    /**
     * Same remove or change menu as onAadhaarImageClick, for the photo. Removing it makes step 5
     * stop before clicking updateButton.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.remove_photo_menu, null);

        TextView tvRemoveImage = popupView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = popupView.findViewById(R.id.tvChangeImage);

        builder.setView(popupView);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            photoLayout.performClick();
        });
        ViewUtils.applyRipple(tvRemoveImage, tvChangeImage);
    }
    /**
     * Shows the take-photo or select-image menu for the target already stored in uploadTarget.
     * Each choice checks its permission first: if granted, it starts the flow at once; otherwise
     * it requests the permission, and onRequestPermissionsResult resumes the same flow when the
     * user grants it.
     */
    public void showImageSourceMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = popupView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = popupView.findViewById(R.id.tvSelectImage);
        builder.setView(popupView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(v -> {
            dialog.dismiss();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Either way the request uses code 6874, which onRequestPermissionsResult maps
                // back to launchCamera.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                    PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 6874);
                } else {
                    PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 6874);
                }
            }else {
                launchCamera();
            }
        });
        tvSelectImage.setOnClickListener(v -> {
            dialog.dismiss();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Either way the request uses code 7844, which onRequestPermissionsResult maps
                // back to the gallery pick.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                } else {
                    PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                }
            }else{
                // The gallery pick uses request code 100, handled by the first branch of
                // onActivityResult.
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickImageIntent, 100);
            }
        });
        ViewUtils.applyRipple(tvTakePhoto, tvSelectImage);
    }

    /**
     * Starts the camera with its output directed to a fresh file from createImageFile. Nothing
     * happens when no app can handle ACTION_IMAGE_CAPTURE or when the file cannot be created.
     */
    public void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app accepts the capture intent, and
        // starting it anyway would throw.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The camera app gets a content URI from FileProvider instead of a file URI. The
                // authority string must match a provider declared in the app manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.sr_plus.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 101 routes the result to the branch of onActivityResult that reads
                // imagePath.
                startActivityForResult(takePictureIntent, 101);
            }
        }
    }

    /**
     * Wraps a blocking progress dialog tied to the enclosing activity. The constructor builds and
     * shows the dialog, and dismissDialog hides it again.
     */
    public final class ProgressDialogHelper {
        public Dialog dialog;
        public final Profile activity = Profile.this;

        public ProgressDialogHelper() {
            // A new helper has no dialog yet, so this builds one. setCancelable(false) keeps the
            // back button and outside taps from closing it, so it stays up until dismissDialog is
            // called.
            if (dialog == null) {
                dialog = new Dialog(com.fennotro.profile.Profile.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            dialog.show();
        }
        /**
         * Dismisses only a dialog that exists and is showing, so a second call does nothing. Any
         * exception from dismiss is printed rather than thrown.
         */
        public static void dismissDialog(Profile.ProgressDialogHelper progressDialogHelper) {
            if (progressDialogHelper.dialog != null && progressDialogHelper.dialog.isShowing()) {
                try {
                    progressDialogHelper.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
