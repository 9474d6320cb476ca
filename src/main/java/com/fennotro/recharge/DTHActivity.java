/*
 * Runs the DTH recharge screen. The user enters a customer number, picks an operator and an
 * amount, and can then look up customer details, check commission, open add-money options or move
 * on to a customer-info screen that confirms the recharge. Each server call sets requestType first
 * and passes this activity as its listener, so onResponse uses that shared field to decide how to
 * read the reply: as the operator list, customer details, commission or add-money options. The
 * operator list loaded at start is kept in operators, and background tasks later swap in each
 * operator's icon. Results from child screens come back through onActivityResult, which routes
 * them by request code.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.BalanceListener;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import payment.PaymentMenuListener;
import app.plans.DialogDismissListener;
import app.plans.DialogInterfaceDismissListener;
import app.plans.DthAddMoneyClickListener;
import app.plans.DthAddMoneyIciciClickListener;
import app.plans.DthAddMoneyListener;
import app.plans.DthCollectPayClickListener;
import app.plans.DthCollectPayListener;
import app.plans.DthCreditCardCashfreeClickListener;
import app.plans.DthDebitCardCashfreeClickListener;
import app.plans.DthDismissFinishListener;
import app.plans.DthFundRequestClickListener;
import app.plans.DthFundRequestListener;
import app.plans.DthHistoryClickListener;
import app.plans.DthIciciAddMoneyListener;
import app.plans.DthNetBankingListener;
import app.plans.DthPaytmAddMoneyListener;
import app.plans.DthSelectUpiListener;
import app.plans.DthUpiAppClickListener;
import app.plans.DthUpiCashfreeClickListener;
import app.plans.DthVpaAddMoneyListener;
import app.plans.DthWalletAddMoneyListener;
import requests.OperatorListRequest;
import app.tracker.ApiResponseHandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.sr_plus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements these callback interfaces so the request helpers that receive this activity can call
 * back into onResponse, onMessage, showPaymentMenu and showRecentRecharges.
 */
public class DTHActivity extends AppCompatActivity implements ResponseListener, BalanceListener, MessageCallback, PaymentMenuListener {
    public EditText customerNumberInput, amountInput, operatorInput;
    public Button proceedButton;
    /**
     * operatorIdView holds the selected operator's id as text. Validation treats empty or "0" as
     * no selection, and every request and icon lookup reads the id from here, while operatorInput
     * only shows the operator name.
     */
    public TextView operatorIdView, walletBalanceView;
    public RoundRectView planDetailsView;
    public LinearLayout recentRechargeLayout;
    public AppCompatButton cashbackButton;
    public Button viewPlanButton;

