/*
 * Runs a screen for editing an existing downline member. It loads the package list, then the
 * member's details, and fills a tabbed form and a five-step wizard with them; the edited data goes
 * back in one upload request. Every ApiRequest reply reaches onResponse, and the shared
 * requestType field tells it which reply arrived, so the details request is sent only from inside
 * the package reply handler. The detailsLoaded flag stays false until the details have filled the
 * form, which keeps the pincode watcher quiet while code sets fields. Images for the Aadhaar front
 * and back, PAN and photo come from the server, the camera or the gallery; uploadTarget carries
 * the chosen document through the permission request, the capture and the crop.
 */
package com.fennotro.other_services;

import app.click.FormUtils;
import app.click.InputHelper;

import android.Manifest;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.AppConstants;
import com.fennotro.data.Member;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.PhotoCameraActivity;
import com.sr_plus.R;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CodeSetB;
import app.core.CrashlyticsBridge;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

/**
 * ApiRequest calls made here pass this activity as their ResponseListener, so their replies come
 * back through onResponse. The inner classes below are not static and reach the activity's views
 * directly.
 */
public class EditMember extends AppCompatActivity implements ResponseListener {

    /**
     * Request code given to startActivityForResult for the system image picker; onActivityResult
     * matches it to send the picked image on to the crop step.
     */
    private static final int Gallery = 100;
    /**
     * Request code for the in-app camera started by launchCamera; its result carries a saved file
     * path rather than a content URI.
     */
    private static final int Camera = 101;
    /**
     * Permission request codes used by showImageSourceMenu and matched in
     * onRequestPermissionsResult to resume the chosen action once access is granted.
     */
    private static final int CAMERA_PERMISSION_CODE = 6874;
    private static final int GALLERY_PERMISSION_CODE = 7844;

    /**
     * Form fields for personal, address and KYC data. onCreate binds them, the details reply fills
     * them, and onNextClick and onUpdateClick validate parts of them.
     */
    public TextInputEditText aadharNumberInput, panNumberInput, firstNameInput, lastNameInput, mobileInput, emailInput, pincodeInput, packageInput, accountTypeInput, businessNameInput, gstNumberInput, birthDateInput, cityInput, districtInput, stateInput, talukaInput, addressInput, rechargeWalletLockInput, fundRequestLockInput, moneyTransferWalletLockInput;
    /**
     * pageNumberText holds the current wizard step as text and is the only record of it, since the
     * previous and next handlers parse it back. packageIdText holds the chosen package id, and "0"
     * there means no package in onUpdateClick.
     */
    public TextView pageNumberText, packageIdText;
    /**
     * Step indicator views for the five-step wizard, repainted in full by each showStep call.
     */
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button updateButton, previousButton, nextButton;
    /**
     * Upload prompts shown when a document has no image; a hidden prompt means its image view
     * holds a picture, and removing the picture shows the prompt again.
     */
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    public TabHost tabHost;
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage;
    public TextInputLayout ipMoneyTransferLayout;

    /**
     * Id of the member being edited, read from the Details extra. It is encrypted before it goes
     * out in the details request, and it stays empty when the intent has no such extra.
     */
    public String memberId = "";
    // which request the next response in onResponse belongs to
    public Integer requestType = 0;
    /**
     * Tags for the three server replies. requestType is a boxed Integer, so onResponse compares it
     * with compareTo rather than by reference.
     */
    public final Integer pincodeRequest = 3, packageRequest = 2, detailsRequest = 4;
    /**
     * Becomes true only at the end of a successful details reply, so the pincode watcher ignores
     * text set by code while the form is loading.
     */
    public Boolean detailsLoaded = false;

    /**
     * Packages offered in the selection dialog. The package reply replaces the list, and the
     * details reply appends the member's own package when the list lacks it.
     */
    public ArrayList<PackageItem> packages = new ArrayList<>();

    /**
     * Holds one of four string resources (upload_aadhar, upload_aadhaar_back, upload_pan,
     * upload_photo) naming the document being replaced. launchCamera and onActivityResult compare
     * it by value, and it is cleared after each crop result.
     */
    public String uploadTarget = "";

