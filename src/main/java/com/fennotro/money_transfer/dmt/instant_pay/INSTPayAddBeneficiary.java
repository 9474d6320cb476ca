/*
 * Collects a new payee for a remitter, either as a bank account (name, bank, IFSC, account number,
 * mobile) or as a UPI id, and can verify it with the server before submitting it. onCreate wires
 * the views, applies mode locks from the launching intent, starts the bank list request and begins
 * the location flow. Each network call sets requestType first and passes the activity as its
 * ResponseListener, so onResponse picks its parser from that one shared field. longitude and
 * latitude stay 0.0 until the fused location client delivers a fix, and the three submit handlers
 * refuse to send anything while both are zero. A successful add returns RESULT_OK to the caller
 * and finishes the screen.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import app.click.FormUtils;
import app.click.InputHelper;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.ViewUtils;

import androidx.core.content.ContextCompat;
import listeners.VerifiedBankClickListener;
import listeners.VerifiedUpiClickListener;
import network.NetworkUtils;
import permission.PermissionRequester;

/**
 * The activity passes itself to ApiRequest as the ResponseListener. Because one requestType field
 * serves every call, a reply is parsed according to whichever request was started last.
 */
public class INSTPayAddBeneficiary extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput, beneficiaryMobileInput;
    public AutoCompleteTextView bankInput;
    public Button addButton, verifyButton;

    /**
     * Request kinds stored in requestType. onResponse compares them with compareTo(...) == 0,
     * which compares the Integer values rather than object identity.
     */
    public final Integer REQ_FETCH_BANKS = 1, REQ_ADD_BENEFICIARY = 2, REQ_VERIFY_BANK = 3, REQ_VERIFY_UPI = 4;
    /**
     * The value 0 matches no request kind, so every branch of onResponse would skip a reply
     * handled while it is still 0. onCreate sets a kind before the first request.
     */
    public Integer requestType = 0;
    /**
     * Set only when the launching intent carries both RemitterID and MobileNumber. It is sent as
     * sender_mobile on add and as mobile_number on both verify calls.
     */
    public String remitterMobile;

    /**
     * Read from the bank_mt and upi_mt extras. If either is true, the screen is locked to one
     * mode, and bank mode wins when both are true.
     */
    public Boolean bankTransferFlag = false, upiTransferFlag = false;
    public LinearLayout bankLayout, upiLayout;
    public RadioButton bankAccountRadio, upiRadio;
    public RadioGroup radioGroup;
    public RelativeLayout phonePeUpiLayout;
    public AutoCompleteTextView upiSuffixInput;
    public RadioButton phonePeRadio, googlePayRadio;
    public TextInputEditText phonePeUpiInput, googlePeUpiInput, upiAccountNameInput, mobileNumberInput, remitterMobileInput;
    public TextInputLayout beneficiaryNameLayout, upiAccountNameLayout, googlePeUpiLayout, remitterMobileLayout;
    public Button upiVerifyButton;
    public TextView bankIdText;

    /**
     * Filled from the bank list reply. isBankInList checks typed bank names against this list, so
     * while it is empty every bank entry is rejected.
     */
    public ArrayList<BankBranch> bankList = new ArrayList<BankBranch>();

    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Matched in onRequestPermissionsResult. It is kept apart from 100, which is the code
     * fetchLocation uses for the location settings resolution.
     */
    public Integer locationRequestCode = 101;
    /**
     * Both being zero means no fix has arrived yet, and every submit handler uses that pair as its
     * gate. A real fix at exactly 0.0, 0.0 would also read as missing.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Position of the single requested permission inside grantResults.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        beneficiaryMobileInput = findViewById(R.id.txtBeneficiaryMobile);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout=findViewById(R.id.txtIpBeneficiaryName);
        bankLayout = findViewById(R.id.bankLayout);
        upiLayout = findViewById(R.id.upiLayout);
        bankAccountRadio = findViewById(R.id.rbBankAccount);
        upiRadio = findViewById(R.id.rbUPI);
        radioGroup = findViewById(R.id.radioGroup);
        phonePeUpiLayout = findViewById(R.id.phonePeUPILayout);
        upiSuffixInput = findViewById(R.id.txtUPISuffix);
        phonePeRadio = findViewById(R.id.rbPhonePe);
        googlePayRadio = findViewById(R.id.rbGooglePay);
        phonePeUpiInput = findViewById(R.id.txtPhonePeUPIID);
        googlePeUpiLayout = findViewById(R.id.txtIpGooglePeUPIID);
        googlePeUpiInput = findViewById(R.id.txtGooglePeUPIID);
        upiVerifyButton = findViewById(R.id.btnUPIVerify);
        upiAccountNameInput = findViewById(R.id.txtUPIAccountName);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        upiAccountNameLayout = findViewById(R.id.txtIpUPIAccountName);
        bankIdText = findViewById(R.id.tvBankID);
        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = findViewById(R.id.txtRemitterMobile);
        // The screen starts in bank mode with the phonePeRadio entry layout. The UPI block and the
        // other id field stay hidden until their radio buttons change.
        remitterMobileLayout.setVisibility(View.GONE);
        upiLayout.setVisibility(View.GONE);
        googlePeUpiLayout.setVisibility(View.GONE);

        // One listener covers both modes. When bankAccountRadio loses its check, this same
        // callback hides the bank block and shows the UPI block.
        bankAccountRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                bankLayout.setVisibility(View.VISIBLE);
                upiLayout.setVisibility(View.GONE);
            } else {
                bankLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.VISIBLE);
            }
        });

        // Same pattern for the two UPI entry styles. The field of the layout being shown is
        // cleared, so switching back to it starts empty.
        phonePeRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                phonePeUpiLayout.setVisibility(View.VISIBLE);
                googlePeUpiLayout.setVisibility(View.GONE);
                phonePeUpiInput.setText("");
            } else {
                phonePeUpiLayout.setVisibility(View.GONE);
                googlePeUpiLayout.setVisibility(View.VISIBLE);
                googlePeUpiInput.setText("");
            }
        });

        // Choices offered by the upiSuffixInput dropdown. The field still takes free text, so any
        // suffix or none can be typed, and the text is appended exactly as entered.
        ArrayList<String> suffixList = new ArrayList<>();
        suffixList.add("@ybl");
        suffixList.add("@ibl");
        suffixList.add("@axl");

        ArrayAdapter<String> upiSuffixAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, suffixList);
        upiSuffixInput.setAdapter(upiSuffixAdapter);

        Intent intent = getIntent();
        // Both extras are required. Without them remitterMobile stays null and none of the mode
        // locks below are applied.
        if(intent.hasExtra("RemitterID") && intent.hasExtra("MobileNumber")) {
            String remitterID = intent.getStringExtra("RemitterID");
            remitterMobile = intent.getStringExtra("MobileNumber");
            if(intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")){
                bankTransferFlag = intent.getBooleanExtra("bank_mt", false);
                upiTransferFlag = intent.getBooleanExtra("upi_mt", false);

                // If both flags are true, bank mode wins. Example: bank_mt true and upi_mt true
                // give a hidden radio group with bankAccountRadio checked.
                if(bankTransferFlag || upiTransferFlag){
                    radioGroup.setVisibility(View.GONE);
                    if (bankTransferFlag) {
                        bankAccountRadio.setChecked(true);
                    } else if (upiTransferFlag) {
                        upiRadio.setChecked(true);
                    }
                }
            }

            // Runs after the lock above and overrides it. Example: upi_mt true and upi_status
            // false first check upiRadio, then force bankAccountRadio and hide the group.
            if (intent.hasExtra("upi_status") && !FormUtils.getBooleanExtra(intent, "upi_status", false)) {
                radioGroup.setVisibility(View.GONE);
                bankAccountRadio.setChecked(true);
            }

            // Fills the remitter field, which stays hidden. The requests read the remitterMobile
            // field, not this view.
            remitterMobileInput.setText(remitterMobile);
        }

        // Upper-cases input and caps it at 11 characters. Combined with the length check in the
        // handlers, an accepted IFSC has exactly 11 characters; for example, typed "abcd0123456"
        // becomes "ABCD0123456".
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});
        // Set before execute so the reply takes the bank list branch of onResponse. This request
        // sends no parameters.
        requestType = REQ_FETCH_BANKS;
        String url = ApiUrls.bankListUrl;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, url, params, this, true).execute();

        ViewUtils.initButtons(addButton, verifyButton, upiVerifyButton);

        // Location is requested at startup so a fix is usually ready before any submit button is
        // pressed.
        requestLocationPermission();
    }

    /**
     * Requests fine location if it is not yet granted, otherwise starts fetching at once. Both
     * branches of the rationale check make the same request, so only the user's answer matters.
     * That answer arrives in onRequestPermissionsResult under locationRequestCode.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * First checks that device settings allow a high-accuracy request, then asks for updates. The
     * callback keeps the first fix it receives and cancels further updates.
     */
    public final void fetchLocation() {
        // Cancels a callback left from an earlier call. The dialog's enable button and
        // onActivityResult can run this method again, and without this step update streams would
        // pile up.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = new FusedLocationProviderClient(INSTPayAddBeneficiary.this);
        SettingsClient settingsClient = new SettingsClient(INSTPayAddBeneficiary.this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // getLastLocation gives the newest location in this result. It may be null, which
                // is handled below.
                Location location = locationResult.getLastLocation();

                // one fix is enough, stop further updates
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(INSTPayAddBeneficiary.this, task -> { });

                // If no fix came, the coordinates keep their previous values. On a first attempt
                // they stay zero, and the submit handlers remain blocked.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(INSTPayAddBeneficiary.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        // Asks for an update every 10000 ms, and never faster than every 5000 ms. In practice the
        // callback stops updates after its first result.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<LocationRequest>();
        locationRequests.add(locationRequest);

        // Asks the settings client whether current device settings can serve this request, before
        // any update is requested.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(settingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(INSTPayAddBeneficiary.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates are requested only after the settings check passes. The listener is
                // registered with the activity, so this runs on the main thread and
                // Looper.myLooper() returns the main looper.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        locationSettingsResponseTask.addOnFailureListener(INSTPayAddBeneficiary.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The status code decides the path. Codes other than the two handled below produce
                // no message and no retry.
                int statusCode = ((ApiException) e).getStatusCode();

                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            // Shows the system prompt for changing location settings. Its outcome
                            // comes back to onActivityResult with request code 100.
                            resolvableApiException.startResolutionForResult(INSTPayAddBeneficiary.this, 100);
                        } catch (IntentSender.SendIntentException f) {
                            AppHelper.showToast(INSTPayAddBeneficiary.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // Settings cannot be changed from here, so only a message is shown and no fix
                    // will arrive from this attempt.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String message = getResources().getString(R.string.gps_not_enabled);
                        AppHelper.showToast(INSTPayAddBeneficiary.this, message);
                        break;
                }
            }
        });
    }

    /**
     * Linear scan that trims each list name but compares the argument as passed, with case
     * sensitivity, and keeps going after a match. Example: the list name "Bank One " matches input
     * "Bank One" but not "bank one". An empty list returns false.
     */
    public final Boolean isBankInList(String bankName, ArrayList<BankBranch> bankList) {
        Boolean isFound = false;
        for (int i = 0; i < bankList.size(); i++) {
            if (bankList.get(i).bankName.trim().equals(bankName)) {
                isFound = true;
            }
        }

        return isFound;
    }

    /**
     * The dialog is not cancelable. Its positive button restarts the permission flow, and its
     * negative button closes it. show() is
     * wrapped so that a failure to show it, for example once the activity is going away, does not
     * crash.
     */
    public final void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(INSTPayAddBeneficiary.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, (dialog, which) -> requestLocationPermission());
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResponse(String Response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(REQ_FETCH_BANKS) == 0) {
                // The list is replaced before parsing. A failed parse or a status other than "1"
                // leaves it empty, and the adapter below is still installed with that empty list.
                bankList = new ArrayList<BankBranch>();
                try {
                    JSONObject json = new JSONObject(Response);
                    // On status "1" the data array must hold bank_name and branch_ifsc for every
                    // entry. A missing key throws, and the catch below only logs it, so the
                    // entries parsed before that point are kept.
                    if (json.getString("status").equals("1")) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            String bank_name = objJson.getString("bank_name");
                            String branch_ifsc = objJson.getString("branch_ifsc");

                            BankBranch bankBranch = new BankBranch(bank_name, branch_ifsc);
                            bankList.add(bankBranch);
                        }

                    } else {
                        String message = json.getString("message");
                        AppHelper.showToast(INSTPayAddBeneficiary.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankBranch> adapter = new ArrayAdapter<BankBranch>(INSTPayAddBeneficiary.this, R.layout.list_item, R.id.txt, bankList);
                bankInput.setAdapter(adapter);
                // Suggestions open after three typed characters. Filtering works on the toString
                // value of BankBranch, which is the bank name.
                bankInput.setThreshold(3);

                bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The item is read from the adapter rather than from bankList, because the
                        // clicked position refers to the filtered suggestions.
                        BankBranch bankBranch = (BankBranch) bankInput.getAdapter().getItem(position);
                        // Picking a bank fills its IFSC. The constructor sets bankId to an empty
                        // string and nothing here changes it, so bankIdText is emptied.
                        ifscInput.setText(bankBranch.ifscCode);
                        bankIdText.setText(bankBranch.bankId);
                    }
                });

            } else if (requestType.compareTo(REQ_ADD_BENEFICIARY) == 0) {
                // The add reply may be a bare code: "1" means success, "2" means failure, and
                // anything else is parsed as JSON.
                if (Response.equals("1")) {
                    AppHelper.showToast(INSTPayAddBeneficiary.this, getResources().getString(R.string.beneficiary_added_successfully));
                    Intent intent = new Intent(INSTPayAddBeneficiary.this, INSTPayBeneficiaries.class);
                    setResult(RESULT_OK, intent);
                    // RESULT_OK tells the caller a beneficiary was added. The result intent
                    // carries no extras.
                    finish();
                } else if (Response.equals("2")) {
                    AppHelper.showToast(INSTPayAddBeneficiary.this, getResources().getString(R.string.failed_to_add_beneficiary));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(Response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // The server message is shown before the status is checked, so it appears
                        // whether or not the add succeeded.
                        AppHelper.showToast(INSTPayAddBeneficiary.this, message);
                        if (status.equals("1")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");

                            JSONObject jsonRemitter = jsonData.getJSONObject("remitter");
                            String remitterID = jsonRemitter.getString("id");

                            JSONObject jsonBeneficiary = jsonData.getJSONObject("beneficiary");
                            String isBeneficiaryActive = jsonBeneficiary.getString("status");

                            // Only an active beneficiary closes the screen. A beneficiary status
                            // of "0" keeps the user here after the toast.
                            if (isBeneficiaryActive.equals("1")) {
                                Intent intent = new Intent(INSTPayAddBeneficiary.this, INSTPayBeneficiaries.class);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (isBeneficiaryActive.equals("0")) {
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(REQ_VERIFY_BANK) == 0) {

                try {
                    // A status other than "1" only shows the message. Malformed JSON or missing
                    // keys are caught and logged, with nothing shown to the user.
                    JSONObject jsonObject = new JSONObject(Response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        String bene_name = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(INSTPayAddBeneficiary.this);
                        // The dialog is not cancelable, so it closes only through the OK button
                        // wired below.
                        builder.setCancelable(false);

                        View dialogView = LayoutInflater.from(INSTPayAddBeneficiary.this).inflate(R.layout.verify_account_dialog, null);
                        builder.setView(dialogView);

                        TextView errorMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = dialogView.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
                        Button ok = dialogView.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(bene_name);
                        errorMessage.setText(message);
                        // Bank, IFSC and account number are read back from the form fields. Only
                        // the holder name and the message come from the reply.
                        tvBank.setText(bankInput.getText().toString().trim());
                        tvIFSCCode.setText(ifscInput.getText().toString().trim());
                        tvAccountNumber.setText(accountNumberInput.getText().toString().trim());

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // VerifiedBankClickListener receives the activity, this dialog and the
                        // name returned by the server.
                        ok.setOnClickListener(new VerifiedBankClickListener(this, dialog, bene_name));
                        ViewUtils.initButtons(ok);
                    } else {
                        AppHelper.showToast(INSTPayAddBeneficiary.this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (requestType.compareTo(REQ_VERIFY_UPI) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        String bene_name = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(INSTPayAddBeneficiary.this);
                        builder.setCancelable(false);

                        // Uses the same layout as the bank dialog. The bank and IFSC rows are
                        // hidden below and the labels are renamed to fit a UPI id.
                        View dialogView = LayoutInflater.from(INSTPayAddBeneficiary.this).inflate(R.layout.verify_account_dialog, null);
                        builder.setView(dialogView);

                        TextView errorMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
                        TextView tvAcHolderNameLabel = dialogView.findViewById(R.id.tvAcHolderNameLabel);
                        TextView tvAccountNumberLabel = dialogView.findViewById(R.id.tvAccountNumberLabel);
                        Button ok = dialogView.findViewById(R.id.btnOK);
                        LinearLayout bankLayout = dialogView.findViewById(R.id.bankLayout);
                        LinearLayout ifscLayout = dialogView.findViewById(R.id.ifscLayout);

                        tvAccountHolderName.setText(bene_name);
                        errorMessage.setText(message);

                        // Rebuilds the UPI id from the form the same way onUPIVerifyClick does.
                        // Example: "user1" plus suffix "@ybl" shows "user1@ybl".
                        if(phonePeRadio.isChecked()){
                            String upiID = phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim();
                            tvAccountNumber.setText(upiID);
                        } else {
                            tvAccountNumber.setText(googlePeUpiInput.getText().toString().trim());
                        }

                        tvAcHolderNameLabel.setText(R.string.account_name);
                        tvAccountNumberLabel.setText(R.string.upi);

                        bankLayout.setVisibility(View.GONE);
                        ifscLayout.setVisibility(View.GONE);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // VerifiedUpiClickListener receives the activity, this dialog and the
                        // verified name.
                        ok.setOnClickListener(new VerifiedUpiClickListener(this, dialog, bene_name));
                        ViewUtils.initButtons(ok);
                    } else {
                        AppHelper.showToast(INSTPayAddBeneficiary.this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates the form for the selected mode and submits the add request. Checks run in a fixed
     * order and stop at the first failure, so each press marks at most one field.
     */
    public void onAddClick(View v) {
        Boolean isFormValid = true;
        View requestFocus = null;

        // no location fetched yet
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isFormValid = false;
            showLocationSettingsDialog();
        } else {
            if(bankAccountRadio.isChecked() && FormUtils.isTextEqual(beneficiaryNameInput, "")) {
                isFormValid = false;
                beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
                requestFocus = beneficiaryNameInput;
            } else if(bankAccountRadio.isChecked() && InputHelper.textEquals(bankInput, "")) {
                isFormValid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
                requestFocus = bankInput;
            } else if(bankAccountRadio.isChecked() && !isBankInList(InputHelper.getTextString(bankInput), bankList)) {
                isFormValid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                requestFocus = bankInput;
            } else if(bankAccountRadio.isChecked() && FormUtils.isTextEqual(ifscInput, "")) {
                isFormValid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                requestFocus = ifscInput;
            } else if(bankAccountRadio.isChecked() && FormUtils.getTextLength(ifscInput) < 11) {
                isFormValid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                requestFocus = ifscInput;
            } else if(bankAccountRadio.isChecked() && FormUtils.isTextEqual(accountNumberInput, "")) {
                isFormValid = false;
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                requestFocus = accountNumberInput;
            } else if(bankAccountRadio.isChecked() && ((FormUtils.getTextLength(beneficiaryMobileInput) != 10) || !InputHelper.isTextValid(beneficiaryMobileInput))) {
                isFormValid = false;
                beneficiaryMobileInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                requestFocus = beneficiaryMobileInput;
            } else if(upiRadio.isChecked() && phonePeRadio.isChecked() && FormUtils.isTextEqual(phonePeUpiInput, "")){
                isFormValid = false;
                phonePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
                requestFocus = phonePeUpiInput;
            } else if(upiRadio.isChecked() && googlePayRadio.isChecked() && FormUtils.isTextEqual(googlePeUpiInput, "")){
                isFormValid = false;
                googlePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
                requestFocus = googlePeUpiInput;
            } else if(upiRadio.isChecked() && FormUtils.isTextEqual(upiAccountNameInput, "")) {
                isFormValid = false;
                upiAccountNameInput.setError(getResources().getString(R.string.please_enter_account_name));
                requestFocus = upiAccountNameInput;
            } else if(upiRadio.isChecked() && ((FormUtils.getTextLength(mobileNumberInput) != 10) || !InputHelper.isTextValid(mobileNumberInput))) {
                isFormValid = false;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                requestFocus = mobileNumberInput;
            }
        }

        if (!isFormValid) {
            // nothing to focus when only the location is missing
            if (requestFocus != null) {
                requestFocus.requestFocus();
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            String beneficiaryName;
            // In UPI mode the account number holds the UPI id.
            String accNumber = "";
            String beneficiaryMobile;

            if(bankAccountRadio.isChecked()) {
                accNumber = InputHelper.getTrimmedText(accountNumberInput);
                beneficiaryName = InputHelper.getTrimmedText(beneficiaryNameInput);
                // bank is sent only in bank mode. The other keys are present in both modes.
                params.put("bank", AppHelper.encryptString(bankInput.getText().toString().trim()));
                beneficiaryMobile = InputHelper.getTrimmedText(beneficiaryMobileInput);
            } else {
                if (phonePeRadio.isChecked()) {
                    // The phonePeRadio style joins the id and the suffix with no separator.
                    // Example: "user1" and "@ybl" give "user1@ybl".
                    String upiID = phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim();
                    accNumber = upiID;
                } else {
                    accNumber = InputHelper.getTrimmedText(googlePeUpiInput);
                }
                beneficiaryName = InputHelper.getTrimmedText(upiAccountNameInput);
                beneficiaryMobile = InputHelper.getTrimmedText(mobileNumberInput);
            }

            params.put("bene_name", AppHelper.encryptString(beneficiaryName));
            params.put("account_number", AppHelper.encryptString(accNumber));
            // The IFSC is read in both modes. In UPI mode it sends whatever the hidden IFSC field
            // holds.
            params.put("ifsc", AppHelper.encryptString(ifscInput.getText().toString().trim()));
            params.put("customer_mobile", AppHelper.encryptString(beneficiaryMobile));
            params.put("sender_mobile", AppHelper.encryptString(remitterMobile));

            String url = ApiUrls.addBeneficiaryUrl;
            // Set before execute so the reply takes the add branch in onResponse.
            requestType = REQ_ADD_BENEFICIARY;
            new ApiRequest(INSTPayAddBeneficiary.this, this, url, params, this, true).execute();
        }
    }

    /**
     * Verifies a bank account before it is added. It needs a location fix, then checks bank, IFSC
     * and account number in that order; the beneficiary name and mobile are not required here.
     */
    public void onVerifyClick(View v) {
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationSettingsDialog();
        } else {
            Boolean isFormValid = true;
            View requestFocus = null;
            if(InputHelper.textEquals(bankInput, "")) {
                isFormValid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
                requestFocus = bankInput;
            } else if(!isBankInList(InputHelper.getTextString(bankInput), bankList)) {
                isFormValid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                requestFocus = bankInput;
            } else if(FormUtils.isTextEqual(ifscInput, "")) {
                isFormValid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                requestFocus = ifscInput;
            } else if(FormUtils.getTextLength(ifscInput) < 11) {
                isFormValid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                requestFocus = ifscInput;
            } else if(FormUtils.isTextEqual(accountNumberInput, "")) {
                isFormValid = false;
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                requestFocus = accountNumberInput;
            }

            // requestFocus is non-null here, because every failing branch above assigns it
            // together with isFormValid.
            if (!isFormValid) {
                requestFocus.requestFocus();
            } else {
                // Locale.US fixes the decimal point, and the pattern gives exactly four fraction
                // digits on any device locale. Example: 12.345678 becomes "12.3457" and 12.5
                // becomes "12.5000".
                DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                df.setMinimumFractionDigits(4);
                df.setMaximumFractionDigits(4);

                HashMap<String, String> params = new HashMap<>();
                params.put("mobile_number", AppHelper.encryptString(remitterMobile));
                // account_number is added through FormUtils.putText straight from the field,
                // unlike the other keys built here.
                FormUtils.putText(accountNumberInput, params, "account_number");
                params.put("ifsc_code", AppHelper.encryptString(ifscInput.getText().toString().trim()));
                // bene_name is sent as a fixed literal rather than the entered name. The holder
                // name comes back as name in the reply.
                params.put("bene_name", AppHelper.encryptString("ABC"));
                params.put("latitude", AppHelper.encryptString(df.format(latitude)));
                params.put("longitude", AppHelper.encryptString(df.format(longitude)));
                // The device IP from NetworkUtils is sent along with the formatted coordinates.
                params.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(INSTPayAddBeneficiary.this)));
                params.put("bank", AppHelper.encryptString(bankInput.getText().toString().trim()));

                requestType = REQ_VERIFY_BANK;
                String url = ApiUrls.verifyAccountUrl;
                // Bank and UPI verification share this endpoint. requestType decides which dialog
                // onResponse builds from the reply.
                new ApiRequest(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, params, INSTPayAddBeneficiary.this, true).execute();
            }
        }
    }

    /**
     * Verifies a UPI id. Only the id field for the selected radio is required; the account name
     * and mobile are checked only on add.
     */
    public void onUPIVerifyClick(View v){
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationSettingsDialog();
        } else {
            Boolean isFormValid = true;
            View requestFocus = null;
            if(phonePeRadio.isChecked() && FormUtils.isTextEqual(phonePeUpiInput, "")){
                isFormValid = false;
                phonePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
                requestFocus = phonePeUpiInput;
            } else if(googlePayRadio.isChecked() && FormUtils.isTextEqual(googlePeUpiInput, "")){
                isFormValid = false;
                googlePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
                requestFocus = googlePeUpiInput;
            }

            if(!isFormValid) {
                // requestFocus is set whenever a check above fails, because each failing branch
                // assigns both values.
                requestFocus.requestFocus();
            } else {
                DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                df.setMinimumFractionDigits(4);
                df.setMaximumFractionDigits(4);

                // Built the same way as in onAddClick, so the verified id matches the one that is
                // later added.
                String upiID = "";
                if(phonePeRadio.isChecked()) {
                    upiID = phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim();
                } else {
                    upiID = InputHelper.getTrimmedText(googlePeUpiInput);
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("mobile_number", AppHelper.encryptString(remitterMobile));
                // The id is sent both as account_number and as vpa, together with an empty IFSC
                // and upi_mode VPA.
                params.put("account_number", AppHelper.encryptString(upiID));
                params.put("ifsc_code", AppHelper.encryptString(""));
                params.put("bene_name", AppHelper.encryptString("ABC"));
                params.put("latitude", AppHelper.encryptString(df.format(latitude)));
                params.put("longitude", AppHelper.encryptString(df.format(longitude)));
                params.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(INSTPayAddBeneficiary.this)));
                params.put("upi_mode", AppHelper.encryptString("VPA"));
                params.put("vpa", AppHelper.encryptString(upiID));

                requestType = REQ_VERIFY_UPI;
                String url = ApiUrls.verifyAccountUrl;
                new ApiRequest(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, params, INSTPayAddBeneficiary.this, true).execute();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    fetchLocation();
                    break;
                case RESULT_CANCELED:
                    showLocationSettingsDialog();
                    break;
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == locationRequestCode) {
            // Only the first result is read, since a single permission was requested. An empty
            // array, as after an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[DEFAULT_INDEX] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showLocationSettingsDialog();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates that may still be pending if no fix arrived before the screen
        // closed.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Autocomplete entry for the bank field. It holds a bank name with the IFSC that is filled in
     * when the entry is picked.
     */
    public final class BankBranch {
        public String bankName, ifscCode, bankId;

        public BankBranch(String bankName, String ifscCode) {
            this.bankName = bankName;
            this.ifscCode = ifscCode;
            bankId = "";
        }

        /**
         * ArrayAdapter displays and filters items by toString. So the dropdown lists bank names,
         * and picking an item puts bankName into bankInput, where isBankInList can then match it.
         */
        @Override
        public final String toString() {
            return bankName;
        }
    }
}