    /**
     * Selects which branch of onResponse handles the next reply. onResponse receives only the body
     * and an error flag, so this field must be set to one of the four constants below before the
     * matching request is sent.
     */
    public Integer requestType = 0;
    /**
     * onResponse compares these by value with compareTo, so boxed Integer identity plays no part
     * in the match.
     */
    public final Integer requestOperators = 1, requestRecharge = 2, requestCommission = 3, requestAddMoney = 4;
    /**
     * Starts empty and is replaced by a new list when the operator reply is parsed; until then the
     * picker receives an empty list.
     */
    public ArrayList<Operator> operators = new ArrayList<Operator>();
    public static final int zero = 0;
    /**
     * Request code for the speech recognizer; onActivityResult matches it to read the spoken
     * customer number.
     */
    public int voiceRequestCode = 3012;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumberInput = (EditText)findViewById(R.id.txtCustomerNumber);
        amountInput = (EditText)findViewById(R.id.txtAmount);
        operatorInput = (EditText)findViewById(R.id.txtOperator);
        proceedButton = (Button)findViewById(R.id.btnProceed);
        operatorIdView = (TextView)findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout)findViewById(R.id.recent_recharge_layout);
        planDetailsView = (RoundRectView)findViewById(R.id.planDetailsView);
        TextView customerNameView = (TextView)findViewById(R.id.tvCustomerName);
        TextView planAmountView = (TextView)findViewById(R.id.tvPlanAmount);
        TextView balanceView = (TextView)findViewById(R.id.tvBalance);
        TextView dueDateView = (TextView)findViewById(R.id.tvDueDate);
        TextView lastRechargeView = (TextView)findViewById(R.id.tvLastRecharge);
        TextView lastRechargeDateView = (TextView)findViewById(R.id.tvLastRechargeDate);
        TextView planView = (TextView)findViewById(R.id.tvPlan);
        cashbackButton = (AppCompatButton)findViewById(R.id.btnCashback);
        viewPlanButton = (Button)findViewById(R.id.btnViewPlan);
        LinearLayout billLayout = (LinearLayout)findViewById(R.id.billLayout);

        // requestType is set before sending so that onResponse parses the reply as the operator
        // list and then applies any prefill from the launching intent.
        requestType = requestOperators;
        new ApiRequest(DTHActivity.this, DTHActivity.this, ApiUrls.DTH_OPERATORS, new HashMap<String, String>(),
                DTHActivity.this, true).send();
        planDetailsView.setVisibility(View.GONE);

        // Tapping the operator field opens the same picker as onChangeOperatorClick; the chosen id
        // and name come back under request code 9876.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorPicker();
            }
        });

        ViewUtils.addClickEffect(proceedButton, operatorInput, cashbackButton);
        // Asks for service status through OperatorListRequest; see fetchServiceStatus for what is
        // sent.
        fetchServiceStatus();

        viewPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View Plan needs a customer number and a selected operator before the
                // customer-details lookup is sent; its reply is handled by the requestRecharge
                // branch of onResponse.
                if(validateInputs(true)) {
                    fetchCustomerDetails();
                }
            }
        });
        ViewUtils.addClickEffect(viewPlanButton);

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do Nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Do Nothing
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wallet balance view is looked up here, before the handler starts, because onMessage
        // writes the balance text into it.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // Runs the handler again on every resume, with this activity passed in all three listener
        // slots, so its work repeats each time the screen comes back to the front.
        new ApiResponseHandler(DTHActivity.this, DTHActivity.this,  DTHActivity.this, false,3).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Returns false on the first failed check and reports only that one. An empty customer number
     * sets an error on that field and focuses it; otherwise an operator id that is empty or "0"
     * shows a toast. The amount takes no part in the result, so an empty amount passes here, and
     * onCashbackClick checks the amount separately.
     */
    public Boolean validateInputs(Boolean viewPlanButtonClicked) {
        Boolean result = true;
        String number = FormUtils.getTrimmedText(customerNumberInput);
        String amount = amountInput.getText().toString().trim();
        Double amountValue;

        // Text that cannot be parsed, including an empty field, falls back to 0.0; for example
        // "abc" gives 0.0.
        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception e) {
            amountValue = 0.0;
        }

        if(number.equals("")){
            result = false;
            customerNumberInput.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberInput.requestFocus();
        } else if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            result = false;
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.please_select_operator));
        }

        return result;
    }

    public void onProceedRechargeClick(View v) {
        // Proceed opens the customer-info screen in entry mode (isDetailsView false) without
        // looking up the customer first.
        if(validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    /**
     * Opens the same operator picker as tapping the operator field.
     */
    public void onChangeOperatorClick(View v) {
        openOperatorPicker();
    }

    public void onVoiceInputClick(View v) {
        // Starts a free-form speech recognizer. If the device has none, startActivityForResult
        // throws; the exception is caught and reported with a toast.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(intent, voiceRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3001 is the customer-info screen, started both by openCustomerInfo and by the
        // customer-details reply. Its Response extra is a status string, and its Amount extra is
        // the amount shown in the result dialog.
        if(requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String transactionNumber = data.getStringExtra("Amount");
            showRechargeResult(response, transactionNumber);
        }
        else if(requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            // Code 9876 is the operator picker. The id goes into operatorIdView and the name into
            // operatorInput, keeping the two in step.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);
        }
        else if(requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            // A result under 9874 with Status true submits the recharge; if Status is false or
            // absent, nothing is sent.
            Boolean Status = FormUtils.getBooleanExtra(data, "Status", false);
            if(Status) {
                HashMap<String, String> map = new HashMap<>();
                // Every value is encrypted with AppHelper.encryptString before sending, including
                // the empty promo code and the fixed values.
                FormUtils.putEncryptedInput(customerNumberInput, map, "dth_number");
                map.put("dth_operator", AppHelper.encryptString(operatorIdView.getText().toString().trim()));

                // The circle sent for this screen is always the fixed value 25.
                Integer circle = 25;
                map.put("dth_circle", AppHelper.encryptString(String.valueOf(circle)));
                map.put("dth_amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
                map.put("promocode_id", AppHelper.encryptString(""));
                map.put("checkToken", AppHelper.encryptString("1"));

                new PostRequest(DTHActivity.this, ApiUrls.DTH_RECHARGE, map).send();

                // The submitted dialog is shown right after the request is sent and uses the local
                // field values, not any reply to that request.
                showRechargeResult(ResponseStatus.RECHARGE_SUBMITTED.toString(), amountInput.getText().toString().trim());
            }
        } else if(requestCode == 6489 && resultCode == Activity.RESULT_OK && data != null) {
            // Code 6489 returns a chosen amount, which replaces the text in the amount field.
            String amount = data.getStringExtra("Amount");
            amountInput.setText(amount);
        } else if(requestCode == 3002 && resultCode == Activity.RESULT_OK && data != null) {
            // Code 3002 hands its Response extra to AppHelper.showRechargeResponse, passing this
            // activity in both of the remaining slots.
            AppHelper.showRechargeResponse(data.getStringExtra("Response"), DTHActivity.this, DTHActivity.this);
        } else if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Spaces are removed from the best match first, so "12 34 56" becomes "123456". The
            // check below only needs one run of digits somewhere in the text, so any text
            // containing a digit is copied into the field as it is. Text with no digit shows a
            // toast and leaves the field unchanged.
            String number = result.get(0).replaceAll(" ", "");

            String output = AppHelper.username;
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(number);
            if (!m.find()) {
                AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.invalid_customer_number));
                return;
            }

            customerNumberInput.setText(number);
        }
    }

    public void openOperatorPicker() {
        // Passes the service type DTH and the loaded operator list to SelectOperator; the choice
        // returns under 9876.
        Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
        intent.putExtra("ServiceType", "DTH");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    /**
     * isDetailsView is false when the user proceeds directly and true when the details lookup
     * found no record, so the next screen can tell the two cases apart. The operator icon is
     * looked up in operators by the current id and sent as bytes, and the screen's result returns
     * under 3001.
     */
    public void openCustomerInfo(Boolean isDetailsView) {
        Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
        InputHelper.putTrimmedExtra(customerNumberInput, intent, "CustomerNumber");
        InputHelper.putTrimmedExtra(amountInput, intent, "Amount");
        InputHelper.putTrimmedExtra(operatorInput, intent, "Operator");
        // The operator id comes from the TextView through FormUtils.putTextExtra, while the other
        // three extras are trimmed input text.
        FormUtils.putTextExtra(operatorIdView, intent, "OperatorID");
        intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(
                AppHelper.getOperatorImage(operators, operatorIdView.getText().toString())));
        intent.putExtra("IsDetailsView", isDetailsView);
        startActivityForResult(intent, 3001);
    }

    /**
     * Downloads one operator's icon off the main thread. Back on the main thread, it stores the
     * icon in operators by replacing that operator's entry with a copy that carries the bitmap.
     * One task is started per operator while the list is parsed.
     */
    public class OperatorIconLoader extends AsyncTask {
        public Operator operator;
        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            operator = ((Operator[]) objects)[0];
            if (!operator.getImage_name().equals("")) {
                // The icon URL is IMAGE_BASE_URL followed by the icon name sent by the server.
                String urlDisplay = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream and
                    // also records the request for Firebase Performance Monitoring.
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object bitmap) {
            super.onPostExecute(bitmap);
            // A new Operator is built with the same id, name and icon name plus the downloaded
            // bitmap, which may be null.
            Operator updatedOperator = new Operator(operator.getOperator_id(),
                    operator.getOperator_name(), operator.getImage_name(), (Bitmap) bitmap);

            // The slot is found by operator id in the current operators list, not by the position
            // the task started from.
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), updatedOperator);
            if (updatedOperator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Writes the callback's message straight into the wallet balance view found in onResume.
        walletBalanceView.setText(message);
    }

    /**
     * Dispatches on requestType to one of four branches; a reply flagged as an error is ignored
     * entirely.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            if (requestType.compareTo(requestOperators) == 0) {
                // A bare "1" from the operator request means no package is assigned, and shows a
                // toast instead of being parsed.
                if(!response.equals("1")) {
                    try {
                        // The list is rebuilt from scratch, so a later operator reply replaces
                        // earlier entries. If parsing stops at a bad element, the operators read
                        // before it stay, and the prefill below still runs.
                        operators = new ArrayList<Operator>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(operator);
                            // Each operator is added with a null bitmap and its icon load starts
                            // at once; the loader later swaps in the bitmap.
                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Prefill, for example a repeat recharge, happens only after the operators
                    // have loaded, and only when number, operator and its id are present (a
                    // customer id found from a mobile number comes without an amount).
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("OperatorID")) {
                        customerNumberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        // When the intent carries no Amount, getStringExtra returns null and
                        // TextView.setText treats null as empty, so the amount field is cleared.
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    }
                } else {
                    AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestType.compareTo(requestRecharge) == 0) {
                // Customer-details reply: two plain status strings are checked before the body is
                // read as JSON.
                if (response.equals(ResponseStatus.INCORRECT_CUSTOMER_DETAILS.toString())) {
                    AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.incorrect_customer_details));
                } else if (response.equals(ResponseStatus.RECORD_NOT_FOUND.toString())) {
                    AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.record_not_found));
                    // With no record found, the customer-info screen opens with isDetailsView true
                    // and only the values the user entered.
                    openCustomerInfo(true);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status field is compared as the text "true"; any other value shows
                        // the incorrect-details toast.
                        Boolean status = jsonObject.getString("status").equals("true");
                        if (status) {
                            // Every key here is read with getString, so a reply missing any of
                            // them throws JSONException, which is printed and nothing opens.
                            String monthlyPlan = jsonObject.getString("monthly_plan");
                            String accountBalance = jsonObject.getString("account_balance");
                            String customerName = jsonObject.getString("customer_name");
                            String nextDuePlan = jsonObject.getString("next_due");
                            String nextDueDate = jsonObject.getString("last_recharge_date");
                            String lastRecharge = jsonObject.getString("last_recharge");
                            String planDetails = jsonObject.getString("plan_details");

                            // Server fields are renamed into extras: monthly_plan becomes
                            // CustomerPlanAmount, plan_details becomes CustomerPlanName, next_due
                            // becomes NextDueDate, and last_recharge_date (held in nextDueDate)
                            // becomes LastRechargeDate.
                            Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
                            intent.putExtra("CustomerNumber", customerNumberInput.getText().toString().trim());
                            intent.putExtra("CustomerName", customerName);
                            intent.putExtra("CustomerPlanName", planDetails);
                            intent.putExtra("CustomerPlanAmount", monthlyPlan);
                            intent.putExtra("CustomerBalance", accountBalance);
                            intent.putExtra("Amount", amountInput.getText().toString().trim());
                            intent.putExtra("Operator", operatorInput.getText().toString().trim());
                            intent.putExtra("NextDueDate", nextDuePlan);
                            intent.putExtra("LastRechargeDate", nextDueDate);
                            intent.putExtra("LastRecharge", lastRecharge);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());

                            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(
                                    AppHelper.getOperatorImage(operators, operatorIdView.getText().toString())));
                            intent.putExtra("IsDetailsView", true);
                            // Uses the same request code 3001 as openCustomerInfo, so both paths
                            // share the result handling in onActivityResult.
                            startActivityForResult(intent, 3001);
                        } else {
                            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.incorrect_customer_details));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(requestCommission) == 0) {
                // Commission reply. Status "1" shows the message as the amount: for example,
                // message "3.25" gives the commission label, a colon, the rupee string and 3.25.
                // Any other status shows the message text as a toast, and any exception is
                // printed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (success.equals("1")) {
                        String commissionText = getResources().getString(R.string.commission) + ": " +
                                getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                        builder.setMessage(commissionText);
                        // The dialog is built fresh on each reply, and its OK button closes it
                        // through DialogInterfaceDismissListener.
                        builder.setPositiveButton(R.string.ok, new DialogInterfaceDismissListener());
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        AppHelper.showToast(DTHActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestAddMoney) == 0) {
                try {
                    // Add-money options reply. Keys that the server may spell two ways are read
                    // with fallbacks: pgw_debit_card else pgw_card, pg_cc_message else cc_msg,
                    // pg_nb_message else nb_msg, pg_upi_message else pg_upi_msg, and
                    // pg_wallet_message else wallet_msg.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean upi = jsonObject.getString("upi").equals("1");
                    Boolean upiApps = jsonObject.getString("upi_apps").equals("1");
                    String upiMsg = jsonObject.getString("upi_msg");
                    String upiAppMsg = jsonObject.getString("upi_app_msg");
                    Boolean paymentGateway = jsonObject.getString("pgw_status").equals("1");
                    Boolean pgNetBanking = jsonObject.getString("pgw_netbanking").equals("1");
                    Boolean pgUpi = jsonObject.getString("pgw_upi").equals("1");
                    Boolean pgDebitCard = jsonObject.getString(!jsonObject.has("pgw_debit_card") ? "pgw_card" : "pgw_debit_card").equals("1");
                    Boolean pgCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
                    Boolean pgWallet = jsonObject.getString("pgw_wallet").equals("1");
                    String paymentGatewayMsg = jsonObject.getString("pgw_msg");
                    String ccMsg = jsonObject.getString(!jsonObject.has("pg_cc_message") ? "cc_msg" : "pg_cc_message");
                    // The debit card message falls back to pgw_msg, and the three VPA values
                    // default to false or empty. Every other key is required, so a missing one
                    // throws JSONException and no dialog appears.
                    String dcMsg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : paymentGatewayMsg;
                    String nbMsg = jsonObject.getString(!jsonObject.has("pg_nb_message") ? "nb_msg" : "pg_nb_message");
                    String upiMsgPg = jsonObject.getString(!jsonObject.has("pg_upi_message") ? "pg_upi_msg" : "pg_upi_message");
                    String walletMsg = jsonObject.getString(!jsonObject.has("pg_wallet_message") ? "wallet_msg" : "pg_wallet_message");
                    Boolean vpa = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
                    String vpaCred = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
                    String vpaMsg = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

                    // This dialog uses add_money_dialog_1, a different layout from the
                    // add_money_dialog used by showPaymentMenu.
                    View dialogView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.add_money_dialog_1, null);
                    RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
                    RoundRectView bankLayout = (RoundRectView) dialogView.findViewById(R.id.bank_layout);
                    RoundRectView upiAppsLayout = (RoundRectView) dialogView.findViewById(R.id.upi_apps_layout);
                    RoundRectView iciciLayout = (RoundRectView) dialogView.findViewById(R.id.icici_layout);
                    RoundRectView collectPayLayout = (RoundRectView) dialogView.findViewById(R.id.collect_pay_request_layout);
                    RoundRectView upiCashfreeLayout = (RoundRectView) dialogView.findViewById(R.id.pg_upi_layout);
                    RoundRectView pgccLayout = (RoundRectView) dialogView.findViewById(R.id.pg_cc_layout);
                    RoundRectView pgdcLayout = (RoundRectView) dialogView.findViewById(R.id.pg_dc_layout);
                    RoundRectView netBankingLayout = (RoundRectView) dialogView.findViewById(R.id.pg_nb_layout);
                    RoundRectView walletLayout = (RoundRectView) dialogView.findViewById(R.id.pg_wallet_layout);
                    RoundRectView pgvpaLayout = (RoundRectView) dialogView.findViewById(R.id.vpa_layout);

                    TextView upiTextView = (TextView) dialogView.findViewById(R.id.tvUPIMsg);
                    TextView bankTextView = (TextView) dialogView.findViewById(R.id.tvBankMsg);
                    TextView upiAppTextView = (TextView) dialogView.findViewById(R.id.tvUPIAppMsg);
                    TextView iciciTextView = (TextView) dialogView.findViewById(R.id.tvICICIMsg);
                    TextView paymentGatewayTextView = (TextView) dialogView.findViewById(R.id.tvPGUPIMsg);
                    TextView pgccTextView = (TextView) dialogView.findViewById(R.id.tvPGCCMsg);
                    TextView pgdcTextView = (TextView) dialogView.findViewById(R.id.tvPGDCMsg);
                    TextView pgnbTextView = (TextView) dialogView.findViewById(R.id.tvPGNBMsg);
                    TextView pgWalletTextView = (TextView) dialogView.findViewById(R.id.tvPGWalletMsg);
                    TextView pgVpaView = (TextView) dialogView.findViewById(R.id.tvVPAMsg);

                    upiTextView.setText(upiMsg);
                    upiAppTextView.setText(upiAppMsg);
                    // The ICICI message text is always set to empty here.
                    iciciTextView.setText("");
                    paymentGatewayTextView.setText(upiMsgPg);
                    pgccTextView.setText(ccMsg);
                    pgdcTextView.setText(dcMsg);
                    pgnbTextView.setText(nbMsg);
                    pgWalletTextView.setText(walletMsg);
                    pgVpaView.setText(vpaCred);

                    // Each flag counts as on only for the text "1"; anything else hides its row.
                    if(upi) upiLayout.setVisibility(View.VISIBLE);
                    else upiLayout.setVisibility(View.GONE);
                    if(upiApps) upiAppsLayout.setVisibility(View.VISIBLE);
                    else upiAppsLayout.setVisibility(View.GONE);
                    // The ICICI and collect-pay rows are always hidden in this dialog, whatever
                    // the reply says, and the bank row keeps the visibility set in the layout.
                    iciciLayout.setVisibility(View.GONE);
                    collectPayLayout.setVisibility(View.GONE);
                    // The five gateway rows depend on pgw_status first. When it is off, all five
                    // are hidden even if their own flags are "1"; for example, pgw_status "0" with
                    // pgw_upi "1" still hides the gateway UPI row.
                    if(paymentGateway){
                        if(pgUpi) upiCashfreeLayout.setVisibility(View.VISIBLE);
                        else upiCashfreeLayout.setVisibility(View.GONE);
                        if (pgCreditCard && pgCreditCard) pgccLayout.setVisibility(View.VISIBLE);
                        else pgccLayout.setVisibility(View.GONE);
                        if (pgDebitCard) pgdcLayout.setVisibility(View.VISIBLE);
                        else pgdcLayout.setVisibility(View.GONE);
                        if (pgNetBanking) netBankingLayout.setVisibility(View.VISIBLE);
                        else netBankingLayout.setVisibility(View.GONE);
                        if (pgWallet) walletLayout.setVisibility(View.VISIBLE);
                        else walletLayout.setVisibility(View.GONE);
                    } else {
                        upiCashfreeLayout.setVisibility(View.GONE);
                        pgccLayout.setVisibility(View.GONE);
                        pgdcLayout.setVisibility(View.GONE);
                        netBankingLayout.setVisibility(View.GONE);
                        walletLayout.setVisibility(View.GONE);
                    }
                    // The VPA row follows cashfree_vpa alone, whatever pgw_status says.
                    if (vpa) pgvpaLayout.setVisibility(View.VISIBLE);
                    else pgvpaLayout.setVisibility(View.GONE);

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    // A transparent window background lets the rounded layout show its own
                    // corners.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // Listeners are attached after show(). Each one receives the dialog so it can
                    // close it, and the VPA listener also gets the vpa text.
                    upiLayout.setOnClickListener(new DthAddMoneyClickListener(DTHActivity.this, dialog));
                    bankLayout.setOnClickListener(new DthFundRequestClickListener(DTHActivity.this, dialog));
                    upiAppsLayout.setOnClickListener(new DthUpiAppClickListener(DTHActivity.this, dialog));
                    iciciLayout.setOnClickListener(new DthAddMoneyIciciClickListener(DTHActivity.this, dialog));
                    collectPayLayout.setOnClickListener(new DthCollectPayClickListener(DTHActivity.this, dialog));
                    upiCashfreeLayout.setOnClickListener(new DthUpiCashfreeClickListener(DTHActivity.this, dialog));
                    pgccLayout.setOnClickListener(new DthCreditCardCashfreeClickListener(DTHActivity.this, dialog));
                    pgdcLayout.setOnClickListener(new DthDebitCardCashfreeClickListener(DTHActivity.this, dialog));
                    netBankingLayout.setOnClickListener(new DthNetBankingListener(DTHActivity.this, dialog));
                    walletLayout.setOnClickListener(new DthWalletAddMoneyListener(DTHActivity.this, dialog));
                    pgvpaLayout.setOnClickListener(new DthVpaAddMoneyListener(DTHActivity.this, dialog, vpaMsg));
                    ViewUtils.addClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, upiCashfreeLayout,
                            pgccLayout, pgdcLayout, netBankingLayout, walletLayout, pgvpaLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a status string to a toast; only RECHARGE_SUBMITTED opens a dialog, and a string
     * matching none of the cases does nothing. The second argument is shown as the amount after
     * the rupee string, so "299" appears as the rupee string followed by 299.
     */
    public void showRechargeResult(String response, String transactionNumber) {
        if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.service_not_active));
        } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.your_balance_is_low));
        } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.please_enter_valid_amount));
        } else if (response.equals(ResponseStatus.TRY_AFTER_SOMETIME.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.try_after_sometime));
        } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.circle_not_active));
        } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.operator_not_active));
        } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.system_error_please_contact_admin));
        } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.system_down));
        } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
            AppHelper.showToast(DTHActivity.this, getResources().getString(R.string.service_down));
        } else if (response.equals(ResponseStatus.RECHARGE_SUBMITTED.toString())) {
            String title = getResources().getString(R.string.recharge_request_submitted);

            AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
            // The dialog cannot be cancelled with back or an outside touch. Only OK closes it, and
            // its DthDismissFinishListener receives both this activity and the dialog.
            builder.setCancelable(false);

            View dialogView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.dialog_view, null);

            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
            TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
            TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
            Button btnOk = (Button)dialogView.findViewById(R.id.btnOk);

            tvTitle.setText(title);
            // The icon, number and operator name come from the current form fields and operators,
            // not from any server reply.
            Bitmap bitmap = AppHelper.getOperatorImage(operators, operatorIdView.getText().toString());
            ivOperator.setImageBitmap(bitmap);
            tvNumber.setText(customerNumberInput.getText().toString().trim());
            tvOperator.setText(operatorInput.getText().toString().trim());
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + transactionNumber);

            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            btnOk.setOnClickListener(new DthDismissFinishListener(DTHActivity.this, dialog));

            ViewUtils.addClickEffect(btnOk);
        }
    }

    /**
     * Sends the fixed service type 4, encrypted, through OperatorListRequest. This activity is
     * passed in all three leading slots, followed by the fixed value 5.
     */
    public void fetchServiceStatus() {
        Integer serviceType = 4;
        HashMap<String, String> map = new HashMap<>();
        map.put("service_type", AppHelper.encryptString(String.valueOf(serviceType)));
        new OperatorListRequest(DTHActivity.this, DTHActivity.this, DTHActivity.this, map,
                5).send();
    }

    /**
     * Checks the number and operator first, then requires an amount above zero. For example, "0",
     * "-5" or "abc" set an error on the amount field, while "150" sends the commission request
     * with requestType set to requestCommission.
     */
    public void onCashbackClick(View v) {
        if(validateInputs(false)) {
            String amount = amountInput.getText().toString().trim();
            Double amountValue;

            try {
                amountValue = Double.parseDouble(amount);
            } catch (Exception e) {
                amountValue = 0.0;
            }

            if (amountValue.compareTo(0.0) <= 0) {
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else {
                String serviceType = String.valueOf(4);
                requestType = requestCommission;
                HashMap<String, String> map = new HashMap<>();
                map.put("service_type", AppHelper.encryptString(serviceType));
                FormUtils.putEncryptedInput(customerNumberInput, map, "number");
                FormUtils.putEncryptedText(operatorIdView, map, "operator_id");
                map.put("amount", AppHelper.encryptString(amountInput.getText().toString()));
                // The reply is shown by the commission branch of onResponse.
                new ApiRequest(DTHActivity.this, DTHActivity.this, ApiUrls.COMMISSION, map, DTHActivity.this,
                        true).send();
            }
        }
    }

    /**
     * Looks up the customer for the entered number and operator id. The requestRecharge branch of
     * onResponse handles the reply and either opens the customer-info screen with the details or
     * reports why it cannot.
     */
    public void fetchCustomerDetails() {
        HashMap<String, String> map = new HashMap<>();
        FormUtils.putEncryptedInput(customerNumberInput, map, "number");
        FormUtils.putEncryptedText(operatorIdView, map, "operator");
        requestType = requestRecharge;
        new ApiRequest(DTHActivity.this, DTHActivity.this, ApiUrls.DTH_CUSTOMER_INFO, map, DTHActivity.this,
                true).send();
    }

    public void onAddMoneyClick(View v) {
        // requestType is set to requestAddMoney so that the options reply builds the add-money
        // dialog in onResponse; this request has an empty parameter map and is started with
        // execute().
        requestType = requestAddMoney;
        new ApiRequest(DTHActivity.this, DTHActivity.this, ApiUrls.ADD_MONEY_OPTIONS, new HashMap<String, String>(), DTHActivity.this, true).execute();
    }

    /**
     * Builds an add-money dialog from flags passed in by the caller rather than from a reply. The
     * upi, upiApps, paymentGateway, icici and collectPayRequest flags each show or hide one row.
     * The VPA row is always hidden with empty text, and the bank row keeps the visibility set in
     * the layout.
     */
    @Override
    public void showPaymentMenu(Boolean upi, Boolean upiApps, Boolean bank, Boolean icici, Boolean collectPayRequest, Boolean vpa,
                                   String upiMsg, String upiAppMsg, String bankMsg, String iciciMsg, Boolean paymentGateway, String paymentGatewayMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);

        View dialogView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.add_money_dialog, null);
        RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = (RoundRectView) dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = (RoundRectView) dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = (RoundRectView) dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = (RoundRectView) dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequestLayout = (RoundRectView) dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = (RoundRectView) dialogView.findViewById(R.id.vpa_layout);

        TextView upiTextView = (TextView) dialogView.findViewById(R.id.tvUPIMsg);
        TextView bankTextView = (TextView) dialogView.findViewById(R.id.tvBankMsg);
        TextView upiAppTextView = (TextView) dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView paymentGatewayTextView = (TextView) dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciTextView = (TextView) dialogView.findViewById(R.id.tvICICIMsg);
        TextView vpaTextView = (TextView) dialogView.findViewById(R.id.tvVPAMsg);

        upiTextView.setText(upiMsg);
        upiAppTextView.setText(upiAppMsg);
        paymentGatewayTextView.setText(paymentGatewayMsg);
        iciciTextView.setText(iciciMsg);
        vpaTextView.setText("");

        if(upi) upiLayout.setVisibility(View.VISIBLE);
        else upiLayout.setVisibility(View.GONE);
        if(upiApps) upiAppsLayout.setVisibility(View.VISIBLE);
        else upiAppsLayout.setVisibility(View.GONE);
        if(paymentGateway) paymentGatewayLayout.setVisibility(View.VISIBLE);
        else paymentGatewayLayout.setVisibility(View.GONE);
        if(icici) iciciLayout.setVisibility(View.VISIBLE);
        else iciciLayout.setVisibility(View.GONE);
        if(collectPayRequest) collectPayRequestLayout.setVisibility(View.VISIBLE);
        else collectPayRequestLayout.setVisibility(View.GONE);

        vpaLayout.setVisibility(View.GONE);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Each row's listener gets the dialog so it can close it; the VPA row's listener only
        // dismisses the dialog.
        upiLayout.setOnClickListener(new DthAddMoneyListener(DTHActivity.this, dialog));
        bankLayout.setOnClickListener(new DthFundRequestListener(DTHActivity.this, dialog));
        upiAppsLayout.setOnClickListener(new DthSelectUpiListener(DTHActivity.this, dialog));
        paymentGatewayLayout.setOnClickListener(new DthPaytmAddMoneyListener(DTHActivity.this, dialog));
        iciciLayout.setOnClickListener(new DthIciciAddMoneyListener(DTHActivity.this, dialog));
        collectPayRequestLayout.setOnClickListener(new DthCollectPayListener(DTHActivity.this, dialog));
        vpaLayout.setOnClickListener(new DialogDismissListener(dialog));
        ViewUtils.addClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout);
    }

    /**
     * Rebuilds the recent list from scratch on every call, so repeated calls do not duplicate
     * rows. A divider goes before every row except the first, so three recharges give row,
     * divider, row, divider, row.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentRecharges.size(); i++) {

            if (i > 0) {
                View dividerView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View rechargeView = LayoutInflater.from(DTHActivity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView imageViewOperator = (ImageView) rechargeView.findViewById(R.id.ivOperator);
            TextView textViewNumber = (TextView) rechargeView.findViewById(R.id.tvNumber);
            TextView textViewRechargeAmount = (TextView) rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView textViewRechargeDate = (TextView) rechargeView.findViewById(R.id.tvRechargeDate);
            TextView textViewStatus = (TextView) rechargeView.findViewById(R.id.tvStatus);

            // Each map is read by fixed keys, and a missing key gives null; a null status would
            // throw at the equals checks below.
            HashMap<String, String> hashMap = recentRecharges.get(i);
            String rechargeId = hashMap.get("recharge_id");
            String operatorId = hashMap.get("operator_id");
            String operatorImage = hashMap.get("operator_image");
            String number = hashMap.get("number");
            String amount = hashMap.get("amount");
            String date = hashMap.get("date");
            String status = hashMap.get("status");

            AppHelper.loadBannerImage(DTHActivity.this, imageViewOperator, operatorImage);
            textViewNumber.setText(number);
            textViewRechargeAmount.setText(amount);
            textViewRechargeDate.setText(date);

            // The status picks the color and label; a value that matches none of the five keeps
            // the layout's default text and color.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                textViewStatus.setTextColor(getResources().getColor(R.color.green));
                textViewStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                textViewStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                textViewStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                textViewStatus.setTextColor(getResources().getColor(R.color.yellow));
                textViewStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                textViewStatus.setTextColor(getResources().getColor(R.color.blue));
                textViewStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                textViewStatus.setTextColor(getResources().getColor(R.color.gray));
                textViewStatus.setText(R.string.request);
            }

            // Tapping a row passes its operator id, number view, status and recharge id to
            // DthHistoryClickListener.
            rechargeView.setOnClickListener(new DthHistoryClickListener(DTHActivity.this, operatorId,
                    textViewNumber, status, rechargeId));

            ViewUtils.addClickEffect(rechargeView);
            recentRechargeLayout.addView(rechargeView);
        }
    }
}
