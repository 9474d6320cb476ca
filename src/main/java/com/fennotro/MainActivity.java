/*
 * Launch screen that gates entry to the app and restores a saved session. onCreate runs
 * checkPrerequisites, which asks the user to get online, asks for a Google Play services fix, or
 * starts a SafetyNet attestation whose outcome goes to separate listener objects.
 * initAndCheckAppStatus reads a remote config flag and, when it is off, begins the login chain. In
 * that chain, checkGoogleLogin tries a saved Google account, and checkLoginOrStart tries saved
 * mobile credentials or routes to the start or login screen. Replies to either request come back
 * through onResponse, which reads the loginMode field to know which request it answers.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;
import dialogs.ConfirmDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fennotro.data.RemoteConfigFetcherWorker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.sr_plus.R;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.FirebaseLoginHandler;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import network.NetworkUtils;

public class MainActivity extends AppCompatActivity implements ResponseListener {

    public static final int INITIAL_STATE = 0;

    /**
     * Set from the IsNotification intent extra in onCreate and handed to FirebaseLoginHandler
     * after a successful login; stays false when the extra is absent.
     */
    public Boolean isNotification = false;

    /**
     * Set just before each request so onResponse can interpret the reply; it is 0 until a request
     * is sent, and a reply arriving while it is still 0 matches neither branch and is ignored.
     */
    public Integer loginMode = 0;
    /**
     * Instance fields rather than static constants; onResponse compares them by value through
     * compareTo, not by reference.
     */
    public final Integer
            MODE_MOBILE = 1, MODE_GOOGLE = 2;
    /**
     * Decrypted saved Google email, set by checkGoogleLogin before its request and read back in
     * onResponse so it can be saved again with the returned credentials.
     */
    public String userEmail = "";

    /**
     * Firebase setup and worker scheduling share one try, so an exception there skips the worker
     * but the flag is still read. fetchAndActivate is not awaited, so getBoolean reads whatever
     * config is already active, falling back to false for an unknown key.
     */
    public static void initAndCheckAppStatus(MainActivity context) {

        try {
            FirebaseApp.initializeApp(context);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            // An interval of 0 lets each fetch go to the server instead of being served from the
            // cached result.
            settingsBuilder.setMinimumFetchIntervalInSeconds(0L);
            FirebaseRemoteConfigSettings settings = settingsBuilder.build();
            remoteConfig.setConfigSettingsAsync(settings);
            remoteConfig.fetchAndActivate();

            context.scheduleRemoteConfigWorker(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts false so any failure reading the flag falls through to the login check.
        boolean turn_app_off = false;
        try {
            turn_app_off = FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the flag is on, a dialog that back and outside taps cannot dismiss is shown and the
        // login chain never starts; otherwise checkGoogleLogin continues.
        if (turn_app_off) {

            AlertDialog.Builder systemDownBuilder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.system_down_view, null);
            systemDownBuilder.setView(dialogView);
            systemDownBuilder.setCancelable(false);

            Dialog systemdownDialog = systemDownBuilder.create();
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            systemdownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                // An exception from show is only logged, leaving neither a dialog nor a login
                // attempt.
                systemdownDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            context.checkGoogleLogin();
        }
    }

    /**
     * Enqueues one RemoteConfigFetcherWorker run that WorkManager holds until a network connection
     * exists; enqueue is not unique, so each call adds another request.
     */
    public final void scheduleRemoteConfigWorker(Context context) {
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();

        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(RemoteConfigFetcherWorker.class);
        requestBuilder.setConstraints(constraints);

        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest workRequest = requestBuilder.build();
        workManager.enqueue(Collections.singletonList(workRequest));

    }

    /**
     * Confirm dialog whose OK and Cancel buttons both end the process; the app name is the title
     * and msg is the body.
     */
    public final void showExitDialog(String msg) {

        String title = getResources().getString(R.string.app_name);

        String positiveText = getResources().getString(R.string.ok);
        DialogButton positiveAction = new DialogButton(positiveText, R.drawable.ic_baseline_check_24, new ExitAppSecondaryAction());
        String negativeText = getResources().getString(R.string.cancel);
        DialogButton negativeAction = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, new ExitAppPrimaryAction());

        ConfirmDialog actionDialog = new ConfirmDialog(
                MainActivity.this, title, msg, false, positiveAction, negativeAction
        );
        actionDialog.show();
    }

    /**
     * Called from onCreate, from the Retry button, and on return from settings with request 101.
     * Each branch ends in an asynchronous step: an attestation task, a Play services dialog, or
     * the offline dialog.
     */
    public final void checkPrerequisites() {

        if (NetworkUtils.isConnected(MainActivity.this)) {

            @SuppressLint("VisibleForTests") GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int GOOGLE_PLAY_SERVICES_VERSION_CODE = apiAvailability.isGooglePlayServicesAvailable(MainActivity.this);

            if (GOOGLE_PLAY_SERVICES_VERSION_CODE == 0) {
                /**
                 * Google Play services is available.
                 * Request attestation with a random nonce.
                 */

                byte[] nonce = new byte[16];
                // A fresh random nonce per call; the attestation response carries it back, tying
                // the result to this request.
                new SecureRandom().nextBytes(nonce);

                Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(MainActivity.this).attest(
                        nonce,
                        AppConstants.SAFETYNET_API_KEY
                );
                // Both listeners are scoped to the activity, so the Tasks API removes them when
                // the activity stops.
                task.addOnSuccessListener(MainActivity.this, new AttestationSuccessListener(MainActivity.this));
                task.addOnFailureListener(MainActivity.this, new SafetyNetErrorHandler(MainActivity.this));

            } else {

                // Errors the user can resolve get the Play services error dialog
                if (GOOGLE_PLAY_SERVICES_VERSION_CODE == 1 || GOOGLE_PLAY_SERVICES_VERSION_CODE == 2
                        || GOOGLE_PLAY_SERVICES_VERSION_CODE == 3 || GOOGLE_PLAY_SERVICES_VERSION_CODE == 9) {
                    // Google's own resolution dialog for these codes; the request code 0 passed
                    // here is not one that onActivityResult acts on.
                    apiAvailability.getErrorDialog(MainActivity.this, GOOGLE_PLAY_SERVICES_VERSION_CODE, 0).show();
                } else {
                    // Any other non-zero code gets a custom prompt whose Update button runs
                    // OrderStatus and whose Cancel runs ExitOnFailureListener.
                    String msg = getResources().getString(R.string.app_name) + " won't work unless you update Google Play Services.";
                    String positiveText = getResources().getString(R.string.update);
                    DialogButton positiveAction = new DialogButton(positiveText, R.drawable.ic_outline_update_24, new OrderStatus(MainActivity.this));
                    String negativeText = getResources().getString(R.string.cancel);
                    DialogButton negativeAction = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, new ExitOnFailureListener());

                    ConfirmDialog actionDialog = new ConfirmDialog(
                            MainActivity.this, "Update Google Play Services", msg, false, positiveAction, negativeAction
                    );
                    actionDialog.show();
                }

            }

        } else {

            // Offline: the user must choose Retry or open settings to go on.
            String title = getResources().getString(R.string.no_internet);
            String msg = getResources().getString(R.string.no_internet_msg);

            String positiveText = getResources().getString(R.string.retry);
            DialogButton positiveAction = new DialogButton(positiveText, R.drawable.ic_baseline_replay_24,
                    new ActionDialog.DialogActionListener() {
                        @Override
                        public final void onAction(DialogHost h) {
                            ((ActionDialog) h).dismiss();
                            // Dismisses first, then reruns the full check, which shows a fresh
                            // dialog if the device is still offline.
                            checkPrerequisites();
                        }
                    });

            String negativeText = getResources().getString(R.string.go_to_settings);
            DialogButton negativeAction = new DialogButton(negativeText, R.drawable.ic_baseline_settings_24,
                    new ActionDialog.DialogActionListener() {
                        @Override
                        public final void onAction(DialogHost h) {

                            // On Android 10 and later the connectivity panel opens over this
                            // dialog, which stays shown so the user can press Retry. Older
                            // versions dismiss it and start settings with request 101, so
                            // onActivityResult reruns checkPrerequisites on return.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                                startActivity(panelIntent);
                            } else {
                                ((ActionDialog) h).dismiss();
                                // The wireless settings screen on Android 8.0 and later, the
                                // general settings screen before that.
                                startActivityForResult(new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Settings.ACTION_WIRELESS_SETTINGS : Settings.ACTION_SETTINGS), 101);
                            }


                        }
                    });

            ConfirmDialog actionDialog = new ConfirmDialog(
                    MainActivity.this, title, msg, false, positiveAction, negativeAction
            );
            actionDialog.show();
        }
    }

    /**
     * Sets up the labels, enables Crashlytics collection, subscribes to the all topic and reads
     * the notification flag before starting the chain with checkPrerequisites; no login is
     * attempted here directly.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Version v1.2");

        // Turn on Crashlytics data collection and persist the setting
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        AppHelper.subscribeToTopic("all");

        Intent intent = getIntent();
        // The default false is overwritten only when the extra is present.
        if (intent.hasExtra("IsNotification")) {
            isNotification = intent.getBooleanExtra("IsNotification", false);
        }

        TextView tvSecured = findViewById(R.id.textView);
        tvSecured.setVisibility(View.GONE);

        checkPrerequisites();

    }

    /**
     * Reads the store that saveGoogleLoginAndVerify writes. Both keys must exist and
     * is_google_login must be true for a Google login to be tried; every other case falls back to
     * checkLoginOrStart. The stored email is decrypted, kept in userEmail, then encrypted again
     * for the request body.
     */
    public final void checkGoogleLogin() {

        SharedPreferences pref = getSharedPreferences("google_login_pref", MODE_PRIVATE);

        if (pref.contains("is_google_login") && pref.contains("email")) {

            Boolean is_google_login = pref.getBoolean("is_google_login", false);
            if (is_google_login) {
                userEmail = AppHelper.decryptString(pref.getString("email", ""));

                HashMap<String, String> request = new HashMap<String, String>();
                request.put("email", AppHelper.encryptString(userEmail));

                Boolean shouldParseToString = true;
                // Set before execute so onResponse reads the reply as a Google login result.
                loginMode = MODE_GOOGLE;
                ApiRequest apiRequest = new ApiRequest(MainActivity.this, MainActivity.this, ApiUrls.GOOGLE_LOGIN, request, MainActivity.this, shouldParseToString);
                apiRequest.execute();
            } else {
                checkLoginOrStart();
            }
        } else {
            checkLoginOrStart();
        }
    }

    /**
     * Saved username and password in login_pref trigger an automatic mobile login, and the
     * activity stays open for onResponse. Without them it routes: is_first_app_open stored as
     * false opens LoginActivity, while stored true or missing opens StartActivity.
     */
    public final void checkLoginOrStart() {

        SharedPreferences sharedPreferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("username") && sharedPreferences.contains("password")) {

            String username = sharedPreferences.getString("username", "");
            String password = sharedPreferences.getString("password", "");

            username = AppHelper.decryptString(username);
            password = AppHelper.decryptString(password);

            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppHelper.encryptString(username));
            postData.put("password", AppHelper.encryptString(password));
            postData.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(this)));
            // Location is sent as encrypted empty strings.
            postData.put("latitude", AppHelper.encryptString(""));
            postData.put("longitude", AppHelper.encryptString(""));
            postData.put("device_name", AppHelper.encryptString(Build.MODEL));

            // Set before execute so onResponse reads the reply as a mobile login result.
            loginMode = MODE_MOBILE;
            boolean shouldParseToString = false;
            ApiRequest apiRequest = new ApiRequest(MainActivity.this, MainActivity.this, ApiUrls.LOGIN, postData, MainActivity.this, shouldParseToString);
            apiRequest.execute();

        } else {

            SharedPreferences preferences = getSharedPreferences("app_open_pref", MODE_PRIVATE);

            Intent intent;
            if (preferences.contains("is_first_app_open")) {
                Boolean is_first_app_open = preferences.getBoolean("is_first_app_open", true);
                if (!is_first_app_open) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    intent = new Intent(MainActivity.this, StartActivity.class);
                    startActivity(intent);
                }
            } else {
                intent = new Intent(MainActivity.this, StartActivity.class);
                startActivity(intent);
            }
            // Finishing only on this routing path keeps the launch screen off the back stack.
            finish();
        }
    }

    /**
     * Used for each rejected mobile login reply and for unparsable JSON; finishing removes this
     * screen from the back stack.
     */
    public final void openLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Callers pass customer_id as username, the token as password, and the server-returned
     * password as pass. The first two go into AppHelper's static fields, while the email and pass
     * are stored encrypted so checkGoogleLogin can reuse them on the next launch.
     */
    public final void saveGoogleLoginAndVerify(String username, String password, String email, String pass) {

        AppHelper.username = username;
        AppHelper.password = password;

        SharedPreferences pref = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppHelper.encryptString(email));
        editor.putString("pass", AppHelper.encryptString(pass));

        // commit writes synchronously, so the values are persisted before the Firebase check
        // starts.
        editor.commit();

        // Uses a different FirebaseLoginHandler constructor from the mobile path, with no firebase
        // token.
        new FirebaseLoginHandler(false, isNotification).checkFirebaseToken(this, this);
    }

    /**
     * Replies flagged as errors are ignored. For a mobile login, each of the four plain status
     * strings shows a toast and opens the login screen, and anything else is parsed as JSON. For a
     * Google login, GOOGLE_LOGIN_FAILED or a body that fails to parse falls back to
     * checkLoginOrStart.
     */
    @Override
    public final void onResponse(String response, boolean error) {

        if (!error) {


            if (loginMode.compareTo(MODE_MOBILE) == 0) {

                if (response.equals(ResponseStatus.ACCOUNT_DEACTIVATED.toString())) {

                    AppHelper.showToast(MainActivity.this, getResources().getString(R.string.account_deactive));
                    openLoginScreen();

                } else if (response.equals(ResponseStatus.ERROR.toString())) {

                    AppHelper.showToast(MainActivity.this, getResources().getString(R.string.something_went_wrong));
                    openLoginScreen();

                } else if (response.equals(ResponseStatus.INVALID_PASSWORD.toString())) {

                    AppHelper.showToast(MainActivity.this, getResources().getString(R.string.please_enter_valid_password));
                    openLoginScreen();

                } else if (response.equals(ResponseStatus.INVALID_MOBILE_NUMBER.toString())) {

                    AppHelper.showToast(MainActivity.this, getResources().getString(R.string.please_enter_valid_mobile_number));
                    openLoginScreen();

                } else {

                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        // Only SUCCESS continues the login. Any other status leaves the screen as
                        // it is; JSON that fails to parse opens the login screen.
                        if (status.equals(ResponseStatus.SUCCESS.toString())) {
                            // Both keys are required; a missing one throws JSONException, and the
                            // catch opens the login screen.
                            AppHelper.username = json.getString("customer_id");
                            AppHelper.password = json.getString("token");

                            String firebaseToken = "";
                            // firebase_token is optional and stays empty when absent.
                            if (json.has("firebase_token")) {
                                firebaseToken = json.getString("firebase_token");
                            }

                            FirebaseLoginHandler flh = new FirebaseLoginHandler(isNotification, firebaseToken);
                            flh.checkFirebaseToken(this, this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        openLoginScreen();
                    }
                }

            } else if (loginMode.compareTo(MODE_GOOGLE) == 0) {

                if (response.equals(ResponseStatus.GOOGLE_LOGIN_FAILED.toString())) {

                    checkLoginOrStart();

                } else {

                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        // Example: {"status":"1","customer_id":"c","token":"t","password":"p"}
                        // calls saveGoogleLoginAndVerify("c","t",userEmail,"p"). Any other status
                        // leaves this screen as it is, and a missing key throws into the catch.
                        if (status.equals("1")) {

                            String username = json.getString("customer_id");
                            String token = json.getString("token");
                            String password = json.getString("password");

                            saveGoogleLoginAndVerify(username, token, userEmail, password);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkLoginOrStart();
                    }
                }
            }
        }

    }

    /**
     * Request 1 reruns the Google login check only with RESULT_OK; request 101 reruns the
     * prerequisites whatever the result code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            checkGoogleLogin();

        } else if (requestCode == 101) {
            checkPrerequisites();
        }
    }
}
