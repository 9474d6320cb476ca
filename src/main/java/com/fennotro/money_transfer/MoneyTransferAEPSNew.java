/*
 * Runs the banking hub screen. onCreate sets the layout and starts an activation status request.
 * onResume reads the shared HomeActivity.serviceStatuses list to choose which of the money
 * transfer, AePS and micro ATM cards appear and which tiles fill their grids. Request objects get
 * this activity as their listener and report back through the callbacks it implements, which store
 * results in fields and refresh the screen: onResult keeps the credit and debit flags and rebuilds
 * the transfer grid, onLoginOutcome hides options-menu entries, and onResponse parses the reply
 * chosen by requestType. A single location fix, taken after a permission and settings check, lets
 * setCustomerDetails pass latitude and longitude to the onboarding screen, whose result returns in
 * onActivityResult.
 */
package com.fennotro.money_transfer;

import app.click.ActivateClickListener;
import app.click.AepsInternalTransferMenuListener;
import app.click.AepsMenuListener;
import app.click.BeneficiariesListener;
import app.click.InputHelper;
import app.click.MatmMenuListener;
import app.click.OpenGpMobileVerification;
import app.click.SettlementAepsListener;
import app.click.SettlementBListener;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.IdLabel;
import app.core.LoginOutcomeCallback;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.SettingsMarker;
import app.core.SixBooleanListener;
import app.core.ViewUtils;

import app.wallet.ui.AddMoneyBottomSheet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import app.core.AepsStatusRequest;
import androidx.navigation.i_2;

import com.github.florent37.shapeofview.shapes.CircleView;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import app.core.ActivationStatusRequest;
import com.jama.carouselview.CarouselView;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.wallet.AddMoneyOptions;
import com.fennotro.wallet.WalletSummary;
import com.prisavan.AEPSPayment;
import com.sr_plus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import requests.OperatorListRequest;

import onboarding.CustomerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import location.FusedLocationClient;
import location.LocationCallbackBase;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import callbacks.UpdatesRemovedListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;

import com.jama.carouselview.CarouselViewListener;

import permission.PermissionRequester;

import androidx.core.content.ContextCompat;

/**
 * Implements six callback interfaces so that request and helper objects given this activity as
 * their listener can hand results back to it. Most of its state is public fields that those
 * callbacks write and later UI code reads.
 */
public class MoneyTransferAEPSNew extends AppCompatActivity implements LoginOutcomeCallback, SixBooleanListener, ProfileListener, ResponseListener, CustomerView, SettingsMarker {

    /**
     * These view fields are bound in the activated branch of onResume. They stay null until it
     * runs, so callbacks that write to them, such as populateFields or the balance branch of
     * onResponse, depend on that branch having run first.
     */
    public ImageView photoView;
    public TextView memberName, displayId, messageText, dmtWalletBalance, aepsWalletBalance, dmtWalletLabel;
    public CardView dmtLayout, aepsLayout, matmLayout;
    public GridLayout dmtGrid, aepsGrid, matmGrid;
    /**
     * notActivatedLayout and activatedLayout are the exceptions: onCreate binds them, because
     * onResume toggles them before it binds anything else.
     */
    public LinearLayout dmtWalletLayout, aepsWalletLayout, notActivatedLayout, activateLayout;
    public ScrollView activatedLayout;

    /**
     * activated is recomputed on each onResume and gates the wallet balance request. firstLoad is
     * set in onCreate and cleared only after a balance reply parses fully, so the slider is built
     * once per activity instance. creditEnabled and debitEnabled come from onResult and decide
     * whether the add/debit fund tile appears.
     */
    public Boolean activated = false, firstLoad = false, creditEnabled = false, debitEnabled = false;

    /**
     * requestType picks the onResponse branch when a reply arrives. It is compared with the three
     * constants below (1 for balance, 2 for the settlement status reply, 4 for the gateway reply),
     * and onResume sets it to typeBalance just before the wallet balance request.
     */
    public Integer requestType = 0;
    public final Integer typeBalance = 1;
    public final Integer typeGateway = 4;
    public final Integer stateSettlementStatus = 2;
    /**
     * Written only by the settlement status branch of onResponse: true when that reply's status is
     * "1".
     */
    public Boolean accessCodeFound = false;

    public static final int defaultRequestCode = 0;

    /**
     * Both are replaced on each startLocationUpdates call, and the callback unregisters itself
     * from this client after its first result.
     */
    public FusedLocationClient locationClient;
    public LocationCallbackBase locationCallback;

