/*
 * Collects a mobile number, operator, optional circle and amount for a prepaid or postpaid
 * recharge, then passes them to a confirmation activity. Startup runs as a chain. onCreate asks
 * for the operator list, and that reply triggers the recharge settings request. The settings flags
 * decide whether circles load first, through onCirclesReceived, before applyIntentExtras fills the
 * form or adds number lookup. Replies sent to this activity all arrive in the one onResponse, so
 * requestState must be set before each send. Icons download in separate tasks that replace list
 * entries, and results from the picker, plan, contact and confirm screens return through
 * onActivityResult by request code.
 */
package com.fennotro.recharge.adisrecharge;

import app.click.FormUtils;
import app.click.InputHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import app.recharge.CircleListRequest;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Circle;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.Operator;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;
import com.sr_plus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tracker.ApiResponseHandler;

import app.core.ResponseStatus;
import app.core.BalanceListener;
import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import app.core.TransactionStatus;
import core.ApiUrls;
import app.core.MessageCallback;
import app.core.CirclesCallback;

import permission.PermissionRequester;
import androidx.core.content.ContextCompat;

/**
 * Besides API replies, the activity also receives onMessage, which writes the wallet balance text,
 * showRecentRecharges, which rebuilds the recent list, and onCirclesReceived, which resumes setup
 * once circles arrive.
 */
public class AdisMobileActivity extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener, CirclesCallback {

    public EditText operatorField;
    public EditText amountField;
    public EditText mobileField;
    public ImageButton contactButton;
    public TextView plansButton;
    public TextView planView;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout;
    /**
     * Holds the selected operator id as text. Both "" and "0" count as no selection in the
     * validation, plan and plan sheet checks. Its text watcher refreshes the operator icon on
     * every change.
     */
    public TextView operatorIdView;
    public TextView circleIdView;
    /**
     * Only the list that matches serviceType is filled. Each entry starts without a bitmap and is
     * later swapped for a copy carrying its downloaded icon.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>();
    public ArrayList<Operator> postpaidOperators = new ArrayList<>();
    /**
     * Passed as-is to SelectCircle when the circle field is tapped.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Amount and description pairs that the amount watcher searches. clearPlan replaces it with an
     * empty list whenever the operator, circle or looked-up number changes.
     */
    public ArrayList<ListDataItem> plans = new ArrayList<>();
    // Tells which request the shared response callback belongs to
    public Integer requestState = ZERO;
    /**
     * onResponse compares requestState against these values with compareTo, so each constant must
     * stay distinct. The initial ZERO matches none of them, and a reply that arrives then is
     * ignored.
     */
    public final Integer PLANS_REQUEST = 2;
    public final Integer OPERATOR_REQUEST = 3;
    public final Integer CIRCLE_REQUEST = 7;
    public final Integer BILL_REQUEST = 8;
    public TextView walletBalanceView;
    public TextView viewPlanButton;
    public EditText circleField;
    /**
     * Read from the "ServiceType" extra. Most branches test only for "Prepaid-Mobile" and treat
     * every other value as postpaid.
     */
    public String serviceType;
    public LinearLayout circleLayout;
    public TextView postpaidBillButton;
    public TextView planSheetButton;
    /**
     * Set from the "circle_show" setting. It controls circle layout visibility, circle validation,
     * whether circle extras are applied, and the CircleStatus extra.
     */
    public Boolean circleEnabled = false;
    /**
     * Set from the optional "operator_check" setting. When true, and the launch intent lacks the
     * full set of prefill extras, a prepaid number watcher looks up the operator.
     */
    public Boolean operatorCheckEnabled = false;

    /**
     * Serves as the starting requestState, the array index in the icon task, and the first
     * ListDataItem argument for parsed plans.
     */
    public static final int ZERO = 0;

