/*
 * Runs the prepaid or postpaid mobile recharge screen: it gathers a number, operator, circle and
 * amount, checks them, and hands them to MobileRechargeConfirm. Every ApiRequest answer arrives in
 * onResponse, which picks its parser from the shared requestState field, so each caller sets
 * requestState just before starting its request. At start, onCreate loads the operator list and
 * fetchCircles requests circles, and the circle callback then runs applyIntentData to prefill
 * fields or attach the number lookup. The plan screens, pickers and the confirm screen report back
 * through onActivityResult by request code. Text watchers on operator, circle and number clear
 * cached plan data whenever those fields change.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import app.recharge.CircleListRequest;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.AppHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.BalanceListener;
import app.core.CirclesCallback;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.plans.AlertDismissListener;
import app.plans.DialogCloseClickListener;
import app.plans.MobileAddMoneyClickListener;
import app.plans.MobileAddMoneyIciciClickListener;
import app.plans.MobileAddMoneyPaytmClickListener;
import app.plans.MobileCollectPayClickListener;
import app.plans.MobileDismissFinishListener;
import app.plans.MobileFundRequestClickListener;
import app.plans.MobileUpiAppClickListener;
import plans.RecentRechargeClickListener;
import app.tracker.ApiResponseHandler;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Circle;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.data.Operator;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;
import com.sr_plus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentMenuListener;

import permission.PermissionRequester;

import androidx.core.content.ContextCompat;

/**
 * Serves as its own callback for circle lists, API responses, balance text, messages and the
 * payment menu, so the helper requests it starts call back into this instance.
 */
public class MobileActivity extends AppCompatActivity implements CirclesCallback, ResponseListener, BalanceListener, MessageCallback, PaymentMenuListener {

    /**
     * operatorIdText and circleIdText hold the selected IDs as text, and "" or "0" means nothing
     * is selected. validateInputs, fetchOperator and onPlanSheetClick all test for those two
     * values.
     */
    public TextView planText, operatorIdText, circleIdText, walletBalanceText;
    public EditText operatorField, amountField, mobileNumberField, circleField;
    public ImageButton contactButton;
    public AppCompatButton plansButton, cashbackButton, viewPlanButton;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout, circleLayout;

    /**
     * Read from the ServiceType extra in onCreate. Most branches compare it with "Prepaid-Mobile"
     * and treat any other value as postpaid, so the screen has to be started with that extra.
     */
    public String serviceType;
    /**
     * Only the list that matches serviceType is filled. Each entry starts with a null image, and
     * OperatorImageTask later swaps it for a copy that carries the downloaded bitmap.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>(), postpaidOperators = new ArrayList<>();
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * planItems holds amount and description pairs from the plan-records lookup, which the amount
     * watcher matches against. mobilePlans holds the grouped plans passed to MobilePlansActivity.
     * resetFields empties both.
     */
    public ArrayList<ListDataItem> planItems = new ArrayList<>();
    public ArrayList<MobilePlan> mobilePlans = new ArrayList<>();
    /**
     * There is only one slot, so a response is always parsed by whatever state was set last. For
     * example, if a cashback request is sent while the operator lookup is still pending, the
     * lookup's answer is parsed as a cashback reply.
     */
    public Integer requestState = 0;
    /**
     * The nine values 1 to 9 are all distinct, which keeps each onResponse branch separate. They
     * are Integer objects compared with compareTo, so identity never matters.
     */
    public final Integer stateLookupOperator = 1, stateFetchPlanRecords = 2, stateLoadOperators = 3,
            stateCashback = 4, stateLoadPlanCategories = 5, stateLoadPlans = 6, stateLoadCircles = 7,
            stateViewBill = 8, stateAddMoneyOptions = 9;
    /**
     * circleShow decides whether the circle row is visible and whether validateInputs asks for a
     * circle. operatorCheck gates the automatic operator lookup on number entry. Both start as
     * true until a circle-settings response changes them.
     */
    public Boolean circleShow = true, operatorCheck = true;
    /**
     * Request code for the speech recognizer, checked last in onActivityResult.
     */
    public int voiceRequestCode = 3012;
    public Button viewPostpaidBillButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The content view has to be set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        amountField = findViewById(R.id.txtAmount);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        planText = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdText = findViewById(R.id.tvOperatorID);
        circleIdText = findViewById(R.id.tvCircleID);
        circleField = findViewById(R.id.txtCircle);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        viewPostpaidBillButton = findViewById(R.id.btnViewPostpaidBill);

