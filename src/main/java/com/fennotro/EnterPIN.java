/*
 * Gates the app behind a four-digit PIN or a device fingerprint, then opens the home screen or
 * hands a result back to the screen that launched it. onCreate wires the in-app keyboard to the
 * PIN field, reads the launch extras and may start a biometric prompt. A completed PIN goes
 * through submitPin and a recognised fingerprint through the prompt callback, and each sets
 * authStep before sending its request. onResponse uses authStep to read the server reply, stores
 * the returned token in AppHelper.token and calls finishWithResult, which chooses login or
 * recharge behaviour from isLogin, isRecharge and serviceType.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;
import dialogs.ConfirmDialog;

import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Refreshable;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.mukesh.OtpView;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.other_services.RTToRTTransferPayment;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.ElectricityBill;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.WaterConfirm;
import com.fennotro.services.ServiceConfirm;
import com.fennotro.views.InAppKeyboard;
import com.sr_plus.R;

import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class EnterPIN extends AppCompatActivity implements Refreshable, ResponseListener {

    /**
     * authStep records which request is in flight. It starts at 0, which equals neither pinStep
     * nor fingerprintStep, so onResponse ignores any reply that arrives before either request is
     * sent.
     */
    public Integer authStep = 0, pinStep = 1, fingerprintStep = 2;
    /**
     * Compared against Integer.compareTo results, which are 0 for equal values: authStep 1 against
     * pinStep 1 gives 0, so the PIN branch runs.
     */
    public static final int ZERO = 0;

    public OtpView pinView;
    public InAppKeyboard keyboard;
    public TextView forgotPinView, continueToLoginView, fingerprintLoginView;

    /**
     * If neither flag is set by the launch intent, finishWithResult simply closes the screen
     * without setting a result.
     */
    public Boolean isLogin = false, isRecharge = false;
    public String serviceType = "";

    /**
     * Replaced by a new prompt on every showBiometricPrompt call.
     */
    public BiometricPrompt biometricPrompt;

    /**
     * Asks BiometricManager whether biometrics can be used. It then shows the prompt, hides the
     * fingerprint option, or offers to register a fingerprint. It runs from onCreate and again on
     * each tap of the fingerprint option.
     */
    public final void checkBiometricAvailability() {
        try {
            BiometricManager biometricManager = BiometricManager.from(this);
            // Result codes without a case here do nothing, so the fingerprint option keeps
            // whatever visibility it already has.
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    // Because onCreate calls this method, the prompt appears as soon as the screen
                    // opens when fingerprint login is allowed.
                    showBiometricPrompt();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    // The device cannot offer fingerprint login, so the option is removed and only
                    // PIN entry remains.
                    fingerprintLoginView.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    fingerprintLoginView.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // The hardware works but no fingerprint is enrolled, so the user gets a dialog
                    // offering to register one; what each button does lives in its listener class.
                    String title = getResources().getString(R.string.app_name);
                    String message = getResources().getString(R.string.fingerprint_message);

                    String yes_text = getResources().getString(R.string.register);
                    DialogButton enable_button = new DialogButton(yes_text, R.drawable.ic_baseline_add_task_24, new EnableBiometricListener(this));

                    String no_text = getResources().getString(R.string.no);
                    DialogButton cancel_button = new DialogButton(no_text, R.drawable.ic_baseline_close_24, new NoOpActionListener());

                    new ConfirmDialog(this, title, message, false, enable_button, cancel_button).show();
                    break;
            }
        } catch (Exception e) {
            // Any failure is only logged, leaving the screen on PIN entry.
            e.printStackTrace();
        }
    }

    public final void showBiometricPrompt() {
        try {
            // Callbacks run on the main thread. They cannot run until onCreate returns, so the
            // launch extras have already been read by the time a success arrives.
            Executor executor = ContextCompat.getMainExecutor(this);

            biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {

                }

                @Override
                public void onAuthenticationFailed() {
                    // onAuthenticationFailed fires for a finger that is read but not recognised;
                    // the prompt stays open and only a toast is shown.
                    AppHelper.showToast(EnterPIN.this, getResources().getString(R.string.authentication_failed));
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    // Must be set before the request so that onResponse reads the reply as a
                    // fingerprint result, not a PIN result.
                    authStep = fingerprintStep;
                    HashMap<String, String> data = new HashMap<>();
                    // The flag is encrypted like every other value this screen sends.
                    data.put("regenerate_token", AppHelper.encryptString("1"));
                    new ApiRequest(EnterPIN.this, EnterPIN.this, ApiUrls.REGENERATE_TOKEN, data, EnterPIN.this, true).execute();
                }
            });

            BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
            builder.setTitle(getResources().getString(R.string.login_using_fingerprint));
            builder.setSubtitle(getResources().getString(R.string.login_using_your_fingerprint_registered_on_device));
            // PromptInfo.Builder.build() throws without negative button text unless device
            // credentials are allowed. Tapping this button closes the prompt and leaves PIN entry
            // in place.
            builder.setNegativeButtonText(getResources().getString(R.string.login_using_pin));
            BiometricPrompt.PromptInfo promptInfo = builder.build();
            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the typed PIN to be checked. It is called when the OTP view is completed and from
     * onRefresh, and the reply is handled in onResponse's PIN branch.
     */
    public final void submitPin() {
        Boolean value = true;
        // Rejects a blank field or any length other than 4; three digits, for example, gives a
        // toast and no request.
        if (pinView.getText().toString().trim().equals("") || InputHelper.getOtpLength(pinView) != 4) {
            value = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_pin));
            pinView.requestFocus();
        }
        if (value) {
            authStep = pinStep;
            HashMap<String, String> data = new HashMap<>();
            // The trimmed PIN is encrypted before it goes into the request map.
            data.put("pin", AppHelper.encryptString(pinView.getText().toString().trim()));
            new ApiRequest(this, this, ApiUrls.VALIDATE_PIN, data, this, true).execute();
        }
    }

    /**
     * Called only after the server accepts a PIN or fingerprint and the token has been stored.
     */
    public final void finishWithResult() {
        if(isLogin) {
            // The PIN screen finishes after starting home, so pressing back on the home screen
            // does not return here.
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            if(isRecharge) {
                // The Intent is only a result carrier for setResult and is never started, so the
                // class it names is not opened from here.
                Intent service = null;
                if(serviceType.equals("Mobile")) {
                    service = new Intent(this, MobileRechargeConfirm.class);
                } else if(serviceType.equals("DTH")) {
                    service = new Intent(this, DTHCustomerInfo.class);
                } else if(serviceType.equals("Landline")) {
                    service = new Intent(this, LandlineBillConfirm.class);
                } else if(serviceType.equals("Electricity")) {
                    service = new Intent(this, ElectricityBill.class);
                } else if(serviceType.equals("GAS")) {
                    service = new Intent(this, GasBillConfirm.class);
                } else if(serviceType.equals("Insurance")) {
                    service = new Intent(this, InsuranceConfirm.class);
                } else if(serviceType.equals("DMT")) {
                    service = new Intent(this, DMTMoneyTransfer.class);
                } else if(serviceType.equals("GP_DMT")) {
                    service = new Intent(this, GPMoneyTransfer.class);
                } else if(serviceType.equals("AePS Transfer")) {
                    service = new Intent(this, AEPSFundTransfer.class);
                } else if(serviceType.equals("AePS Settlement")) {
                    service = new Intent(this, SettlementTransfer.class);
                } else if(serviceType.equals("Internal Payment Transfer")) {
                    service = new Intent(this, InternalPaymentTransfer.class);
                } else if(serviceType.equals("InstantPay AePS Settlement")) {
                    service = new Intent(this, AEPSSettlement.class);
                } else if (serviceType.equals("INST_PAY_DMT")) {
                    service = new Intent(this, INSTPayMoneyTransfer.class);
                } else if (serviceType.equals("FasTag")) {
                    service = new Intent(this, FastagConfirm.class);
                } else if (serviceType.equals("EKO_DMT")) {
                    service = new Intent(this, EkoMoneyTransfer.class);
                } else if (serviceType.equals("Loan Emi")) {
                    service = new Intent(this, LoanConfirm.class);
                } else if (serviceType.equals("Google Play")) {
                    service = new Intent(this, GooglePlayStoreConfirm.class);
                } else if (serviceType.equals("Water")) {
                    service = new Intent(this, WaterConfirm.class);
                } else if (serviceType.equals("BroadBand")) {
                    service = new Intent(this, BroadbandConfirm.class);
                } else if (serviceType.equals("Utilities Payments")) {
                    service = new Intent(this, UtilitiesPaymentsConfirm.class);
                } else if (serviceType.equals("Gift Vouchers")) {
                    service = new Intent(this, GiftVouchersConfirm.class);
                } else if (serviceType.equals("Metro")) {
                    service = new Intent(this, MetroConfirm.class);
                } else if (serviceType.equals("NETLINK_DMT")) {
                    service = new Intent(this, NetlinkMoneyTransfer.class);
                } else if (serviceType.equals("TELDEVIK_DMT")) {
                    service = new Intent(this, TeldevikMoneyTransfer.class);
                } else if(serviceType.equals("Teldevik AePS Settlement")) {
                    service = new Intent(this, TeldevikAEPSSettlement.class);
                } else if (serviceType.equals("Offline Bank Transfer")) {
                    service = new Intent(this, EkoOfflineBankTransfer.class);
                } else if (serviceType.equals("IFT")) {
                    service = new Intent(this, RTToRTTransferPayment.class);
                } else if (serviceType.matches("[0-9]+")) {
                    // ServiceConfirm names its catalogue service by id.
                    service = new Intent(this, ServiceConfirm.class);
                }

                // An unmatched serviceType returns without setting a result or finishing, so the
                // PIN screen stays open.
                if(service == null) {
                    return;
                }
                service.putExtra("Status", true);
                // The launching screen receives RESULT_OK with the extra "Status" set to true.
                setResult(RESULT_OK, service);
            }
            // Also reached when isRecharge is false; the caller then gets the default
            // RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // In login mode, back asks to leave the app instead of revealing the screens beneath.
        if(isLogin) {
            String title = getResources().getString(R.string.exit);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
            String yes_text = getResources().getString(R.string.yes);
            DialogButton yain_button = new DialogButton(yes_text, R.drawable.ic_baseline_exit_to_app_24, new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ActionDialog) dialog).dismiss();
                    // Leaving goes to the home launcher, finishes this screen and then ends the
                    // whole process with System.exit(0).
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            });

            String no_text = getResources().getString(R.string.no);
            DialogButton dain_button = new DialogButton(no_text, R.drawable.ic_baseline_close_24, new DismissDialogAction());
            new ConfirmDialog(this, title, message, false, yain_button, dain_button).show();
        } else {
            // Outside login mode, back finishes with no result set, which the caller sees as a
            // cancel.
            super.onBackPressed();
        }
    }

    /**
     * Only asks for confirmation; what happens on each button is defined by the listener passed to
     * it.
     */
    public void onContinueToLoginClick(View view) {
        String title = getResources().getString(R.string.continue_to_login);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_go_to_login);
        String yes_text = getResources().getString(R.string.continue_1);
        DialogButton yain_button = new DialogButton(yes_text, R.drawable.ic_baseline_exit_to_app_24, new EnterPinActionListener(this));
        String no_text = getResources().getString(R.string.no);
        DialogButton dain_button = new DialogButton(no_text, R.drawable.ic_baseline_close_24, new SimpleActionListener());
        new ConfirmDialog(this, title, message, false, yain_button, dain_button).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_p_i_n);

        pinView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        forgotPinView = findViewById(R.id.tvForgotPIN);
        continueToLoginView = findViewById(R.id.tvContinueToLogin);
        fingerprintLoginView = findViewById(R.id.tvLoginUsingFingerprint);

        // PIN input comes only from the in-app keyboard.
        pinView.setOnTouchListener(new TouchBlocker());

        // The in-app keyboard writes through an input connection taken from the PIN field, so its
        // key presses reach the OtpView as if typed by a system keyboard.
        InputConnection ic = pinView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Check Is User used Fingerprint Authentication.
        SharedPreferences preferences = getSharedPreferences("fingerprint_pref", MODE_PRIVATE);
        // A missing preference counts the same as true; only an explicit false skips the
        // fingerprint check.
        if(!preferences.contains("login_using_fingerprint")) {
            fingerprintLoginView.setVisibility(View.VISIBLE);
            checkBiometricAvailability();
        } else {
            if(preferences.getBoolean("login_using_fingerprint", false)) {
                fingerprintLoginView.setVisibility(View.VISIBLE);
                checkBiometricAvailability();
            }
        }

        Intent intent = getIntent();
        // isLogin wins when present. The recharge extras are read only when isLogin is absent and
        // both isRecharge and ServiceType are supplied.
        if(intent.hasExtra("isLogin")) {
            isLogin = intent.getBooleanExtra("isLogin", false);
        } else if(intent.hasExtra("isRecharge") && intent.hasExtra("ServiceType")) {
            isRecharge = intent.getBooleanExtra("isRecharge", false);
            serviceType = intent.getStringExtra("ServiceType");
        }

        // Entering the fourth digit submits the PIN with no extra tap.
        pinView.setOtpCompletionListener(new otpview.OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitPin();
            }
        });

        ViewUtils.setupViews(forgotPinView, continueToLoginView, fingerprintLoginView);
    }

    @Override
    public final void onResponse(String response, boolean isNetworkProblem) {
        // Network failures are dropped here, and authStep is left as it was.
        if(!isNetworkProblem) {
            if(authStep.compareTo(pinStep) == ZERO) {
                // The server answers a wrong PIN with the plain string "2"; any other reply is
                // parsed as JSON.
                if (response.equals("2")) {
                    AppHelper.showToast(EnterPIN.this, EnterPIN.this.getResources().getString(R.string.please_enter_valid_pin));
                } else {
                    try {
                        JSONObject myJson = new JSONObject(response);
                        String status = myJson.getString("status");
                        // A status other than success, or a body that fails to parse, shows
                        // nothing beyond a logged stack trace.
                        if (status.equals(ResponseStatus.SUCCESS.toString())) {
                            AppHelper.token = myJson.getString("token");
                            finishWithResult();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(authStep.compareTo(fingerprintStep) == ZERO) {
                try {
                    JSONObject myJson = new JSONObject(response);
                    String status = myJson.getString("status");
                    // The fingerprint reply is checked against FINGERPRINT_SUCCESS, a different
                    // status from the PIN path's SUCCESS.
                    if(status.equals(ResponseStatus.FINGERPRINT_SUCCESS.toString())) {
                        AppHelper.token = myJson.getString("token");
                        finishWithResult();
                    } else {
                        AppHelper.showToast(EnterPIN.this, EnterPIN.this.getResources().getString(R.string.failed_to_validate_fingerprint));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onFingerprintLoginClick(View view) {
        try {
            // Runs the whole availability check again, so a tap can show the prompt, hide the
            // option or offer registration.
            checkBiometricAvailability();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onForgotPINClick(View view) {
        // EnterPIN stays underneath, so closing ForgotPIN returns to PIN entry.
        startActivity(new Intent(this, ForgotPIN.class));
    }

    @Override
    public final void onRefresh() {
        // A refresh resubmits whatever PIN is currently in the field, with the same validation.
        submitPin();
    }
}
