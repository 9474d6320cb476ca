/*
 * Runs the AEPS screen for balance enquiry, mini statement or cash withdrawal, chosen by the
 * AEPSService extra. On creation it loads the bank list from the server, asks for fine location
 * and wires up the bank, amount and device pickers. onCaptureFingerprintClick validates the form
 * and starts a chain of activity results: the RD service INFO intent (request code 0), then the
 * CAPTURE intent (request code 1). The captured PID data is encrypted field by field and posted as
 * a transaction. Every server reply arrives in onResponse, which branches on the shared
 * requestType field and then on aepsService.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import app.click.FormUtils;
import app.click.InputHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import aeps.AepsService;
import app.device.PidData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.device.DeviceInfo;
import app.device.DeviceInfoReader;

import network.NetworkUtils;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.TransactionStatus;
import app.core.ViewUtils;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

/**
 * Acts as its own ResponseListener: each ApiRequest here passes this activity as the listener, so
 * all replies land in onResponse and are told apart only by requestType.
 */
public class AEPSActivity extends AppCompatActivity implements ResponseListener {
    /**
     * Used as the request code for the RD service INFO intent, so the NO_REQUEST_CODE branch of
     * onActivityResult is the step that reads device info, not a "no request" case.
     */
    public static final int NO_REQUEST_CODE = 0;

    public EditText txtBank, txtMobileNumber, txtAadhaarNumber;
    public Button btnCaptureFingerprint;

    /**
     * Set from the intent extra, the SelectBank result or a popular-bank chip. It is null until
     * one of these runs, and capture validation refuses to continue while it is null.
     */
    public InstantPayBank selectedBank = null;
    /**
     * Filled only by a successful bank-list reply; until then it is empty, and the bank name check
     * in onCaptureFingerprintClick fails for any text.
     */
    public ArrayList<InstantPayBank> bankList = new ArrayList<>();

    // Tells which request the next server response belongs to
    public Integer requestType = 0;
    /**
     * Values stored into requestType before a request is sent; onResponse compares against them to
     * decide how to parse the reply.
     */
    public final Integer
            bankListRequest = 1,
            transactionRequest = 2,
            receiptRequest = 3;
    /**
     * Holds the AEPSService extra, compared against the AepsService constants with compareTo; it
     * stays 0 when the extra is absent.
     */
    public Integer aepsService = 0;

    public EditText txtAmount;
    public LinearLayout amountView;
    public ChipGroup
            chipGroup,
            cgAmount;

    /**
     * Both stay 0.0 until the first location callback delivers a fix. onCaptureFingerprintClick
     * treats the pair (0.0, 0.0) as "no location yet" and blocks the transaction.
     */
    public Double
            longitude = 0.0,
            latitude = 0.0;

    /**
     * Request code passed to requestPermissions for fine location and matched in
     * onRequestPermissionsResult.
     */
    public Integer locationPermissionRequestCode = 101;

    /**
     * Subset of bankList whose names match the four fixed names checked in onResponse; one chip in
     * cgBank is built per entry.
     */
    public ArrayList<InstantPayBank> popularBanks = new ArrayList<>();
    public ChipGroup cgBank;

    public ImageView
            ivSBI, ivAxis, ivICICI, ivBOB;

