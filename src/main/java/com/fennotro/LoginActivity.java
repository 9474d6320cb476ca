/*
 * Runs a login screen that first obtains one location fix, then checks the mobile number, password
 * and terms before posting an encrypted login request through ApiRequest. onCreate starts the
 * chain with checkLocationPermission, which leads to startLocationUpdates, which checks device
 * settings, requests updates and keeps the first fix in latitude and longitude. A refusal at
 * either step returns through onRequestPermissionsResult or onActivityResult code 100 and reopens
 * showLocationDialog, whose enable button starts the chain again. Each outgoing request sets the
 * shared requestType so onResponse picks the matching parser. A successful login leads to an OTP
 * screen or to FirebaseLoginHandler.
 */
package com.fennotro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.android.gms.location.LocationResult;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.UpdatesRemovedFailureListener;
import androidx.core.content.ContextCompat;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.FirebaseLoginHandler;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;
import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import app.click.FormUtils;
import location.FusedLocationClient;
import location.LocationCallbackBase;
import network.NetworkUtils;
import permission.PermissionRequester;

/**
 * Login screen that gates sign-in on a location fix, the mobile and password checks and the terms
 * checkbox. Every server reply comes back through onResponse, routed by requestType.
 */
public class LoginActivity extends AppCompatActivity implements ResponseListener {

    /**
     * These view references are bound in onCreate and stay null until then, so every handler below
     * assumes onCreate has already run.
     */
    public EditText mobileInput, passwordInput;
    public TextView forgotPasswordView, registerView;
    public Button loginButton;
    public LinearLayout faqLayout, contactLayout, emailLayout, demoLayout;
    public CheckBox termsCheckBox;
    /**
     * Holds which of the request codes below was sent last, so onResponse can parse the
     * reply. Set it before each ApiRequest is executed, because a reply to an older request is
     * parsed by the newer type.
     */
    public Integer requestType = 0;
    /**
     * The codes are distinct values from 1 to 5, so each compareTo test in onResponse can match at
     * most one branch for a given requestType.
     */
    public final Integer requestLogin = 1;
    public final Integer requestSupport = 2;
    public final Integer requestCheck = 3;
    public final Integer requestRegister = 4;
    public final Integer requestLink = 5;
    /**
     * This value is passed to PermissionRequester and matched again in onRequestPermissionsResult,
     * which ignores results that arrive under any other code.
     */
    public Integer permissionRequestCode = 101;
    /**
     * A value of 0.0 for both means no fix yet. onLoginClick refuses to send a login while both
     * are exactly zero, and only the location callback's onLocationResult overwrites them.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Each startLocationUpdates call replaces this client, after removing the previous callback's
     * updates, so an older callback does not keep running beside the new one.
     */
    public FusedLocationClient fusedLocationClient;
    public LocationCallbackBase locationCallback;

    public AppCompatButton googleSignInButton;
    /**
     * Holds the email from the registration result under request code 6487 until the register
     * reply arrives, so finishLoginWithCredentials can store it alongside the returned password.
     */
    public String userEmail = "";