    /**
     * Filled by onLoginOutcome and read by onCreateOptionsMenu. A true flag hides the matching
     * activation entry even when its service would otherwise show it.
     */
    public Boolean dmtMenuHidden = false, aepsMenuHidden = false, matmMenuHidden = false;

    /**
     * Request code for the location permission; onRequestPermissionsResult acts only on results
     * that carry this value.
     */
    public Integer locationRequestCode = 101;
    /**
     * Stay 0.0 until a location fix arrives. setCustomerDetails sends them as strings, so
     * onboarding started before a fix receives "0.0" for both.
     */
    public Double longitude = 0.0, latitude = 0.0;

    public CarouselView carouselView;
    /**
     * Downloads the profile photo on a background thread. Any exception during the open or the
     * decode is printed and yields a null bitmap.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * strings[0] is the full photo URL that populateFields builds from the profile photo base
         * URL and the user's file name.
         */
        @Override
        public final Bitmap doInBackground(String... strings) {
            String display_pic_url = strings[0];
            Bitmap image = null;
            try {
                @SuppressLint("NewApi") InputStream in = new URL(display_pic_url).openStream();
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;

        }

        /**
         * Runs on the main thread, which is why the view update happens here and not in
         * doInBackground. A null result clears the image view.
         */
        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            photoView.setImageBitmap(result);
        }
    }

    /**
     * Same download-and-decode as PhotoLoadTask, but it carries its target view, because each
     * carousel page binds its own ImageView.
     */
    public final class SliderImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public SliderImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * strings[0] is the slider base URL joined to one "slider_image" value from the balance
         * reply.
         */
        @Override
        public final Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap image = null;
            try {
                @SuppressLint("NewApi") InputStream in = new URL(url).openStream();
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;

        }

        /**
         * Sets the decoded bitmap, or null after a failed download, on the view captured when the
         * task was created.
         */
        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    /**
     * When fine location is not granted, asks for it with locationRequestCode, and the answer
     * arrives in onRequestPermissionsResult. When it is already granted, it goes straight to
     * startLocationUpdates.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Builds the transfer-card tiles in a fixed order and inflates one grid cell per tile. Each
     * gated tile needs its own pair of service flags. Example: "Money Transfer" and "DMT" on,
     * everything else off, both credit flags false gives 3 first-provider tiles, the third
     * transfer tile, the internal transfer tile, and five common tiles, 10 in all. Exceptions
     * anywhere are printed and leave the grid as far as it got.
     */
    @SuppressLint("ResourceType")
    public final void loadServiceOptions() {
        try {
            ArrayList<IdLabel> infoModelArrayList = new ArrayList<>();
            // Both keys must be enabled for the first-provider transfer, UPI transfer and charges
            // tiles.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                infoModelArrayList.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_1)));
                infoModelArrayList.add(new IdLabel(R.drawable.ic_upi_icon, getResources().getString(R.string.upi_money_transfer)));
                infoModelArrayList.add(new IdLabel(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_1)));
            }
            // The second-provider tiles likewise need both of their keys.
            if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                infoModelArrayList.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_2)));
                infoModelArrayList.add(new IdLabel(R.drawable.ic_charges, getResources().getString(R.string.dmt_charges_2)));
            }
            // The third transfer tile is added whatever the service flags say.
            infoModelArrayList.add(new IdLabel(R.drawable.ic_money_transfer, getResources().getString(R.string.bank_money_transfer_3)));
            // The internal transfer menu offers its transfers under "DMT" and its fetch option under "AePS".
            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                infoModelArrayList.add(new IdLabel(R.drawable.ic_debit_fund, getResources().getString(R.string.internal_payment_transfer)));
            }
            infoModelArrayList.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
            infoModelArrayList.add(new IdLabel(R.drawable.ic_add_money, getResources().getString(R.string.add_money)));
            infoModelArrayList.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
            infoModelArrayList.add(new IdLabel(R.drawable.ic_earning, getResources().getString(R.string.my_earning)));
            infoModelArrayList.add(new IdLabel(R.drawable.ic_dispute, getResources().getString(R.string.raise_dispute_summary)));
            // Both flags stay false until onResult stores them, so the first build skips this tile
            // and the rebuild that onResult triggers can add it.
            if (creditEnabled || debitEnabled) {
                infoModelArrayList.add(new IdLabel(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }
            // Clearing first keeps repeated calls, from onResume and again from onResult, from
            // stacking duplicate tiles.
            dmtGrid.removeAllViews();
            if (infoModelArrayList.size() > 0) {
                for (int i = 0; i < infoModelArrayList.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    TextView textView = (TextView) view.findViewById(R.id.textView);
                    CircleView circleShape = (CircleView) view.findViewById(R.id.circle_view);
                    final IdLabel label = infoModelArrayList.get(i);
                    imageView.setImageResource(label.id);
                    textView.setText(label.name);
                    // Finds the tapped tile by comparing its label text with each string resource
                    // in turn; the first match wins. Charges tiles start their screen and return,
                    // delegate tiles run their listener and return, and the rest build an intent
                    // that the shared startActivity at the end launches. A label that matches
                    // nothing starts no screen.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_1, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.upi_money_transfer, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.dmt_charges_1, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                                startActivity(intent);
                                return;
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_2, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, TeldevikMobileVerification.class);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.dmt_charges_2, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTCharges.class);
                                intent.putExtra("isSecondDMT", true);
                                startActivity(intent);
                                return;
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.bank_money_transfer_3, label.name)) {
                                // The helper listener is created fresh and invoked directly with
                                // the tapped view rather than being attached to the tile.
                                new OpenGpMobileVerification(MoneyTransferAEPSNew.this).onClick(v);
                                return;
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.internal_payment_transfer, label.name)) {
                                new AepsInternalTransferMenuListener(MoneyTransferAEPSNew.this).onClick(v);
                                return;
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.transaction_history, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTTransactionHistory.class);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.add_money, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, AddMoneyOptions.class);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.wallet_summary, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, WalletSummary.class);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.my_earning, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DMTMyEarning.class);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.raise_dispute_summary, label.name)) {
                                intent = new Intent(MoneyTransferAEPSNew.this, DisputeSummary.class);
                                intent.putExtra("isDMT", true);
                            } else if (InputHelper.matchesResource(MoneyTransferAEPSNew.this, R.string.add_debit_fund, label.name)) {
                                // The flags are read from the fields at tap time, not when the
                                // tile was built, so values that onResult stored later are the
                                // ones sent.
                                intent = new Intent(MoneyTransferAEPSNew.this, FundTransfer.class);
                                intent.putExtra("is_credit", creditEnabled);
                                intent.putExtra("is_debit", debitEnabled);
                                intent.putExtra("is_dmt_wallet", true);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyClickEffect(view);

                    // With column weight 1 and width 0, the cells share the grid width equally.
                    // The 5-unit side margins are in pixels.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.rightMargin = 5;
                    param.width = 0;
                    dmtGrid.addView(view, param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets one location fix. It builds the client and a callback, checks device location settings
     * for a high-accuracy request, and only on success asks for updates. The callback unregisters
     * itself on its first result, so the interval values matter only until that first delivery.
     */
    public final void startLocationUpdates() {
        locationClient = new FusedLocationClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallbackBase() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Removal comes before the null check, so even an empty result ends the updates
                // and no second fix overwrites the fields.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(MoneyTransferAEPSNew.this, new UpdatesRemovedListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        // A final local copy of the callback is captured by the settings success listener below.
        final LocationCallbackBase callback = locationCallback;

        // 10000 ms interval, 5000 ms fastest interval, high-accuracy priority. The settings check
        // evaluates exactly this request.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The success listener is registered with the activity, so it runs on the main
                // thread and myLooper() makes the location callbacks arrive there too.
                locationClient.requestLocationUpdates(locationRequest, callback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast straight to ApiException, and only its status code decides
                // the reaction.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // The settings can be fixed by the user, so the platform resolution dialog is
                    // started with request code 100. If that intent cannot be sent, a toast
                    // reports it instead.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(MoneyTransferAEPSNew.this, 100);
                        } catch (IntentSender.SendIntentException ignored) {
                            AppHelper.showToast(MoneyTransferAEPSNew.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // The settings cannot be changed from here, so the user is only told that GPS
                    // is off. Other status codes get no reaction.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppHelper.showToast(MoneyTransferAEPSNew.this, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Shown when location permission is refused. Its enable button goes back through
     * requestLocationPermission, so granting from there leads to startLocationUpdates; cancel just
     * closes the dialog.
     */
    public final void showLocationDisabledDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled by touch or Back; the user presses enable or cancel.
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
        AlertDialog alert = builder.create();
        try {
            // Any exception thrown by show is caught and printed, so a failed display does not end
            // the activity.
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the screen from HomeActivity.serviceStatuses on every resume, so changes to that
     * list appear when the user returns. With neither "DMT" nor "AePS" enabled, only the
     * not-activated message shows and no balance is fetched. Otherwise it binds the views, fills
     * the three card grids, sets the wallet and activation banners, starts the operator list
     * request and then requests the wallet balance.
     */
    @SuppressLint({"StaticFieldLeak", "ClickableViewAccessibility"})
    @Override
    public final void onResume() {
        super.onResume();
        if (!ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) && !ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            activated = false;
            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            // The message view is bound only here, and its string resource receives the app name
            // through String.format.
            messageText = (TextView) findViewById(R.id.tvMessage);
            String msg = String.format(getResources().getString(R.string.money_transfer_aeps_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(msg);
        } else {
            activated = true;
            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            dmtWalletBalance = (TextView) findViewById(R.id.tvDMTWalletBalance);
            carouselView = (CarouselView) findViewById(R.id.carouselView);
            memberName = (TextView) findViewById(R.id.tvMemberName);
            photoView = (ImageView) findViewById(R.id.ivPhoto);
            aepsWalletBalance = (TextView) findViewById(R.id.tvAEPSWalletBalance);
            dmtLayout = (CardView) findViewById(R.id.dmt_layout);
            aepsLayout = (CardView) findViewById(R.id.aeps_layout);
            dmtWalletLayout = (LinearLayout) findViewById(R.id.dmt_wallet_layout);
            aepsWalletLayout = (LinearLayout) findViewById(R.id.aeps_wallet_layout);
            displayId = (TextView) findViewById(R.id.tvDisplayID);
            dmtWalletLabel = (TextView) findViewById(R.id.tvDMTWalletLabel);
            dmtGrid = (GridLayout) findViewById(R.id.glDMT);
            aepsGrid = (GridLayout) findViewById(R.id.glAEPS);
            matmLayout = (CardView) findViewById(R.id.matm_layout);
            matmGrid = (GridLayout) findViewById(R.id.glMATM);
            activateLayout = (LinearLayout) findViewById(R.id.activate_dmt_aeps_layout);

            // User IDs starting with "DT" or "MD" start an i_2 built with this activity and 6
            // instead of calling loadServiceOptions directly; every other ID builds the grid at
            // once.
            if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")) {
                i_2 card = new i_2(this, this, this, 6);
                card.startFlow();
            } else {
                loadServiceOptions();
            }
            // The DMT card needs at least one "Money Transfer" entry and at least one "DMT" or
            // "TELDEVIK_DMT" entry enabled. The grid items themselves are filtered pairwise in
            // loadServiceOptions.
            if ((ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) && (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses))) {
                dmtLayout.setVisibility(View.VISIBLE);
                dmtWalletLayout.setVisibility(View.VISIBLE);
                dmtWalletLabel.setText(R.string.main_wallet);

                if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")) {
                    i_2 card1 = new i_2(this, this, this, 6);
                    card1.startFlow();
                } else {
                    loadServiceOptions();
                }
            } else {
                dmtLayout.setVisibility(View.GONE);
                dmtWalletLayout.setVisibility(View.GONE);
            }

            // The AePS card needs one of "AEPS" or "Aeps 2" plus one of "AePS" or the
            // second-provider AePS key. Inside, each provider's AePS and settlement tiles still
            // need their own pair, and the remaining four tiles are unconditional.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                aepsLayout.setVisibility(View.VISIBLE);
                try {
                    ArrayList<IdLabel> infoModelArrayList = new ArrayList<>();
                    if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                        infoModelArrayList.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.aeps_1)));
                        infoModelArrayList.add(new IdLabel(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_1)));
                    }
                    if (ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                        infoModelArrayList.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.aeps_2)));
                        infoModelArrayList.add(new IdLabel(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.settlement_2)));
                    }
                    infoModelArrayList.add(new IdLabel(R.drawable.aeps, getResources().getString(R.string.aeps_3)));
                    infoModelArrayList.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.offline_bank_transfer_report)));
                    infoModelArrayList.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    infoModelArrayList.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
                    // Cleared for the same reason as the transfer grid: onResume runs again on
                    // every return to the screen.
                    aepsGrid.removeAllViews();
                    if (infoModelArrayList.size() > 0) {
                        for (int i = 0; i < infoModelArrayList.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                            TextView textView = (TextView) view.findViewById(R.id.textView);
                            CircleView circleShape = (CircleView) view.findViewById(R.id.circle_view);
                            final IdLabel label = infoModelArrayList.get(i);
                            imageView.setImageResource(label.id);
                            textView.setText(label.name);
                            // The three AePS service tiles get a 300-pixel-wide image and lose
                            // their tint, so those images show larger and in their own colours;
                            // the other tiles keep the layout defaults.
                            if (label.name.equals(getResources().getString(R.string.aeps_1)) || label.name.equals(getResources().getString(R.string.aeps_2)) || label.name.equals(getResources().getString(R.string.aeps_3))) {
                                imageView.getLayoutParams().width = 300;
                                imageView.setImageTintList(null);
                            }
                            // Click handling for this grid goes to AepsMenuListener, which
                            // receives the activity and the tile's label; the transfer grid
                            // dispatches inline instead.
                            view.setOnClickListener(new AepsMenuListener(this, label));
                            ViewUtils.applyClickEffect(view);
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            param.leftMargin = 5;
                            param.rightMargin = 5;
                            param.width = 0;
                            aepsGrid.addView(view, param);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                aepsLayout.setVisibility(View.GONE);
            }

            // The micro ATM card needs both "Micro ATM" and "MATM", and it always has three tiles.
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                matmLayout.setVisibility(View.VISIBLE);
                try {
                    ArrayList<IdLabel> infoModelArrayList = new ArrayList<>();
                    infoModelArrayList.add(new IdLabel(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                    infoModelArrayList.add(new IdLabel(R.drawable.ic_transaction_history, getResources().getString(R.string.transaction_history)));
                    infoModelArrayList.add(new IdLabel(R.drawable.ic_wallet_summary, getResources().getString(R.string.wallet_summary)));
                    matmGrid.removeAllViews();
                    if (infoModelArrayList.size() > 0) {
                        for (int i = 0; i < infoModelArrayList.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.gridlayout_item_2, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                            TextView textView = (TextView) view.findViewById(R.id.textView);
                            CircleView circleShape = (CircleView) view.findViewById(R.id.circle_view);
                            final IdLabel label = infoModelArrayList.get(i);
                            imageView.setImageResource(label.id);
                            textView.setText(label.name);
                            // Only the micro ATM tile drops its colour filter and tint, so its
                            // image keeps its original colours.
                            if (label.name.equals(getResources().getString(R.string.micro_atm))) {
                                imageView.clearColorFilter();
                                imageView.setImageTintList(null);
                            }
                            view.setOnClickListener(new MatmMenuListener(this, label));
                            ViewUtils.applyClickEffect(view);
                            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            param.leftMargin = 5;
                            param.rightMargin = 5;
                            param.width = 0;
                            matmGrid.addView(view, param);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                matmLayout.setVisibility(View.GONE);
            }

            // Java's && binds tighter than ||, so this reads as (AePS card condition) || (micro
            // ATM card condition). The AePS wallet row shows whenever either of those two cards
            // shows.
            if ((ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) && (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) || (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses) && ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses))) {
                aepsWalletLayout.setVisibility(View.VISIBLE);
            } else {
                aepsWalletLayout.setVisibility(View.GONE);
            }

            // Started on every resume while activated, with this activity passed in as both
            // context and listener.
            new OperatorListRequest(this, this, this, false, 6).execute();
            // The activation banner appears only for users not yet marked onboarded ("1"), who
            // have a second-provider service enabled while both provider flags are still off.
            // Location is requested at that point because setCustomerDetails passes latitude and
            // longitude on.
            if (!AppHelper.currentUser.getPaysrpint_onboard().equals("1")) {
                // Example: user not onboarded, "Aeps 2" on and both second-provider keys off shows
                // the banner and asks for location. Turning either second-provider key on hides
                // it.
                if ((ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) && !(ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) && !(ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses))) {
                    activateLayout.setVisibility(View.VISIBLE);
                    requestLocationPermission();
                } else {
                    activateLayout.setVisibility(View.GONE);
                }
            } else {
                activateLayout.setVisibility(View.GONE);
            }

            // The click listener is attached even when the banner is hidden. A hidden view gets no
            // taps, so this only matters while it is visible.
            activateLayout.setOnClickListener(new ActivateClickListener(this));

        }
        // requestType must be set before execute so that the reply is parsed as a balance. The
        // request carries an empty parameter map.
        if(activated) {
            requestType = typeBalance;
            Map<String, String> params = new HashMap<>();
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.WALLET_BALANCE, params, this, false);
            apiRequest.execute();
        }
    }

    /**
     * Static builder for the settlement dialog. The middle option is hidden right after inflation,
     * so only the main-wallet option and the bank option can be tapped. The transparent window
     * background lets the rounded layouts show their own shape, and each listener gets the dialog
     * as well as the activity.
     */
    public static void showSettlementMenu(final MoneyTransferAEPSNew activity, Boolean isPaysrpint) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v1 = LayoutInflater.from(activity).inflate(R.layout.settlement_menu, null);
        final RoundRectView rechargeLayout = (RoundRectView) v1.findViewById(R.id.recharge_layout);
        final RoundRectView dmtLayout = (RoundRectView) v1.findViewById(R.id.dmt_layout);
        final RoundRectView bankLayout = (RoundRectView) v1.findViewById(R.id.bank_layout);

        TextView tvRechargeWalletLabel = (TextView) v1.findViewById(R.id.tvRechargeWalletLabel);
        tvRechargeWalletLabel.setText(R.string.main_wallet);
        dmtLayout.setVisibility(View.GONE);

        builder.setView(v1);
        final AlertDialog alert = builder.create();
        // getWindow is called after create, because the dialog has no window before that.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        rechargeLayout.setOnClickListener(new SettlementAepsListener(activity, alert));
        dmtLayout.setOnClickListener(new SettlementBListener(activity, alert));
        bankLayout.setOnClickListener(new BeneficiariesListener(activity, alert, isPaysrpint));
        ViewUtils.applyClickEffect(rechargeLayout, dmtLayout, bankLayout);
    }

    /**
     * Sets up the layout and action bar, marks the first load, and binds the two containers that
     * onResume toggles before anything else is bound. The activation status request gets this
     * activity three times, as context and as listener.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_aepsnew);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        firstLoad = true;

        notActivatedLayout = (LinearLayout) findViewById(R.id.not_activated_layout);
        activatedLayout = (ScrollView) findViewById(R.id.activated_layout);

        HashMap<String, String> params = new HashMap<>();
        new ActivationStatusRequest(MoneyTransferAEPSNew.this, MoneyTransferAEPSNew.this, params, MoneyTransferAEPSNew.this).execute();
    }

    /**
     * Each activation item finishes this screen and opens MoneyTransferInstructions with a single
     * true extra naming the service. The status item runs an AepsStatusRequest and stays. Every
     * path, matched or not, ends in the superclass call.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.miActivateDMT:
                finish();
                intent = new Intent(this, MoneyTransferInstructions.class);
                intent.putExtra("DMTStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateAEPS:
                finish();
                intent = new Intent(this, MoneyTransferInstructions.class);
                intent.putExtra("AEPSStatus", true);
                startActivity(intent);
                break;
            case R.id.miActivateMATM:
                finish();
                intent = new Intent(this, MoneyTransferInstructions.class);
                intent.putExtra("MATMStatus", true);
                startActivity(intent);
                break;
            case R.id.miCheckAEPSStatus:
                AepsStatusRequest checkAEPS = new AepsStatusRequest(MoneyTransferAEPSNew.this, this, true);
                checkAEPS.execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An activation item shows only while its parent service is on, its sub-service is still off
     * and onLoginOutcome has not hidden it. Example: "AEPS" on, "AePS" off, aepsMenuHidden false
     * shows "activate AEPS" and the status item; turning "AePS" on hides both.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);
        MenuItem dmt = menu.findItem(R.id.miActivateDMT);
        MenuItem aeps = menu.findItem(R.id.miActivateAEPS);
        MenuItem aepsStatus = menu.findItem(R.id.miCheckAEPSStatus);
        MenuItem matm = menu.findItem(R.id.miActivateMATM);

        dmt.setVisible(ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses));
        aeps.setVisible(ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses));
        matm.setVisible(ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses));


        if (dmtMenuHidden || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            dmt.setVisible(false);
        }
        if (aepsMenuHidden || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
            aeps.setVisible(false);
            aepsStatus.setVisible(false);
        }
        if (matmMenuHidden || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            matm.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from a cancelled request, reopens the enable-location
        // dialog. Its enable button asks again and its cancel button closes it.
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDisabledDialog();
            }
        }
    }

    /**
     * Saves the shared static status list with the activity state, because every visibility check
     * here reads it.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore runs before onResume, so the status list is back in place before onResume reads it
     * again. The cast is unchecked because the bundle returns a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    /**
     * Fills name, ID and photo from AppHelper.currentUser. The photo download starts only when the
     * file name is not blank after trimming, and the URL is the profile photo base followed by
     * that name.
     */
    @Override
    public final void populateFields() {
        memberName.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        displayId.setText(AppHelper.currentUser.getId());
        if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            new PhotoLoadTask().execute(AppConstants.PROFILE_PHOTO_URL + AppHelper.currentUser.getPhoto_file());
        }
    }

    /**
     * Only the last two flags are kept. Rebuilding the grid afterwards adds or drops the add/debit
     * fund tile to match them.
     */
    @Override
    public final void onResult(Boolean dmt, Boolean aeps, Boolean microAtm, Boolean aeps1, Boolean creditEnabled, Boolean debitEnabled) {
        this.creditEnabled = creditEnabled;
        this.debitEnabled = debitEnabled;
        loadServiceOptions();
    }

    /**
     * Stores the three hide flags, then invalidateOptionsMenu makes the system call
     * onCreateOptionsMenu again so that they take effect.
     */
    @Override
    public final void onLoginOutcome(boolean dmtMenuHidden, boolean aepsMenuHidden, boolean matmMenuHidden) {
        this.dmtMenuHidden = dmtMenuHidden;
        this.aepsMenuHidden = aepsMenuHidden;
        this.matmMenuHidden = matmMenuHidden;
        invalidateOptionsMenu();
    }

    /**
     * Replies with flag true are ignored. Otherwise the branch follows requestType as it stands
     * when the reply arrives. In the balance branch, balances are rounded half-up to two places:
     * "1234.5" shows "₹ 1234.50", "2.345" shows "₹ 2.35", and an unparsable value shows "₹ 0.00".
     */
    @SuppressLint("DefaultLocale")
    @Override
    public final void onResponse(String response, boolean flag) {
        if(!flag) {
            if (requestType.compareTo(typeBalance) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if(firstLoad) {
                        // On the first load a missing "slider" array throws into the outer catch,
                        // so the balances are not shown and firstLoad stays true for the next
                        // reply.
                        JSONArray jsonArray = jsonObject.getJSONArray("slider");
                        ArrayList<String> sliderImages = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            sliderImages.add(object.getString("slider_image"));
                        }
                        // With an empty slider list, the carousel is left unset and not shown.
                        if(sliderImages.size() > 0) {
                            carouselView.setSize(sliderImages.size());
                            carouselView.setCarouselViewListener(new CarouselViewListener() {
                                @Override
                                public void onBindView(View view, int position) {
                                    ImageView imageView = view.findViewById(R.id.slider_image);
                                    // Each bind starts a new download for that page, built from
                                    // the slider base URL and the image name at that position.
                                    new SliderImageLoadTask(imageView).execute(AppConstants.SLIDER_IMAGE_URL + sliderImages.get(position));
                                }
                            });
                            carouselView.show();
                        }
                    }
                    // A missing "main_balance" key also throws into the outer catch and skips the
                    // rest of the update.
                    String main_balance = jsonObject.getString("main_balance");
                    BigDecimal dmtWallet;
                    try { dmtWallet = new BigDecimal(main_balance); } catch(Exception e) { dmtWallet = BigDecimal.ZERO; }
                    dmtWallet = dmtWallet.setScale(2, RoundingMode.HALF_UP);
                    dmtWalletBalance.setText("\u20b9 " + dmtWallet);
                    // "aeps_balance" is optional; when the key is absent, the AePS balance text
                    // keeps its previous value.
                    if (jsonObject.has("aeps_balance")) {
                        String aeps_balance = jsonObject.getString("aeps_balance");
                        BigDecimal aepsWallet;
                        try { aepsWallet = new BigDecimal(aeps_balance); } catch(Exception e) { aepsWallet = BigDecimal.ZERO; }
                        aepsWallet = aepsWallet.setScale(2, RoundingMode.HALF_UP);
                        aepsWalletBalance.setText("\u20b9 " + aepsWallet);
                    }
                    // Cleared only at the end, after the whole reply parsed, so a failed reply
                    // leaves the slider to be built on a later one.
                    firstLoad = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(stateSettlementStatus) == 0) {
                // The fetch option's reply: an access code found for the mobile number offers the
                // forward internal transfer the next time the menu opens.
                try {
                    accessCodeFound = new JSONObject(response).getString("status").equals("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(typeGateway) == 0) {
                // Each key read below is required: a missing one throws JSONException and no sheet
                // is shown. A value of "1" means enabled, and the matching message strings go to
                // the add-money sheet with those flags.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean pgwStatus = jsonObject.getString("pgw_status").equals("1");
                    Boolean upi = jsonObject.getString("upi").equals("1");
                    Boolean upiApps = jsonObject.getString("upi_apps").equals("1");
                    String pgwStatusMsg = jsonObject.getString("pgw_msg");
                    String upiMsg = jsonObject.getString("upi_msg");
                    String upiAppsMsg = jsonObject.getString("upi_app_msg");
                    Boolean iciciBank = jsonObject.getString("icici_bank").equals("1");
                    String iciciMsg = jsonObject.getString("icici_bank_msg");
                    Boolean collectPay = jsonObject.getString("collect_pay").equals("1");
                    Boolean qrStatus = jsonObject.getString("qr").equals("1");
                    Boolean netbanking = jsonObject.getString("pgw_netbanking").equals("1");
                    Boolean debit_card = jsonObject.getString("pgw_card").equals("1");
                    Boolean upiPGW = jsonObject.getString("pgw_upi").equals("1");
                    Boolean wallet = jsonObject.getString("pgw_wallet").equals("1");
                    Boolean creditCard = jsonObject.getString("pgw_credit_card").equals("1");
                    String nbMsg = jsonObject.getString("pgw_nb_msg");
                    String walletMsg = jsonObject.getString("pgw_wallet_msg");
                    String pgwUPIMsg = jsonObject.getString("pgw_upi_msg");
                    String pgwCCMsg = jsonObject.getString("pgw_cc_msg");
                    String pgwDCMsg = jsonObject.getString("pgw_dc_msg");
                    Boolean paytm = jsonObject.getString("paytm").equals("1");
                    String paytmMessage = jsonObject.getString("paytm_message");

                    AddMoneyBottomSheet addMoneyBottomSheet = new AddMoneyBottomSheet(this, upi, upiApps, pgwStatus, iciciBank, collectPay, upiMsg, upiAppsMsg, iciciMsg, netbanking, debit_card, upiPGW, wallet, creditCard, nbMsg, walletMsg, pgwUPIMsg, pgwCCMsg, pgwDCMsg,paytm,paytmMessage);
                    addMoneyBottomSheet.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The AEPS money transfer reply: opens the AEPS screen with the merchant's details and the configured codes. */
    @Override
    public final void launchAepsNewActivity(String mobile, String customerDisplayId, String authCode, String mpin) {
        // Passes the mobile number as "Merchantid" and the display ID as "Retailerid". "picture"
        // carries the logo's drawable resource id as an int, not an image.
        Intent intent = new Intent(this, AEPSPayment.class);
        intent.putExtra("Merchantid", mobile);
        intent.putExtra("Retailerid", customerDisplayId);
        intent.putExtra("Authcode", authCode);
        intent.putExtra("Mpin", mpin);
        intent.putExtra("cmp_name", getResources().getString(R.string.app_name));
        intent.putExtra("picture", R.drawable.logo);
        startActivity(intent);
    }

    /**
     * Opens the onboarding screen with the provider values received here, plus the user's profile
     * fields and the last location fix. Request code 999 is the one onActivityResult checks.
     */
    @Override
    public final void setCustomerDetails(String pId, String pApiKey, String mCode) {
        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppHelper.currentUser.getMobile());
        // Double.toString turns a fix of 12.5 into "12.5", and no fix into "0.0".
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppHelper.currentUser.getBusiness_name());
        intent.putExtra("email", AppHelper.currentUser.getEmail());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 999);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the onboarding screen started in setCustomerDetails
        if(requestCode == 999) {
            // Only RESULT_OK is handled. Either way the returned message is shown, and a true
            // status also hides the activation banner for the rest of this screen's life, until
            // onResume decides its visibility again.
            if(resultCode == RESULT_OK) {
                Boolean status = data.getBooleanExtra("status",false);
                int response = data.getIntExtra("response",0);
                String message = data.getStringExtra("message");

                if(status) {
                    AppHelper.showToast(MoneyTransferAEPSNew.this, message);
                    activateLayout.setVisibility(View.GONE);
                } else {
                    AppHelper.showToast(MoneyTransferAEPSNew.this, message);
                }
            }
        }
    }
}