    @SuppressLint({"MissingInflatedId", "SetTextI18n"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        amountField = findViewById(R.id.txtAmount);
        mobileField = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        planView = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdView = findViewById(R.id.tvOperatorID);
        circleIdView = findViewById(R.id.tvCircleID);
        circleField = findViewById(R.id.txtCircle);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        postpaidBillButton = findViewById(R.id.btnViewPostpaidBill);
        planSheetButton = findViewById(R.id.btnPlanSheet);

        Intent intent = getIntent();
        // Without this extra serviceType stays null. Later code calls equals on it, starting with
        // the operator URL choice below.
        if (intent.hasExtra("ServiceType")) {
            serviceType = intent.getExtras().getString("ServiceType");
            // Prepaid hides only the bill button. Postpaid hides every plan control and shows the
            // bill button instead.
            if (serviceType.equals("Prepaid-Mobile")) {
                actionBar.setTitle(R.string.prepaid_mobile);
                postpaidBillButton.setVisibility(View.GONE);
            } else if(serviceType.equals("Postpaid-Mobile")) {
                actionBar.setTitle(R.string.postpaid_mobile);
                planView.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                postpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
                planSheetButton.setVisibility(View.GONE);
            }

            // Prefills the operator only when both name and id arrive together. Setting the id
            // text fires its watcher, which looks for a matching icon in a list that may still be
            // empty.
            if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
                operatorField.setText(intent.getStringExtra("OperatorName"));
                operatorIdView.setText(intent.getStringExtra("OperatorID"));
            }
        }

        // Both rationale branches make the same request. Code 6571 is the one
        // onRequestPermissionsResult checks before opening the contact picker.
        contactButton.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(AdisMobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (AdisMobileActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    PermissionRequester.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                } else {
                    PermissionRequester.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                }
            } else {
                pickContact();
            }
        });

        // Plans are fetched only for prepaid, and only after the number is exactly ten characters
        // in valid format and an operator is chosen.
        plansButton.setOnClickListener(view -> {
            if (serviceType.equals("Prepaid-Mobile")) {
                if (InputHelper.editTextEquals(mobileField, "")) {
                    mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
                    mobileField.requestFocus();
                } else if (FormUtils.getLength(mobileField) == 10 && FormUtils.isPhoneFormatValid(mobileField)) {
                    if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
                        AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        FormUtils.putTrimmedParam(mobileField, params, "number");
                        // The operator id is sent through AppHelper.encryptString. The number is
                        // added trimmed under "number".
                        params.put("operator_id", AppHelper.encryptString(operatorIdView.getText().toString()));
                        // The callback sets PLANS_REQUEST just for this reply and then restores
                        // the old state. If the startup chain is waiting in CIRCLE_REQUEST, state
                        // becomes 2 for the call and returns to 7, so the later settings reply
                        // still finds its branch.
                        new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.MOBILE_PLANS_URL, params, (response, error) -> {
                            Integer previousState = requestState;
                            requestState = PLANS_REQUEST;
                            onResponse(response, error);
                            requestState = previousState;
                        }, true).send();
                    }
                } else {
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileField.requestFocus();
                }
            }
        });

        // Only prepaid uses this. Each edit clears the plan text and looks for the first plan
        // whose amount string equals the typed value exactly. Typing "199" matches a plan amount
        // of "199" but not "199.00". With no match, the plan text stays empty.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    planView.setText("");
                    String amount = FormUtils.getTextValue(amountField);
                    for (int i = 0; i < plans.size(); i++) {
                        if (!amount.equals(plans.get(i).getRechargeAmount())) {
                            planView.setText("");
                        } else {
                            planView.setText(plans.get(i).getDescription());
                            break;
                        }
                    }
                }
            }
        });

        /* Load the operators of the selected service type */
        String operatorUrl = serviceType.equals("Prepaid-Mobile") ? ApiUrls.PREPAID_OPERATORS_URL : ApiUrls.POSTPAID_OPERATORS_URL;
        // Must be set before send so the operator list reply takes the OPERATOR_REQUEST branch of
        // onResponse.
        requestState = OPERATOR_REQUEST;
        new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, operatorUrl, new HashMap<>(), AdisMobileActivity.this, false).send();

        operatorField.setOnClickListener(v -> {
            openOperatorPicker();
        });

        // Opens the circle picker with the circles loaded so far. Code 1654 brings the chosen id
        // and name back in onActivityResult.
        circleField.setOnClickListener(v -> {
            Intent i = new Intent(AdisMobileActivity.this, SelectCircle.class);
            i.putExtra("CircleList", circles);
            startActivityForResult(i, 1654);
        });

        ViewUtils.applyClickEffect(proceedButton, contactButton, plansButton, operatorField, circleField, viewPlanButton);

        // Sends the service type to OperatorListRequest with this activity as listener.
        loadServiceConfig();

        // onMessage writes into this view.
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        // A changed operator name makes earlier plans stale, so they are cleared.
        operatorField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                clearPlan(AdisMobileActivity.this);
            }
        });

        // Circle changes also invalidate loaded plans.
        circleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                clearPlan(AdisMobileActivity.this);
            }
        });

        // Every operator id change, including resets to "0", updates the icon through
        // updateOperatorImage.
        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        });
    }

    /**
     * Static and takes the activity explicitly. Empties the plan text and replaces the plan list,
     * so the amount watcher finds no match until plans are fetched again.
     */
    public static void clearPlan(AdisMobileActivity context) {
        context.planView.setText("");
        context.plans = new ArrayList<>();
    }

    /**
     * Chooses the list by service type and shows the first matching operator's bitmap, or the
     * background_7 placeholder when that bitmap is not loaded yet. An id of "0" shows the
     * placeholder directly. An id such as "" is not "0", so the loop runs, finds no match and
     * leaves the image unchanged.
     */
    public static void updateOperatorImage(AdisMobileActivity context) {
        String operatorId = InputHelper.getTrimmedText(context.operatorIdView);
        ImageView imageView = context.findViewById(R.id.ivOperator);
        if (!operatorId.equals("0")) {
            if (context.serviceType.equals("Prepaid-Mobile")) {
                for (int i = 0; i < context.prepaidOperators.size(); i++) {
                    Operator operator = context.prepaidOperators.get(i);
                    if (operator.getOperator_id().equals(operatorId)) {
                        Bitmap image = operator.getOperator_image();
                        if (image != null) {
                            imageView.setImageBitmap(image);
                            break;
                        } else {
                            imageView.setImageResource(R.drawable.background_7);
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < context.postpaidOperators.size(); i++) {
                    Operator operator = context.postpaidOperators.get(i);
                    if (operator.getOperator_id().equals(operatorId)) {
                        Bitmap image = operator.getOperator_image();
                        if (image != null) {
                            imageView.setImageBitmap(image);
                            break;
                        } else {
                            imageView.setImageResource(R.drawable.background_7);
                            break;
                        }
                    }
                }
            }
        } else {
            imageView.setImageResource(R.drawable.background_7);
        }
    }

    /**
     * Raw AsyncTask, started once per operator from the operator list reply. doInBackground
     * downloads the icon off the main thread, and onPostExecute updates the list on the main
     * thread.
     */
    public final class OperatorImageLoader extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute. Each task handles exactly one operator.
         */
        public Operator operator;
        @Override
        public final Object doInBackground(Object[] operators) {
            operator = ((Operator[]) operators)[ZERO];
            Bitmap bitmap = null;
            // An empty image name skips the download. Any exception while opening or decoding also
            // yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageUrl));
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            // A null result still replaces the entry, so that operator keeps showing the
            // placeholder.
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // Builds a new Operator carrying the bitmap instead of changing the existing entry.
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            ArrayList<Operator> operatorArrayList = serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators;
            // The position is found by id through AppHelper.getOperatorIndex, not from the
            // download order, because tasks can finish in any order.
            int index = AppHelper.getOperatorIndex(operatorArrayList, operator.getOperator_id());
            operatorArrayList.set(index, newOperator);

            // The icon is redrawn only when this operator is the current selection. Other icons
            // sit in the list until selected.
            if (newOperator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
                updateOperatorImage(AdisMobileActivity.this);
            }
        }
    }

    /**
     * Code 9876 returns the chosen id and name to onActivityResult. The operator field click and
     * onChangeOperatorClick both open this same picker.
     */
    public final void openOperatorPicker() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", serviceType);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    /**
     * Separate listener for the number lookup, so its reply does not pass through requestState. An
     * error flag does nothing. The ERROR status string or "1" clears operator, circle and plans
     * and refocuses the number. Any other reply is parsed as an object with operator and circle
     * ids and names.
     */
    public final class LookupResponseHandler implements ResponseListener {
        @Override
        public final void onResponse(String response, boolean error) {
            if (!error) {
                if (response.equals(ResponseStatus.ERROR.toString())) {
                    mobileField.requestFocus();
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    plans = new ArrayList<>();
                } else if (!response.equals("1")) {
                    try {
                        JSONObject data = new JSONObject(response);
                        String operatorID = data.getString("operator_id");
                        String operatorName = data.getString("operator_name");
                        String circleID = data.getString("circle_id");
                        String circleName = data.getString("circle_name");

                        // These setText calls fire the watchers. The id refreshes the icon, and
                        // the operator and circle names clear any plans.
                        operatorIdView.setText(operatorID);
                        operatorField.setText(operatorName);
                        circleIdView.setText(circleID);
                        circleField.setText(circleName);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        operatorIdView.setText("0");
                        circleIdView.setText("0");
                        circleField.setText("");
                        operatorField.setText("");
                        plans = new ArrayList<>();
                    }
                } else {
                    mobileField.requestFocus();
                    operatorIdView.setText("0");
                    circleIdView.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    plans = new ArrayList<>();
                }
            }
        }
    }

    /**
     * Asks for a phone entry rather than a whole contact, so the returned URI points at a single
     * number row. Code 1001 is read back in onActivityResult.
     */
    public final void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Routes each reply by the current requestState. Replies flagged as errors are dropped in
     * every branch, which also halts the startup chain.
     */
    @Override
    public final void onResponse(String response, boolean error) {
        if (!error) {
            if (requestState.compareTo(PLANS_REQUEST) == 0) {
                try {
                    // The list is rebuilt before parsing, so a bad or empty reply leaves no plans
                    // from a previous fetch.
                    plans = new ArrayList<>();
                    JSONObject responseObject = new JSONObject(response);
                    String STATUS_KEY = "status";
                    // Rows are read only when status is "1". Each row gives its "benefit" text as
                    // the description and its "amount" as the price.
                    if (responseObject.getString(STATUS_KEY).equals("1")) {
                        String DATA_KEY = "data";
                        JSONArray data = responseObject.getJSONArray(DATA_KEY);
                        for(int i = 0; i < data.length(); i++) {
                            JSONObject plan = data.getJSONObject(i);
                            String DESCRIPTION_KEY = "benefit";
                            String description = plan.getString(DESCRIPTION_KEY);
                            String AMOUNT_KEY = "amount";
                            String amount = plan.getString(AMOUNT_KEY);
                            plans.add(new ListDataItem(ZERO, amount, description));
                        }
                    }
                    if (plans.size() == 0) {
                        plans = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    plans = new ArrayList<>();
                }

                // PlansActivity opens even when no plans were parsed. Its result returns under
                // code 5477.
                Intent i = new Intent(AdisMobileActivity.this, PlansActivity.class);
                i.putExtra("Plans", plans);
                startActivityForResult(i, 5477);
            } else if (requestState.compareTo(OPERATOR_REQUEST) == 0) {
                if (response.equals("1")) {
                    AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else  {
                        postpaidOperators = new ArrayList<>();
                    }
                    try {
                        JSONArray operatorsArray = new JSONArray(response);
                        for (int i = 0; i < operatorsArray.length(); i++) {
                            JSONObject operator = operatorsArray.getJSONObject(i);
                            String OPERATOR_ID_KEY = "operator_id";
                            String operatorID = operator.getString(OPERATOR_ID_KEY);
                            String OPERATOR_NAME_KEY = "operator_name";
                            String operatorName = operator.getString(OPERATOR_NAME_KEY);
                            String ICON_KEY = "icon";
                            String imageName = operator.getString(ICON_KEY);
                            Operator newOperator = new Operator(operatorID, operatorName, imageName, null);
                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(newOperator);
                            } else {
                                postpaidOperators.add(newOperator);
                            }
                            new OperatorImageLoader().execute(new Operator[]{newOperator});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The settings request goes out whether operator parsing succeeded or not, so the
                // form always moves on to circle setup.
                requestState = CIRCLE_REQUEST;
                new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.RECHARGE_SETTINGS_URL, new HashMap<>(), AdisMobileActivity.this, false).send();
            } else if (requestState.compareTo(CIRCLE_REQUEST) == 0) {
                try {
                    JSONObject responseData = new JSONObject(response);
                    String CIRCLE_SHOW_KEY = "circle_show";
                    circleEnabled = responseData.getString(CIRCLE_SHOW_KEY).equals("1");

                    String OPERATOR_CHECK_KEY = "operator_check";
                    if (responseData.has(OPERATOR_CHECK_KEY)) {
                        operatorCheckEnabled = responseData.getString(OPERATOR_CHECK_KEY).equals("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both paths end in applyIntentExtras. The circle path reaches it later through
                // onCirclesReceived, after CircleListRequest returns.
                if (circleEnabled) {
                    circleLayout.setVisibility(View.VISIBLE);
                    new CircleListRequest(this, AdisMobileActivity.this, AdisMobileActivity.this, 11).execute();
                } else {
                    circleLayout.setVisibility(View.GONE);
                    applyIntentExtras();
                }
            } else if (requestState.compareTo(BILL_REQUEST) == 0) {
                try {
                    Intent i = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
                    i.putExtra("MobileNumber", mobileField.getText().toString().trim());
                    i.putExtra("Operator", operatorField.getText().toString().trim());
                    i.putExtra("Circle", circleField.getText().toString().trim());
                    i.putExtra("Amount", amountField.getText().toString());
                    i.putExtra("ServiceType", serviceType);
                    i.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    i.putExtra("CircleID", circleIdView.getText().toString().trim());
                    // Prepaid maps to "1" and any other service type to "2".
                    i.putExtra("ServiceTypeID", String.valueOf((serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
                    // The selected operator's icon is converted to bytes by AppHelper so it can
                    // travel inside the intent.
                    i.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, operatorIdView.getText().toString())));
                    i.putExtra("Plan", planView.getText().toString().trim());
                    i.putExtra("CircleStatus", circleEnabled);

                    JSONObject jsonObject = new JSONObject(response);
                    String STATUS_KEY = "status";
                    String status = jsonObject.getString(STATUS_KEY);
                    if (status.equals("1")) {
                        String DATA_KEY = "data";
                        JSONObject data = jsonObject.getJSONObject(DATA_KEY);
                        String DUE_DATE_KEY = "DueDate";
                        String dueDate = data.getString(DUE_DATE_KEY);
                        String BILL_AMOUNT_KEY = "BillDueAmount";
                        String billAmount = data.getString(BILL_AMOUNT_KEY);
                        String CUSTOMER_NAME_KEY = "CustomerName";
                        String name = data.getString(CUSTOMER_NAME_KEY);
                        i.putExtra("DueDate", dueDate);
                        i.putExtra("BillAmount", billAmount);
                        i.putExtra("Name", name);
                        startActivityForResult(i, 2001);
                    } else {
                        String MESSAGE_KEY = "message";
                        String message = jsonObject.getString(MESSAGE_KEY);
                        AppHelper.showToast(AdisMobileActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();

            // Reads the NUMBER column from the first row of the picked phone entry.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String CONTACT_NUMBER_KEY = ContactsContract.CommonDataKinds.Phone.NUMBER;
                    String number = cursor.getString(cursor.getColumnIndex(CONTACT_NUMBER_KEY));

                    // Removes formatting characters. For example, "+91-12345 67890" becomes
                    // "+911234567890", which is 13 characters, so the check below strips "+91" and
                    // leaves "1234567890".
                    number = PhoneNumberUtils.stripSeparators(number);

                    // Drop the country code from numbers longer than ten digits
                    if (number.length() != 10) {
                        if (number.startsWith("+91")) {
                            number = number.substring(3);
                        } else if (number.startsWith("91")) {
                            // Any number other than ten characters that starts with "91" loses
                            // those two digits. An eleven-digit number starting with 0 matches
                            // neither prefix and is kept whole.
                            number = number.substring(2);
                        }
                    }

                    // Setting the text runs any number watcher from applyIntentExtras, which may
                    // start an operator lookup.
                    mobileField.setText(number);
                }
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.RECHARGE_SUBMITTED.toString())) {
                String title = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(AdisMobileActivity.this);
                // Back and outside taps cannot close the dialog. Only the OK button closes it,
                // through MobileResetClickListener, which receives the alert.
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(AdisMobileActivity.this);
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_view, null);
                TextView titleView = dialogView.findViewById(R.id.tvTitle);
                ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                TextView mobileNumberView = dialogView.findViewById(R.id.tvNumber);
                TextView operatorCircleView = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amount = dialogView.findViewById(R.id.tvAmount);
                Button okButton = dialogView.findViewById(R.id.btnOk);

                titleView.setText(title);
                // Pulls the icon for the current operator id from whichever list matches the
                // service.
                Bitmap bitmap = AppHelper.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, operatorIdView.getText().toString());
                operatorImage.setImageBitmap(bitmap);
                mobileNumberView.setText(mobileField.getText().toString().trim());
                // Joins the operator and circle with a comma. With circles disabled the circle
                // text is empty, giving "Name, ".
                String operatorCircleText = operatorField.getText().toString() + ", " + circleField.getText().toString();
                operatorCircleView.setText(operatorCircleText);
                String RUPEE_SYMBOL = getResources().getString(R.string.rupee);
                amount.setText(RUPEE_SYMBOL + " " + amountField.getText().toString().trim());

                builder.setView(dialogView);

                AlertDialog alert = builder.create();
                Window window = alert.getWindow();
                // A transparent window background lets only the inflated layout draw around the
                // content.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                // getRingtone can return null, for instance when no sound is found for the URI,
                // hence the check before play.
                Ringtone r = RingtoneManager.getRingtone(AdisMobileActivity.this, AppHelper.getNotificationSoundUri(AdisMobileActivity.this, "RECHARGE SUBMITTED"));
                if (r != null) r.play();

                okButton.setOnClickListener(new MobileResetClickListener(AdisMobileActivity.this, alert));
                ViewUtils.applyClickEffect(okButton);
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            String description = data.getStringExtra("Description");
            amountField.setText(amount);
            planView.setText(description);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circleID = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");
            circleIdView.setText(circleID);
            circleField.setText(circleName);
        }
    }

    /**
     * Runs last in startup, once the settings and any circles are known. If all six prefill extras
     * exist, the form is filled. Circle values apply only when circles are enabled. The operator
     * id is set last so its watcher sees the final value.
     */
    public final void applyIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            mobileField.setText(intent.getStringExtra("Number"));
            operatorField.setText(intent.getStringExtra("Operator"));
            if (circleEnabled) {
                circleIdView.setText(intent.getStringExtra("CircleID"));
                circleField.setText(intent.getStringExtra("Circle"));
            }
            amountField.setText(intent.getStringExtra("Amount"));
            operatorIdView.setText(intent.getStringExtra("OperatorID"));
        } else if (operatorCheckEnabled) {
            if (this.serviceType.equals("Prepaid-Mobile")) {
                mobileField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String mobile = FormUtils.getTextValue(mobileField);
                        // Every edit of a non-empty number either flags it invalid or sends a
                        // lookup. Re-entering a valid number sends another request.
                        if (mobile.length() > 0) {
                            if (!AppHelper.isValidMobile(mobile)) {
                                mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileField.requestFocus();
                            } else {
                                LookupResponseHandler lookupResponseHandler = new LookupResponseHandler();
                                HashMap<String, String> params = new HashMap<>();
                                FormUtils.putTrimmedParam(mobileField, params, "number");
                                // This branch runs only for prepaid, so the encrypted value is
                                // always that of "1".
                                params.put("service_type", AppHelper.encryptString(String.valueOf((serviceType.equals("Prepaid-Mobile") ? 1 : 2))));
                                new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.OPERATOR_LOOKUP_URL, params, lookupResponseHandler, false).send();
                            }
                        }
                        // Runs on every edit, including when the field is emptied, so plans never
                        // outlive the number they were fetched for.
                        clearPlan(AdisMobileActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Builds the confirm intent only after validateRecharge passes. The confirm screen's result
     * returns under code 2001.
     */
    public void onProceedRechargeClick(View v) {
        if (validateRecharge()) {
            Intent i = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
            InputHelper.putTrimmedExtra(mobileField, i, "MobileNumber");
            InputHelper.putTrimmedExtra(operatorField, i, "Operator");
            InputHelper.putTrimmedExtra(circleField, i, "Circle");
            // Unlike the other fields, the amount is passed untrimmed.
            i.putExtra("Amount", amountField.getText().toString());
            i.putExtra("ServiceType", serviceType);
            FormUtils.putTextExtra(operatorIdView, i, "OperatorID");
            FormUtils.putTextExtra(circleIdView, i, "CircleID");
            i.putExtra("ServiceTypeID", String.valueOf((serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
            i.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, operatorIdView.getText().toString())));
            FormUtils.putTextExtra(planView, i, "Plan");
            i.putExtra("CircleStatus", circleEnabled);
            startActivityForResult(i, 2001);
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins. The order is empty number, a number
     * that is not ten valid digits, no operator, no circle when circles are enabled, then a
     * non-positive amount for prepaid. Returns true only when every check passes.
     */
    public final Boolean validateRecharge() {
        String mobile = FormUtils.getTextValue(mobileField);
        String amountString = amountField.getText().toString().trim();
        Double amount;
        try {
            // Text that does not parse counts as 0.0. For prepaid, "abc" therefore fails with the
            // enter-amount error rather than throwing.
            amount = Double.parseDouble(amountString);
        } catch (Exception e) {
            amount = 0.0;
        }

        boolean cancel = false;
        View focusView = null;

        if (mobile.equals("")) {
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileField;
            cancel = true;
        } else if (mobile.length() != 10 || !AppHelper.isValidMobile(mobile)) {
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileField;
            cancel = true;
        } else if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            // Operator and circle failures show a toast only, with no field error or focus change.
            AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
            cancel = true;
        } else if (circleEnabled && (InputHelper.textEquals(circleIdView, "") || InputHelper.textEquals(circleIdView, "0"))) {
            AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_circle));
            cancel = true;
        } else if (serviceType.equals("Postpaid-Mobile") || amount.compareTo(0.0) > 0) {
        } else {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            focusView = amountField;
            cancel = true;
        }

        if (cancel) {
            if (focusView != null) focusView.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public final boolean onSupportNavigateUp(){
        // Makes the action bar's up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6571:
                // The grant is checked on the first result only, because exactly one permission
                // was requested under 6571.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else {
                    AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on each resume, including the first after onCreate, so the ApiResponseHandler task
        // runs again when the user returns from the confirm screen.
        new ApiResponseHandler(this, AdisMobileActivity.this, this, false, 3).execute();
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Clears the container first so repeated calls never duplicate rows. Each row after the
        // first gets a divider above it, so three recharges add five views.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {

            if (i > 0) {
                @SuppressLint("InflateParams") View divider = LayoutInflater.from(AdisMobileActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            @SuppressLint("InflateParams") View listItem = LayoutInflater.from(AdisMobileActivity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = listItem.findViewById(R.id.ivOperator);
            TextView mobileNumberView = listItem.findViewById(R.id.tvNumber);
            TextView rechargeAmountView = listItem.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateView = listItem.findViewById(R.id.tvRechargeDate);
            TextView statusView = listItem.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = recentRecharges.get(i);
            String rechargeID = recharge.get("recharge_id");
            String operatorID = recharge.get("operator_id");

            // The icon is loaded from the recharge's "operator_image" value, not from the operator
            // lists in this activity.
            AppHelper.loadBannerImage(AdisMobileActivity.this, operatorImage, recharge.get("operator_image"));

            mobileNumberView.setText(recharge.get("number"));
            rechargeAmountView.setText(recharge.get("amount"));
            rechargeDateView.setText(recharge.get("date"));
            String status = recharge.get("status");
            // Each known TransactionStatus gets its own colour and label. Any other status keeps
            // the layout's default text.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // Each row opens its own recharge through MobileHistoryClickListener, using that row's
            // status and id.
            listItem.setOnClickListener(new MobileHistoryClickListener(AdisMobileActivity.this, status, rechargeID));
            ViewUtils.applyClickEffect(listItem);
            recentRechargeLayout.addView(listItem);
        }
    }

    public final void loadServiceConfig() {
        HashMap<String, String> params = new HashMap<>();
        // Prepaid sends the encrypted form of "1" and postpaid of "2", the same mapping as the
        // confirm extras.
        params.put("service_type", AppHelper.encryptString(String.valueOf((serviceType.equals("Prepaid-Mobile") ? 1 : 2))));
        new OperatorListRequest(this, this, this, params, 5).send();
    }

    @Override
    public final void onCirclesReceived(ArrayList<Circle> circles) {
        // Ends the startup chain when circles are enabled. The list is stored first so the circle
        // picker has data before the form is filled.
        this.circles = circles;
        applyIntentExtras();
    }

    public void onPlanSheetClick(View view) {
        // Requires an operator id other than "" and "0". It then opens DTHPlanImage with that id
        // and expects no result.
        if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
        } else {
            Intent i = new Intent(AdisMobileActivity.this, DTHPlanImage.class);
            i.putExtra("OperatorID", operatorIdView.getText().toString().trim());
            startActivity(i);
        }
    }

    /**
     * Applies the same checks as the plans button, but opens AdisMobilePlansActivity. It reuses
     * code 5477, so the chosen plan lands in the same onActivityResult branch. For postpaid it
     * does nothing.
     */
    public void onViewPlanClick(View view) {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (InputHelper.editTextEquals(mobileField, "")) {
                mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileField.requestFocus();
            } else if (FormUtils.getLength(mobileField) == 10 && FormUtils.isPhoneFormatValid(mobileField)) {
                if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
                    AppHelper.showToast(AdisMobileActivity.this, getResources().getString(R.string.please_select_operator));
                } else {
                    Intent i = new Intent(AdisMobileActivity.this, AdisMobilePlansActivity.class);
                    FormUtils.putTextExtra(operatorIdView, i, "operator_id");
                    InputHelper.putTrimmedExtra(operatorField, i, "operator_name");
                    InputHelper.putTrimmedExtra(mobileField, i, "mobile");
                    startActivityForResult(i, 5477);
                }
            } else {
                mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileField.requestFocus();
            }
        }
    }

    public void onViewBillClick(View v) {
        // For postpaid, validation skips the amount. The state is set to BILL_REQUEST before
        // sending and is not restored, unlike the plans callback.
        if (validateRecharge()) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTrimmedParam(mobileField, params, "number");
            FormUtils.putTextParam(operatorIdView, params, "operator_id");
            requestState = BILL_REQUEST;
            new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.VIEW_BILL_URL, params, AdisMobileActivity.this, true).send();
        }
    }

    @Override
    public final void onMessage(String message) {
        // Whatever the callback sends is shown as-is in the wallet balance view.
        walletBalanceView.setText(message);
    }

    public void onAddMoneyClick(View view) {
        // Opens the add-money screen with no extras and no result expected.
        Intent addMoneyIntent = new Intent(AdisMobileActivity.this, AddMoneyOptions.class);
        startActivity(addMoneyIntent);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorPicker();
    }
}