    /**
     * Called from onCreate and from the location dialog's enable button. Without the fine-location
     * permission it asks for it under permissionRequestCode, and the answer arrives in
     * onRequestPermissionsResult. If the permission is already granted, updates start at once.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Drops any earlier callback, then checks the device location settings against the same
     * request that is later used for updates. Updates therefore begin only in the success
     * listener. A failure either prompts the user through request code 100 or shows a toast.
     */
    public final void startLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationClient = new FusedLocationClient(this);
        // The callback keeps this final copy, so it removes updates from the client it was
        // registered on, even if a later call replaces the field.
        final FusedLocationClient client = fusedLocationClient;
        SettingsClient settingsChecker = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallbackBase() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // getLastLocation can be null, which is why the toast branch below exists. In that
                // case the coordinates keep their previous values, which are zero if no fix has
                // arrived yet.
                Location location = locationResult.getLastLocation();
                // Only one fix is needed, so updates stop after the first result
                client.removeLocationUpdates(this)
                        .addOnFailureListener(LoginActivity.this, new UpdatesRemovedFailureListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppHelper.showToast(LoginActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = LocationRequest.create();
        // Asks for a fix every 10000 ms (10 s) but accepts results as often as every 5000 ms, at
        // high-accuracy priority. Since the callback stops after its first result, in practice
        // only the earliest fix is used.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);

        // Wraps the single request in a settings check, so the device is tested for the accuracy
        // that this request needs before any updates are requested.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
        Task<LocationSettingsResponse> task = settingsChecker.checkLocationSettings(request);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public final void onSuccess(LocationSettingsResponse response) {
                // Reads the fields rather than the captured locals, so it registers whichever
                // client and callback are current when the success arrives. Looper.myLooper() is
                // the main looper here, because task listeners bound to the activity run on the
                // main thread.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                // A failed settings check is expected to deliver an ApiException, whose status
                // code picks the branch below.
                int statusCode = ((ApiException) e).getStatusCode();
                // RESOLUTION_REQUIRED means the user can resolve it, and the system dialog's result
                // comes back to onActivityResult under request code 100. SETTINGS_CHANGE_UNAVAILABLE
                // means the settings change is unavailable. Any other code is ignored without a message.
                if (statusCode != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                        AppHelper.showToast(LoginActivity.this, getResources().getString(R.string.gps_not_enabled));
                    }
                } else {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Shows the system prompt to turn location on. In onActivityResult,
                        // RESULT_OK restarts the updates and RESULT_CANCELED reopens the location
                        // dialog.
                        resolvable.startResolutionForResult(LoginActivity.this, 100);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        AppHelper.showToast(LoginActivity.this, getResources().getString(R.string.unable_to_execute_request));
                    }
                }
            }
        });
    }

    /**
     * A dialog that cannot be cancelled by touch or Back; its enable action goes back into the
     * permission and settings flow and its cancel action closes it.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.please_enable_location).setMessage(R.string.location_is_required_for_login_into_app);
        alertBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                checkLocationPermission();
            }
        });
        // While no fix exists, onLoginClick shows this dialog again on every login attempt, so
        // closing it leaves login blocked.
        alertBuilder.setNegativeButton(android.R.string.cancel, null);

        Dialog alertDialog = alertBuilder.create();
        // show() is wrapped because showing a dialog can throw when the activity window is no
        // longer valid, for example when a callback arrives after the activity has finished.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply with flag true is ignored completely, and every branch runs only for flag false. For
     * logins, the bare ResponseStatus strings are tested before any JSON parsing, so each of those
     * replies gets its own toast instead of a parse error.
     */
    @Override
    public final void onResponse(String response, boolean flag) {
        if (!flag) {
            if (requestType.compareTo(requestLogin) == 0) {
                if (response.equals(ResponseStatus.ACCOUNT_DEACTIVE.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.account_deactive));
                } else if (response.equals(ResponseStatus.ERROR.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.something_went_wrong));
                } else if (response.equals(ResponseStatus.INVALID_PASSWORD.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_password));
                } else if (response.equals(ResponseStatus.MOBILE_NOT_FOUND.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.mobile_number_not_found));
                } else {
                    try {
                        // Any reply that is not one of the four status strings is parsed as JSON.
                        // A status other than SUCCESS does nothing, and a missing key ends in the
                        // caught JSONException with only a stack trace.
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if (status.equals(ResponseStatus.SUCCESS.toString())) {
                            // The customer id and token are stored in AppHelper's static username
                            // and password fields before either path below runs, so both the OTP
                            // path and the Firebase path start with them set.
                            AppHelper.username = jsonObject.getString("customer_id");
                            AppHelper.password = jsonObject.getString("token");

                            Boolean isOTP = false;
                            // OTP is required only when auth is exactly the string "1", and
                            // otp_type defaults to "1". For example, auth "1" with otp_type "2"
                            // and a non-empty email opens VerifyLoginEmailOTP, while the same
                            // reply without an email falls back to VerifyLoginOTP.
                            if (jsonObject.has("auth") && jsonObject.getString("auth").equals("1")) {
                                isOTP = true;
                            }

                            String otp_type = "1";
                            if (jsonObject.has("otp_type")) {
                                otp_type = jsonObject.getString("otp_type");
                            }

                            String customer_email = jsonObject.has("email") ? jsonObject.getString("email") : "";

                            if (isOTP) {
                                Intent intent;
                                if (otp_type.equals("2") && !customer_email.equals("")) {
                                    intent = new Intent(LoginActivity.this, VerifyLoginEmailOTP.class);
                                    // The OTP screens receive the trimmed mobile and password as
                                    // typed. They read the input fields again here, not the reply.
                                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                    intent.putExtra("Password", passwordInput.getText().toString().trim());
                                    intent.putExtra("Email", customer_email);
                                } else {
                                    intent = new Intent(LoginActivity.this, VerifyLoginOTP.class);
                                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                                    intent.putExtra("Password", passwordInput.getText().toString().trim());
                                }
                                startActivity(intent);
                                // finish() removes the login screen, so pressing Back on the OTP
                                // screen does not return here.
                                finish();
                            } else {
                                // Without OTP, the trimmed mobile and password are saved first,
                                // and then the Firebase token check continues the login with this
                                // activity as context and listener.
                                AppHelper.saveLoginCredentials(this, mobileInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                                new FirebaseLoginHandler(true, false).checkFirebaseToken(LoginActivity.this, LoginActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(requestSupport) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String customerSupport = "" + jsonObject.getString("customer_support");
                    jsonObject.getString("sales_support");
                    String whatsappSupport = jsonObject.getString("whatsapp_support");
                    String supportEmail = jsonObject.getString("support_email");
                    jsonObject.getString("sales_email");
                    jsonObject.getString("address");

                    TextView tvSalesSales = findViewById(R.id.tvCustomerCare);
                    TextView tvWhatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
                    TextView tvEmail = findViewById(R.id.tvEmail);

                    // Only the first of several comma-separated numbers is shown. For example,
                    // "111, 222" displays "111", while a value with no comma is shown unchanged.
                    String sales = customerSupport.contains(",") ? customerSupport.split(",")[0].trim() : customerSupport;
                    tvSalesSales.setText(sales);
                    tvWhatsAppSupport.setText(whatsappSupport);
                    tvEmail.setText(supportEmail);
                    // The click listener receives the TextView that was just filled with the
                    // support number, so it acts on the value shown.
                    tvWhatsAppSupport.setOnClickListener(new WhatsAppShareClickListener(this, tvWhatsAppSupport));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestCheck) == 0) {
                // A not-registered reply is a bare status string, so it ends this branch before
                // JSON parsing is attempted.
                if (response.equals(ResponseStatus.NOT_REGISTERED.toString()))
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equals("1")) {
                        jsonObject.getString("customer_id");
                        jsonObject.getString("token");
                        jsonObject.getString("password");
                        throw null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestRegister) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Status "1" means registration succeeded. The reply supplies the session id
                    // and token, plus a password that is stored for later logins. Any other status
                    // shows the registration-failed toast.
                    if (jsonObject.getString("status").equals("1")) {
                        String customer_id = jsonObject.getString("customer_id");
                        String token = jsonObject.getString("token");
                        String password = jsonObject.getString("password");

                        // The email comes from userEmail, which was set in onActivityResult under
                        // code 6487, and not from this reply.
                        finishLoginWithCredentials(customer_id, token, userEmail, password);
                    } else {
                        AppHelper.showToast(this, getResources().getString(R.string.registration_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestLink) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String link = jsonObject.getString("link");

                    // The link opens in whichever app handles ACTION_VIEW for that URI. If no app
                    // handles it, startActivity throws ActivityNotFoundException, and the catch
                    // below absorbs it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Completes a login after registration. It sets the session credentials and marks the account
     * as a Google login in google_login_pref. It then stores the email and password encrypted and
     * runs the same Firebase token check as a password login.
     */
    public final void finishLoginWithCredentials(String customerId, String token, String email, String password) {
        AppHelper.username = customerId;
        AppHelper.password = token;

        AppHelper.showToast(this, getResources().getString(R.string.login_successful));

        SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppHelper.encryptString(email));
        editor.putString("pass", AppHelper.encryptString(password));
        // commit() writes synchronously, so the preferences are on disk before the Firebase step
        // runs. apply() would write in the background.
        editor.commit();

        new FirebaseLoginHandler(true, false).checkFirebaseToken(LoginActivity.this, LoginActivity.this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled: 1 for a Google sign-in result, 100 for the location
        // settings prompt started in startLocationUpdates, and 6487 for a result that carries
        // registration extras.
        switch (requestCode) {
            case 1:
                Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    String idToken = signInTask.getResult(ApiException.class).getIdToken();
                    GoogleAuthProvider.getCredential(idToken, null);
                    throw null;
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                break;

            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    startLocationUpdates();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showLocationDialog();
                }
                break;

            case 6487:
                if (resultCode == Activity.RESULT_OK) {
                    // A null intent or any result other than RESULT_OK sends no request, and
                    // userEmail keeps its old value.
                    if (data != null) {
                        String name = data.getStringExtra("Name");
                        userEmail = data.getStringExtra("Email");
                        String mobile = data.getStringExtra("Mobile");
                        String customer_type = data.getStringExtra("CustomerType");

                        HashMap<String, String> postData = new HashMap<>();
                        // Every value is encrypted with AppHelper.encryptString before it is
                        // posted, as in the login request.
                        postData.put("first_name", AppHelper.encryptString(name));
                        postData.put("email", AppHelper.encryptString(userEmail));
                        postData.put("mobile", AppHelper.encryptString(mobile));
                        postData.put("customer_type", AppHelper.encryptString(customer_type));

                        // The seven address fields are sent only when all seven extras are
                        // present, and date_of_birth is added only inside that group. For example,
                        // a result with a birth date but no pincode sends neither the address
                        // fields nor the birth date.
                        if (data.hasExtra("address") && data.hasExtra("village") && data.hasExtra("pincode") && data.hasExtra("taluka") && data.hasExtra("district") && data.hasExtra("state") && data.hasExtra("business_name")) {
                            postData.put("address", AppHelper.encryptString(data.getStringExtra("address")));
                            postData.put("village", AppHelper.encryptString(data.getStringExtra("village")));
                            postData.put("pincode", AppHelper.encryptString(data.getStringExtra("pincode")));
                            postData.put("taluka", AppHelper.encryptString(data.getStringExtra("taluka")));
                            postData.put("district", AppHelper.encryptString(data.getStringExtra("district")));
                            postData.put("state", AppHelper.encryptString(data.getStringExtra("state")));
                            postData.put("business_name", AppHelper.encryptString(data.getStringExtra("business_name")));
                            if(data.hasExtra("date_of_birth")) {
                                postData.put("date_of_birth", AppHelper.encryptString(data.getStringExtra("date_of_birth")));
                            }
                        }

                        // requestType is set before execute, so the reply is handled by the
                        // register branch of onResponse.
                        requestType = requestRegister;
                        new ApiRequest(LoginActivity.this, LoginActivity.this, ApiUrls.REGISTER, postData, LoginActivity.this, Boolean.TRUE).execute();
                    }
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array means the request was interrupted. It is treated like a
            // denial and reopens the location dialog, as a refusal does.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back does not leave at once but asks for confirmation first. Yes closes the dialog,
        // brings the home screen forward, finishes this activity and ends the process with
        // System.exit(0). No only closes the dialog, through DismissDialogListener.
        String title = getResources().getString(R.string.exit);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String positiveButton = getResources().getString(R.string.yes);
        ActionDialog.DialogActionListener positiveListener = new ActionDialog.DialogActionListener() {
            @Override
            public final void onAction(DialogHost dialogHost) {
                ActionDialog actionDialog = (ActionDialog) dialogHost;
                actionDialog.close();

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
                System.exit(0);
            }
        };

        DialogButton positiveButtonInfo = new DialogButton(positiveButton, R.drawable.ic_baseline_exit_to_app_24, positiveListener);

        String negativeButton = getResources().getString(R.string.no);
        DismissDialogListener negativeListener = new DismissDialogListener();
        DialogButton negativeButtonInfo = new DialogButton(negativeButton, R.drawable.ic_baseline_close_24, negativeListener);

        ConfirmDialog exitAppDialog = new ConfirmDialog(this, title, message, false, positiveButtonInfo, negativeButtonInfo);
        exitAppDialog.show();
    }

    /**
     * Binds the views, hides the Google button, and wires up the terms link and the mobile
     * validation. Only after that does it start the location chain, so the location callbacks find
     * every view already bound.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileInput = findViewById(R.id.txtLoginID);
        passwordInput = findViewById(R.id.txtPassword);
        forgotPasswordView = findViewById(R.id.tvForgotPassword);
        registerView = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.btnLogin);
        faqLayout = findViewById(R.id.faq_layout);
        contactLayout = findViewById(R.id.contact_layout);
        emailLayout = findViewById(R.id.email_layout);
        demoLayout = findViewById(R.id.demo_layout);
        termsCheckBox = findViewById(R.id.cbTerms);

        LinearLayout registerLayout = findViewById(R.id.registerLayout);

        googleSignInButton = findViewById(R.id.googleSignInButton);
        googleSignInButton.setVisibility(View.GONE);

        // The clickable phrase is chosen by the saved language code ("hi", "mr", otherwise the
        // English phrase). Tapping it opens the terms page in WebViewActivity with a localized
        // title.
        AppHelper.setClickableSpans(termsCheckBox, new Pair[]{new Pair<>((AppHelper.getSavedLanguage(LoginActivity.this).equals("hi") ? "\u0928\u093f\u092f\u092e \u0914\u0930 \u0936\u0930\u094d\u0924\u094b\u0902" : AppHelper.getSavedLanguage(LoginActivity.this).equals("mr") ? "\u0905\u091f\u0940 \u0935 \u0936\u0930\u094d\u0924\u0940\u0902\u0936\u0940" : "Terms and Conditions"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(intent);
            }
        })});

        registerView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validation runs after every edit, so the error and the focus move appear while
                // the user is still typing, not only when Login is pressed.
                if (!FormUtils.isValidMobileInput(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(forgotPasswordView, registerView, loginButton, faqLayout, contactLayout, emailLayout, demoLayout, googleSignInButton);
        checkLocationPermission();
    }

    public void onForgotPasswordClick(View view) {
        startActivity(new Intent(LoginActivity.this, VerifyMobile.class));
    }

    public void onRegisterClick(View view) {
        startActivity(new Intent(this, CustomerMobileVerification.class));
    }

    /**
     * The checks run in order and stop at the first failure: location fix, empty mobile, a mobile
     * of exactly 10 characters that passes AppHelper.isValidMobile, empty password, a password
     * shorter than 8 characters, and an unchecked terms box. For example, a 5-digit mobile fails
     * at the length check. cancel ends true only when every check passes, and only then is the
     * request sent.
     */
    public void onLoginClick(View view) {
        String pmobileNumber = FormUtils.getTrimmedText(mobileInput);
        String ppassword = FormUtils.getTrimmedText(passwordInput);

        Boolean cancel = false;
        // Both coordinates must be exactly 0.0 for the fix to count as missing, so a real fix with
        // only one zero coordinate passes.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            cancel = false;
            showLocationDialog();
        } else if (pmobileNumber.equals("")) {
            cancel = false;
            mobileInput.setError(getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (pmobileNumber.length() != 10 || !AppHelper.isValidMobile(pmobileNumber)) {
            cancel = false;
            mobileInput.setError(getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else if (ppassword.equals("")) {
            cancel = false;
            passwordInput.setError(getString(R.string.enter_password));
            passwordInput.requestFocus();
        } else if (ppassword.length() < 8) {
            cancel = false;
            passwordInput.setError(getResources().getString(R.string.please_enter_valid_password));
            passwordInput.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            cancel = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
        } else {
            cancel = true;
        }

        if (cancel) {
            HashMap<String, String> postData = new HashMap<String, String>();

            // The mobile number goes in through FormUtils.putTextValue, while the other values are
            // encrypted here. The ip, coordinates and Build.MODEL describe the device and the
            // place of the login.
            FormUtils.putTextValue(mobileInput, postData, "mobile_number");
            postData.put("password", AppHelper.encryptString(passwordInput.getText().toString().trim()));
            postData.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(this)));
            postData.put("latitude", AppHelper.encryptString(latitude.toString()));
            postData.put("longitude", AppHelper.encryptString(longitude.toString()));
            postData.put("device_name", AppHelper.encryptString(Build.MODEL));

            // requestType is set before execute, so the reply is parsed by the login branch of
            // onResponse.
            requestType = requestLogin;
            new ApiRequest(LoginActivity.this, LoginActivity.this, ApiUrls.LOGIN, postData, LoginActivity.this, Boolean.TRUE).execute();
        }
    }

    public void onContactClick(View view) {
        startActivity(new Intent(LoginActivity.this, Support.class));
    }

    public void onEmailClick(View view) {
        // Opens the same Support screen as onContactClick and differs only by the "email" extra.
        Intent intent = new Intent(LoginActivity.this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onFAQClick(View view) {
        startActivity(new Intent(LoginActivity.this, FAQ.class));
    }

    public void onDemoClick(View v) {

    }

    public void onGoogleSignInClick(View v) {
        throw null;
    }

    /**
     * Only delegates to the superclass. The location callback removes its own updates after its
     * first result.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
