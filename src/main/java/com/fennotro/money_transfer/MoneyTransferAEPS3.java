/*
 * Runs a banking hub screen that turns on-off service statuses into money transfer, AEPS and micro
 * ATM tile grids, wallet balances, an image slider and an activation prompt. onCreate starts an
 * activation status request and sets loadSlider. Each onResume reads HomeActivity.serviceStatuses,
 * looks up the activated views, builds the grids and sends a wallet balance request. onResponse
 * parses that reply into balances and, on first load, slides. Location permission and a single
 * location fix feed latitude and longitude into setCustomerDetails. That method launches
 * onboarding, and onActivityResult reads its outcome.
 */
package com.fennotro.money_transfer;

import com.google.android.gms.location.LocationServices;

import static com.fennotro.data.ServiceStatus.getServiceStatus;

import app.click.AepsItemClickListener;
import app.click.BalanceCheckOrRequest;
import app.click.MatmItemClickListener;
import app.click.OpenEkoMobileVerificationAeps;
import app.click.OpenNetlinkMobileVerification;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.navigation.i_2;

import callbacks.UpdatesRemovedListener;

import com.github.florent37.shapeofview.shapes.CircleView;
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
import app.core.ActivationStatusRequest;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.WalletSummary;
import com.sr_plus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ProfileListener;
import app.core.ResponseListener;
import common.ServiceItem;
import app.core.SixBooleanListener;
import app.core.LoginOutcomeCallback;
import app.core.ViewUtils;

import androidx.core.content.ContextCompat;

import onboarding.CustomerView;

import permission.PermissionRequester;

/**
 * The activity passes itself as the listener to every request object it creates, so their results
 * come back through the callback methods below. The callbacks and the resume code share the view
 * fields and flags declared here.
 */
public class MoneyTransferAEPS3 extends AppCompatActivity implements ProfileListener, SixBooleanListener, LoginOutcomeCallback, ResponseListener, CustomerView {

    /**
     * Starting value of pendingRequest. While pendingRequest holds this value, onResponse ignores
     * every reply.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * All of these except notActivatedLayout are looked up only in the activated branch of
     * onResume, so they stay null until a resume finds at least one service on.
     */
    public LinearLayout dmtWalletLayout, aepsWalletLayout, notActivatedLayout, activateLayout;
    public ScrollView activatedLayout;
    public CardView dmtLayout, aepsLayout, matmLayout;
    public TextView messageText, dmtBalanceText, aepsBalanceText, memberNameText, displayIdText;
    public ImageView photoImage;
    public CarouselView sliderCarousel;
    public GridLayout dmtGrid, aepsGrid, matmGrid;
    /**
     * isActivated is set on every resume. loadSlider is set in onCreate and cleared only after a
     * balance reply parses fully. isCredit and isDebit come from onResult and decide whether the
     * add-fund tile is shown. These are boxed Booleans that are unboxed wherever they are tested.
     */
    public Boolean isActivated = false, loadSlider = false, isCredit = false, isDebit = false;
    /**
     * Set to BALANCE_REQUEST just before the balance request is sent. onResponse parses a reply
     * only when this equals BALANCE_REQUEST.
     */
    public Integer pendingRequest = DEFAULT_CODE;
    public final Integer BALANCE_REQUEST = 1;
    /**
     * Written by onLoginOutcome and read by onCreateOptionsMenu, where a true value hides the
     * matching activate menu item.
     */
    public Boolean dmtActive = false, aepsActive = false, matmActive = false;