        // Intent
        Intent intent = getIntent();
        // Without this extra serviceType stays null, and the first serviceType.equals call further
        // down throws.
        if (intent.hasExtra("ServiceType")) {
            Bundle bundle = intent.getExtras();
            serviceType = bundle.getString("ServiceType");
            // Prepaid hides the postpaid bill button and postpaid shows it. Postpaid also hides the
            // plan text and plans button, because plan lookup below only runs for prepaid.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                viewPostpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planText.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                viewPostpaidBillButton.setVisibility(View.VISIBLE);
            }
        }

        // Event Listener
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted, the picker opens at once. Otherwise a
                // request with code 6571 goes out, and onRequestPermissionsResult opens the picker
                // once access is allowed.
                if (ContextCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    /*
                     * Request permission
                     */
                    if (MobileActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_CONTACTS};
                        PermissionRequester.requestPermissions(MobileActivity.this, PERMISSIONS_STORAGE, 6571);
                    } else {
                        final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_CONTACTS};
                        PermissionRequester.requestPermissions(MobileActivity.this, PERMISSIONS_STORAGE, 6571);
                    }
                } else {
                    MobileActivity.this.openContactPicker();
                }
            }
        });

        plansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fetchOperator acts only for prepaid and only after the number and operator pass
                // its checks.
                fetchOperator();
            }
        });

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After each edit on a prepaid screen, the typed amount is looked up in planItems
                // by exact string match. If "199" is typed and an item's recharge amount is "199",
                // that item's description is shown. "199.0" matches nothing, so the plan text
                // stays blank.
                if (serviceType.equals("Prepaid-Mobile")) {
                    planText.setText("");
                    String amount = FormUtils.getTrimmedText(amountField);
                    for (int i = 0; i < planItems.size(); i++) {
                        if (amount.equals(planItems.get(i).getRechargeAmount())) {
                            planText.setText(planItems.get(i).getDescription());
                            break;
                        }
                        // Each non-matching item blanks the text before the loop moves on, so only
                        // a match that triggers the break leaves a description showing.
                        planText.setText("");
                    }
                }
            }
        });

        // Load Operators
        Boolean showProgress = true;
        // The operator list request needs no parameters; only the URL differs between prepaid and
        // postpaid.
        HashMap<String, String> params = new HashMap<>();
        String url;
        if (serviceType.equals("Prepaid-Mobile")) {
            url = ApiUrls.PREPAID_OPERATORS_URL;
        } else {
            url = ApiUrls.POSTPAID_OPERATORS_URL;
        }
        // This has to be set before execute so that onResponse parses the reply as an operator
        // list.
        requestState = stateLoadOperators;
        new ApiRequest(MobileActivity.this, MobileActivity.this, url, params, MobileActivity.this, showProgress).execute();

        // Operator Field Click Event Listener
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the operator list for the current service type, and its choice
                // comes back under code 9876 as OperatorID and OperatorName.
                Intent intent = new Intent(MobileActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", serviceType);
                if (serviceType.equals("Prepaid-Mobile")) {
                    intent.putExtra("OperatorList", prepaidOperators);
                } else if (serviceType.equals("Postpaid-Mobile")) {
                    intent.putExtra("OperatorList", postpaidOperators);
                }
                startActivityForResult(intent, 9876);
            }
        });

        // Circle Field Click Event Listener
        circleField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle picker receives whatever circles are loaded at the time of the click
                // and replies under code 1654.
                Intent intent = new Intent(MobileActivity.this, SelectCircle.class);
                intent.putExtra("CircleList", circles);
                startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyTouchEffect(proceedButton, contactButton, plansButton, operatorField, circleField, cashbackButton, viewPlanButton);

        // Circles are requested straight after the operator list, so the two requests are in
        // flight together. Their callbacks arrive in onCirclesReceived and onResponse
        // respectively.
        fetchCircles();

        operatorField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every change, including setText from a lookup, a picker result or
                // intent prefill. Plans fetched for a previous operator are therefore always
                // dropped.
                resetFields(MobileActivity.this);
            }
        });

        circleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                resetFields(MobileActivity.this); // Clear plans, plan text, and mobilePlans on circle text change
            }
        });
    }

    // Fetch Circle Details
    public final void fetchCircles() {
        HashMap<String, String> params = new HashMap<>();
        String serviceTypeId;
        if (serviceType.equals("Prepaid-Mobile"))
            serviceTypeId = "1";
        else
            serviceTypeId = "2";
        params.put("service_type", AppHelper.encryptString(serviceTypeId));

        new OperatorListRequest(MobileActivity.this, MobileActivity.this, MobileActivity.this,
                params, 5).execute();
    }

    @Override
    public final void onCirclesReceived(ArrayList<Circle> circleList) {
        // applyIntentData runs only once the circle list has arrived, so any prefill or lookup
        // setup waits on that response.
        circles = circleList;
        applyIntentData(); // Add Recharge Data To Fields
    }

    // API Response Handler
    @Override
    public final void onResponse(String response, boolean hasError) {
        // Responses flagged as errors are dropped without any message, and requestState stays as
        // it was.
        if (!hasError) {
            if (requestState.compareTo(stateLookupOperator) == 0) {  // Lookup Operator
                // When no record is found, both IDs go back to "0" so that validation rejects the
                // form until the user picks an operator and circle by hand.
                if (response.equals(ResponseStatus.RECORD_NOT_FOUND.toString())) {
                    AppHelper.showToast(MobileActivity.this,
                            getResources().getString(R.string.record_not_found));
                    mobileNumberField.requestFocus();
                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    planItems = new ArrayList<>();
                    mobilePlans = new ArrayList<>();
                } else if (response.equals("1")) {
                    AppHelper.showToast(MobileActivity.this,
                            getResources().getString(R.string.unable_to_fetch_operator));
                    mobileNumberField.requestFocus();
                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleField.setText("");
                    operatorField.setText("");
                    planItems = new ArrayList<>();
                    mobilePlans = new ArrayList<>();
                } else {
                    // A successful lookup is a JSON object with operator and circle IDs and names.
                    // A missing key throws and falls through to the reset below.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String circleID = jsonObject.getString("circle_id");
                        String circleName = jsonObject.getString("circle_name");
                        operatorIdText.setText(operatorID);
                        // Setting these fields fires their watchers, which call resetFields, so
                        // any plans loaded earlier are discarded here.
                        operatorField.setText(operatorName);
                        circleIdText.setText(circleID);
                        circleField.setText(circleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        operatorIdText.setText("0");
                        circleIdText.setText("0");
                        circleField.setText("");
                        operatorField.setText("");
                        planItems = new ArrayList<>();
                        mobilePlans = new ArrayList<>();
                    }
                }
            } else if (requestState.compareTo(stateFetchPlanRecords) == 0) { // Fetch Plan Details
                // Each record whose desc is not the text "null" becomes an item built from rs and
                // desc. PlansActivity opens under code 5477 even after a parse failure, in which
                // case it receives an empty list.
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    planItems = new ArrayList<>();
                    JSONArray array = jsonObj.getJSONArray("records");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String planDesc = jsonObject.getString("desc");
                        if (!planDesc.equals("null")) {
                            String amount = jsonObject.getString("rs");
                            planItems.add(new ListDataItem(0, amount, planDesc));
                        }
                    }
                    if (planItems.size() == 0) {
                        planItems = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    planItems = new ArrayList<>();
                    mobilePlans = new ArrayList<>();
                }
                Intent intent = new Intent(MobileActivity.this, PlansActivity.class);
                intent.putExtra("Plans", planItems);
                startActivityForResult(intent, 5477);
            } else if (requestState.compareTo(stateLoadOperators) == 0) { // Load Operators
                // The reply "1" means no package is assigned. Any other reply replaces the current
                // service type's operator list with the parsed array.
                if (response.equals("1")) {
                    AppHelper.showToast(MobileActivity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    if (serviceType.equals("Prepaid-Mobile"))
                        prepaidOperators = new ArrayList<>();
                    else
                        postpaidOperators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");
                            // The image is null at first. OperatorImageTask fills it in after the
                            // download, so code that reads images right after this load may get
                            // none.
                            Operator operator = new Operator(operatorID, operatorName, imageName, null);

                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }
                            // One background download starts per operator, and each download
                            // writes back into the list by operator ID.
                            new OperatorImageTask().execute(operator);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The circle list request goes out whether the operator list parsed or not, and
                // even after the "1" reply.
                new CircleListRequest(MobileActivity.this, MobileActivity.this, MobileActivity.this, 11).execute();
            } else if (requestState.compareTo(stateCashback) == 0) { // Cashback
                // A cashback reply with status "1" shows a dialog containing the commission label,
                // the rupee sign and the message, for example the commission text, then the rupee
                // sign, then 2.50. Any other status shows the message as a toast.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        String cashbackText = getResources().getString(R.string.commission) + ": "
                                + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setMessage(cashbackText);
                        alert.setPositiveButton(R.string.ok, new AlertDismissListener());
                        alert.create().show();
                    } else {
                        AppHelper.showToast(MobileActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateLoadPlanCategories) == 0) { // Load Plan Categories
                // Only status "1" is parsed. A data object that contains "id" holds nested
                // categories, then headings, then plans. Without "id", a flat plans array is
                // grouped under the category names.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject responseObj = jsonObject.getJSONObject("response");
                        JSONObject data = responseObj.getJSONObject("data");
                        if (data.has("id")) {
                            JSONArray cats = data.getJSONArray("categories");
                            mobilePlans = new ArrayList<>();
                            for (int x = 0; x < cats.length(); x++) {
                                JSONObject co = cats.getJSONObject(x);
                                String category = co.getString("name");
                                JSONArray con = co.getJSONArray("headings");
                                ArrayList<MobilePlanHeading> headingList = new ArrayList<>();
                                for (int L = 0; L < con.length(); L++) {
                                    JSONObject ci = con.getJSONObject(L);
                                    String name = ci.getString("name");

                                    JSONArray plans = ci.getJSONArray("plans");
                                    ArrayList<MobilePlanDetails> details = new ArrayList<>();
                                    for (int p = 0; p < plans.length(); p++) {
                                        JSONObject planObj = plans.getJSONObject(p);
                                        String id = planObj.getString("id");
                                        String benifitsTitle = planObj.getString("benifits_title");
                                        String benifitsDescription = planObj.getString("benifits_description");
                                        String selected = planObj.getString("selected");
                                        String amount = planObj.getString("amount");
                                        String validity = planObj.getString("validity");
                                        String validityUnit = planObj.getString("validity_unit");
                                        // Validity and unit are joined for display, so "28" and
                                        // "days" become "28 days". A validity of "0" leaves the
                                        // unit alone.
                                        if (!validity.equals("0"))
                                            validityUnit = validity + " " + validityUnit;
                                        // A non-empty title is put in front of the description, so
                                        // "Combo" and "1.5GB/day" become "Combo - 1.5GB/day".
                                        if (!benifitsTitle.equals(""))
                                            benifitsDescription = benifitsTitle + " - " + benifitsDescription;
                                        details.add(new MobilePlanDetails(benifitsDescription, amount, validityUnit));
                                    }
                                    headingList.add(new MobilePlanHeading(name, details));
                                }
                                // The nested form stores its plans under headings with empty
                                // details and the flag true. The flat form below stores details
                                // directly with the flag false.
                                MobilePlan mobilePlan = new MobilePlan(category, new ArrayList<>(), true, headingList);
                                mobilePlans.add(mobilePlan);
                            }

                        } else {
                            JSONArray plans = data.getJSONArray("plans");
                            JSONArray cats = data.getJSONArray("categories");
                            mobilePlans = new ArrayList<>();
                            for (int x = 0; x < cats.length(); x++) {
                                JSONObject co = cats.getJSONObject(x);
                                String category = co.getString("name");
                                ArrayList<MobilePlanDetails> details = new ArrayList<>();
                                // Every plan is scanned once per category, and a plan whose
                                // category matches no listed name is never shown. Every key read
                                // here must be present, because getString throws on a missing one
                                // and that stops parsing for all remaining categories.
                                for (int i = 0; i < plans.length(); i++) {
                                    JSONObject planObj = plans.getJSONObject(i);
                                    String planCategory = planObj.getString("category");
                                    if (planCategory.equals(category)) {
                                        String amount = planObj.getString("amount");
                                        String validity = planObj.getString("validity");
                                        String location = planObj.getString("location");
                                        String talktime = planObj.getString("talktime");
                                        String description = planObj.getString("description");
                                        String regularTalktime = planObj.getString("regular_talktime");
                                        String planData = planObj.getString("data");
                                        String sms = planObj.getString("sms");
                                        String unlimitedCalls = planObj.getString("unlimited_calls");
                                        details.add(new MobilePlanDetails(description, amount, validity));
                                    }
                                }
                                MobilePlan mobilePlan = new MobilePlan(category, details, false, new ArrayList<>());
                                mobilePlans.add(mobilePlan);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // MobilePlansActivity opens whatever the outcome of parsing, so after an exception
                // it shows only the categories built before the failure.
                Intent intent = new Intent(MobileActivity.this, MobilePlansActivity.class);
                intent.putExtra("Plans", mobilePlans);
                startActivityForResult(intent, 5477);
            } else if (requestState.compareTo(stateLoadPlans) == 0) {
                // The list is reset before parsing, so a failed or non-"1" reply opens the plans
                // screen with nothing in it.
                mobilePlans = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject plans = jsonObject.getJSONObject("records");
                        // Each key of the records object becomes a category name. Its array of rs,
                        // desc and validity entries becomes that category's details.
                        Iterator<String> iter = plans.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            JSONArray planArray = plans.getJSONArray(key);
                            ArrayList<MobilePlanDetails> details = new ArrayList<>();
                            for (int i = 0; i < planArray.length(); i++) {
                                JSONObject planObj = planArray.getJSONObject(i);
                                String rs = planObj.getString("rs");
                                String desc = planObj.getString("desc");
                                String validity = planObj.getString("validity");
                                details.add(new MobilePlanDetails(desc, rs, validity));
                            }
                            MobilePlan mobilePlan = new MobilePlan(key, details, false, new ArrayList<>());
                            mobilePlans.add(mobilePlan);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(MobileActivity.this, MobilePlansActivity.class);
                intent.putExtra("Plans", mobilePlans);
                startActivityForResult(intent, 5477);
            } else if (requestState.compareTo(stateLoadCircles) == 0) { // load circles
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // circle_show "1" gives true, and any other value gives false. operator_check
                    // is optional and keeps its previous value when absent. If parsing fails, both
                    // flags keep their previous values.
                    circleShow = (jsonObject.getString("circle_show").equals("1")) ? true : false;
                    if (jsonObject.has("operator_check")) {
                        operatorCheck = (jsonObject.getString("operator_check").equals("1")) ? true : false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!circleShow)
                    circleLayout.setVisibility(View.GONE);
                else
                    circleLayout.setVisibility(View.VISIBLE);

                // With the circle row hidden, no circle list is needed, so applyIntentData runs at
                // once. Otherwise the circle list is requested and applyIntentData follows when it
                // arrives.
                if (!circleShow) {
                    applyIntentData();
                } else {
                    new CircleListRequest(MobileActivity.this, MobileActivity.this, MobileActivity.this, 11).execute();
                }
            } else if (requestState.compareTo(stateViewBill) == 0) { // view bill
                try {
                    // The confirm intent is built from the form first. The bill reply decides
                    // whether it is started at all.
                    Intent intent = new Intent(MobileActivity.this, MobileRechargeConfirm.class);
                    intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    intent.putExtra("Operator", operatorField.getText().toString().trim());
                    intent.putExtra("Circle", circleField.getText().toString().trim());
                    intent.putExtra("Amount", amountField.getText().toString());
                    intent.putExtra("ServiceType", serviceType);
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    intent.putExtra("CircleID", circleIdText.getText().toString().trim());
                    String serviceTypeID;
                    if (serviceType.equals("Prepaid-Mobile"))
                        serviceTypeID = String.valueOf(1);
                    else
                        serviceTypeID = String.valueOf(2);
                    intent.putExtra("ServiceTypeID", serviceTypeID);
                    Bitmap operatorImage;
                    if (serviceType.equals("Prepaid-Mobile")) {
                        operatorImage = AppHelper.getOperatorImage(prepaidOperators, operatorIdText.getText().toString());
                    } else {
                        operatorImage = AppHelper.getOperatorImage(postpaidOperators, operatorIdText.getText().toString());
                    }
                    intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(operatorImage));
                    intent.putExtra("Plan", planText.getText().toString().trim());
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String outputMessage = jsonObject.getString("message");
                    // Only status "1" opens the confirm screen, under code 2001, with the due
                    // date, amount, name and the whole bill object as extras. Any other status
                    // toasts the message. An exception from a missing bill key means nothing opens
                    // and nothing is shown.
                    if (status.equals("1")) {
                        JSONObject billObject = jsonObject.getJSONObject("bill");
                        String consumerNumber = billObject.getString("consumer_number");
                        String dueDate = billObject.getString("due_date");
                        String billAmount = billObject.getString("amount");
                        String name = billObject.getString("name");
                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", billAmount);
                        intent.putExtra("Name", name);
                        intent.putExtra("BillDetails", billObject.toString());
                        startActivityForResult(intent, 2001);
                    } else {
                        AppHelper.showToast(MobileActivity.this, outputMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateAddMoneyOptions) == 0) { // Get Add Money Options
                showAddMoneyDialog(response);
            }
        }
    }

    // Show Add Money Options Dialog
    public final void showAddMoneyDialog(String response) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            JSONObject jsonObject = new JSONObject(response);
            Boolean upiStatus = jsonObject.getString("upi").equals("1");
            Boolean upiAppsStatus = jsonObject.getString("upi_apps").equals("1");
            String upiMsg = jsonObject.getString("upi_msg");
            String upiAppMsg = jsonObject.getString("upi_app_msg");
            Boolean pgStatus = jsonObject.getString("pgw_status").equals("1");
            Boolean pgNetBankingStatus = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pgUpiStatus = jsonObject.getString("pgw_upi").equals("1");
            // Several keys have fallbacks: the newer name is used when present and the older one
            // otherwise. For example, pgw_debit_card is read if present, else pgw_card.
            Boolean pgDebitCardStatus = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean pgCreditCardStatus = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean pgWalletStatus = jsonObject.getString("pgw_wallet").equals("1");
            String pgMsg = jsonObject.getString("pgw_msg");
            String ccMsg = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            // If there is no separate debit card message, the general gateway message is shown
            // instead.
            String dcMsg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgMsg;
            String nbMsg = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String pgUpiMsg = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String walletMsg = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");
            // The VPA option is optional. If cashfree_vpa is absent the row stays hidden, and the
            // message and address become empty strings.
            Boolean vpaStatus = jsonObject.has("cashfree_vpa") ? Boolean.valueOf(jsonObject.getString("cashfree_vpa").equals("1"))
                    : Boolean.FALSE;
            String vpaMsg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            final String vpaAddress = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upi = dialogView.findViewById(R.id.upi_layout);
            RoundRectView bank = dialogView.findViewById(R.id.bank_layout);
            RoundRectView upiApps = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView icici = dialogView.findViewById(R.id.icici_layout);
            RoundRectView collectPay = dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUpi = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCreditCard = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDebitCard = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNetBanking = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWallet = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpa = dialogView.findViewById(R.id.vpa_layout);
            TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);
            tvUPIMsg.setText(upiMsg);
            tvUPIAppMsg.setText(upiAppMsg);
            // This dialog always hides the ICICI and collect-pay rows and never changes the bank
            // row's visibility.
            tvICICIMsg.setText("");
            tvPGUPIMsg.setText(pgUpiMsg);
            tvPGCCMsg.setText(ccMsg);
            tvPGDCMsg.setText(dcMsg);
            tvPGNBMsg.setText(nbMsg);
            tvPGWalletMsg.setText(walletMsg);
            tvVPAMsg.setText(vpaMsg);

            if (upiStatus) {
                upi.setVisibility(View.VISIBLE);
            } else {
                upi.setVisibility(View.GONE);
            }

            if (upiAppsStatus) {
                upiApps.setVisibility(View.VISIBLE);
            } else {
                upiApps.setVisibility(View.GONE);
            }

            icici.setVisibility(View.GONE);
            collectPay.setVisibility(View.GONE);

            // pgw_status acts as a master switch. When it is off, all five gateway rows are hidden
            // no matter what their own flags say.
            if (pgStatus) {
                if (pgUpiStatus) {
                    pgUpi.setVisibility(View.VISIBLE);
                } else {
                    pgUpi.setVisibility(View.GONE);
                }

                if (pgCreditCardStatus) {
                    pgCreditCard.setVisibility(View.VISIBLE);
                } else {
                    pgCreditCard.setVisibility(View.GONE);
                }

                if (pgDebitCardStatus) {
                    pgDebitCard.setVisibility(View.VISIBLE);
                } else {
                    pgDebitCard.setVisibility(View.GONE);
                }

                if (pgNetBankingStatus) {
                    pgNetBanking.setVisibility(View.VISIBLE);
                } else {
                    pgNetBanking.setVisibility(View.GONE);
                }

                if (pgWalletStatus) {
                    pgWallet.setVisibility(View.VISIBLE);
                } else {
                    pgWallet.setVisibility(View.GONE);
                }
            } else {
                pgUpi.setVisibility(View.GONE);
                pgCreditCard.setVisibility(View.GONE);
                pgDebitCard.setVisibility(View.GONE);
                pgNetBanking.setVisibility(View.GONE);
                pgWallet.setVisibility(View.GONE);
            }

            if (vpaStatus) {
                vpa.setVisibility(View.VISIBLE);
            } else {
                vpa.setVisibility(View.GONE);
            }

            alert.setView(dialogView);
            final AlertDialog dialog = alert.create();
            // A transparent window background lets the rounded row layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Listeners are attached after show. Each one dismisses the dialog before starting its
            // screen, so going back returns to this form rather than to the dialog.
            upi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoney.class);
                    startActivity(intent);
                }
            });

            bank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, FundRequest.class);
                    startActivity(intent);
                }
            });

            upiApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            icici.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collectPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            pgUpi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // All five gateway rows open AddMoneyCashfree. Only the single boolean extra
                    // that each row sets tells them apart.
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCreditCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDebitCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNetBanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            vpa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfreeVPA.class);
                    // vpaAddress is final so this listener can capture it. It may be an empty
                    // string when the reply has no vpa key.
                    intent.putExtra("vpa", vpaAddress);
                    startActivity(intent);
                }
            });

            ViewUtils.applyTouchEffect(upi, bank, upiApps, icici, collectPay, pgUpi, pgCreditCard, pgDebitCard,
                    pgNetBanking, pgWallet, vpa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Perform Operations After Circle List Call
    public final void applyIntentData() {
        //Receive Intent Data
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") &&
                intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            // Set Mobile Number
            mobileNumberField.setText(intent.getStringExtra("Number"));

            //  Set Operator
            operatorField.setText(intent.getStringExtra("Operator"));
            // The field setText calls fire their watchers. The operator and circle ones call
            // resetFields and leave the ID texts alone, so the IDs set here remain.
            circleIdText.setText(intent.getStringExtra("CircleID"));

            //  Set Circle
            circleField.setText(intent.getStringExtra("Circle"));

            //  Set Amount
            amountField.setText(intent.getStringExtra("Amount"));
            operatorIdText.setText(intent.getStringExtra("OperatorID"));
        } else {
            if (operatorCheck && serviceType.equals("Prepaid-Mobile")) {
                //Lookup Operator
                mobileNumberField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // After each edit, a non-empty number that fails AppHelper.isValidMobile
                        // gets an error. A valid one sends a lookup request, so every valid edit
                        // sends its own request.
                        String mobile = FormUtils.getTrimmedText(mobileNumberField);
                        if (mobile.length() > 0) {
                            if (!AppHelper.isValidMobile(mobile)) {
                                mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileNumberField.requestFocus();
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                FormUtils.putTrimmedParam(mobileNumberField, params, "number");
                                String serviceTypeID;
                                if (serviceType.equals("Prepaid-Mobile"))
                                    serviceTypeID = "1";
                                else
                                    serviceTypeID = "2";
                                params.put("service_type", AppHelper.encryptString(serviceTypeID));

                                // The state is set just before execute, so onResponse reads the
                                // reply as an operator lookup.
                                requestState = stateLookupOperator;
                                new ApiRequest(MobileActivity.this, MobileActivity.this, ApiUrls.LOOKUP_OPERATOR_URL, params, MobileActivity.this, true).execute();
                            }
                        }
                        // Plan data is cleared on every number edit, including an edit that
                        // empties the field, so plans fetched for an older number never carry
                        // over.
                        resetFields(MobileActivity.this);
                    }
                });
            }
        }
    }

    // Plans Button Click Event
    public final void fetchOperator() {
        Boolean showProgress = true;
        if (serviceType.equals("Prepaid-Mobile")) {
            if (InputHelper.editTextEquals(mobileNumberField, "")) {
                mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumberField.requestFocus();
            } else if (!(FormUtils.getTextLength(mobileNumberField) == 10 && FormUtils.isNumeric(mobileNumberField))) {
                mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumberField.requestFocus();
            } else if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
                AppHelper.showToast(MobileActivity.this, getResources().getString(R.string.please_select_operator));
            } else {
                HashMap<String, String> params = new HashMap<>();
                FormUtils.putTrimmedParam(mobileNumberField, params, "number");
                // The operator ID is sent encrypted through AppHelper, while the number goes
                // through FormUtils.putTrimmedParam.
                params.put("operator", AppHelper.encryptString(operatorIdText.getText().toString()));

                requestState = stateFetchPlanRecords;
                new ApiRequest(MobileActivity.this, MobileActivity.this, ApiUrls.FETCH_PLAN_RECORDS,
                        params, MobileActivity.this, showProgress).execute();
            }
        }
    }

    // Proceed Recharge Button Click Event
    public void onProceedRechargeClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(MobileActivity.this, MobileRechargeConfirm.class);
            InputHelper.putTrimmedExtra(mobileNumberField, intent, "MobileNumber");
            InputHelper.putTrimmedExtra(operatorField, intent, "Operator");
            InputHelper.putTrimmedExtra(circleField, intent, "Circle");
            intent.putExtra("Amount", amountField.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            FormUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            FormUtils.putTextExtra(circleIdText, intent, "CircleID");
            String serviceTypeID;
            if (serviceType.equals("Prepaid-Mobile"))
                serviceTypeID = String.valueOf(1);
            else
                serviceTypeID = String.valueOf(2);
            intent.putExtra("ServiceTypeID", serviceTypeID);
            Bitmap operatorImage;
            if (serviceType.equals("Prepaid-Mobile")) {
                // The image is looked up by operator ID in the current type's list. It can still
                // be missing if OperatorImageTask has not finished yet.
                operatorImage = AppHelper.getOperatorImage(prepaidOperators, operatorIdText.getText().toString());
            } else {
                operatorImage = AppHelper.getOperatorImage(postpaidOperators, operatorIdText.getText().toString());
            }
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(operatorImage));
            FormUtils.putTextExtra(planText, intent, "Plan");
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure wins: number present, number 10
     * characters and valid, operator chosen, circle chosen (only when circleShow), and amount
     * above zero. Operator and circle failures only toast and return early, so no field gets focus
     * for them.
     */
    public final Boolean validateInputs() {
        String mobile = FormUtils.getTrimmedText(mobileNumberField);
        String amountText = amountField.getText().toString().trim();
        Double amount = 0.0;
        Boolean validate = false;
        View focusView = null;

        if (mobile.equals("")) {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileNumberField;
            validate = false;
        } else if (mobile.length() != 10 || !AppHelper.isValidMobile(mobile)) {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileNumberField;
            validate = false;
        } else if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
            validate = false;
            AppHelper.showToast(MobileActivity.this, getResources().getString(R.string.please_select_operator));
            return validate;
        } else if (circleShow && (InputHelper.textEquals(circleIdText, "") || InputHelper.textEquals(circleIdText, "0"))) {
            validate = false;
            AppHelper.showToast(MobileActivity.this, getResources().getString(R.string.please_select_circle));
            return validate;
        } else {
            // If the text does not parse, amount stays 0.0 and is rejected. So "abc" and "" fail,
            // "-5" fails the sign check, and "10" passes.
            try {
                amount = Double.parseDouble(amountText);
            } catch (Exception ignored) {
            }

            if (amount.compareTo(0.0) <= 0) {
                amountField.setError(getResources().getString(R.string.please_enter_amount));
                focusView = amountField;
                validate = false;
            } else {
                validate = true;
            }
        }

        if (focusView != null) {
            focusView.requestFocus();
        }
        return validate;
    }

    // Cashback Button Click Event
    public void onCashbackClick(View view) {
        if (validateInputs()) {
            Boolean showProgress = true;
            String amount = amountField.getText().toString();
            // Setting the state before execute makes onResponse show the reply as a cashback
            // dialog or toast.
            requestState = stateCashback;
            int serviceTypeId;
            if (serviceType.equals("Prepaid-Mobile"))
                serviceTypeId = 1;
            else
                serviceTypeId = 2;
            HashMap<String, String> params = new HashMap<>();
            params.put("service_type", AppHelper.encryptString(String.valueOf(serviceTypeId)));
            FormUtils.putTrimmedParam(mobileNumberField, params, "number");
            FormUtils.putTextParam(operatorIdText, params, "operator_id");
            params.put("amount", AppHelper.encryptString(amount));
            new ApiRequest(MobileActivity.this, MobileActivity.this, ApiUrls.CASHBACK_URL, params, MobileActivity.this, showProgress).execute();
        }
    }

    /**
     * Starts free-form speech input. If starting it throws, for example because no recognizer is
     * installed, a toast says voice search is not supported.
     */
    public void onVoiceInputClick(View view) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");

            startActivityForResult(intent, voiceRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showToast(MobileActivity.this,
                    getResources().getString(R.string.voice_search_not_supported));
        }
    }

    // Add Money Button Click Event
    public void onAddMoneyClick(View view) {
        requestState = stateAddMoneyOptions;
        new ApiRequest(MobileActivity.this, MobileActivity.this, ApiUrls.ADD_MONEY_OPTIONS, new HashMap<String, String>(), MobileActivity.this, true).execute();
    }

    // Pick a phone number from contacts
    public final void openContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppHelper.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Builds a second add-money dialog from flags supplied by the caller instead of a server
     * reply. The VPA row is always hidden and its listener only closes the dialog. The other rows
     * use listener classes that receive this activity and the dialog.
     */
    @Override
    public final void showPaymentMenu(Boolean upiStatus, Boolean upiAppsStatus, Boolean bankStatus, Boolean iciciStatus, Boolean collectPayStatus, Boolean vpaStatus, String upiMsg, String upiAppsMsg, String bankMsg, String iciciMsg, Boolean pgStatus, String pgMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog, null);
        RoundRectView upi = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bank = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiApps = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGateway = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView icici = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPay = dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpa = dialogView.findViewById(R.id.vpa_layout);
        TextView tvUPIMsg = dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = dialogView.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPGMsg = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = dialogView.findViewById(R.id.tvICICIMsg);
        TextView tvVPAMsg = dialogView.findViewById(R.id.tvVPAMsg);
        tvUPIMsg.setText(upiMsg);
        tvUPIAppMsg.setText(upiAppsMsg);
        tvPGMsg.setText(pgMsg);
        tvICICIMsg.setText(iciciMsg);
        tvVPAMsg.setText("");

        if (upiStatus) {
            upi.setVisibility(View.VISIBLE);
        } else {
            upi.setVisibility(View.GONE);
        }

        if (upiAppsStatus) {
            upiApps.setVisibility(View.VISIBLE);
        } else {
            upiApps.setVisibility(View.GONE);
        }

        if (pgStatus) {
            paymentGateway.setVisibility(View.VISIBLE);
        } else {
            paymentGateway.setVisibility(View.GONE);
        }

        if (iciciStatus) {
            icici.setVisibility(View.VISIBLE);
        } else {
            icici.setVisibility(View.GONE);
        }

        if (collectPayStatus) {
            collectPay.setVisibility(View.VISIBLE);
        } else {
            collectPay.setVisibility(View.GONE);
        }

        vpa.setVisibility(View.GONE);

        alert.setView(dialogView);
        AlertDialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        upi.setOnClickListener(new MobileAddMoneyClickListener(this, dialog));
        bank.setOnClickListener(new MobileFundRequestClickListener(this, dialog));
        upiApps.setOnClickListener(new MobileUpiAppClickListener(this, dialog));
        paymentGateway.setOnClickListener(new MobileAddMoneyPaytmClickListener(this, dialog));
        icici.setOnClickListener(new MobileAddMoneyIciciClickListener(this, dialog));
        collectPay.setOnClickListener(new MobileCollectPayClickListener(this, dialog));
        vpa.setOnClickListener(new DialogCloseClickListener(dialog));

        ViewUtils.applyTouchEffect(upi, bank, upiApps, paymentGateway, icici, collectPay);
    }

    /**
     * Downloads an operator's icon off the main thread, then swaps in a copy of the operator that
     * carries the bitmap. The operator is kept in a field so onPostExecute, which runs on the main
     * thread, knows which entry to replace.
     */
    public final class OperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... params) {
            Bitmap bitmap = null;
            operator = params[0];
            // An empty image name skips the download. The entry is still replaced, with a null
            // bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.OPERATOR_IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL imageURL = new URL(url);
                    bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(imageURL));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(),
                    operator.getImage_name(), bitmap);
            ArrayList<Operator> operatorList;
            if (serviceType.equals("Prepaid-Mobile")) {
                operatorList = prepaidOperators;
            } else {
                operatorList = postpaidOperators;
            }
            // The entry is found again by operator ID in whichever list is current, so the
            // replacement lands in a list rebuilt after the task started.
            operatorList.set(AppHelper.getOperatorIndex(operatorList, operator.getOperator_id()), op);
        }
    }

    // Show Recent Recharge List
    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> items) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }
            View recentRechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImg = recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargeView.findViewById(R.id.tvNumber);
            TextView rechargeAmount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView rechargeStatus = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeDetails = items.get(i);
            final String rechargeID = rechargeDetails.get("recharge_id");
            final String operatorID = rechargeDetails.get("operator_id");
            String imageName = rechargeDetails.get("operator_image");
            AppHelper.loadBannerImage(this, operatorImg, imageName);
            tvNumber.setText(rechargeDetails.get("number"));
            rechargeAmount.setText(rechargeDetails.get("amount"));
            rechargeDate.setText(rechargeDetails.get("date"));
            final String status = rechargeDetails.get("status");
            // A null status value here throws, because equals is called on it.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.green));
                rechargeStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                rechargeStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                rechargeStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                rechargeStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                rechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                rechargeStatus.setText(R.string.request);
            }

            recentRechargeView.setOnClickListener(new RecentRechargeClickListener(MobileActivity.this, status, rechargeID));
            ViewUtils.applyTouchEffect(recentRechargeView);

            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Result Handler
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri contactUri = data.getData();
                String mobileNumber;
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                // A contact URI with no rows leaves the number field unchanged.
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                mobileNumber = cursor.getString(phoneIndex);
                // After separators are removed, a number longer or shorter than 10 characters
                // loses a leading "+91" or "91". So "+91 98765 43210" becomes "+919876543210" and
                // then "9876543210". A 10-digit number that begins with 91 is kept whole.
                mobileNumber = PhoneNumberUtils.stripSeparators(mobileNumber);
                if (mobileNumber.length() != 10) {
                    if (mobileNumber.startsWith("+91")) {
                        mobileNumber = mobileNumber.substring(3);
                    } else if (mobileNumber.startsWith("91")) {
                        mobileNumber = mobileNumber.substring(2);
                    }
                }
                mobileNumberField.setText(mobileNumber);
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK) {
            if (data != null) {
                String opID = data.getStringExtra("OperatorID");
                String opName = data.getStringExtra("OperatorName");
                // The operatorField setText fires its watcher, which clears plans fetched for the
                // previous operator.
                operatorIdText.setText(opID);
                operatorField.setText(opName);
            }
        } else if (requestCode == 1654 && resultCode == RESULT_OK) {
            if (data != null) {
                String cirleID = data.getStringExtra("CircleID");
                String circleName = data.getStringExtra("CircleName");
                circleIdText.setText(cirleID);
                circleField.setText(circleName);
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK) {
            if (data != null) {
                String amount = data.getStringExtra("Amount");
                // Both PlansActivity and MobilePlansActivity use code 5477. The amount watcher
                // then shows the matching plan description if planItems still holds that amount.
                amountField.setText(amount);
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK) {
            if (data != null) {
                String proceedStatus = data.getStringExtra("Response");
                String amount = data.getStringExtra("Amount");
                String message;
                // Only a submitted recharge shows the summary dialog, which cannot be cancelled
                // and whose OK button closes the screen. Other known statuses show a toast, and
                // unknown ones show nothing. A null Response throws.
                if (proceedStatus.equals(ResponseStatus.RECHARGE_SUBMITTED.toString())) {
                    message = getResources().getString(R.string.recharge_request_submitted);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                    TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    Button btnOK = dialogView.findViewById(R.id.btnOk);
                    tvTitle.setText(message);
                    Bitmap operatorImage;
                    // The dialog shows the form's current values, so it reflects what was on
                    // screen when confirmation returned, not values sent back by the confirm
                    // screen.
                    if (serviceType.equals("Prepaid-Mobile"))
                        operatorImage = AppHelper.getOperatorImage(prepaidOperators, operatorIdText.getText().toString());
                    else
                        operatorImage = AppHelper.getOperatorImage(postpaidOperators, operatorIdText.getText().toString());
                    ivOperator.setImageBitmap(operatorImage);
                    tvNumber.setText(mobileNumberField.getText().toString().trim());
                    String operatorCircle = operatorField.getText().toString() + ", " + circleField.getText().toString();
                    tvOperator.setText(operatorCircle);
                    String amt = getResources().getString(R.string.rupee) + " " + amount;
                    tvAmount.setText(amt);
                    builder.setView(dialogView);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();
                    // MobileDismissFinishListener receives both this activity and the dialog.
                    // Because the dialog cannot be cancelled, its OK button is the only way out.
                    btnOK.setOnClickListener(new MobileDismissFinishListener(this, alertDialog));

                    ViewUtils.applyTouchEffect(btnOK);
                    return;
                } else if (proceedStatus.equals(ResponseStatus.LOW_BALANCE.toString())) {
                    message = getResources().getString(R.string.your_balance_is_low);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                    message = getResources().getString(R.string.please_enter_valid_amount);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.TRY_LATER.toString())) {
                    message = getResources().getString(R.string.try_after_sometime);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                    message = getResources().getString(R.string.circle_not_active);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                    message = getResources().getString(R.string.operator_not_active);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                    message = getResources().getString(R.string.system_error_please_contact_admin);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                    message = getResources().getString(R.string.system_down);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                    message = getResources().getString(R.string.service_down);
                    AppHelper.showToast(MobileActivity.this, message);
                } else if (proceedStatus.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                    message = getResources().getString(R.string.service_not_active);
                    AppHelper.showToast(MobileActivity.this, message);
                }
            }
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            if (data != null) {
                // The Response extra and this activity are passed to AppHelper.showRechargePopup
                // to display.
                AppHelper.showRechargePopup(data.getStringExtra("Response"), this, this);
            }
        } else if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {
            //getting all the matches
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            //displaying the first match
            String mobileNumber = matches.get(0);
            // Spaces and other separators are removed first, so a spoken "98765 43210" becomes
            // "9876543210" before it is validated.
            mobileNumber = PhoneNumberUtils.stripSeparators(mobileNumber);
            Boolean valid = AppHelper.isValidMobile(mobileNumber);
            if (valid)
                mobileNumberField.setText(mobileNumber);
            else
                AppHelper.showToast(MobileActivity.this,
                        getResources().getString(R.string.invalid_mobile_number));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 6571 matches the request made by the contact button, so access granted there goes
        // straight on to the picker.
        switch (requestCode) {
            case 6571: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    openContactPicker();
                } else {
                    // permission denied
                    AppHelper.showToast(MobileActivity.this,
                            getResources().getString(R.string.permission_denied));
                }
            }
            break;
        }
    }

    // Clear Plans
    public static void resetFields(MobileActivity activity) {
        activity.planText.setText("");
        activity.planItems = new ArrayList<>();
        activity.mobilePlans = new ArrayList<>();
    }

    @Override
    public final void onMessage(String message) {
        walletBalanceText.setText(message);
    }

    @Override
    public final void onResume() {
        super.onResume();
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(MobileActivity.this, MobileActivity.this,
                MobileActivity.this, false, 3).execute();
    }

    public void onViewPlanClick(View view) {
        if (serviceType.equals("Prepaid-Mobile")) {

        }
    }

    /**
     * Needs an operator ID other than "" or "0", then opens DTHPlanImage with the trimmed ID.
     */
    public void onPlanSheetClick(View view) {
        if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
            AppHelper.showToast(MobileActivity.this, getResources().getString(R.string.please_select_operator));
        } else {
            Intent intent = new Intent(MobileActivity.this, DTHPlanImage.class);
            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * validateInputs also requires a valid number, a circle when shown, and an amount above zero
     * before a bill is fetched. Only the number and operator ID are sent, and onResponse opens the
     * confirm screen when the bill comes back.
     */
    public void onViewBillClick(View view) {
        if (validateInputs()) {
            String url = ApiUrls.VIEW_BILL_URL;
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTrimmedParam(mobileNumberField, params, "mobile_number");
            FormUtils.putTextParam(operatorIdText, params, "operator_id");
            // Set last, right before execute, so the reply is parsed as a bill.
            requestState = stateViewBill;

            new ApiRequest(this, this, url, params, this, true).execute();
        }
    }
}
