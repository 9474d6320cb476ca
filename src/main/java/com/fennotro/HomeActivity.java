/*
 * Drives the home screen: onCreate binds views into static fields and ties the action bar and
 * bottom bar to the navigation controller. Menu items and the support button send API requests
 * with the activity as listener. Each first stores a code in requestType, so onResponse knows
 * whether to open WhatsApp, share a referral link, show the support popup or save a contact.
 * onCreate picks a mandatory or flexible Play update path from remote config. onResume resumes or
 * announces an update, onPause drops the install listener, and onActivityResult closes the app
 * when a mandatory update is refused. Session values and service statuses go through the
 * instance-state bundle.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;
import dialogs.ConfirmDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import app.core.ActivationStatusRequest;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.views.CustomBottomNavigationView;
import com.squareup.picasso.Picasso;
import com.sr_plus.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ConfigMarker;
import app.core.LoginOutcomeCallback;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResultCodes;
import app.core.RequestType;
import app.core.ResponseStatus;
import app.core.VersionCheckTask;
import app.core.ViewUtils;
import payment.PaymentMenuListener;
import network.NetworkUtils;
import requests.OperatorListRequest;

/**
 * Implements each listener interface itself, so the requests it builds can be handed this one
 * instance for every callback role they need.
 */
public class HomeActivity extends AppCompatActivity implements ConfigMarker, ResponseListener, LoginOutcomeCallback, PaymentMenuListener, ProfileListener {

    /**
     * Static so other classes can reach these views; onCreate overwrites them each time an
     * instance is created, so they point at the latest home screen.
     */
    public static DrawerLayout drawerLayout;
    public static TextView customerNameView;
    public static CircleImageView profileImageView;
    public static FloatingActionButton bankingFab, supportFab;
    public static BottomNavigationView bottomNavigationView;
    /**
     * Set to true on every creation, after the update checks have been started.
     */
    public static Boolean updateChecked = false;
    /**
     * Bound in onCreateOptionsMenu, so it is null until the menu is first built.
     */
    public TextView notificationBadge;
    public RelativeLayout container;
    /**
     * Unread count as text, written by countUnreadNotifications and copied into the badge each
     * time the menu is rebuilt.
     */
    public String notificationCount = "0";
    public com.squareup.picasso.Target shareTarget;  // kept here: Picasso holds its target only weakly
    /**
     * Read by the banking button to decide which screen to open; saved and restored with the
     * instance state so it survives recreation.
     */
    public static ArrayList<ServiceStatus> serviceStatuses = new ArrayList<>();
    /**
     * Holds the code of the latest support request sent. onResponse compares against it, so it
     * must be set before the request goes out, and a reply is handled as whatever type was set
     * last.
     */
    public Integer requestType = 0;
    /**
     * Fixed codes for requestType, compared with compareTo so the boxed Integers are matched by
     * value.
     */
    public final Integer supportTypeWhatsApp = 1;
    public final Integer supportTypeShare = 2;
    public final Integer supportTypeContact = 3;
    public final Integer supportTypeCustomer = 4;
    public static ImageView logoView;
    public SpaceNavigationView spaceNavigationView;
    public static NavigationView navigationView;
    /**
     * Created in onCreate or checkInAppUpdate, and only when the network is available. onResume
     * uses it inside a try, so a null manager there ends in the catch.
     */
    public AppUpdateManager appUpdateManager;
    public boolean firstLaunch = true;
    /**
     * Registered just before a flexible update flow starts and unregistered in onPause unless the
     * mandatory path is active.
     */
    public InstallStateListener installStateListener = new InstallStateListener(this);
    /**
     * Read from the remote config key mandatory_update_enabled in onCreate and forced true if that
     * read throws; it selects the update path in onCreate, onResume and onPause.
     */
    public boolean mandatoryUpdate = false;
    /**
     * Taken from the IsNotification extra; when true, onCreate opens the notifications screen on
     * top of this one.
     */
    public Boolean isFromNotification = false;