    /**
     * All four flags are set to true together when the details reply reports the KYC status that
     * locks the documents.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false;

    /**
     * Builds the three tabs, binds every view, attaches the pincode watcher and the package and
     * date pickers, then starts the package request. The reply to that request triggers the
     * details request, so the form fills only after two round trips. The wizard opens on step 1,
     * and the upper-case filters are set last. requestType is packageRequest while the first
     * request is in flight, and the watcher cannot change it until detailsLoaded becomes true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.edit_member);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setup() must run before addTab when the TabHost comes from a layout rather than from a
        // TabActivity; each tab's content is a view that already exists in the layout.
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec personal = tabHost.newTabSpec(getResources().getString(R.string.personal));
        personal.setContent(R.id.tab1);
        personal.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(personal);

        TabHost.TabSpec address = tabHost.newTabSpec(getResources().getString(R.string.address));
        address.setContent(R.id.tab2);
        address.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(address);

        // Tab indices follow insertion order: personal is 0, address is 1 and KYC is 2.
        // onUpdateClick relies on these numbers when it switches to the tab that holds an invalid
        // field.
        TabHost.TabSpec kyc = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        kyc.setContent(R.id.tab3);
        kyc.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(kyc);

        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        updateButton = findViewById(R.id.btnUpdate);
        packageInput = findViewById(R.id.txtSelectPackage);
        accountTypeInput = findViewById(R.id.txtAccountType);
        packageIdText = findViewById(R.id.tvPackageID);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        rechargeWalletLockInput = findViewById(R.id.txtRechargeWalletLock);
        fundRequestLockInput = findViewById(R.id.txtFundRequestLock);
        moneyTransferWalletLockInput = findViewById(R.id.txtMoneyTransferWalletLock);
        ipMoneyTransferLayout = findViewById(R.id.txtIpMoneyTransfer);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);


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


        // Upload prompts for the four documents. Their visibility is toggled by the remove menus,
        // the details reply and the crop result.
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);


        aadharNumberInput = findViewById(R.id.txtAadharNumber);
        panNumberInput = findViewById(R.id.txtPANNumber);
        // The PAN number is upper-cased as it is typed and capped at ten characters by the length
        // filter.
        panNumberInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(10) });


        Intent intent = getIntent();
        // Without the Details extra memberId stays empty, and the details request is still sent
        // with it.
        if(intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            assert member != null;
            memberId = member.getID();
        }

        // Watches the pincode field and asks the server for the taluka, district and state once a
        // full pincode has been entered.
        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lookups start only after loading. The details reply sets pincodeInput before it
                // sets detailsLoaded, so the loaded pincode does not fire a request or overwrite
                // requestType.
                if(detailsLoaded) {
                    // A request goes out each time an edit leaves the field at length 6. Changing
                    // one digit of a complete pincode therefore sends a fresh lookup.
                    if (FormUtils.getLength(pincodeInput) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        FormUtils.putTextParam(pincodeInput, params, "pincode");
                        // requestType has to be set before execute, so that onResponse reads the
                        // reply as pincode details.
                        requestType = pincodeRequest;
                        new ApiRequest(EditMember.this, EditMember.this, ApiUrls.PINCODE_DETAILS, params, EditMember.this, true).execute();
                    }
                }
            }
        });

        // First call of the request chain; the package branch of onResponse sends the details
        // request after this reply.
        requestType = packageRequest;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(EditMember.this, EditMember.this, ApiUrls.PACKAGE_LIST, params, EditMember.this, true).execute();

        // Opens a list of the packages loaded so far. The adapter is built on each click from the
        // current list, so before the package reply arrives the list is empty.
        packageInput.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
            builder.setTitle(R.string.select_package);

            ListView listView = new ListView(EditMember.this);
            // ArrayAdapter with simple_list_item_1 shows each PackageItem through its toString,
            // which returns the package name.
            ArrayAdapter<PackageItem> adapter = new ArrayAdapter<>(EditMember.this, android.R.layout.simple_list_item_1, packages);
            listView.setAdapter(adapter);

            builder.setView(listView);

            AlertDialog dialog = builder.create();
            // A failure to show the dialog is only logged, and the item listener is still attached
            // afterwards.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Taps on an item are handled by EditMemberItemClickListener, which is given this
            // activity, the list and the open dialog.
            listView.setOnItemClickListener(new EditMemberItemClickListener(EditMember.this, listView, dialog));
        });

        // Opens a date picker on the date already in the field, or on today when the field is
        // empty.
        birthDateInput.setOnClickListener(v -> {
            Calendar now = Calendar.getInstance();

            if(!FormUtils.isEmpty(birthDateInput, "")){
                Date selectedDate;
                try {
                    // The field text must be dd/MM/yyyy, the same format the details reply is
                    // converted into. For example, 25/04/1990 opens the picker on 25 April 1990.
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                } catch (ParseException e) {
                    // Text that cannot be parsed falls back to whatever FormUtils.getDefaultDate
                    // returns for the exception.
                    selectedDate = FormUtils.getDefaultDate(e);
                }

                now.setTime(selectedDate);
            }

            int dd = now.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so the
            // value is passed on unchanged.
            int mm = now.get(Calendar.MONTH);
            int yy = now.get(Calendar.YEAR);

            // The chosen date is handled by EditMemberDateListener, which is given this activity.
            DatePickerDialog dialog = new DatePickerDialog(EditMember.this, new EditMemberDateListener(EditMember.this), yy, mm, dd);
            DatePicker datePicker = dialog.getDatePicker();
            // Here the dialog is shown through InputHelper.setMaxDateAndShow with its picker,
            // rather than by calling dialog.show directly.
            InputHelper.setMaxDateAndShow(datePicker, dialog);
        });

        ViewUtils.setupViews(updateButton, packageInput, birthDateInput, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // Starting on step 1 also writes "1" into pageNumberText, which the navigation handlers
        // parse.
        showStep(1);

        // Name and address fields are upper-cased as they are typed. setFilters replaces any
        // filters the layout declared for these fields.
        businessNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[] { new InputFilter.AllCaps()});
    }
    /**
     * Moves the wizard one step back, reading the current step from pageNumberText; on step 1 it
     * stays on step 1 and redraws it. If the text does not parse, the page is 0 and becomes -1,
     * and showStep then matches no step, so every step stays hidden and both buttons are disabled.
     */
    public void onPreviousClick(View view) {
        int pageNumber = 0;
        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {
            // not a number: the page stays 0
        }

        if (pageNumber != 1) {
            pageNumber -= 1;
        }

        showStep(pageNumber);
    }