    /**
     * Recreated on every fetchLocation call; the previous client's callback is removed first so
     * only one update stream is live.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;

    public CheckBox cbTerms;

    public DeviceInfo deviceInfo;

    // Maps the selected device chip to the package of its RD service app
    public final String getDevicePackage(int chipId) {
        // Chip IDs map to fixed RD service package names. An unknown ID, including -1 for "no chip
        // checked", falls through to an empty string.
        if (chipId == R.id.chipMantra) {
            return "com.mantra.rdservice";
        } else if (chipId == R.id.chipMorpho) {
            return "com.scl.rdservice";
        } else if (chipId == R.id.chipStartek) {
            return "com.acpl.registersdk";
        } else if (chipId == R.id.chipTatvik) {
            return "com.tatvik.bio.tmf20";
        } else if (chipId == R.id.chipEvolute) {
            return "com.evolute.rdservice";
        } else if (chipId == R.id.chipSecuGen) {
            return "com.secugen.rdservice";
        } else if (chipId == R.id.chipAratek) {
            return "co.aratek.asix_gms.rdservice";
        } else if (chipId == R.id.chipPrecision) {
            return "com.precision.pb510.rdservice";
        } else if (chipId == R.id.chipNext) {
            return "com.nextbiometrics.onetouchrdservice";
        } else {
            return "";
        }
    }

    /**
     * Opens the store listing for the package through a generic VIEW intent. No catch is placed
     * here, so a device with no handler for the URL would throw from startActivity.
     */
    public final void openPlayStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    /**
     * Builds the form and reads optional pre-fill extras. It sends the bank-list request,
     * registers the chip and touch listeners, and starts the location permission flow; the order
     * of the findViewById calls matters only in that all views must exist before the listeners
     * below use them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsactivity);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtBank = findViewById(R.id.txtBank);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtAadhaarNumber = findViewById(R.id.txtAadhaarNumber);
        btnCaptureFingerprint = findViewById(R.id.btnCaptureFingerprint);
        amountView = findViewById(R.id.amountView);
        txtAmount = findViewById(R.id.txtAmount);
        chipGroup = findViewById(R.id.chip_group);
        cgAmount = findViewById(R.id.cgAmount);
        cgBank = findViewById(R.id.cgBank);
        ivBOB = findViewById(R.id.ivBOB);
        ivICICI = findViewById(R.id.ivICICI);
        ivAxis = findViewById(R.id.ivAxis);
        ivSBI = findViewById(R.id.ivSBI);
        cbTerms = findViewById(R.id.cbTerms);

        // Each logo selects its bank by scanning cgBank's chips for a case-insensitive name match
        // and checking that chip. This fires the cgBank listener, which sets selectedBank. Before
        // the bank-list reply has built the chips, the loop finds nothing and the click has no
        // effect.
        ivSBI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int j = 0; j < cgBank.getChildCount(); j++) {
                    Chip chip = (Chip) cgBank.getChildAt(j);
                    String bank = chip.getText().toString();
                    if (bank.equalsIgnoreCase("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        ivAxis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int j = 0; j < cgBank.getChildCount(); j++) {
                    Chip chip = (Chip) cgBank.getChildAt(j);
                    String bank = chip.getText().toString();
                    if (bank.equalsIgnoreCase("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        ivICICI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int j = 0; j < cgBank.getChildCount(); j++) {
                    Chip chip = (Chip) cgBank.getChildAt(j);
                    String bank = chip.getText().toString();
                    if (bank.equalsIgnoreCase("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        ivBOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int j = 0; j < cgBank.getChildCount(); j++) {
                    Chip chip = (Chip) cgBank.getChildAt(j);
                    String bank = chip.getText().toString();
                    if (bank.equalsIgnoreCase("BANK OF BARODA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        // With no AEPSService extra, the title stays the generic AEPS string, the amount row stays
        // visible and aepsService stays 0.
        Intent intent = getIntent();
        if (intent.hasExtra("AEPSService")) {
            aepsService = intent.getIntExtra("AEPSService", 0);
            // The balance and mini statement services hide the amount row because only cash
            // withdrawal sends a real amount; any other value keeps the default title.
            if (aepsService.compareTo(AepsService.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountView.setVisibility(View.GONE);
            } else if (aepsService.compareTo(AepsService.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountView.setVisibility(View.GONE);
            } else if (aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }

            // Pre-fill needs both extras; these are the same keys this activity writes when it
            // opens ViewStatement after a mini statement.
            if (intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
                String aadhaarNumber = intent.getStringExtra("aadhaar_number");
                String mobileNumber = intent.getStringExtra("mobile_number");
                txtAadhaarNumber.setText(aadhaarNumber);
                txtMobileNumber.setText(mobileNumber);
            }

            // The bank's name is also written into txtBank, because validation later matches that
            // text against bankList, not against selectedBank itself.
            if (intent.hasExtra("instant_pay_bank")) {
                selectedBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
                txtBank.setText(selectedBank.getBank_name());
            }
        }

        ViewUtils.setupButton(btnCaptureFingerprint);

        // Must be set before sendRequest so the reply is parsed as a bank list in onResponse.
        requestType = bankListRequest;

        // The empty parameter map is still passed; the reply rebuilds bankList, popularBanks and
        // the cgBank chips.
        new ApiRequest(AEPSActivity.this, AEPSActivity.this, ApiUrls.AEPS_BANK_LIST, new HashMap<String, String>(), AEPSActivity.this, true).sendRequest();

        // Checking a device chip immediately sends the user to the store listing when that chip's
        // RD service package is not installed; the capture click makes the same check again before
        // launching it.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int i) {
                String packageName = getDevicePackage(i);

                if (!AppHelper.isPackageInstalled(AEPSActivity.this, packageName))
                    openPlayStore(packageName);
            }
        });

        // Unchecking a chip or checking an unknown one leaves amount empty, so the field is
        // cleared. For example, chip1000 writes "1000".
        cgAmount.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int i) {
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
                txtAmount.setText(amount);
            }
        });

        // Keeps selectedBank and txtBank in step with the checked popular-bank chip, including
        // clearing both when the selection is removed.
        cgBank.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int i) {
                // ChipGroup reports -1 when no chip is checked.
                if (i != -1) {
                    Chip chip = cgBank.findViewById(i);
                    String bankName = chip.getText().toString();
                    InstantPayBank bank = null;
                    // Chip text was set from getBank_name in onResponse, so exact equality finds
                    // the entry; if none matches, selectedBank and the field are cleared.
                    for (int j = 0; j < popularBanks.size(); j++) {
                        if (bankName.equals(popularBanks.get(j).getBank_name())) {
                            bank = popularBanks.get(j);
                            break;
                        }
                    }
                    selectedBank = bank;
                    if (selectedBank != null)
                        txtBank.setText(selectedBank.getBank_name());
                    else
                        txtBank.setText("");
                } else {
                    selectedBank = null;
                    txtBank.setText("");
                }
            }
        });

        // Treats a tap released over the field's trailing drawable as a request to scan the
        // Aadhaar number from a code instead of typing it.
        txtAadhaarNumber.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. The hit zone is that
                    // drawable's width measured back from the view's right edge.
                    if (motionEvent.getRawX() >= (txtAadhaarNumber.getRight() - txtAadhaarNumber.getCompoundDrawables()[2].getBounds().width())) {
                        // Without camera permission, both branches ask for it with code 6874;
                        // onRequestPermissionsResult then opens the scanner if granted.
                        if (ContextCompat.checkSelfPermission(AEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                                ActivityCompat.requestPermissions(AEPSActivity.this, new String[] { Manifest.permission.CAMERA }, 6874);
                            else
                                ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{ Manifest.permission.CAMERA }, 6874);
                        } else {
                            // Request code 3 returns the scanned value under "AadhaarNumber" to
                            // onActivityResult.
                            startActivityForResult(new Intent(AEPSActivity.this, BarcodeScanner.class), 3);
                        }
                        // Returning true consumes the touch, so the tap on the icon does not also
                        // move the cursor; other touches return false and reach the EditText
                        // normally.
                        return true;
                    }
                }
                return false;
            }
        });

        txtBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the whole loaded bankList to SelectBank; its result comes back under
                // request code 3333 with the choice in the "Bank" extra.
                Intent intent = new Intent(AEPSActivity.this, SelectBank.class);
                intent.putExtra("BankList", bankList);
                startActivityForResult(intent, 3333);
            }
        });

        // Started at creation so that a fix is usually available by the time the user taps
        // capture.
        checkLocationPermission();

        // Only "hi" and "mr" get a translated label; any other saved language uses the English
        // label.
        String language = AppHelper.getSavedLanguage(this);
        String termsLabel = "Terms and Conditions";
        if (language.equals("hi"))
            termsLabel = "नियम और शर्तों";
        else if (language.equals("mr"))
            termsLabel = "अटी व शर्तींशी";

        // The label is paired with a handler that opens the terms URL in WebViewActivity.
        AppHelper.setClickableSpans(cbTerms, new Pair[]{new Pair<>(termsLabel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AEPSActivity.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(intent);
            }
        })});
    }

    /**
     * Delegates the toolbar Up arrow to the Back behaviour before returning the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Stops any pending location updates so the callback does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (fusedLocationClient != null && locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    /**
     * Called from the capture button. It checks the inputs in a fixed order and reports only the
     * first problem found. If all pass, it launches the selected RD service's INFO intent, which
     * begins the capture chain in onActivityResult.
     */
    public void onCaptureFingerprintClick(View view) {
        double Amount;
        try {
            // Empty or non-numeric text becomes 0, which the cash-withdrawal check below rejects;
            // other services ignore the amount.
            Amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            Amount = 0;
        }

        boolean valid = true;

        // Location is checked first; with no fix, the enable-location dialog is shown instead of
        // any field error.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationDisabledDialog();
        } else if (selectedBank == null) {
            valid = false;
            txtBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBank.requestFocus();
        } else {
            // The field text must exactly equal a trimmed bank name from bankList. If the bank
            // list failed to load, bankList is empty and every bank is rejected here even when
            // selectedBank is set.
            String bankName = FormUtils.getTrimmedText(txtBank);
            Boolean bankFound = false;
            for (int i = 0; i < bankList.size(); i++) {
                if (bankList.get(i).getBank_name().trim().equals(bankName))
                    bankFound = true;
            }

            if (!bankFound) {
                valid = false;
                txtBank.setError(getResources().getString(R.string.please_enter_valid_bank));
                txtBank.requestFocus();
            } else if (InputHelper.textEquals(txtAadhaarNumber, "")) {
                valid = false;
                txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_aadhar_number));
                txtAadhaarNumber.requestFocus();
            } else if (FormUtils.getLength(txtAadhaarNumber) != 12) {
                valid = false;
                txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                txtAadhaarNumber.requestFocus();
            } else if (InputHelper.textEquals(txtMobileNumber, "")) {
                valid = false;
                txtMobileNumber.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                txtMobileNumber.requestFocus();
            } else if (FormUtils.getLength(txtMobileNumber) != 10 || !FormUtils.isValidMobile(txtMobileNumber)) {
                valid = false;
                txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                txtMobileNumber.requestFocus();
            } else if (aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0 && Amount <= 0) {
                valid = false;
                txtAmount.setError(getResources().getString(R.string.please_enter_amount));
                txtAmount.requestFocus();
            } else if (chipGroup.getCheckedChipId() == -1) {
                valid = false;
                AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.please_select_device));
            } else if (!cbTerms.isChecked()) {
                valid = false;
                AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        // The package is installed-checked again here, because the user may have returned from the
        // store without installing it.
        if (valid) {
            String packageName = getDevicePackage(chipGroup.getCheckedChipId());

            if (AppHelper.isPackageInstalled(AEPSActivity.this, packageName)) {
                try{
                    Intent intent = new Intent();
                    // The INFO action is sent with request code 0, matching NO_REQUEST_CODE in
                    // onActivityResult. A missing activity for the action is caught and shown as a
                    // toast.
                    intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(packageName);
                    startActivityForResult(intent, 0);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStore(packageName);
            }
        }
    }

    /**
     * Routes the two permission prompts of this screen: fine location goes on to fetchLocation or
     * the enable-location dialog, and camera (code 6874) opens the scanner or shows a denial
     * toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == locationPermissionRequestCode) {
            // An empty grantResults array, which happens when the prompt is interrupted, counts as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showLocationDisabledDialog();
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(AEPSActivity.this, BarcodeScanner.class), 3);
            } else {
                AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Asks for fine location if it is missing, otherwise goes straight to fetchLocation; the
     * showLocationDisabledDialog button re-enters here.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(AEPSActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            else
                ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
        } else {
            fetchLocation();
        }
    }

    /**
     * Requests a single fresh fix after confirming that device location settings allow it, and
     * stores it in latitude and longitude. Repeat calls first detach the previous callback, so
     * only one request is ever active.
     */
    public final void fetchLocation() {
        if (fusedLocationClient != null && locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        fusedLocationClient = new FusedLocationProviderClient(AEPSActivity.this);

        SettingsClient settingsClient = new SettingsClient(AEPSActivity.this);

        // The callback is created before the settings check so the success listener can pass it to
        // requestLocationUpdates.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Removing updates on the first result makes the request one-shot. A null location
                // leaves the old coordinates, which are 0.0 on first use, and shows a toast.
                fusedLocationClient.removeLocationUpdates(this).addOnCompleteListener(AEPSActivity.this, task -> { });
                if(location != null){
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }else{
                    AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Interval values are in milliseconds. Because the callback unregisters after its first
        // result, they only affect how soon that first fix arrives.
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);

        // Asks the settings client whether the high-accuracy request can be served with the
        // current device settings before starting updates.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

        task.addOnSuccessListener(AEPSActivity.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                LocationSettingsResponse response = (LocationSettingsResponse) o;
                // Updates are delivered on the calling thread's looper; this listener runs on the
                // main thread, so the callback writes the coordinates there.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(AEPSActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException without a type check, so a different
                // exception type would throw here.
                int statusCode = ((ApiException) e).getStatusCode();
                // Status 6 is handled as resolvable: the system settings prompt is launched with
                // request code 100, and its outcome returns to onActivityResult.
                if (statusCode == 6) {
                    try {
                        ResolvableApiException apiException = (ResolvableApiException) e;
                        apiException.startResolutionForResult(AEPSActivity.this, 100);
                    } catch (IntentSender.SendIntentException ex) {
                        AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.unable_to_execute_request));
                    }
                } else if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                    AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.gps_not_enabled));
                }
            }
        });
    }

    /**
     * Continues every flow started with startActivityForResult, dispatched by request code: 0
     * reads device info and starts capture, 1 posts the transaction, 3 fills the Aadhaar field,
     * 3333 sets the bank, and 100 handles the location-settings prompt.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The INFO result is read into deviceInfo, which the capture branch later needs. It is not
        // gated on resultCode; any exception, such as an unreadable result, is only printed and
        // the chain stops without a message.
        if (requestCode == NO_REQUEST_CODE) {
            try {
                DeviceInfoReader codeWriter = new DeviceInfoReader(17);
                deviceInfo = codeWriter.readInfo(this, data);
                // Capture is started only when device info was read; a null result ends the flow
                // silently.
                if (deviceInfo != null) {
                    NetworkUtils networkUtils = new NetworkUtils();
                    // These static fields are set before buildPidOptions is called on the
                    // instance.
                    NetworkUtils.fCount = "1";
                    NetworkUtils.fType = "0";
                    NetworkUtils.iCount = "0";
                    NetworkUtils.format = "1";
                    NetworkUtils.timeout = "15000";
                    NetworkUtils.posh = "";
                    NetworkUtils.env = "P";
                    networkUtils.buildPidOptions();
                    // The capture intent carries this fixed PID_OPTIONS XML string as written.
                    String pidOptions = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>";
                    if (!pidOptions.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                        intent.putExtra("PID_OPTIONS", pidOptions);

                        // The same checked chip chooses the package, so INFO and CAPTURE go to the
                        // same RD service; request code 1 brings the PID data back.
                        intent.setPackage(getDevicePackage(chipGroup.getCheckedChipId()));

                        startActivityForResult(intent, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            try {
                DeviceInfoReader codeWriter = new DeviceInfoReader(17);
                // The capture result is parsed together with the deviceInfo from the INFO step, so
                // this branch depends on branch 0 having run first.
                PidData pidData = codeWriter.readPidData(this, data, deviceInfo);

                if (pidData != null) {
                    // A notification sound confirms a successful capture; devices with no default
                    // notification sound get a null Ringtone and play nothing.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    if (r != null) r.play();

                    // The US symbols force a dot as decimal separator whatever the device locale,
                    // and four fixed fraction digits give, for example, 19.07 as "19.0700".
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    decimalFormat.setMinimumFractionDigits(4);
                    decimalFormat.setMaximumFractionDigits(4);

                    HashMap<String, String> params = new HashMap<>();
                    // Non-withdrawal services send "0" as the amount regardless of the field.
                    // Every value in this map goes through AppHelper.encryptString before sending.
                    params.put("amount", AppHelper.encryptString(aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0 ? txtAmount.getText().toString().trim() : "0"));
                    params.put("aadhaar_uid", AppHelper.encryptString(txtAadhaarNumber.getText().toString().trim()));
                    // selectedBank is non-null here because validation passed before the INFO
                    // intent was launched.
                    params.put("bankiin", AppHelper.encryptString(selectedBank.getBank_iin()));
                    params.put("latitude", AppHelper.encryptString(String.valueOf(decimalFormat.format(latitude))));
                    params.put("longitude", AppHelper.encryptString(String.valueOf(decimalFormat.format(longitude))));
                    params.put("mobile", AppHelper.encryptString(txtMobileNumber.getText().toString().trim()));
                    params.put("service", AppHelper.encryptString(String.valueOf(aepsService)));
                    params.put("pidDataType", AppHelper.encryptString(pidData.pidDataType));
                    params.put("pidData", AppHelper.encryptString(pidData.pidData));
                    params.put("ci", AppHelper.encryptString(pidData.ci));
                    params.put("dc", AppHelper.encryptString(pidData.dc));
                    params.put("dpId", AppHelper.encryptString(pidData.dpId));
                    params.put("errCode", AppHelper.encryptString(pidData.errCode));
                    params.put("errInfo", AppHelper.encryptString(pidData.errInfo));
                    params.put("fCount", AppHelper.encryptString(pidData.fCount));
                    params.put("hmac", AppHelper.encryptString(pidData.hmac));
                    params.put("iCount", AppHelper.encryptString(pidData.iCount));
                    params.put("mc", AppHelper.encryptString(pidData.mc));
                    params.put("mi", AppHelper.encryptString(pidData.mi));
                    params.put("nmPoints", AppHelper.encryptString(pidData.nmPoints));
                    params.put("pCount", AppHelper.encryptString(pidData.pCount));
                    params.put("pType", AppHelper.encryptString(pidData.pType));
                    params.put("qScore", AppHelper.encryptString(pidData.qScore));
                    params.put("rdsId", AppHelper.encryptString(pidData.rdsId));
                    params.put("rdsVer", AppHelper.encryptString(pidData.rdsVer));
                    params.put("sessionKey", AppHelper.encryptString(pidData.sessionKey));
                    params.put("srno", AppHelper.encryptString(pidData.srno));
                    // The device model name is sent as user_agent.
                    params.put("user_agent", AppHelper.encryptString(Build.MODEL));
                    params.put("bank_name", AppHelper.encryptString(txtBank.getText().toString().trim()));

                    // requestType must be set before the request is sent, because onResponse
                    // routes the reply by this field alone.
                    requestType = transactionRequest;
                    new ApiRequest(AEPSActivity.this, AEPSActivity.this, ApiUrls.TRANSACTION, params, AEPSActivity.this, true).sendRequest();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String txt = data.getStringExtra("AadhaarNumber");
                txtAadhaarNumber.setText(txt);
            }
        } else if (requestCode == 3333) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedBank = (InstantPayBank) data.getSerializableExtra("Bank");
                txtBank.setText(selectedBank.getBank_name());
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                fetchLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showLocationDisabledDialog();
            }
        }
    }

    /**
     * Ignores replies flagged as errors entirely. Otherwise it parses the body according to
     * requestType; for transactions it branches again on aepsService. All JSON errors are caught
     * and printed, and some branches also toast.
     */
    @Override
    public final void onResponse(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(bankListRequest) == 0) {
                // Both lists are reset before parsing, so a failed or non-success reply leaves
                // them empty and the chip group is cleared below.
                bankList = new ArrayList<>();
                popularBanks = new ArrayList<>();
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    // Status "1" means success; any other status shows the server's message.
                    if (status.equals("1")) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            String bankName = object.getString("bank_name");
                            String bankIIN = object.getString("bank_iin");

                            InstantPayBank bank = new InstantPayBank(bankName, bankIIN);
                            bankList.add(bank);

                            // Case-insensitive matching against four fixed names decides which
                            // banks get quick-select chips; every bank still goes into bankList.
                            if (
                                    bankName.equalsIgnoreCase("STATE BANK OF INDIA") ||
                                            bankName.equalsIgnoreCase("ICICI Bank") ||
                                            bankName.equalsIgnoreCase("AXIS BANK") ||
                                            bankName.equalsIgnoreCase("BANK OF BARODA")
                            ) {
                                popularBanks.add(bank);
                            }
                        }
                    } else {
                        AppHelper.showToast(AEPSActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Chips are rebuilt after the try block, so they always reflect the lists, even
                // when parsing failed part-way.
                cgBank.removeAllViews();

                for (int i = 0; i < popularBanks.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(AEPSActivity.this).inflate(R.layout.chip_bank_view, null);
                    chip.setText(popularBanks.get(i).getBank_name());
                    cgBank.addView(chip);
                }
            } else if (requestType.compareTo(transactionRequest) == 0) {
                // Shows the account number and balance in a dialog. A non-success status only
                // shows the server message.
                if (aepsService.compareTo(AepsService.BALANCE_ENQUIRY) == 0) {
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        if (status.equals("1")) {
                            JSONObject data = response.getJSONObject("data");

                            String accountNumber = data.getString("account_no");
                            String accountBalance = data.getString("balance");

                            AlertDialog.Builder builder = new AlertDialog.Builder(AEPSActivity.this);

                            LayoutInflater inflater = (LayoutInflater) AEPSActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.balance_enquiry_view, null);

                            TextView tvAccountBalance = view.findViewById(R.id.tvAccountBalance);
                            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
                            Button btnOk = view.findViewById(R.id.btnOK);
                            Button btnCashWithdrawal = view.findViewById(R.id.btnCashWithdrawal);

                            // The cash-withdrawal button in the shared layout is hidden for this
                            // flow, though a listener is still attached below.
                            btnCashWithdrawal.setVisibility(View.GONE);

                            tvAccountBalance.setText(accountBalance);
                            tvAccountNumber.setText(accountNumber);

                            builder.setView(view);
                            // Non-cancelable: the dialog closes only through its buttons.
                            builder.setCancelable(false);

                            AlertDialog dialog = builder.create();
                            // The transparent window background lets the inflated layout's own
                            // background show through.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // show can throw when the activity window is no longer valid; that
                            // error is only printed.
                            try {
                                dialog.show();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            // Listeners are attached after show; the button views already exist,
                            // so clicks are handled either way.
                            btnOk.setOnClickListener(new BalanceDismissListener(AEPSActivity.this, dialog));
                            btnCashWithdrawal.setOnClickListener(new BalanceCashWithdrawalListener(AEPSActivity.this, dialog));
                        } else {
                            AppHelper.showToast(AEPSActivity.this, response.getString("message"));
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else if (aepsService.compareTo(AepsService.MINI_STATEMENT) == 0) {
                    // Groups the mini-statement rows by date and opens ViewStatement with the
                    // grouped list, then finishes this screen.
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        if (status.equals("1")) {
                            JSONObject result_data = response.getJSONObject("data");

                            String accountNumber = result_data.getString("account_no");
                            String accountBalance = result_data.getString("balance");

                            JSONArray mini_statement_data = result_data.getJSONArray("mini_statement");

                            ArrayList<MiniStatement> mini_statement_list = new ArrayList<>();

                            for (int i = 0; i < mini_statement_data.length(); i++) {
                                JSONObject statementObject = mini_statement_data.getJSONObject(i);

                                String data_date = statementObject.getString("date");
                                String data_txnType = statementObject.getString("txnType");
                                String data_amount = statementObject.getString("amount");
                                String data_narration = statementObject.getString("narration");

                                MiniStatementDetails miniStatementDetails = new MiniStatementDetails(data_txnType, data_amount, data_narration);

                                // Rows are grouped by exact date string in first-seen order. For
                                // example, rows dated A, B, A give two groups: A with two details
                                // in arrival order, and B with one.
                                Boolean dateExists = false;

                                for (MiniStatement miniStatement : mini_statement_list) {
                                    if (miniStatement.getDate().equals(data_date)) {
                                        dateExists = true;
                                        break;
                                    }
                                }

                                if (dateExists) {
                                    for (int index=0; index < mini_statement_list.size(); index++) {
                                        MiniStatement miniStatement = mini_statement_list.get(index);

                                        if (miniStatement.getDate().equals(data_date)) {
                                            // getDetailsList is modified and set back. This keeps
                                            // the change even if the getter returns a copy.
                                            ArrayList<MiniStatementDetails> miniStatementDetailsList = miniStatement.getDetailsList();
                                            miniStatementDetailsList.add(miniStatementDetails);

                                            miniStatement.setDetailsList(miniStatementDetailsList);
                                            mini_statement_list.set(index, miniStatement);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<MiniStatementDetails> miniStatementDetailsList = new ArrayList<>();
                                    miniStatementDetailsList.add(miniStatementDetails);

                                    MiniStatement miniStatement = new MiniStatement(data_date, miniStatementDetailsList);
                                    mini_statement_list.add(miniStatement);
                                }
                            }

                            // The Aadhaar number, mobile number and bank are passed along under
                            // the keys onCreate reads for pre-fill.
                            Intent intent = new Intent(AEPSActivity.this, ViewStatement.class);
                            intent.putExtra("account_no", accountNumber);
                            intent.putExtra("balance", accountBalance);
                            intent.putExtra("mini_statement", mini_statement_list);
                            intent.putExtra("aadhaar_number", txtAadhaarNumber.getText().toString().trim());
                            intent.putExtra("mobile_number", txtMobileNumber.getText().toString().trim());
                            intent.putExtra("instant_pay_bank", selectedBank);
                            startActivity(intent);
                            // finish removes this screen, so Back from ViewStatement does not
                            // return to a finished transaction form.
                            finish();
                        } else {
                            AppHelper.showToast(AEPSActivity.this, response.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (aepsService.compareTo(AepsService.CASH_WITHDRAWAL) == 0) {
                    // Shows the result dialog for any status. Missing fields fall back to the
                    // defaults below: empty strings and a balance of "0.00".
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");

                        String amount = "";
                        String bankReferenceNumber = "";
                        String transactionID = "";
                        String balance = "0.00";
                        String message = "";

                        // optString returns the given default when the key is absent, so a reply
                        // without those keys still fills every view.
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            amount = data.optString("amount", amount);
                            bankReferenceNumber = data.optString("opr_id", bankReferenceNumber);
                            transactionID = data.optString("txn_id", transactionID);
                            balance = data.optString("balance", balance);
                        }

                        if (response.has("message")) {
                            message = response.getString("message");
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(AEPSActivity.this);

                        LayoutInflater inflater = (LayoutInflater) AEPSActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.cash_withdrawal_view, null);

                        FloatingActionButton fab = view.findViewById(R.id.fab);
                        TextView tvAmount = view.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = view.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = view.findViewById(R.id.tvStatus);
                        Button btnOk = view.findViewById(R.id.btnOK);

                        TextView tvBalance = view.findViewById(R.id.tvBalance);
                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        Button btnPrint = view.findViewById(R.id.btnPrint);
                        btnPrint.setVisibility(View.GONE);

                        tvAmount.setText(amount);
                        tvBankReferenceNumber.setText(bankReferenceNumber);
                        tvTransactionID.setText(transactionID);
                        tvBalance.setText(balance);
                        tvMessage.setText(message);

                        // Status "1", "2" and "3" pick the success, failed and pending icon, text
                        // and colour; any other status leaves the layout's defaults.
                        if (status.equals("1")) {
                            fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvStatus.setText(R.string.transaction_success);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                        } else if (status.equals("2")) {
                            fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                            tvStatus.setText(R.string.transaction_failed);
                            tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        } else if (status.equals("3")) {
                            fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                            tvStatus.setText(R.string.transaction_pending);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        }

                        builder.setView(view);
                        builder.setCancelable(false);

                        AlertDialog dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        try {
                            dialog.show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        // The dismiss listener receives the status string; the print button is
                        // hidden but still receives the transaction ID.
                        btnOk.setOnClickListener(new CashWithdrawalDismissListener(AEPSActivity.this, dialog, status));
                        btnPrint.setOnClickListener(new PrintReceiptListener(AEPSActivity.this, dialog, transactionID));
                    } catch(Exception e) {
                        e.printStackTrace();
                        AppHelper.showToast(AEPSActivity.this, getResources().getString(R.string.transaction_pending));
                    }
                }
            } else if (requestType.compareTo(receiptRequest) == 0) {
                try {
                    JSONArray response = new JSONArray(result);
                    if (response.length() > 0) {
                        JSONObject json = response.getJSONObject(0);

                        String RRN = json.getString("rrn");
                        String TransactionID = json.getString("txn_id");
                        String OperatorID = json.getString("operator_id");
                        String Amount = json.getString("amount");
                        String Bank_Name = "";
                        if (json.has("bank_name")) {
                            Bank_Name = json.getString("bank_name");
                        }

                        String Created_At = json.getString("created_at");
                        String Status = json.getString("status");
                        String Surcharge = json.getString("surcharge");
                        String Commission = json.getString("commission");
                        String Message = json.getString("description");
                        String Operator = json.getString("operator_name");
                        String id = json.getString("id");

                        // Amount, commission and surcharge that do not parse as decimals become
                        // zero instead of failing the receipt.
                        BigDecimal amt;
                        try {
                            amt = new BigDecimal(Amount);
                        } catch (Exception e) {
                            amt = BigDecimal.ZERO;
                        }

                        BigDecimal Comm;
                        try {
                            Comm  = new BigDecimal(Commission);
                        } catch (Exception e) {
                            Comm = BigDecimal.ZERO;
                        }

                        BigDecimal surcharge;
                        try {
                            surcharge = new BigDecimal(Surcharge);
                        } catch (Exception e) {
                            surcharge = BigDecimal.ZERO;
                        }

                        String BeneficiaryName;
                        String AccountNumber;
                        String IFSCCode;
                        String AadhaarNumber;
                        String OrderID;

                        // These optional keys default to empty strings so the receipt always
                        // receives every extra.
                        if (json.has("account_number")) {
                            AccountNumber = json.getString("account_number");
                        } else {
                            AccountNumber = "";
                        }

                        if (json.has("ifsc")) {
                            IFSCCode = json.getString("ifsc");
                        } else {
                            IFSCCode = "";
                        }

                        if (json.has("bene_name")) {
                            BeneficiaryName = json.getString("bene_name");
                        } else {
                            BeneficiaryName = "";
                        }

                        if (json.has("aadhaar_uid")) {
                            AadhaarNumber = json.getString("aadhaar_uid");
                        } else {
                            AadhaarNumber = "";
                        }

                        if (json.has("api_txn_id")) {
                            OrderID = json.getString("api_txn_id");
                        } else {
                            OrderID = "";
                        }

                        // The server timestamp is parsed as 24-hour time and shown as 12-hour time
                        // with an AM/PM marker. An unparseable value falls back to the current
                        // time.
                        Date date = null;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            date = simpleDateFormat.parse(Created_At);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = new Date();
                        }

                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        String Date = format.format(date);

                        String commission_cashback_label;
                        String commission_cashback_value;

                        // Only a positive surcharge is shown. Otherwise the commission appears
                        // under its own label, rounded half-up to two places; for example, 12.345
                        // becomes "12.35".
                        if (surcharge.compareTo(BigDecimal.ZERO) > 0) {
                            commission_cashback_label = getResources().getString(R.string.surcharge);
                            commission_cashback_value = surcharge.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            commission_cashback_label = getResources().getString(R.string.commission);
                            commission_cashback_value = Comm.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        }

                        // Statuses that match none of the three TransactionStatus names leave an
                        // empty status label.
                        String str_Status = "";
                        if (Status.equals(TransactionStatus.SUCCESS.toString())) {
                            str_Status = getResources().getString(R.string.success);
                        } else if (Status.equals(TransactionStatus.FAILED.toString())) {
                            str_Status = getResources().getString(R.string.failed);
                        } else if (Status.equals(TransactionStatus.PENDING.toString())) {
                            str_Status = getResources().getString(R.string.pending);
                        }

                        // Every word character with at least four more after it becomes X, so
                        // "123412341234" is shown as "XXXXXXXX1234"; strings of four characters or
                        // fewer are unchanged.
                        AadhaarNumber = AadhaarNumber.replaceAll("\\w(?=\\w{4})", "X");

                        Intent intent = new Intent(AEPSActivity.this, AEPSReceipt.class);
                        intent.putExtra("Amount", amt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        intent.putExtra("Date", Date);
                        intent.putExtra("BeneficiaryName", BeneficiaryName);
                        intent.putExtra("AccountNumber", AccountNumber);
                        intent.putExtra("Bank", Bank_Name);
                        intent.putExtra("IFSCCode", IFSCCode);
                        intent.putExtra("Operator", Operator);
                        intent.putExtra("RRN", RRN);
                        intent.putExtra("TransactionID", TransactionID);
                        intent.putExtra("CommissionLabel", commission_cashback_label);
                        intent.putExtra("Commission", commission_cashback_value);
                        intent.putExtra("Message", Message);
                        intent.putExtra("Status", str_Status);
                        intent.putExtra("AadhaarNumber", AadhaarNumber);
                        intent.putExtra("OrderID", OrderID);
                        // finish closes this form once the receipt screen is open.
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Not cancelable by touch or Back; enable re-runs the permission and location flow and cancel
     * closes it.
     */
    public final void showLocationDisabledDialog() {
        // Shown when no location fix exists, when location permission is denied, or when the
        // settings prompt is cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(AEPSActivity.this);

        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        // Enable re-enters checkLocationPermission, which either asks for permission again or goes
        // straight to fetchLocation.
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkLocationPermission();
            }
        });
        // Cancel only closes the dialog. The coordinates stay unset, so the next capture click
        // shows the dialog again.
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