    /**
     * Both stay 0.0 until the first location fix arrives. If onboarding starts earlier,
     * setCustomerDetails sends the strings "0.0".
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * The code sent with the location permission request. onRequestPermissionsResult handles only
     * results that carry this code.
     */
    public Integer permissionRequestCode = 101;
    /**
     * startLocationUpdates builds a new client and a new callback on every call, replacing the
     * earlier ones.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;

    /**
     * Downloads the member photo on a background thread and shows it in photoImage on the UI
     * thread.
     */
    public class ProfilePhotoTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is read. It must be a full URL, built by populateFields from
            // the photo base address and the file name.
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                // Every failure is caught: a malformed URL, a network error, or a decode error.
                // Each leaves bitmap as null, and decodeStream also returns null for data it
                // cannot decode.
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap clears the image view instead of leaving the placeholder.
            photoImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Fills the name and id from AppHelper.currentUser. The photo is fetched only when the file
     * name is not blank after trimming, so a value of "  " skips the download. The name is the
     * first and last name joined by one space.
     */
    @Override
    public void populateFields() {
        memberNameText.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        displayIdText.setText(AppHelper.currentUser.getId());
        if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            ProfilePhotoTask profilePhotoTask = new ProfilePhotoTask();
            profilePhotoTask.execute(AppConstants.PROFILE_PHOTO_URL + AppHelper.currentUser.getPhoto_file());
        }
    }

    /**
     * Works like the profile photo task, but takes its target view in the constructor. This lets
     * several downloads run at once, one for each carousel page.
     */
    public class SliderImageTask extends AsyncTask<String, String, Bitmap> {

        public ImageView imageView;

        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Hands the up arrow to the back handling and then returns the superclass result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Starts the onboarding activity with the three given values plus the member's mobile, firm,
     * email and the current coordinates. The coordinates are sent as Double strings, for example
     * "12.9716". Request code 999 is the one onActivityResult checks.
     */
    @Override
    public void setCustomerDetails(String pId, String pApiKey, String mCode) {
        Intent onboardingIntent = new Intent(this, HostActivity.class);
        onboardingIntent.putExtra("pId", pId);
        onboardingIntent.putExtra("pApiKey", pApiKey);
        onboardingIntent.putExtra("mCode", mCode);
        onboardingIntent.putExtra("mobile", AppHelper.currentUser.getMobile());
        onboardingIntent.putExtra("lat", latitude.toString());
        onboardingIntent.putExtra("lng", longitude.toString());
        onboardingIntent.putExtra("firm", AppHelper.currentUser.getBusiness_name());
        onboardingIntent.putExtra("email", AppHelper.currentUser.getEmail());
        onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(onboardingIntent, 999);
    }

    /**
     * Only the credit and debit flags are kept from this callback. The money transfer grid is
     * rebuilt so that the add-fund tile appears or disappears to match them.
     */
    @Override
    public void onResult(Boolean is_dmt_active, Boolean is_aeps_active, Boolean is_matm_active, Boolean is_custom, Boolean isCredit, Boolean isDebit) {
        this.isCredit = isCredit;
        this.isDebit = isDebit;
        populateDmtGrid();
    }

    /**
     * Stores the three service states. invalidateOptionsMenu then makes onCreateOptionsMenu run
     * again, which hides the activate items for services that are now up.
     */
    @Override
    public void onLoginOutcome(boolean isDmtUp, boolean isAepsUp, boolean isMatmUp) {
        this.dmtActive = isDmtUp;
        this.aepsActive = isAepsUp;
        this.matmActive = isMatmUp;
        invalidateOptionsMenu();
    }

    /**
     * Only results from the onboarding launch (code 999) that come back with RESULT_OK are
     * handled. Every other result is left to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                // A missing "status" extra counts as false. Either way the message is shown, but
                // only success hides the activation prompt.
                Boolean paramBoolean = intent.getBooleanExtra("status", false);
                int paramInt = intent.getIntExtra("response", 0);
                String paramString = intent.getStringExtra("message");
                if (paramBoolean) {
                    AppHelper.showToast(this, paramString);
                    activateLayout.setVisibility(View.GONE);
                } else AppHelper.showToast(this, paramString);
            }
        }
    }

    /**
     * Only the two layouts that onResume swaps between are looked up here, since the other views
     * exist only in the activated layout. loadSlider is set so that the first balance reply also
     * fills the slider.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aeps3);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadSlider = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);
        ActivationStatusRequest assetLoader = new ActivationStatusRequest(this, this, new HashMap<>(), this);
        assetLoader.execute();
    }

    /**
     * When fine location is already granted, the single fix starts at once. Otherwise the system
     * prompt is shown, and its answer arrives in onRequestPermissionsResult under
     * permissionRequestCode.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            startLocationUpdates(); // When permission is granted
        }
    }

    /**
     * Builds the money transfer tile list and then its views. Six tiles are always present. Each
     * provider whose product and provider flags are both on adds two more, and either credit or
     * debit adds one. For example, with both providers on and neither flag set there are 10 tiles.
     * With no provider on and isCredit true there are 7.
     */
    public void populateDmtGrid() {
        try {
            ArrayList<ServiceItem> dmtApiSetServices = new ArrayList<>();
            // A provider's service tile and charges tile are added only when both the product
            // status and the provider status are on. One without the other adds nothing.
            if (getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                dmtApiSetServices.add(new ServiceItem(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_1_DMT)));
                dmtApiSetServices.add(new ServiceItem(R.drawable.ic_charges, getResources().getString(R.string.bank_1_DMT_charges)));
            }
            if (getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) && getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                dmtApiSetServices.add(new ServiceItem(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_2_DMT)));
                dmtApiSetServices.add(new ServiceItem(R.drawable.ic_charges, getResources().getString(R.string.bank_2_DMT_charges)));
            }
            // Added whatever the statuses, so the grid is never empty.
            dmtApiSetServices.add(new ServiceItem(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_3_DMT)));
            dmtApiSetServices.add(new ServiceItem(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_4_DMT)));
            dmtApiSetServices.add(new ServiceItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            dmtApiSetServices.add(new ServiceItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            dmtApiSetServices.add(new ServiceItem(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            dmtApiSetServices.add(new ServiceItem(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            if (isCredit || isDebit) {
                dmtApiSetServices.add(new ServiceItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }


            // Clearing first keeps repeated calls from onResume and onResult from stacking
            // duplicate tiles.
            dmtGrid.removeAllViews();
            if (dmtApiSetServices.size() > 0) {
                // One tile view is inflated per list entry, in list order. The grid places the
                // tiles by its own column count.
                for (int i = 0; i < dmtApiSetServices.size(); i++) {
                    // Inflate the custom layout for each grid item
                    View customGridItem = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                    // Set data to views in the custom layout
                    ImageView imageView = customGridItem.findViewById(R.id.imageView);
                    TextView textView = customGridItem.findViewById(R.id.textView);
                    CircleView circleView=customGridItem.findViewById(R.id.circle_view);

                    // item is captured by the click listener below. Each tile therefore routes by
                    // its own label, not by the loop index.
                    ServiceItem item = dmtApiSetServices.get(i);
                    imageView.setImageResource(item.icon);
                    textView.setText(item.label);

                    // Handle the click for the custom item
                    customGridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // Routing compares the tile label with the string resources in this
                            // order. If two resources held the same text, every tile with that
                            // text would take the first matching branch.
                            if (item.label.equals(getResources().getString(R.string.bank_1_DMT))) {
                                intent = new Intent(MoneyTransferAEPS3.this, INSTPayMobileVerification.class);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.bank_1_DMT_charges))) {
                                intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.bank_2_DMT))) {
                                intent = new Intent(MoneyTransferAEPS3.this, TeldevikMobileVerification.class);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.bank_2_DMT_charges))) {
                                // Both charges tiles open the same screen. The second one adds a
                                // flag that marks it as the second provider's charges.
                                intent = new Intent(MoneyTransferAEPS3.this, DMTCharges.class);
                                intent.putExtra("isSecondDMT", true);
                                startActivity(intent);
                            } else if (item.label.equals(getResources().getString(R.string.bank_3_DMT))) {
                                // The third and fourth providers are handed to click helpers,
                                // which receive the tapped view, instead of starting an activity
                                // here.
                                new OpenEkoMobileVerificationAeps(MoneyTransferAEPS3.this).onClick(v);
                            } else if (item.label.equals(getResources().getString(R.string.bank_4_DMT))) {
                                new OpenNetlinkMobileVerification(MoneyTransferAEPS3.this).onClick(v);
                            } else {
                                if (item.label.equals(getResources().getString(R.string.transaction_history))) {
                                    intent = new Intent(MoneyTransferAEPS3.this, DMTTransactionHistory1.class);
                                    startActivity(intent);
                                } else if (item.label.equals(getResources().getString(R.string.wallet_summary))) {
                                    intent = new Intent(MoneyTransferAEPS3.this, WalletSummary.class);
                                    startActivity(intent);
                                } else if (item.label.equals(getResources().getString(R.string.my_earning))) {
                                    intent = new Intent(MoneyTransferAEPS3.this, DMTMyEarning.class);
                                    startActivity(intent);
                                } else if (item.label.equals(getResources().getString(R.string.raise_dispute_summary))) {
                                    intent = new Intent(MoneyTransferAEPS3.this, DisputeSummary.class);
                                    intent.putExtra("isDMT", true);
                                    startActivity(intent);
                                } else if (item.label.equals(getResources().getString(R.string.add_debit_fund))) {
                                    // Opens fund transfer for the money transfer wallet, passing
                                    // on the credit and debit flags that made this tile appear.
                                    intent = new Intent(MoneyTransferAEPS3.this, FundTransfer.class);
                                    intent.putExtra("is_dmt_wallet", true);
                                    intent.putExtra("is_credit", isCredit);
                                    intent.putExtra("is_debit", isDebit);
                                    startActivity(intent);
                                }

                            }
                        }
                    });
                    ViewUtils.applyItemStyle(customGridItem);
                    // Add the customGridItem to GridLayout
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // A column weight of 1 with width 0 makes every column share the grid width
                    // equally. The 5-pixel side margins keep a gap between tiles.
                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // Equal weight
                    params.leftMargin = 5;
                    params.rightMargin = 5;
                    params.width = 0; // sized by column weight
                    dmtGrid.addView(customGridItem, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets one location fix. It first checks that the device location settings can meet a
     * high-accuracy request, and only on success does it ask for updates. The callback stops the
     * updates after the first batch.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Initialize FusedLocationProviderClient
        fusedLocationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // The newest location in the batch is used, and it may be null. Updates are
                // removed before the coordinates are stored, so only one batch is handled per
                // call.
                Location location = locationResult.getLastLocation();

                // Stop updates once location is fetched
                fusedLocationClient.removeLocationUpdates(this)
                        .addOnCompleteListener(MoneyTransferAEPS3.this, new UpdatesRemovedListener());

                // On null the coordinates keep their previous values, which are 0.0 if no fix has
                // arrived yet.
                if (location != null) {
                    // Update latitude and longitude
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    // Show error message
                    AppHelper.showToast(MoneyTransferAEPS3.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        final LocationCallback callback = locationCallback;

        // Create a location request
        LocationRequest locationRequest = LocationRequest.create();
        // Asks for updates every 10 seconds and accepts them as often as every 5 seconds, with
        // high accuracy. The callback still stops after the first one.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        List<LocationRequest> list = new ArrayList<>();
        list.add(locationRequest);

        // Wraps the single request so the settings check tests the device against exactly these
        // needs.
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(list).build();

        // Check location settings
        Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(locationSettingsRequest);

        // Updates start only after the settings check passes. They are delivered on the looper of
        // the calling thread, which is the main thread here because the success listener runs
        // there.
        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Start location updates
                fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.myLooper());
            }
        });

        // When the settings can be fixed by the user, the system dialog opens with request code
        // 100. When they cannot be changed, a GPS toast is shown. Any other status code leaves the
        // screen without location and shows nothing.
        result.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(MoneyTransferAEPS3.this, 100);
                        } catch (IntentSender.SendIntentException ex) {
                            AppHelper.showToast(MoneyTransferAEPS3.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(MoneyTransferAEPS3.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Shown after the permission is refused. Its enable button runs the permission request again,
     * so the user can loop until they grant it or cancel.
     */
    public void showLocationDialog() {
        // Show a dialog explaining the need for location permission
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Not cancelable by touch or Back; enable retries the request and cancel closes it.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        androidx.appcompat.app.AlertDialog optionsDialog = builder.create();
        // An exception from show is printed and the dialog is dropped, so the screen keeps running
        // without it.
        try {
            optionsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole screen on every resume, so status changes made elsewhere show up when the
     * user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The screen counts as activated when any one of these five provider statuses is on. With
        // all five off, only the not-activated message is shown.
        if (getServiceStatus("DMT", HomeActivity.serviceStatuses) ||
                getServiceStatus("AePS", HomeActivity.serviceStatuses) ||
                getServiceStatus("MATM", HomeActivity.serviceStatuses) ||
                getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) ||
                getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)
        ) {
            isActivated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            // The views of the activated layout are looked up here rather than in onCreate. They
            // stay null while the screen is not activated, and populateDmtGrid and
            // onResponse both depend on them.
            dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
            sliderCarousel = findViewById(R.id.carouselView);

            memberNameText = findViewById(R.id.tvMemberName);
            photoImage = findViewById(R.id.ivPhoto);

            aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);
            dmtLayout = findViewById(R.id.dmt_layout);
            aepsLayout = findViewById(R.id.aeps_layout);
            dmtWalletLayout = findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = findViewById(R.id.aeps_wallet_layout);
            displayIdText = findViewById(R.id.tvDisplayID);
            TextView dmtLabelText = findViewById(R.id.tvDMTWalletLabel);
            matmLayout = findViewById(R.id.matm_layout);
            activateLayout = findViewById(R.id.activate_dmt_aeps_layout);
            dmtGrid = findViewById(R.id.glDMT);
            aepsGrid = findViewById(R.id.glAEPS);
            matmGrid = findViewById(R.id.glMATM);
            //DMT
            if (((getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)) ||
                    (getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)))
                    && ((getServiceStatus("DMT", HomeActivity.serviceStatuses) || (getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses))))) {

                // The section shows when at least one product flag and at least one provider flag
                // are on, in any mix. For example, "Money Transfer" with "TELDEVIK_DMT" shows it,
                // but populateDmtGrid then adds neither provider pair, leaving only the six common
                // tiles.
                dmtLayout.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);
                // For ids with either prefix the grid is not built here and the i_2 flow is
                // started instead. populateDmtGrid runs directly for every other id, and onResult
                // also rebuilds the grid.
                if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")) {
                    new i_2(this, this, this, 6).startFlow();
                } else {
                    populateDmtGrid();
                }

            } else {
                dmtLayout.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }


            //AEPS
            if ((getServiceStatus("AEPS", HomeActivity.serviceStatuses) || getServiceStatus("Aeps 2", HomeActivity.serviceStatuses))
                    && (getServiceStatus("AePS", HomeActivity.serviceStatuses) || getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                // Same mixed test as for money transfer. "AEPS" with "TELDEVIK_AEPS" shows the
                // section, but neither provider pair passes below, so it has only the two common
                // tiles.
                aepsLayout.setVisibility(View.VISIBLE);
                try {
                    ArrayList<ServiceItem> aepsApiSetServices = new ArrayList<>();

                    // The first provider adds a service tile and a settlement tile, and the second
                    // adds one tile. With both on the grid has 5 tiles. With neither it has 2.
                    if (getServiceStatus("AEPS", HomeActivity.serviceStatuses) && getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                        aepsApiSetServices.add(new ServiceItem(R.drawable.aeps, getResources().getString(R.string.bank_1_AEPS)));
                        aepsApiSetServices.add(new ServiceItem(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement)));
                    }
                    if (getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) && getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                        aepsApiSetServices.add(new ServiceItem(R.drawable.aeps, getResources().getString(R.string.bank_2_AEPS)));
                    }

                    aepsApiSetServices.add(new ServiceItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    aepsApiSetServices.add(new ServiceItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    // Cleared so that each resume replaces the tiles instead of adding to them.
                    aepsGrid.removeAllViews();
                    if (aepsApiSetServices.size() > 0) {
                        for (int i = 0; i < aepsApiSetServices.size(); i++) {
                            // Inflate the custom layout for each grid item
                            View customGridItem = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                            // Set data to views in the custom layout
                            ImageView imageView = customGridItem.findViewById(R.id.imageView);
                            TextView textView = customGridItem.findViewById(R.id.textView);
                            CircleView circleView=customGridItem.findViewById(R.id.circle_view);

                            ServiceItem item = aepsApiSetServices.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.label);

                            // Provider tiles get a 300-pixel-wide icon with the tint removed, so
                            // the logo shows in its own colours. Other tiles keep the tint from
                            // the item layout.
                            if (item.label.equals(getResources().getString(R.string.bank_1_AEPS))
                                    || item.label.equals(getResources().getString(R.string.bank_2_AEPS))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);
                            }

                            // Handle the click for the custom item
                            customGridItem.setOnClickListener(new AepsItemClickListener(this, item));
                            // Clicks are routed by AepsItemClickListener, which is given the
                            // activity and this tile's item.
                            ViewUtils.applyItemStyle(customGridItem);
                            // Add the customGridItem to GridLayout
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // Equal weight
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0; // sized by column weight
                            aepsGrid.addView(customGridItem, params);


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                aepsLayout.setVisibility(View.GONE);
            }

            // Micro ATM needs both its product status and its provider status on. The grid then
            // always has the same three tiles.
            if (getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                matmLayout.setVisibility(View.VISIBLE);
                try {
                    ArrayList<ServiceItem> matmApiSetServices = new ArrayList<>();

                    matmApiSetServices.add(new ServiceItem(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    matmApiSetServices.add(new ServiceItem(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    matmApiSetServices.add(new ServiceItem(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));

                    // Cleared so that each resume replaces the tiles instead of adding to them.
                    matmGrid.removeAllViews();
                    if (matmApiSetServices.size() > 0) {
                        for (int i = 0; i < matmApiSetServices.size(); i++) {
                            // Inflate the custom layout for each grid item
                            View customGridItem = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);

                            // Set data to views in the custom layout
                            ImageView imageView = customGridItem.findViewById(R.id.imageView);
                            TextView textView = customGridItem.findViewById(R.id.textView);
                            CircleView circleView=customGridItem.findViewById(R.id.circle_view);

                            ServiceItem item = matmApiSetServices.get(i);
                            imageView.setImageResource(item.icon);
                            textView.setText(item.label);
                            // The colour filter and tint are both removed from the micro ATM icon
                            // so it shows its own colours.
                            if(item.label.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }

                            // Handle the click for the custom item
                            customGridItem.setOnClickListener(new MatmItemClickListener(this, item));
                            ViewUtils.applyItemStyle(customGridItem);
                            // Add the customGridItem to GridLayout
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); // Equal weight
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            params.width = 0; // sized by column weight
                            matmGrid.addView(customGridItem, params);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                matmLayout.setVisibility(View.GONE);
            }
            // Because && binds tighter than ||, this reads as "AEPS section shown OR micro ATM
            // section shown". The shared wallet therefore appears whenever either of those grids
            // does.
            if ((getServiceStatus("AEPS", HomeActivity.serviceStatuses) || getServiceStatus("Aeps 2", HomeActivity.serviceStatuses))
                    && (getServiceStatus("AePS", HomeActivity.serviceStatuses) || getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))
                    || (getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && getServiceStatus("MATM", HomeActivity.serviceStatuses))) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
            }
            // Sent on every activated resume, with this activity as its listener.
            new requests.OperatorListRequest(this, this, this, false, 6).send();
            // The activation prompt shows only when the user is not onboarded, a second-provider
            // service is enabled, and neither of its provider statuses is on. Location is
            // requested at once, so latitude and longitude can be filled before setCustomerDetails
            // reads them.
            if (!AppHelper.currentUser.getPaysrpint_onboard().equals("1") && (getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) || getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) && (!getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) && !getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                activateLayout.setVisibility(View.VISIBLE);
                requestLocationPermission();
            } else {
                activateLayout.setVisibility(View.GONE);
            }

            // The click handler is attached on every resume even when the prompt is hidden. A
            // hidden view receives no clicks.
            activateLayout.setOnClickListener(new BalanceCheckOrRequest(this));
        } else {
            // No service is on, so the activated views are never looked up and stay null.
            isActivated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);
            // The string resource is a format pattern that takes the app name.
            String notActivatedMessage = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(notActivatedMessage);
        }

        // The flag is set before the request is sent, so the response passes the check in
        // onResponse.
        if (isActivated) {
            pendingRequest = BALANCE_REQUEST;
            // Sent with an empty parameter map. The reply goes to onResponse.
            new ApiRequest(this, this, ApiUrls.WALLET_BALANCE, new HashMap<String, String>(), this, false).send();
        }
    }

    /**
     * Fills the slider, on first load only, and the wallet balances from the balance reply. Any
     * parse or view error is printed, and the remaining steps are skipped.
     */
    @Override
    public void onResponse(String response, boolean isException) {
        // Replies that are exceptions are dropped, and so is any reply that arrives while
        // pendingRequest does not equal BALANCE_REQUEST.
        if (!isException && pendingRequest.compareTo(BALANCE_REQUEST) == 0) {
            try {
                JSONObject jsonObj = new JSONObject(response);

                // The slider is built only on the first successful reply after onCreate. Later
                // resumes update the balances alone.
                if (loadSlider) {
                    // A missing "slider" array throws here. The catch then skips both balances,
                    // and loadSlider stays true, so the next resume tries again.
                    JSONArray jSliders = jsonObj.getJSONArray("slider");
                    final ArrayList<String> slides = new ArrayList<>();
                    for (int i = 0; i < jSliders.length(); i++) {
                        JSONObject object = jSliders.getJSONObject(i);
                        slides.add(object.getString("slider_image"));
                    }
                    // An empty array leaves the carousel unconfigured and not shown.
                    if (slides.size() > 0) {
                        sliderCarousel.setSize(slides.size());
                        sliderCarousel.setCarouselViewListener(new CarouselViewListener() {
                            @Override
                            public void onBindView(View view, int position) {
                                // Each page bind starts its own download, so a page that is bound
                                // again downloads its image again.
                                ImageView imageView = view.findViewById(R.id.slider_image);
                                SliderImageTask task = new SliderImageTask(imageView);
                                task.execute(AppConstants.SLIDER_IMAGE_URL + slides.get(position));
                            }
                        });
                        sliderCarousel.show();
                    }
                }

                // A missing "dmt_balance" throws into the outer catch. A value that is present but
                // not a number becomes zero below.
                String dmtBalanceValue = jsonObj.getString("dmt_balance");
                BigDecimal dmt_balance;
                try {
                    // For example, "abc" fails to parse and becomes zero, which is shown as "₹
                    // 0.00".
                    dmt_balance = new BigDecimal(dmtBalanceValue);
                } catch (Exception e) {
                    dmt_balance = BigDecimal.ZERO;
                }
                // The value is rounded to two places, half up. For example, "1234.5" becomes "₹
                // 1234.50" and "10.005" becomes "₹ 10.01".
                String dmtBalance = "\u20b9 " + dmt_balance.setScale(2, RoundingMode.HALF_UP);
                dmtBalanceText.setText(dmtBalance);

                // The AEPS balance is optional. When the key is absent, the text keeps its
                // previous value.
                if (jsonObj.has("aeps_balance")) {
                    String aepsBalanceValue = jsonObj.getString("aeps_balance");
                    BigDecimal aeps_balance;
                    try {
                        aeps_balance = new BigDecimal(aepsBalanceValue);
                    } catch (Exception e) {
                        aeps_balance = BigDecimal.ZERO;
                    }
                    String aepsBalance = "\u20b9 " + aeps_balance.setScale(2, RoundingMode.HALF_UP);
                    aepsBalanceText.setText(aepsBalance);
                }

                // Cleared last, so a failure at any earlier step lets the next reply try the
                // slider again.
                loadSlider = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each activate item starts visible when its product status is on. It is hidden again once the
     * service is active, either from the login outcome flags or from a provider status.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);

        MenuItem miActivateDMT = menu.findItem(R.id.miActivateDMT);
        MenuItem miActivateAEPS = menu.findItem(R.id.miActivateAEPS);
        MenuItem miCheckAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem miActivateMATM = menu.findItem(R.id.miActivateMATM);

        // Money transfer and AEPS each accept either of two product statuses. Micro ATM has only
        // one.
        miActivateDMT.setVisible(getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses));
        miActivateAEPS.setVisible(getServiceStatus("AEPS", HomeActivity.serviceStatuses) || getServiceStatus("Aeps 2", HomeActivity.serviceStatuses));
        miActivateMATM.setVisible(getServiceStatus("Micro ATM", HomeActivity.serviceStatuses));

        // Any one of the three sources showing the service as active hides the activate item.
        if (dmtActive || getServiceStatus("DMT", HomeActivity.serviceStatuses) || getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
            miActivateDMT.setVisible(false);
        }

        if (aepsActive || getServiceStatus("AePS", HomeActivity.serviceStatuses) || getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            miActivateAEPS.setVisible(false);
            // The status check item is only ever hidden here. Its starting visibility comes from
            // the menu resource.
            miCheckAEPSStatus.setVisible(false);
        }

        if (matmActive || getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            miActivateMATM.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each activate item closes this screen and opens the instructions screen, with an extra that
     * names the service to activate.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.miActivateDMT:
                // finish does not return early, so the instructions screen still starts and this
                // one closes behind it.
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateMATM:
                finish();
                intent = new Intent(MoneyTransferAEPS3.this, MoneyTransferInstructions.class);
                intent.putExtra("MATMStatus", true);
                startActivity(intent);
                break;
        }
        // Every item, handled or not, including the up arrow, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // Handle the result of the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which the system gives when the request is interrupted, is
        // treated the same as a refusal.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission is refused, a dialog asks again. Its enable button calls
        // requestLocationPermission and its cancel button closes it.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The shared status list is saved with the activity state so it can be put back if the
        // process is recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs before onResume, so the static list is back in place before
        // onResume reads it. The cast is unchecked.
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }
}