    /**
     * Static and given the activity so InstallStateListener can call it too; the indefinite
     * snackbar stays until the user taps RESTART, which HomeActivityClickListener handles.
     */
    public static void showUpdateSnackbar(HomeActivity activity) {
        Snackbar snackbar = Snackbar.make(activity.container, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new HomeActivityClickListener(activity));
        int yellowColor = activity.getResources().getColor(R.color.yellow);
        // Child 0 of the snackbar view is cast to SnackbarContentLayout to reach the action button
        // and tint it yellow; the cast throws ClassCastException if the Material snackbar layout
        // holds something else there.
        View snackbarView = ((ViewGroup) snackbar.getView()).getChildAt(0);
        ((SnackbarContentLayout) snackbarView).getActionView().setTextColor(yellowColor);
        snackbar.show();
    }

    public final void shareReferralLink(String refer_code, String refer_image, String refer_message, int refer_count) {
        Dialog progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);
        // The user cannot cancel it, so both completion branches below must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        String base = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + refer_code;
        DynamicLink.Builder request = FirebaseDynamicLinks.getInstance().createDynamicLink();
        request.setLink(Uri.parse(base));
        request.setDomainUriPrefix(AppConstants.DYNAMIC_LINK_DOMAIN);
        // The link targets the Android package com.sr_plus and requires at least version code 3 of
        // it.
        request.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.sr_plus").setMinimumVersion(3).build());

