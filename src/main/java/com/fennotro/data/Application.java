/*
 * Tracks the app's activities to tell the server when the app goes to the background and when it
 * comes back, and shows popups sent by local broadcast. onCreate sets up ApiUrls, installs an
 * uncaught-exception forwarder and registers this object for activity lifecycle callbacks. A
 * started-activity counter, together with the configuration-change flag, detects the last stop and
 * the first start after it; each of these sends a session stop or start request through ApiRequest
 * unless the activity is on an exclusion list. While an activity is resumed, a local receiver for
 * "RechargePopup" builds dialogs on currentActivity. Login data held in AppHelper static fields
 * goes into each saved-instance Bundle and is read back when an activity is recreated.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.CustomerVerifyEmailOTP;
import com.fennotro.CustomerVerifyMobileOTP;
import com.fennotro.CustomerVerifyOTP;
import com.fennotro.EnterPIN;
import com.fennotro.VerifyLoginEmailOTP;
import com.fennotro.VerifyLoginOTP;
import com.fennotro.VerifyOTP;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.SelectBank;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSUploadDocuments;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikSelectBank;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.money_transfer.dmt.eko.EkoAddRecipient;
import com.fennotro.money_transfer.dmt.eko.EkoCustomerRegistration;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoRecipients;
import com.fennotro.money_transfer.dmt.eko.EkoVerifyOTP;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaries;
import com.fennotro.money_transfer.dmt.go_processing.GPBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPSenderRegistration;
import com.fennotro.money_transfer.dmt.go_processing.GPTransferVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerificationCode;
import com.fennotro.money_transfer.dmt.go_processing.GPVerifyBeneficiaryVerificationCode;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayBeneficiaries;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterRegistration;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayRemitterVerificationCode;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkBeneficiaries;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkSenderRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikBeneficiaries;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikRemitterRegistration;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikVerifyBeneficiary;
import com.fennotro.money_transfer.matm.MATMReceipt;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.fennotro.other_services.EditMember;
import com.fennotro.other_services.RetailerQRScanner;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ProfileNew;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.wallet.AddMoney;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import common.DialogDismissListener;
import common.PopupDismissListener;
import app.core.ResponseStatus;
import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;

/**
 * Implements ResponseListener as well as the lifecycle callbacks, so the session requests sent
 * from onActivityStarted and onActivityStopped report their results back to onResponse on this
 * same object.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks, ResponseListener {

    // Forwards every uncaught exception to the handler that was the default before onCreate.
    private class UncaughtExceptionForwarder implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Passing the call on keeps the platform's previous crash behaviour; the forwarder
            // adds no handling of its own.
            defaultExceptionHandler.uncaughtException(t, e);
        }
    }

    /**
     * Captured in onCreate before the forwarder replaces it, so forwarding reaches the earlier
     * handler rather than the forwarder itself.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Created in the constructor so it already exists when onCreate installs it as the
     * process-wide default.
     */
    public UncaughtExceptionForwarder uncaughtExceptionHandler;

    /**
     * Set in every onActivityResumed and never cleared, so it keeps pointing at the last activity
     * that resumed; the popup receiver builds its dialogs on it.
     */
    public Activity currentActivity;
    /**
     * Counts activities between onActivityStarted and onActivityStopped; reaching 1 on a start or
     * 0 on a stop marks the move into the foreground or the background.
     */
    public int startedActivityCount;
    /**
     * Copied from the stopping activity; while it is true, the counter reaching 0 or 1 is treated
     * as a rotation, not as the app leaving or returning.
     */
    public boolean changingConfigurations;
    /**
     * Set to true only when a background stop sent the session stop request; the next foreground
     * start sends a session start only while it is true, and then resets it.
     */
    public Boolean wasInBackground;

    /**
     * Records which session request was sent last: 0 before any request, then stateStopped or
     * stateStarted.
     */
    public Integer lifecycleState;
    /**
     * Fixed markers 1 and 2 for lifecycleState; onResponse compares them with compareTo, which
     * compares values rather than Integer object identity.
     */
    public Integer stateStopped, stateStarted;

    /**
     * Sets the starting state: no activities started, not in the background, no configuration
     * change, and lifecycleState 0, which matches neither marker.
     */
    public Application() {
        uncaughtExceptionHandler = new UncaughtExceptionForwarder();
        startedActivityCount = 0;
        wasInBackground = false;

        changingConfigurations = false;

        lifecycleState = 0;
        stateStopped = 1;
        stateStarted = 2;
    }

    @Override
    public final void onCreate () {
        super.onCreate();
        // The base URL is read from a string resource, which is available once the Application is
        // created; ApiUrls is set up before the lifecycle callbacks below are registered.
        ApiUrls.init(getString(R.string.base_url));

        // The existing handler must be read before it is replaced; reversing these two lines would
        // make the forwarder pass every exception to itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        // From here on, every activity in the process reports its lifecycle to the callbacks
        // below.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onResponse(String response, boolean isTaskCompleted) {
        // Responses count only after a session request has set lifecycleState; with the starting
        // value 0, neither comparison matches.
        if(lifecycleState.compareTo(stateStopped) == 0 || lifecycleState.compareTo(stateStarted) == 0) {
            if (response.equals(ResponseStatus.SUCCESS.toString())) {
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null Bundle means the activity is being recreated, for example after the process
        // was killed and the static AppHelper fields were reset. The keys must match the ones
        // written in onActivitySaveInstanceState.
        if(savedInstanceState != null){
            AppHelper.username = savedInstanceState.getString("USER_ID");
            AppHelper.password = savedInstanceState.getString("TOKEN");
            AppHelper.currentUser = (User) savedInstanceState.getSerializable("USER");
            AppHelper.newsPanels = (ArrayList) savedInstanceState.getSerializable("NEWS");
        }

        // The window of each screen class in this list gets FLAG_SECURE. Because instanceof also
        // matches subclasses, a subclass of a listed screen is covered too. A new screen that
        // needs the flag must be added here.
        if(activity instanceof MoneyTransfer || activity instanceof MoneyTransferInstructions || activity instanceof MoneyTransferRequest || activity instanceof DMTAddBeneficiary
                || activity instanceof DMTBeneficiaries || activity instanceof DMTCharges || activity instanceof DMTMobileVerification || activity instanceof DMTMoneyTransfer
                || activity instanceof DMTMyEarning || activity instanceof DMTReceipt || activity instanceof DMTSenderRegistration || activity instanceof DMTTransactionHistory
                || activity instanceof DMTTransactionHistoryDetails || activity instanceof DMTVerificationCode || activity instanceof DMTWalletSummary
                || activity instanceof GPAddBeneficiary || activity instanceof GPAddBeneficiaryVerificationCode || activity instanceof GPBeneficiaries
                || activity instanceof GPBeneficiaryVerificationCode || activity instanceof GPMobileVerification || activity instanceof GPMoneyTransfer
                || activity instanceof GPSenderRegistration || activity instanceof GPTransferVerificationCode || activity instanceof GPVerificationCode
                || activity instanceof GPVerifyBeneficiaryVerificationCode || activity instanceof AEPSAddBeneficiary || activity instanceof AEPSBeneficiaries
                || activity instanceof AEPSFundTransfer || activity instanceof AEPSTransactionHistory || activity instanceof AEPSTransactionHistoryDetails
                || activity instanceof AEPSWalletSummary || activity instanceof SettlementTransfer || activity instanceof InternalPaymentTransfer
                || activity instanceof AEPSActivity || activity instanceof AEPSMenu || activity instanceof AEPSSettlement || activity instanceof BarcodeScanner
                || activity instanceof SelectBank || activity instanceof ViewStatement || activity instanceof INSTPayAddBeneficiary || activity instanceof INSTPayBeneficiaries
                || activity instanceof INSTPayMobileVerification || activity instanceof INSTPayMoneyTransfer || activity instanceof INSTPayRemitterRegistration
                || activity instanceof INSTPayRemitterVerificationCode || activity instanceof AEPSReceipt  || activity instanceof EkoAddRecipient || activity instanceof EkoCustomerRegistration
                || activity instanceof EkoMobileVerification || activity instanceof EkoMoneyTransfer || activity instanceof EkoRecipients || activity instanceof EkoVerifyOTP
                || activity instanceof EkoAEPSAddBeneficiary || activity instanceof NetlinkAddBeneficiary || activity instanceof NetlinkBeneficiaries || activity instanceof NetlinkMobileVerification
                || activity instanceof NetlinkMoneyTransfer || activity instanceof NetlinkSenderRegistration
                || activity instanceof MoneyTransferAEPS3 || activity instanceof MoneyTransferAEPSNew || activity instanceof TeldevikAEPSActivity || activity instanceof TeldevikAEPSMenu
                || activity instanceof TeldevikSelectBank || activity instanceof TeldevikAddBeneficiary || activity instanceof TeldevikBeneficiaries || activity instanceof TeldevikMobileVerification
                || activity instanceof TeldevikMoneyTransfer || activity instanceof TeldevikRemitterRegistration || activity instanceof TeldevikVerifyBeneficiary || activity instanceof MATMActivity
                || activity instanceof MATMMenu || activity instanceof MATMReceipt || activity instanceof MATMTransactionHistory || activity instanceof MATMTransactionHistoryDetails
                || activity instanceof DMTTransactionHistory1 || activity instanceof TeldevikAEPSAddBeneficiary || activity instanceof TeldevikAEPSBeneficiaries
                || activity instanceof TeldevikAEPSSettlement || activity instanceof TeldevikAEPSUploadDocuments || activity instanceof EkoOfflineBankTransfer
                || activity instanceof EkoOfflineBankTransferReport || activity instanceof UpiGatewayOrder) {
            // FLAG_SECURE keeps the window content out of screenshots, screen recordings and
            // non-secure displays. Setting it in onActivityCreated applies it before the window is
            // first shown.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) { }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Pairs with the registration in onActivityResumed, so popups reach only the activity that
        // is currently resumed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(popupReceiver);

        // Hides the soft keyboard of the pausing activity's focused view. When no view has focus
        // there is no window token to pass, so this step is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Only LocalBroadcastManager intents with the action "RechargePopup" reach the receiver.
        // Broadcasts sent while no activity is resumed are not received.
        LocalBroadcastManager.getInstance(activity).registerReceiver(popupReceiver, new IntentFilter("RechargePopup"));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Runs for every activity that saves state, so each Bundle carries the current values;
        // onActivityCreated reads them back under the same keys.
        outState.putString("USER_ID", AppHelper.username);
        outState.putString("TOKEN", AppHelper.password);
        outState.putSerializable("USER", AppHelper.currentUser);
        outState.putSerializable("NEWS", AppHelper.newsPanels);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Pre-increment, so the count reads 1 when the first activity starts after all were
        // stopped. Example: the user leaves with Home (count goes to 0, wasInBackground becomes
        // true) and later reopens the app (count 1), so a session start is sent. During a rotation
        // the old activity stops with changingConfigurations true, so the new activity's start at
        // count 1 is skipped.
        if (++startedActivityCount == 1 && !changingConfigurations) {
            if(wasInBackground) {
                // With an empty AppHelper.username no request is sent, and wasInBackground stays
                // true.
                if(!AppHelper.username.equals("")) {
                    // Screens in this list neither start nor stop a session, and the same list
                    // appears in onActivityStopped, so the two must be kept in step. If the app
                    // returns on one of these screens, wasInBackground stays true, but later
                    // starts run at a count above 1; no start is sent until a later return lands
                    // on a screen outside the list.
                    if(!(activity instanceof Profile || activity instanceof AddMoney || activity instanceof ProfileNew || activity instanceof MobileActivity || activity instanceof EnterPIN
                            || activity instanceof CustomerVerifyEmailOTP || activity instanceof CustomerVerifyMobileOTP || activity instanceof DMTVerificationCode
                            || activity instanceof VerifyEmailOTP || activity instanceof VerifyLoginOTP || activity instanceof VerifyMobileOTP || activity instanceof VerifyOTP
                            || activity instanceof EditMember || activity instanceof GPAddBeneficiaryVerificationCode || activity instanceof GPBeneficiaryVerificationCode
                            || activity instanceof GPTransferVerificationCode || activity instanceof GPVerificationCode || activity instanceof GPVerifyBeneficiaryVerificationCode
                            || activity instanceof VerifyFirebaseMobileOTP || activity instanceof CustomerVerifyOTP || activity instanceof BarcodeScanner
                            || activity instanceof INSTPayRemitterVerificationCode || activity instanceof RetailerQRScanner
                            || activity instanceof EkoVerifyOTP || activity instanceof AdisMobileActivity || activity instanceof VerifyLoginEmailOTP ||
                            activity instanceof MATMActivity)) {
                        // Set before the request so that onResponse finds the start marker when
                        // the reply arrives.
                        lifecycleState = stateStarted;

                        HashMap<String, String> data = new HashMap<>();
                        // Sends an empty parameter map, with this Application as the listener, so
                        // the reply comes back to onResponse.
                        new ApiRequest(activity, activity, ApiUrls.SESSION_START_URL, data, this, false).execute();

                        // Cleared only after the request is sent, so later starts in the same
                        // foreground period send nothing more.
                        wasInBackground = false;
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Read from the activity being stopped, before the count changes, so the replacement
        // activity's onActivityStarted can tell whether this stop was a rotation.
        changingConfigurations = activity.isChangingConfigurations();
        // Pre-decrement, so 0 means no activity remains started. Example: from a single visible
        // screen the user presses Home; the count goes from 1 to 0 with no configuration change,
        // so this branch runs.
        if (--startedActivityCount == 0 && !changingConfigurations) {
            if(!AppHelper.username.equals("")) {
                // The last screen to stop decides. If it is on this list, no stop request is sent
                // and wasInBackground stays false, so the next return sends no start either.
                if(!(activity instanceof Profile || activity instanceof AddMoney || activity instanceof ProfileNew || activity instanceof MobileActivity || activity instanceof EnterPIN
                        || activity instanceof CustomerVerifyEmailOTP || activity instanceof CustomerVerifyMobileOTP || activity instanceof DMTVerificationCode
                        || activity instanceof VerifyEmailOTP || activity instanceof VerifyLoginOTP || activity instanceof VerifyMobileOTP || activity instanceof VerifyOTP
                        || activity instanceof EditMember || activity instanceof GPAddBeneficiaryVerificationCode || activity instanceof GPBeneficiaryVerificationCode
                        || activity instanceof GPTransferVerificationCode || activity instanceof GPVerificationCode || activity instanceof GPVerifyBeneficiaryVerificationCode
                        || activity instanceof VerifyFirebaseMobileOTP || activity instanceof CustomerVerifyOTP || activity instanceof BarcodeScanner
                        || activity instanceof INSTPayRemitterVerificationCode || activity instanceof RetailerQRScanner
                        || activity instanceof EkoVerifyOTP || activity instanceof AdisMobileActivity || activity instanceof VerifyLoginEmailOTP ||
                        activity instanceof MATMActivity)) {
                    // Sets up the session start in onActivityStarted for the next time the app
                    // comes back to the foreground.
                    wasInBackground = true;

                    // Marks that the reply now expected is for a stop request.
                    lifecycleState = stateStopped;

                    HashMap<String, String> data = new HashMap<>();
                    // Uses the same empty parameter map and listener as the start request, sent
                    // through the activity that is stopping.
                    new ApiRequest(activity, activity, ApiUrls.SESSION_STOP_URL, data, this, false).execute();
                }
            }
        }
    }

    // Shows a dialog on the resumed activity for each "RechargePopup" broadcast.
    private class RechargePopupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "title" extra chooses the dialog and "message" gives the body text. The "id"
            // extra defaults to 0 when absent and is used only for the CASHBACK dialog.
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int operator_id = intent.getIntExtra("id", 0);
            // The payment layout is used only when the title is "PAYMENT ADDED" and payee_name,
            // upi_id and amount are all present. A "PAYMENT ADDED" broadcast missing any of them
            // falls through to the generic popup, which still shows a green title.
            if (title.equals("PAYMENT ADDED") && intent.hasExtra("payee_name") && intent.hasExtra("upi_id") && intent.hasExtra("amount")) {
                String payee_name = intent.getStringExtra("payee_name");
                String upi_id = intent.getStringExtra("upi_id");
                String amount = intent.getStringExtra("amount");

                // The application context inflates the views and plays the sound, while the dialog
                // is built on currentActivity, because a dialog window needs an activity context.
                final Context mContext = Application.this;
                final Activity activity = currentActivity;

                // Any exception while building or showing the dialog, or while playing the sound,
                // is caught and printed, so a failed popup does not propagate out of onReceive.
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    final View dialogView = inflater.inflate(R.layout.add_money_status_dialog, null);

                    TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                    TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
                    TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);
                    RoundRectView cardView = dialogView.findViewById(R.id.app_layout);

                    // Hides the app_layout card in this layout, leaving the message, payee, UPI ID
                    // and amount.
                    cardView.setVisibility(View.GONE);

                    // The message text comes from a fixed resource; the broadcast's message extra
                    // is not used in this branch.
                    tvMessage.setText(R.string.money_added_to_wallet_successfully);
                    ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    tvPayeeName.setText(payee_name);
                    tvUPIID.setText(upi_id);
                    tvAmount.setText(amount);

                    alert.setView(dialogView);
                    // Not cancelable, so the dialog closes only through btnOk.
                    alert.setCancelable(false);

                    AlertDialog dialog = alert.create();
                    dialog.show();

                    // Set after show(), and before the sound so that OK closes the dialog even if the
                    // sound fails. The listener closes the dialog through the given activity.
                    btnOk.setOnClickListener(new DialogDismissListener(dialog, activity));
                    ViewUtils.preventDoubleClick(btnOk);

                    // The sound is chosen from the title and played through the application
                    // context, not through the dialog's activity.
                    Uri sound = AppHelper.getNotificationSoundUri(mContext, title);
                    Ringtone r = RingtoneManager.getRingtone(mContext.getApplicationContext(), sound);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final Context mContext = Application.this;
                final Activity activity = currentActivity;

                try {
                    // CASHBACK popups are handed over entirely to AppHelper.showCashbackDialog,
                    // together with operator_id from the id extra.
                    if (title.equals("CASHBACK")) {
                        AppHelper.showCashbackDialog(mContext, activity, title, message, operator_id);
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        // As in the payment branch, the dialog is not cancelable and closes only
                        // through btnOk.
                        alert.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        final View dialogView = inflater.inflate(R.layout.popup_view, null);

                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        ImageView ivImage = dialogView.findViewById(R.id.ivImage);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        Button btnOk = dialogView.findViewById(R.id.btnOk);
                        LinearLayout linearLayout = dialogView.findViewById(R.id.background);

                        tvTitle.setText(title);
                        // The message is rendered as HTML through AppHelper.fromHtmlCompat, so
                        // markup in the broadcast is interpreted rather than shown as raw text.
                        tvMessage.setText(AppHelper.fromHtmlCompat(message));

                        // Only these two titles get green text and the check icon; every other
                        // title gets red text and the error icon.
                        if (title.equals("RECHARGE SUCCESS") || title.equals("PAYMENT ADDED")) {
                            tvTitle.setTextColor(getResources().getColor(R.color.green));
                            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                        } else {
                            tvTitle.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
                        }

                        alert.setView(dialogView);

                        AlertDialog dialog = alert.create();
                        // A transparent window background means only the popup_view layout's own
                        // background is visible around the content.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        // As in the payment branch, the listener is attached after show(), using
                        // the same dialog and activity.
                        btnOk.setOnClickListener(new PopupDismissListener(dialog, activity));
                        ViewUtils.preventDoubleClick(btnOk);

                        // Same sound lookup as in the payment branch, keyed on this popup's title.
                        Uri sound = AppHelper.getNotificationSoundUri(mContext, title);
                        Ringtone r = RingtoneManager.getRingtone(mContext.getApplicationContext(), sound);
                        r.play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A single instance shared by all activities. Registering it in onActivityResumed and
     * unregistering it in onActivityPaused ties the registration to whichever activity is resumed.
     */
    public RechargePopupReceiver popupReceiver = new RechargePopupReceiver();
}