    /**
     * Validates the current step and then advances. Steps 1 to 4 move to the next step, and step 5
     * performs a click on the update button. Only steps 1 and 3 are checked here: step 1 needs a
     * 12-character Aadhaar number and step 3 a PAN accepted by AppHelper.isValidPan. A step text
     * that does not parse gives 0, which passes the checks and then matches neither branch, so
     * nothing happens.
     */
    public void onNextClick(View view) {
        int pageNumber = 0;
        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {
            // not a number: the page stays 0
        }

        boolean valid = true;

        if (pageNumber == 1) {
            // An empty Aadhaar number and one of the wrong length give different toasts. Eleven
            // digits fails the length check and twelve pass it.
            if (FormUtils.isEmpty(aadharNumberInput, "")) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormUtils.getLength(aadharNumberInput) != 12) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
        } else if( pageNumber == 3){
            // The PAN number is trimmed before AppHelper.isValidPan checks it; an empty field gets
            // its own toast first.
            if (FormUtils.isEmpty(panNumberInput, "")) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppHelper.isValidPan(panNumberInput.getText().toString().trim())) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            }
        }


        // Any failed check leaves the wizard on the same step.
        if (!valid)
            return;

        // Step 4 advances to step 5, and step 5 performs the update instead of advancing.
        if (pageNumber >= 1 && pageNumber < 5) {
            pageNumber += 1;
            showStep(pageNumber);
        } else if (pageNumber == 5) {
            updateButton.performClick();
        }
    }

    /**
     * Offers remove or change for the Aadhaar front image. Remove clears the image and shows the
     * upload prompt again. Change performs a click on the upload prompt, so whatever click
     * handling that prompt has runs as if it were tapped.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogLayout.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogLayout.findViewById(R.id.tvChangeImage);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated menu layout visible, without
        // the dialog's default frame.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarImage.setImageDrawable(null);
            aadhaarLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            aadhaarLayout.performClick();
        });

        ViewUtils.setupViews(removeImage, changeImage);
    }

    /**
     * Same remove-or-change menu as for the Aadhaar front, acting on the PAN image and its upload
     * prompt.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogLayout.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogLayout.findViewById(R.id.tvChangeImage);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            panLayout.performClick();
        });

        ViewUtils.setupViews(removeImage, changeImage);
    }

    /**
     * Same remove-or-change menu, acting on the member photo and its upload prompt.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogLayout.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogLayout.findViewById(R.id.tvChangeImage);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            photoLayout.performClick();
        });

        ViewUtils.setupViews(removeImage, changeImage);
    }

    /**
     * Same remove-or-change menu, acting on the back of the Aadhaar card and its upload prompt.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogLayout.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogLayout.findViewById(R.id.tvChangeImage);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removeImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });

        changeImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            aadhaarBackLayout.performClick();
        });

        ViewUtils.setupViews(removeImage, changeImage);
    }


    /**
     * Each upload handler stores its document in uploadTarget before showing the source menu. That
     * value has to survive the permission request, the capture or pick, and the crop, because each
     * of those steps branches on it.
     */
    public void onAadhaarUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showImageSourceMenu();
    }

    /**
     * Marks the member photo as the target, which also selects the photo camera and the tall crop
     * ratio later on.
     */
    public void onPhotoUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        showImageSourceMenu();
    }

    /**
     * Marks the Aadhaar back as the target, which later selects the back-side sample image in the
     * camera screen.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showImageSourceMenu();
    }

    /**
     * Marks the PAN card as the target, which later selects the PAN sample image in the camera
     * screen.
     */
    public void onPANUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showImageSourceMenu();
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, marking the field or
     * showing a toast and switching to the tab that holds it. Personal checks (GST, names,
     * package, birth date) switch to tab 0 and address checks to tab 1, so the order decides which
     * error appears first. The update request is sent only when every check passes. Aadhaar and
     * PAN numbers are validated step by step in onNextClick instead.
     */
    public void onUpdateClick(View view) {
        boolean valid = true;
        View focusView = null;

        String gst_number = InputHelper.getTrimmedText(gstNumberInput);
        // GST is optional, so an empty value passes. Any other value must be exactly 15 characters
        // and pass AppHelper.isValidGstin; a 14-character value fails on length alone.
        if (!gst_number.equals("") && (gst_number.length() != 15 || !AppHelper.isValidGstin(gst_number))) {
            valid = false;
            gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            focusView = gstNumberInput;
            focusView.requestFocus();
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isEmpty(firstNameInput, "")) {
            valid = false;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            focusView = firstNameInput;
            focusView.requestFocus();
        } else if (FormUtils.isEmpty(lastNameInput, "")) {
            valid = false;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            focusView = lastNameInput;
            focusView.requestFocus();
        } else if (InputHelper.textEquals(packageIdText, "0")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_package));
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isEmpty(birthDateInput, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (FormUtils.isEmpty(addressInput, "")) {
            valid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            focusView = addressInput;
            focusView.requestFocus();
        } else if (FormUtils.isEmpty(pincodeInput, "")) {
            valid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            focusView = pincodeInput;
            focusView.requestFocus();
        } else if (!FormUtils.isEmpty(pincodeInput, "") && FormUtils.getLength(pincodeInput) != 6) {
            valid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            focusView = pincodeInput;
            focusView.requestFocus();
        } else if (FormUtils.isEmpty(cityInput, "")) {
            valid = false;
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            focusView = cityInput;
            focusView.requestFocus();
        } else if (FormUtils.isEmpty(talukaInput, "")) {
            valid = false;
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            focusView = talukaInput;
            focusView.requestFocus();
        } else if (FormUtils.isEmpty(districtInput, "")) {
            valid = false;
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            focusView = districtInput;
            focusView.requestFocus();
        } else if (FormUtils.isEmpty(stateInput, "")) {
            valid = false;
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            focusView = stateInput;
            focusView.requestFocus();
        }

        // The helper's constructor shows a blocking progress dialog at once, and the same helper
        // is passed to the request and to both listeners.
        if (valid) {
            ProgressDialogHelper progressDialog = new ProgressDialogHelper();

            Request request = new EditMemberUploadRequest(progressDialog, ApiUrls.UPDATE_MEMBER,
                    new EditMemberResponseListener(progressDialog), new EditMemberErrorListener(progressDialog));

            // The queue comes from CrashlyticsBridge.getInstance with the application context, so
            // the request is not tied to this activity's context.
            RequestQueue requestQueue = CrashlyticsBridge.getInstance(getApplicationContext()).initSettingsStore();
            // Volley retry policy with a 60 000 ms timeout, no retries and a backoff multiplier of
            // 1.0. The update is tried once, and a reply slower than a minute counts as a failure.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(request);
        }

    }

    /**
     * Dispatches each ApiRequest reply by requestType and ignores replies flagged anotherRequest.
     * The package branch sends the details request, so the order is the package list, then the
     * details, then any pincode lookups. Only one field tracks the pending request, so a reply is
     * always read as the kind of the most recent request.
     */
    @Override
    public void onResponse(String response, boolean anotherRequest) {
        if (!anotherRequest) {
            if (requestType.compareTo(pincodeRequest) == 0) {
                // The server signals an unknown pincode with the INVALID status string instead of
                // JSON.
                if (response.equals(ResponseStatus.INVALID.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Only taluka, district and state are filled, and the city field keeps
                        // what was typed. All three getString calls come before any setText, so a
                        // missing key changes none of the fields.
                        String taluka = jsonObject.getString("taluka");
                        String city = jsonObject.getString("district");
                        String state = jsonObject.getString("state");

                        talukaInput.setText(taluka);
                        districtInput.setText(city);
                        stateInput.setText(state);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(packageRequest) == 0) {
                // The list is replaced rather than appended to, so a repeated reply does not
                // duplicate entries. If parsing fails part way, the entries read so far are kept,
                // and the details request is sent either way.
                packages = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String packageId = jsonObject.getString("package_id");
                        String packageName = jsonObject.getString("package_name");

                        PackageItem packageItem = new PackageItem(packageId, packageName);

                        packages.add(packageItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // requestType changes before the details request goes out, so its reply takes the
                // third branch.
                requestType = detailsRequest;
                HashMap<String, String> params = new HashMap<>();
                // The member id is passed through AppHelper.encryptString before being sent as
                // downline_customer.
                String customerId = AppHelper.encryptString(memberId);
                params.put("downline_customer", customerId);
                new ApiRequest(EditMember.this, EditMember.this, ApiUrls.MEMBER_DETAILS, params, EditMember.this, true).execute();
            } else if (requestType.compareTo(detailsRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Every getString runs before any field is set. A single missing key throws
                    // into the outer catch and leaves the whole form unfilled, with detailsLoaded
                    // still false and pincode lookups still off.
                    String customerType = jsonObject.getString("customer_type");
                    String packageId = jsonObject.getString("package_id");
                    String packageName = jsonObject.getString("package_name");
                    String businessName = jsonObject.getString("business_name");
                    String gstNumber = jsonObject.getString("gst_number");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String birthDate = jsonObject.getString("date_of_birth");
                    String mobileNumber = jsonObject.getString("mobile");
                    String email = jsonObject.getString("email");
                    String rechargeWalletLock = jsonObject.getString("recharge_wallet_lock");
                    String fundRequestLock = jsonObject.getString("fund_request_lock");
                    String moneyTransferWalletLock = jsonObject.getString("money_transfer_wallet_lock");
                    String address = jsonObject.getString("address");
                    String pincode = jsonObject.getString("pincode");
                    String city = jsonObject.getString("village");
                    String district = jsonObject.getString("district");
                    String taluka = jsonObject.getString("taluka");
                    String state = jsonObject.getString("state");
                    String kyc_status = jsonObject.getString("kyc_status");
                    String aadhaar_file = jsonObject.getString("aadhaar_file");
                    String pan_file = jsonObject.getString("pan_file");
                    String photo_file = jsonObject.getString("photo_file");
                    String aadhaar_file_back = jsonObject.getString("aadhaar_back_file");
                    String dmt_activated = jsonObject.getString("dmt_activated");
                    String aadharNumber = jsonObject.getString("aadhaar_number");
                    String panNumber = jsonObject.getString("pan_number");

                    // The money transfer field is shown only when dmt_activated is exactly "1",
                    // and is hidden for any other value.
                    if (dmt_activated.equals("1")) {
                        ipMoneyTransferLayout.setVisibility(View.VISIBLE);
                    } else {
                        ipMoneyTransferLayout.setVisibility(View.GONE);
                    }

                    // Adds the member's current package to the picker list when the package reply
                    // lacked it, so the package shown in the form can also be found in the list.
                    // Example: with packages 1 and 2 loaded and the member on 5, the list becomes
                    // 1, 2, 5.
                    Boolean isExist = false;
                    for (int i = 0; i < packages.size(); i++) {
                        if (packages.get(i).packageId.equals(packageId)) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        PackageItem packageItem = new PackageItem(packageId, packageName);
                        packages.add(packageItem);
                    }

                    // The id goes into packageIdText, so onUpdateClick sees a package as chosen
                    // unless the server returns "0".
                    packageIdText.setText(packageId);
                    packageInput.setText(packageName);
                    businessNameInput.setText(businessName);
                    gstNumberInput.setText(gstNumber);
                    firstNameInput.setText(firstName);
                    lastNameInput.setText(lastName);
                    mobileInput.setText(mobileNumber);
                    emailInput.setText(email);
                    rechargeWalletLockInput.setText(rechargeWalletLock);
                    fundRequestLockInput.setText(fundRequestLock);
                    moneyTransferWalletLockInput.setText(moneyTransferWalletLock);
                    addressInput.setText(address);
                    // Setting the pincode here does not start a lookup, because detailsLoaded is
                    // still false.
                    pincodeInput.setText(pincode);
                    cityInput.setText(city);
                    districtInput.setText(district);
                    talukaInput.setText(taluka);
                    stateInput.setText(state);
                    aadharNumberInput.setText(aadharNumber);
                    panNumberInput.setText(panNumber);

                    // customer_type is a number from 1 to 7 that selects a label. A non-numeric
                    // value parses as 0, and any value outside 1 to 7 leaves the account type
                    // empty.
                    int customerTypeNo = 0;
                    try {
                        customerTypeNo = Integer.parseInt(customerType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String CustomerType = "";

                    switch (customerTypeNo) {
                        case 1:
                            CustomerType = getResources().getString(R.string.master_admin);
                            break;
                        case 2:
                            CustomerType = getResources().getString(R.string.white_label);
                            break;
                        case 3:
                            CustomerType = getResources().getString(R.string.master_distributor);
                            break;
                        case 4:
                            CustomerType = getResources().getString(R.string.distributor);
                            break;
                        case 5:
                            CustomerType = getResources().getString(R.string.retailer);
                            break;
                        case 6:
                            CustomerType = getResources().getString(R.string.customer);
                            break;
                        case 7:
                            CustomerType = getResources().getString(R.string.api_user);
                            break;
                    }

                    accountTypeInput.setText(CustomerType);

                    try {
                        // The server date is yyyy-MM-dd and the form shows dd/MM/yyyy, so
                        // 1990-04-25 becomes 25/04/1990. If parsing fails, the field keeps its
                        // current text.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(birthDate);

                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        String formatedDate = format.format(date);

                        birthDateInput.setText(formatedDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // From here on, edits to the pincode start lookups.
                    detailsLoaded = true;

                    // When kyc_status equals CodeSetB.VALUE_TWO as text, all four documents are
                    // locked: the Aadhaar and PAN number fields are disabled, the upload prompts
                    // hidden and the image views disabled.
                    if(kyc_status.equals(CodeSetB.VALUE_TWO.toString())){
                        aadhaarLocked = true;
                        aadharNumberInput.setEnabled(false);
                        aadhaarLayout.setVisibility(View.GONE);
                        aadhaarImage.setEnabled(false);

                        aadhaarBackLocked = true;
                        aadharNumberInput.setEnabled(false);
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

                    // Each stored file name hides its upload prompt and starts a background
                    // download from AppConstants.IMAGE_URL plus the name. The Aadhaar front and
                    // photo names are compared without trimming, so a name made only of spaces
                    // counts as present for them; the Aadhaar back and PAN names are trimmed
                    // first.
                    if(!aadhaar_file.equals("")) {
                        aadhaarLayout.setVisibility(View.GONE);
                        new AadhaarLoadTask().execute(new String[]{AppConstants.IMAGE_URL + aadhaar_file});
                    }
                    if(!aadhaar_file_back.trim().equals("")) {
                        aadhaarBackLayout.setVisibility(View.GONE);
                        new AadhaarBackLoadTask().execute(new String[]{AppConstants.IMAGE_URL + aadhaar_file_back});
                    }
                    if(!pan_file.trim().equals("")) {
                        panLayout.setVisibility(View.GONE);
                        new PanLoadTask().execute(new String[]{AppConstants.IMAGE_URL + pan_file});
                    }
                    if(!photo_file.equals("")) {
                        photoLayout.setVisibility(View.GONE);
                        new PhotoLoadTask().execute(new String[]{AppConstants.IMAGE_URL + photo_file});
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps a non-cancelable progress dialog that appears as soon as the helper is constructed.
     * The update request and its two listeners share one instance and can close it through
     * dismissDialog.
     */
    public final class ProgressDialogHelper {
        public final EditMember activity = EditMember.this;
        public Dialog dialog;

        /**
         * Skips a dialog that is null or no longer showing, and only logs an exception thrown by
         * dismiss.
         */
        public static void dismissDialog(ProgressDialogHelper progressDialogHelper) {
            if (progressDialogHelper.dialog != null) {
                if (progressDialogHelper.dialog.isShowing()) {
                    try {
                        progressDialogHelper.dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Creating the helper is what puts the progress dialog on screen. setCancelable(false)
         * keeps back presses from closing it, and the transparent background leaves only the
         * progress_dialog layout visible.
         */
        public ProgressDialogHelper() {
            if (dialog == null) {
                dialog = new Dialog(EditMember.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialog.show();
        }
    }

    /**
     * Downloads and decodes the Aadhaar front image off the main thread; the URL is the first
     * element of the String array passed to execute. Any failure yields null, and onPostExecute
     * then leaves the image view unchanged, with the upload prompt already hidden by the caller.
     */
    public final class AadhaarLoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute was called with a one-element String array, so the varargs array can be cast
            // back and read at index 0.
            String baseUrl = ((String[]) objects)[0];

            Bitmap img = null;

            try {
                URL url = new URL(baseUrl);
                // openStream performs the network read on the background thread; a stream that
                // does not decode also gives null.
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                img = bmp;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return img;
        }

        @Override
        protected void onPostExecute(Object object) {
            // onPostExecute runs on the main thread, so setting the bitmap on the view is allowed
            // here.
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if(bitmap!=null){
                aadhaarImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download as AadhaarLoadTask, placing the result in the Aadhaar back image view when
     * decoding succeeds.
     */
    public final class AadhaarBackLoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            String baseUrl = ((String[]) objects)[0];

            Bitmap img = null;

            try {
                URL url = new URL(baseUrl);
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                img = bmp;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return img;
        }

        @Override
        protected void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if(bitmap!=null){
                aadhaarBackImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download as AadhaarLoadTask, placing the result in the PAN image view when decoding
     * succeeds.
     */
    public final class PanLoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            String baseUrl = ((String[]) objects)[0];

            Bitmap img = null;

            try {
                URL url = new URL(baseUrl);
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                img = bmp;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return img;
        }

        @Override
        protected void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if(bitmap!=null){
                panImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download as AadhaarLoadTask, placing the result in the member photo view when decoding
     * succeeds.
     */
    public final class PhotoLoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            String baseUrl = ((String[]) objects)[0];

            Bitmap img = null;

            try {
                URL url = new URL(baseUrl);
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                img = bmp;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return img;
        }

        @Override
        protected void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if(bitmap!=null){
                photoImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Pairs a package id with its display name. toString returns the name, because the selection
     * dialog's ArrayAdapter shows each item's toString.
     */
    public final class PackageItem {
        public String packageId;
        public String packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @NonNull
        @Override
        public String toString() {
            return packageName;
        }
    }

    /**
     * Draws wizard step 1 to 5. It first resets every icon, line and label to gray, hides every
     * step layout and disables both buttons. Then it highlights the chosen step, marks earlier
     * steps with checks and colors the lines between them. It also writes the step number into
     * pageNumberText, which is how the navigation handlers know the current step; any other number
     * leaves the reset state.
     */
    public void showStep(int stepNumber) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        pageNumberText.setText(String.valueOf(stepNumber));

        // Step 1 keeps Previous disabled, so the wizard cannot go below the first step through the
        // button.
        if (stepNumber == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (stepNumber == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (stepNumber == 3) {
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
        } else if (stepNumber == 4) {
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
        } else if (stepNumber == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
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
     * Starts the in-app camera for the document in uploadTarget. The photo uses
     * PhotoCameraActivity and every other target uses CameraActivity, with a title, message and
     * sample drawable that match the document. An empty or unknown target sends empty text and
     * drawable 0. The result comes back to onActivityResult under the Camera request code.
     */
    public void launchCamera() {
        Intent intent;

        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(EditMember.this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(EditMember.this, CameraActivity.class);
        }

        String title = "";
        String message = "";
        int image = 0;

        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            image = R.drawable.aadhaar_front;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            image = R.drawable.aadhaar_back;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            image = R.drawable.sample_pan_card;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            image = R.drawable.sample_photo;
        }

        // Title, Message, Photo and isEditMember are the extras the camera screens receive; Photo
        // is a drawable resource id, not an image.
        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", image);
        intent.putExtra("isEditMember", true);
        startActivityForResult(intent, Camera);
    }

    /**
     * Asks whether to take a photo or pick one from the gallery, checking the camera or storage
     * permission first. When the permission is held, the camera or picker starts at once. When it
     * is missing, the action waits for onRequestPermissionsResult, which resumes it if access is
     * granted.
     */
    public void showImageSourceMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView takePhoto = dialogLayout.findViewById(R.id.tvTakePhoto);
        TextView selectImage = dialogLayout.findViewById(R.id.tvSelectImage);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        takePhoto.setOnClickListener(view -> {
            dialog.dismiss();
            // Without camera permission, the request is made and launchCamera is called later from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(EditMember.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                } else {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                }
            } else {
                launchCamera();
            }
        });

        selectImage.setOnClickListener(view -> {
            dialog.dismiss();
            // Without storage read permission, the picker is started later from
            // onRequestPermissionsResult under GALLERY_PERMISSION_CODE.
            if (ContextCompat.checkSelfPermission(EditMember.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_PERMISSION_CODE);
                } else {
                    ActivityCompat.requestPermissions(EditMember.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_PERMISSION_CODE);
                }
            } else {
                // ACTION_PICK on the external images URI opens the system picker, and its result
                // returns with the Gallery request code.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Gallery);
            }
        });

        ViewUtils.setupViews(takePhoto, selectImage);
    }

    /**
     * Resumes the camera or gallery flow when the first requested permission is granted, and shows
     * a toast otherwise. An empty result array, which Android returns when the request is
     * interrupted, counts as denied. uploadTarget still holds the document chosen before the
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    AppHelper.showToast(EditMember.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case GALLERY_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Gallery);
                } else {
                    AppHelper.showToast(EditMember.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Handles three stages. A gallery pick or a camera capture is sent to the crop activity with
     * an aspect ratio chosen by uploadTarget. The crop result is decoded into the image view for
     * that document and hides its upload prompt. uploadTarget is cleared after every crop result,
     * success or not, so a later result without a new upload click matches no document.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Gallery) {
            if (data != null && resultCode == RESULT_OK) {
                // A cancelled pick or null data skips cropping and leaves uploadTarget set.
                Uri selectedImage = data.getData();

                // photos are cropped tall, documents wide
                int width = 700, height = 500;
                // Width and height are only a ratio for the cropper: 700 by 1000 for the photo and
                // 1000 by 500 (2:1) for documents.
                if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                    height = 1000;
                } else {
                    width = 1000;
                }

                CropImage.ActivityBuilder options = CropImage.activity(selectedImage);
                // Auto zoom is turned off, so the crop window does not zoom while the frame is
                // moved.
                options.setAutoZoomEnabled(false);
                options.setAspectRatio(width, height);
                options.start(EditMember.this);
            }
        } else if (requestCode == Camera) {
            if (data != null && resultCode == RESULT_OK) {
                // The camera screens return the saved file's path in the file_path extra, which is
                // turned into a file URI for the cropper.
                String filePath = data.getStringExtra("file_path");

                Uri uri = Uri.fromFile(new File(filePath));

                int width = 700, height = 500;
                if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                    height = 1000;
                } else {
                    width = 1000;
                }

                CropImage.ActivityBuilder options = CropImage.activity(uri);
                options.setAutoZoomEnabled(false);
                options.setAspectRatio(width, height);
                options.start(EditMember.this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // getActivityResult reads the crop outcome from the returned intent; on success its
            // URI points to the cropped image.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped image is decoded through the content resolver. Any failure is
                    // only logged, and the views stay as they were.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                    if (bitmap != null) {
                        // The target decides which image view receives the bitmap and which upload
                        // prompt is hidden; an empty target changes nothing.
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarImage.setImageBitmap(bitmap);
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
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }

            // Cleared on every crop outcome, so the next image flow has to start from an upload
            // click.
            uploadTarget = "";
        }
    }

    /**
     * The toolbar Up arrow acts like Back and closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into memory and returns the encoded bytes; the
     * image is not scaled first, so the size grows with the bitmap's dimensions.
     */
    public byte[] bitmapToBytes(Bitmap bitmap, String format) {
        ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageBytes);

        return imageBytes.toByteArray();
    }

}