        // Registering with the activity scopes the listener to its lifecycle, so the callback is
        // dropped once the activity stops.
        request.buildShortDynamicLink().addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    progressDialog.dismiss();
                    // The generated short link
                    Uri dynamicLinkUri = task.getResult().getShortLink();
                    String message = refer_message;
                    String URL = dynamicLinkUri.toString();
                    try {
                        String imageUrl = "";
                        // refer_image is a path relative to the API base URL, so it is appended as
                        // is.
                        imageUrl = ApiUrls.baseUrl + refer_image;
                        Picasso.get()
                                .load(imageUrl)
                                .into(shareTarget = new ShareImageTarget(HomeActivity.this, message, URL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    // Error
                    Integer resultCode = ResultCodes.FAILURE;
                    AppHelper.showToast(HomeActivity.this, getResources().getString(R.string.failed_to_create_referral_link));
                }
            }
        });
    }

    /**
     * Asks for confirmation. Yes sends the home intent, finishes this activity and ends the
     * process with System.exit(0); No only closes the dialog through DismissListener.
     */
    public final void showExitDialog() {
        String title = getResources().getString(R.string.exit);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String positiveText = getResources().getString(R.string.yes);
        ActionDialog.DialogActionListener positiveAction = new ActionDialog.DialogActionListener() {
            @Override
            public void onAction(DialogHost dialog) {
                ((ActionDialog) dialog).dismiss();
                // The home intent brings the launcher forward before the activity finishes, and
                // System.exit(0) then stops the whole process, including any other activities of
                // the app.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        };
        DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_exit_to_app_24, positiveAction);

        String negativeText = getResources().getString(R.string.no);
        ActionDialog.DialogActionListener negativeAction = new DismissListener();
        DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, negativeAction);
        new ConfirmDialog(this, title, message, false, positiveButton, negativeButton).show();
    }

    /**
     * Flexible update check: fetches the update info and, only when an update is available and
     * flexible updates are allowed, registers installStateListener and starts the flow with
     * request code 1. If creating the manager or the task throws, VersionCheckTask runs instead.
     */
    public final void checkInAppUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo result) {
                    AppUpdateInfo appUpdateInfo = result;
                    // Start the update flow only when an update is available and allowed
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            // Registered before the flow starts, so a later install status of 11
                            // reaches the listener and brings up the restart snackbar.
                            appUpdateManager.registerListener(installStateListener);
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, HomeActivity.this, 1);
                        } catch (IntentSender.SendIntentException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            // A failed info query only goes to FailureLogger; no fallback check runs for it.
            appUpdateInfoTask.addOnFailureListener(new FailureLogger());
        } catch (Exception ex) {
            ex.printStackTrace();
            new VersionCheckTask(getApplicationContext(), HomeActivity.this).execute();
        }
    }

    /**
     * Acts only when an update is reported: Update now goes to OpenPlayStoreListener and No to
     * HomeActivityFinishListener. With false, nothing is shown.
     */
    public final void showUpdateDialog(boolean isUpdateAvailable) {
        if (isUpdateAvailable) {
            String title = getResources().getString(R.string.app_name);
            String message = getResources().getString(R.string.app_update_available);
            String positiveText = getResources().getString(R.string.update_now);

            ActionDialog.DialogActionListener positiveAction = new OpenPlayStoreListener(this);

            DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_exit_to_app_24, positiveAction);

            String negativeText = getResources().getString(R.string.no);
            ActionDialog.DialogActionListener negativeAction = new HomeActivityFinishListener(this);

            DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, negativeAction);
            new ConfirmDialog(this, title, message, false, positiveButton, negativeButton).show();
        }
    }

    @Override
    public final void onResponse(String response, boolean isCache) {
        if (!isCache) {
            // WhatsApp branch: reads whatsapp_support and opens a chat with it.
            if (requestType.compareTo(supportTypeWhatsApp) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String whatsapp = object.getString("whatsapp_support");
                    openWhatsApp(whatsapp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(supportTypeShare) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String refer_code = object.getString("refer_code");

                    // An empty refer_code means the account has no code, so a toast replaces the
                    // share.
                    if (refer_code.equals("")) {
                        Integer resultCode = ResultCodes.NOT_AVAILABLE;
                        String msg = getResources().getString(R.string.refer_code_not_generated_for_your_account);
                        AppHelper.showToast(this, msg);
                    } else {
                        JSONObject condition = object.getJSONObject("conditions");
                        String refer_image = condition.getString("refer_image");
                        String refer_message = condition.getString("refer_message");
                        String max_refer_str = condition.getString("max_refer");
                        String refer_count_str = object.getString("refer_count");
                        // Both counts default to 0 and stay 0 when parsing fails.
                        int max_refer = 0;
                        int refer_count = 0;
                        try {
                            max_refer = Integer.parseInt(max_refer_str);
                        } catch (Exception ex) {
                        }
                        try {
                            refer_count = Integer.parseInt(refer_count_str);
                        } catch (Exception ex) {
                        }

                        // Sharing is allowed only while the count is below the limit. With max 5,
                        // count 3 shares and count 5 refuses; an unparsable max leaves 0, so every
                        // request is refused.
                        if (refer_count < max_refer) {
                            shareReferralLink(refer_code, refer_image, refer_message, refer_count);
                        } else {
                            Integer resultCode = ResultCodes.FAILURE;
                            String msg = getResources().getString(R.string.you_have_exceeded_max_referrals);
                            AppHelper.showToast(HomeActivity.this, msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.compareTo(supportTypeContact) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String customer_support = object.getString("customer_support");
                    String whatsapp_support = object.getString("whatsapp_support");
                    String support_email = object.getString("support_email");
                    String customer_support_mobile;
                    // Only the first comma-separated number is shown, trimmed: "111, 222" shows
                    // "111".
                    if (customer_support.contains(",")) {
                        String[] customerSupportNumbers = customer_support.split(",");
                        customer_support_mobile = customerSupportNumbers[0].trim();
                    } else {
                        customer_support_mobile = customer_support;
                    }

                    LayoutInflater inflater = LayoutInflater.from(this);
                    // Inflated with no parent because a PopupWindow hosts it.
                    View popupView = inflater.inflate(R.layout.support_popup, null);

                    TextView tvCustomerSupport = popupView.findViewById(R.id.tvCustomerSupport);
                    TextView tvWhatsAppSupport = popupView.findViewById(R.id.tvWhatsAppSupport);
                    TextView tvSupportEmail = popupView.findViewById(R.id.tvSupportEmail);
                    ImageView ivClose = popupView.findViewById(R.id.ivClose);

                    tvCustomerSupport.setText(customer_support_mobile);
                    tvWhatsAppSupport.setText(whatsapp_support);
                    tvSupportEmail.setText(support_email);

                    // Only the WhatsApp number has a tap action, handled by CopyTextClickListener.
                    tvWhatsAppSupport.setOnClickListener(new CopyTextClickListener(this, tvWhatsAppSupport));

                    // The popup's top-left goes at the screen position of the container's
                    // bottom-right corner. If locateView returns null, reading rect throws a
                    // NullPointerException that falls into the catch below.
                    final Rect rect = locateView(container);
                    PopupWindow popupWindow = new PopupWindow(this);
                    popupWindow.setContentView(popupView);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.showAtLocation(supportFab, Gravity.TOP | Gravity.LEFT, rect.right, rect.bottom);
                    // The close icon dismisses this popup.
                    ivClose.setOnClickListener(new DismissPopupClickListener(popupWindow));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(supportTypeCustomer) == 0) {
                // Customer branch: hands whatsapp_support to saveSupportContact.
                try {
                    JSONObject object = new JSONObject(response);
                    String customer_support = object.getString("customer_support");
                    String whatsapp_support = object.getString("whatsapp_support");
                    String support_email = object.getString("support_email");
                    String customer_support_mobile;
                    if (customer_support.contains(",")) {
                        String[] customerSupportNumbers = customer_support.split(",");
                        customer_support_mobile = customerSupportNumbers[0];
                    } else {
                        customer_support_mobile = customer_support;
                    }

                    saveSupportContact(whatsapp_support);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Screen bounds of the given view, or null when they cannot be read
    private static Rect locateView(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        try {
            // A NullPointerException here gives the null result as well.
            view.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return null;
        }
        // Right and bottom add the view's size to its top-left screen position: a 1080x1500 view
        // at (0, 200) gives right 1080 and bottom 1700.
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_drawer_view);
        // Header 0 of the drawer holds the customer name and profile image views.
        View navViewHeader = navigationView.getHeaderView(0);
        customerNameView = navViewHeader.findViewById(R.id.tvCustomerName);
        profileImageView = navViewHeader.findViewById(R.id.civProfile);

        bottomNavigationView = findViewById(R.id.nav_view);
        CustomBottomNavigationView customNavView = findViewById(R.id.custom_nav_view);
        container = findViewById(R.id.container);
        bankingFab = findViewById(R.id.fabBanking);
        logoView = (ImageView) findViewById(R.id.imageView);
        supportFab = findViewById(R.id.fabSupport);
        spaceNavigationView = findViewById(R.id.spaceNavigationView);

        // The logo is hidden from the start.
        logoView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without the extra, the field keeps its default false.
        if (intent.hasExtra("IsNotification"))
            isFromNotification = intent.getBooleanExtra("IsNotification", false);

        int[] destinations = new int[]{
            R.id.navigation_home,
            R.id.navigation_reports,
            R.id.navigation_profile,
            R.id.navigation_settings,
            R.id.navigation_notifications,
            R.id.navigation_ecommerce,
            R.id.navigation_ecommerce_new,
            R.id.navigation_home1,
            R.id.navigation_home_new
        };

        // Copied into a Set because AppBarConfiguration.Builder takes the set of top-level ids.
        Set<Integer> topLevels = new HashSet<>();
        for (int id : destinations) {
            topLevels.add(id);
        }

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfig = new AppBarConfiguration.Builder(topLevels).build();

        // requireViewById throws when nav_host_fragment is absent, and findNavController throws
        // when no controller is attached, so the null test is a last guard.
        NavController navController = Navigation.findNavController(ActivityCompat.requireViewById(this, R.id.nav_host_fragment));
        if (navController == null)
            throw new IllegalStateException("Activity " + this
                    + " does not have a NavController set on 2131362850");

        // Binds the action bar and the bottom bar to the same controller, so tapping a bottom item
        // navigates and top-level destinations show no up arrow.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        // Opened on top of home, so backing out of notifications returns here.
        if (isFromNotification) {
            Intent notificationIntent = new Intent(this, NotificationsActivity.class);
            startActivity(notificationIntent);
        }

        // No update check runs offline, and appUpdateManager then stays null.
        if (NetworkUtils.isAvailable(this)) {
            try {
                // Because an error sets true, the mandatory path is taken when the flag cannot be
                // read.
                mandatoryUpdate = FirebaseRemoteConfig.getInstance().getBoolean("mandatory_update_enabled");
            } catch (Exception ex) {
                ex.printStackTrace();
                mandatoryUpdate = true;
            }

            if (mandatoryUpdate) {
                try {
                    appUpdateManager = AppUpdateManagerFactory.create(this);
                    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                    // Mandatory path: the update info goes to HomeActivityResolutionListener and
                    // failures go to ErrorLogger. If setup throws, the flexible check runs
                    // instead.
                    appUpdateInfoTask.addOnSuccessListener(new HomeActivityResolutionListener(this));
                    appUpdateInfoTask.addOnFailureListener(new ErrorLogger());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    checkInAppUpdate();
                }
            } else {
                checkInAppUpdate();
            }
        }

        bankingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When either DMT or AePS is active, the combined screen opens directly. Otherwise
                // the activation requests on file are fetched first (ActivationStatusRequest).
                if (ServiceStatus.getServiceStatus("DMT", serviceStatuses) ||
                    ServiceStatus.getServiceStatus("AePS", serviceStatuses)) {
                    Intent intent = new Intent(HomeActivity.this, MoneyTransferAEPSNew.class);
                    startActivity(intent);
                } else {
                    ActivationStatusRequest operatorListRequest = new ActivationStatusRequest(HomeActivity.this, HomeActivity.this, new HashMap<String, String>(), HomeActivity.this);
                    operatorListRequest.execute();
                }
            }
        });

        supportFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact code is stored first, so onResponse builds the support popup from
                // the reply.
                requestType = supportTypeContact;
                new ApiRequest(HomeActivity.this, HomeActivity.this, ApiUrls.supportDetails, new HashMap<String, String>(), HomeActivity.this, true).send();
            }
        });
        updateChecked = true;

        ViewUtils.applyStyle(bankingFab, supportFab);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        final MenuItem actionNotification = menu.findItem(R.id.action_notification);
        View actionView = actionNotification.getActionView();
        notificationBadge = actionView.findViewById(R.id.notification_badge);
        notificationBadge.setText(notificationCount);
        if (notificationBadge != null) {
            // Hide the badge when there are no unread notifications
            Integer notifCount = 0;
            try {
                notifCount = Integer.parseInt(notificationBadge.getText().toString().trim());
            } catch (Exception ex) {
            }

            notificationBadge.setVisibility(notifCount == 0 ? View.GONE : View.VISIBLE);
        }

        // The notification item uses a custom action view, whose taps do not reach
        // onOptionsItemSelected on their own, so the click is forwarded by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(actionNotification);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the stored notification array from notif_pref and counts entries whose is_read is
     * false. It also shows a cashback dialog for each CASHBACK entry whose is_cashback_shown is
     * false. With three entries of which one is unread, notificationCount becomes "1"; when the
     * key is absent it becomes "0".
     */
    public final void countUnreadNotifications() {
        String notifications = "0";
        int unreadCount = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("notif_pref", MODE_PRIVATE);
        if (sharedPreferences.contains("notif")) {
            notifications = sharedPreferences.getString("notif", "0");
            try {
                // A parse error, or any entry lacking is_read or notif_title, jumps to the catch
                // before unreadCount is set, so the count ends as 0.
                JSONArray data = new JSONArray(notifications);

                JSONArray unreadNotifications = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    if (!object.getBoolean("is_read")) {
                        unreadNotifications.put(object);
                    }

                    String notifTitle = object.getString("notif_title");
                    if (notifTitle.equals("CASHBACK")) {
                        Boolean is_cashback_shown = object.getBoolean("is_cashback_shown");
                        if (!is_cashback_shown) {
                            int notif_id = object.getInt("id");
                            String notif_message = object.getString("notif_body");
                            // onResume calls this method every time, so an unseen cashback entry
                            // shows its dialog again on each resume while its is_cashback_shown
                            // stays false.
                            AppHelper.showCashbackDialog(this, this, notifTitle, notif_message, notif_id);
                        }
                    }
                }
                unreadCount = unreadNotifications.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only the text is stored here; the badge picks it up when the menu is rebuilt.
        notificationCount = String.valueOf(unreadCount);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("USER_ID", AppHelper.userId);
        outState.putString("TOKEN", AppHelper.token);
        outState.putSerializable("SERVICE_STATUS", serviceStatuses);

        // The bar saves its selected item, icons, colours and badges (the badge maps only when
        // non-empty).
        spaceNavigationView.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        AppHelper.userId = savedInstanceState.getString("USER_ID");
        AppHelper.token = savedInstanceState.getString("TOKEN");
        serviceStatuses = (ArrayList<ServiceStatus>) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onResume() {
        super.onResume();

        countUnreadNotifications();
        // Invalidation makes onCreateOptionsMenu run again and copy the new notificationCount into
        // the badge.
        invalidateOptionsMenu();

        try {
            if (mandatoryUpdate) {
                // Mandatory path: an update the app already started is resumed with request code
                // 2, which onActivityResult watches.
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo result) {
                        AppUpdateInfo appUpdateInfo = result;
                        // Resume an update flow that is already in progress
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, HomeActivity.this, 2);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Flexible path: the status is checked again here, so a download that finished
                // while installStateListener was unregistered is still announced.
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo result) {
                        AppUpdateInfo appUpdateInfo = result;
                        // 11: update downloaded
                        if (appUpdateInfo.installStatus() == 11) {
                            showUpdateSnackbar(HomeActivity.this);
                        }
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void showPaymentMenu(Boolean upi, Boolean upiApps, Boolean bank, Boolean icici, Boolean collectPay, Boolean paymentGateway, String upi_msg, String upiapps_msg, String paymentGatewayMessage, String iciciMessage, Boolean collectPayFundRequestStatus, String collectPayFundRequestMessge) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = view.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequest = view.findViewById(R.id.collect_pay_request_layout);
        TextView txtUPIMsg = view.findViewById(R.id.tvUPIMsg);
        TextView txtBankMsg = view.findViewById(R.id.tvBankMsg);
        TextView txtUpiAppMsg = view.findViewById(R.id.tvUPIAppMsg);
        TextView txtPaymentGatewayMsg = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView txtICICIMsg = view.findViewById(R.id.tvICICIMsg);
        txtUPIMsg.setText(upi_msg);
        txtUpiAppMsg.setText(upiapps_msg);
        txtPaymentGatewayMsg.setText(paymentGatewayMessage);
        txtICICIMsg.setText(iciciMessage);
        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        // The gateway layout is hidden here whatever paymentGateway holds.
        paymentGatewayLayout.setVisibility(View.GONE);

        if (icici) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPay) {
            collectPayRequest.setVisibility(View.VISIBLE);
        } else {
            collectPayRequest.setVisibility(View.GONE);
        }

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // A transparent window background lets the rounded layout shapes show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        upiLayout.setOnClickListener(new AddMoneyClickListener(this, dialog));
        bankLayout.setOnClickListener(new FundRequestClickListener(this, dialog));
        upiAppsLayout.setOnClickListener(new SelectUpiAppClickListener(this, dialog));
        paymentGatewayLayout.setOnClickListener(new AddMoneyPgClickListener(this, dialog));
        iciciLayout.setOnClickListener(new AddMoneyIciciClickListener(this, dialog));
        collectPayRequest.setOnClickListener(new CollectPayRequestClickListener(this, dialog));

        ViewUtils.applyStyle(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequest);
    }

    @Override
    public final void populateFields() {
        invalidateOptionsMenu();
    }

    @Override
    public final void onLoginOutcome(boolean isPending, boolean isApproved, boolean isRejected) {
        Intent intent;
        if (!isPending && !isApproved && !isRejected) {
            intent = new Intent(this, MoneyTransferInstructions.class);
        } else {
            Integer transferRequestType = 0;
            if (isPending) {
                transferRequestType = RequestType.MONEY_TRANSFER;
            } else if (isApproved) {
                transferRequestType = RequestType.AEPS;
            } else if (isRejected) {
                transferRequestType = RequestType.MICRO_ATM;
            }
            intent = new Intent(this, MoneyTransferRequest.class);
            // The money-transfer reply marker is passed on to the request screen.
            intent.putExtra("Response", ResponseStatus.MONEY_TRANSFER_RESPONSE.toString());
            intent.putExtra("RequestType", transferRequestType);
        }
        startActivity(intent);
    }

    /**
     * Opens a WhatsApp chat link through a chooser. The number is appended after a fixed 91, so it
     * must be passed without that prefix: "12345" becomes phone=9112345.
     */
    public final void openWhatsApp(String whatsappNumber) {
        String url = "https://api.whatsapp.com/send?phone=" + "91" + whatsappNumber;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(Intent.createChooser(i, ""));
    }

    /**
     * Locks the drawer closed so swipes cannot open it; relies on onCreate having set the static
     * drawerLayout.
     */
    public final void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        ApiRequest apiRequest;
        if (item.getItemId() == R.id.miWhatsappSupport) {
            requestType = supportTypeWhatsApp;
            apiRequest = new ApiRequest(this, HomeActivity.this, ApiUrls.supportDetails, new HashMap<String, String>(), HomeActivity.this, true);
            apiRequest.send();
        } else if (item.getItemId() == R.id.action_notification) {
            Intent intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.miShare) {
            requestType = supportTypeShare;
            apiRequest = new ApiRequest(this, HomeActivity.this, ApiUrls.referDetails, new HashMap<String, String>(), HomeActivity.this, true);
            apiRequest.send();
        } else if (item.getItemId() == R.id.miUpgradetoPremium) {
            Intent intent = new Intent(HomeActivity.this, UpgradeToPremium.class);
            // Request code 1111 is matched in onActivityResult to refresh the operator list after
            // a successful upgrade.
            startActivityForResult(intent, 1111);
        } else if (item.getItemId() == R.id.miOffers) {
            Intent intent = new Intent(this, OffersActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            /* Close the app when the mandatory update was cancelled (0)
            or failed (1). */
            if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED || resultCode == 1) {
                    finish();
                }
            }
        } else if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                new OperatorListRequest(HomeActivity.this, HomeActivity.this, HomeActivity.this, true, 6).start();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        showExitDialog();
    }

    /**
     * Opens the contacts insert screen prefilled with the number as a work phone and the app name
     * plus " Support". It then marks contact_save true right away, whether or not the user saves.
     */
    public final void saveSupportContact(String whatsappNumber) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, whatsappNumber)
            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            .putExtra(ContactsContract.Intents.Insert.NAME, getResources().getString(R.string.app_name) + " Support");
        startActivity(intent);

        SharedPreferences sharedPreferences = getSharedPreferences("contact_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("contact_save", true);
        // commit writes synchronously and returns once the value is stored.
        editor.commit();
    }

    @Override
    public final void onPause() {
        super.onPause();

        AppUpdateManager manager = appUpdateManager;
        if (manager != null) {
            try {
                if (!mandatoryUpdate) {
                    manager.unregisterListener(installStateListener);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
