/*
 * Drives a DTH recharge screen where the user picks an operator, enters a customer number and an
 * amount, and can fetch customer or bill details, browse plans, ask for a heavy refresh or look up
 * the operator from the number before moving on to the confirmation screen. Each ApiRequest is
 * given this activity as its listener, and every reply arrives in onResponse, which works out what
 * the reply means from the requestState value set just before the call. A reply to the operator
 * list request rebuilds the operators list and starts one OperatorImageLoader per operator; each
 * finished download swaps in an Operator that carries the bitmap and refreshes the logo if it
 * belongs to the selected id. A TextWatcher on operatorIdView keeps the logo in step with any id
 * that is set, and onActivityResult handles the results from the operator picker, the plans screen
 * and the customer info screen.
 */
package com.fennotro.recharge.adisrecharge;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.Operator;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;
import com.sr_plus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tracker.ApiResponseHandler;

import app.core.ApiRequest;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.BalanceListener;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.TransactionStatus;
import app.core.ViewUtils;

/**
 * Passes itself as context and callback to its own requests, so replies, messages and recent
 * recharges come back through the overridden callbacks below rather than through separate listener
 * objects.
 */
public class AdisDTHActivity extends AppCompatActivity implements BalanceListener, MessageCallback, ResponseListener {

    /**
     * operatorNameInput is filled by the operator picker and by lookups rather than typed, and
     * clicking it opens the picker.
     */
    public EditText customerNumberInput, amountInput, operatorNameInput;
    /**
     * operatorIdView holds the selected operator id as text; validateInputs and the plan buttons
     * treat "" or "0" as no operator selected, and every change to it triggers
     * updateOperatorImage.
     */
    public TextView proceedButton, operatorIdView, walletBalanceView, checkOperatorButton;
    public TextView customerNameView;
    public LinearLayout recentRechargeLayout;
    /**
     * Stays hidden until a customer info reply with status "true" has been rendered into
     * billLayout.
     */
    public RoundRectView planDetailsView;
    /**
     * Emptied and refilled with one key/value row per field on each successful customer info
     * reply.
     */
    public LinearLayout billLayout;

    // Identifies which request the next response in onResponse belongs to
    public Integer requestState = 0;
    /**
     * Compared with compareTo in onResponse, so the only requirement on these values is that they
     * differ from each other.
     */
    public final Integer operatorListState = 1;
    public final Integer customerInfoState = 2;
    public final Integer commissionState = 3;
    public final Integer heavyRefreshState = 4;
    public final Integer operatorLookupState = 5;
    public final Integer checkOperatorState = 6;

    /**
     * Replaced by a fresh list on each operator list reply, and its entries are swapped for copies
     * carrying a bitmap as each image download finishes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthactivity);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        amountInput = findViewById(R.id.txtAmount);
        operatorNameInput = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        checkOperatorButton = findViewById(R.id.btnCheckOperator);
        customerNameView = findViewById(R.id.tvCustName);
        billLayout = findViewById(R.id.billLayout);

        // Stays hidden unless the operatorCheckSetting reply later sets dth_operator_checking to
        // "1".
        checkOperatorButton.setVisibility(View.GONE);

        Boolean isDetails = false;
        HashMap<String, String> params = new HashMap<>();
        // The state is set before execute so that the operator list reply is parsed as such; that
        // reply then chains the check-setting request.
        requestState = operatorListState;
        new ApiRequest(this, this, ApiUrls.operatorList, params, this, isDetails).execute();

        // Hidden until customer details have been fetched and shown.
        planDetailsView.setVisibility(View.GONE);

        operatorNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorNameInput);

        // A second operator list request, made through OperatorListRequest with service type 4; it
        // does not change requestState.
        fetchOperators();
        final Intent intent = getIntent();
        // Prefilling needs both the name and the id, and the customer number is copied only inside
        // that case.
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
            operatorNameInput.setText(intent.getStringExtra("OperatorName"));
            String operatorId = intent.getStringExtra("OperatorID");
            // The TextWatcher is attached only at the end of onCreate, so setting the id here does
            // not update the logo; it appears once the OperatorImageLoader for this id finishes
            // and finds the id still selected.
            operatorIdView.setText(operatorId);

            if (intent.hasExtra("CustomerNumber")) {
                customerNumberInput.setText(intent.getStringExtra("CustomerNumber"));
            }

            // Only these four ids change the number hint; any other id keeps the layout's hint,
            // and whichever hint is showing is quoted in validateInputs' empty-number error.
            switch (operatorId) {
                case "32":
                    customerNumberInput.setHint(R.string.vc_no);
                    break;
                case "33":
                    customerNumberInput.setHint(R.string.subscriber_id);
                    break;
                case "35":
                    customerNumberInput.setHint(R.string.customer_id_vc_no);
                    break;
                case "36":
                    customerNumberInput.setHint(R.string.smart_card_number);
                    break;
            }
        }


        walletBalanceView = findViewById(R.id.tvWalletBalance);

        TextView customerInfoButton = findViewById(R.id.btnCustomerInfo);
        customerInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isDetailsView = true;
                // Passing true skips the amount check, because fetching details does not need an
                // amount.
                if (validateInputs(isDetailsView)) {
                    requestCustomerInfo(AdisDTHActivity.this);
                }
            }
        });

        TextView planButton = findViewById(R.id.btnPlan);
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AdisDTHActivity.this);
                View view1 = LayoutInflater.from(AdisDTHActivity.this).inflate(R.layout.dth_view, null);
                TextView viewPlan, heavyRefresh, customerCare, plans;

                viewPlan = view1.findViewById(R.id.btnViewPlan);
                heavyRefresh = view1.findViewById(R.id.btnHeavyRefresh);
                customerCare = view1.findViewById(R.id.btnCustomerCare);
                plans = view1.findViewById(R.id.btnPlans);

                builder.setView(view1);
                final AlertDialog dialog = builder.create();

                // A transparent window background lets the shape of the inflated layout show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                try {
                    // A failure to show is only printed, and the button listeners below are
                    // attached either way.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                plans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // With no operator selected, a zone cannot be chosen for plans, so this
                        // branch goes down the customer info path.
                        if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
                            Boolean isDetailsView = true;
                            // validateInputs repeats this operator test, so on this path it
                            // reports the empty number or the missing operator.
                            if (validateInputs(isDetailsView)) {
                                requestCustomerInfo(AdisDTHActivity.this);
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AdisDTHActivity.this);
                            View view1 = LayoutInflater.from(AdisDTHActivity.this).inflate(R.layout.zone_view, null);
                            RadioButton rbSouthIndia, rbRestOfIndia;
                            Button btnOk;

                            rbSouthIndia = view1.findViewById(R.id.rbSouthIndia);
                            rbRestOfIndia = view1.findViewById(R.id.rbRestOfIndia);
                            btnOk = view1.findViewById(R.id.btnOK);

                            builder.setView(view1);
                            final AlertDialog dialog1 = builder.create();

                            try {
                                dialog1.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();
                                    String zone;
                                    // The South India radio selects one zone code; any other state
                                    // of the radios, including neither being checked, selects the
                                    // other.
                                    if (rbSouthIndia.isChecked()) {
                                        zone = "132";
                                    } else {
                                        zone = "131";
                                    }

                                    Intent intent1 = new Intent(AdisDTHActivity.this, AdisDTHPlansActivity.class);
                                    intent1.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                                    intent1.putExtra("zone", zone);
                                    // The plans screen returns the chosen amount under request
                                    // code 6489, and onActivityResult copies it into amountInput.
                                    startActivityForResult(intent1, 6489);
                                }
                            });
                            ViewUtils.applyClickEffect(btnOk);
                        }
                    }
                });

                viewPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Viewing plan images needs only an operator, not a customer number.
                        if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
                            AppHelper.showToast(AdisDTHActivity.this, getResources().getString(R.string.please_select_operator));
                        } else {
                            Intent intent = new Intent(AdisDTHActivity.this, DTHPlanImage.class);
                            FormUtils.putTrimmedExtra(operatorIdView, intent, "OperatorID");
                            startActivity(intent);
                        }
                    }
                });

                heavyRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Boolean isDetailsView = true;
                        // The customer number and operator must be set, but the amount is not
                        // checked.
                        if (validateInputs(isDetailsView)) {
                            HashMap<String, String> params = new HashMap<>();
                            FormUtils.putViewTextParam(operatorIdView, params, "operator_id");
                            FormUtils.putTextParam(customerNumberInput, params, "number");

                            // The state is set just before execute so that onResponse shows the
                            // reply in the heavy refresh dialog.
                            requestState = heavyRefreshState;
                            new ApiRequest(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.heavyRefresh, params, AdisDTHActivity.this, isDetailsView).execute();
                        }
                    }
                });

                customerCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(AdisDTHActivity.this, DTHCustomerCare.class);
                        startActivity(intent);
                    }
                });
                ViewUtils.applyClickEffect(plans, viewPlan, heavyRefresh, customerCare);
            }
        });
        ViewUtils.applyClickEffect(customerInfoButton);

        checkOperatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isDetailsView = true;
                // Only the customer number is sent, but validateInputs still demands a selected
                // operator before the lookup runs.
                if (validateInputs(isDetailsView)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    FormUtils.putTextParam(customerNumberInput, params, "number");
                    // The reply goes to the operatorLookupState branch, which fills in the
                    // operator id and name when the server returns one.
                    requestState = operatorLookupState;
                    new ApiRequest(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.operatorCheck, params, AdisDTHActivity.this, isDetailsView).execute();
                }
            }
        });

        // Every id change, whether from the picker, the lookup, the list prefill or the image
        // loader's check, passes through here to refresh the logo.
        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOperatorImage(AdisDTHActivity.this);
            }
        });
    }

    /**
     * Resolves the logo for the current id. "0" gets the placeholder; an id that matches an
     * operator gets its bitmap, or the placeholder while that bitmap is still null; an id not in
     * the list leaves the image unchanged. For example, with ids ["32","33"] loaded and only "33"
     * holding a bitmap, "32" shows the placeholder, "33" shows its bitmap and "40" changes
     * nothing.
     */
    public static void updateOperatorImage(AdisDTHActivity activity) {
        String operatorId = InputHelper.getTrimmedText(activity.operatorIdView);
        ImageView operatorImageView = activity.findViewById(R.id.ivOperator);
        boolean isFound = false;

        // An empty id is not treated like "0" and is searched for in the list like any other id.
        if (!operatorId.equals("0")) {
            int count = activity.operators.size();

            // The isFound flag stops the loop at the first matching operator.
            for (int i = 0; i < count && !isFound; i++) {
                Operator curr = activity.operators.get(i);
                if (curr.getOperator_id().equals(operatorId)) {
                    if (curr.getOperator_image() != null) {
                        operatorImageView.setImageBitmap(curr.getOperator_image());
                    } else {
                        operatorImageView.setImageResource(R.drawable.background_7);
                    }
                    isFound = true;
                }
            }

            // An operator missing from the list leaves the current image as it is
            if (!isFound) {
                return;
            }
        }

        // Reached only for id "0", because a search that finds nothing returns above and a match
        // sets isFound.
        if (!isFound) {
            operatorImageView.setImageResource(R.drawable.background_7);
        }
    }

    @Override
    public final void onMessage(String message) {
        // Whatever text the callback delivers replaces the wallet balance label.
        walletBalanceView.setText(message);
    }

    /**
     * Downloads one operator's icon off the main thread and, back on it, stores the bitmap in the
     * operators list; doInBackground keeps the operator in a field for onPostExecute to use.
     */
    public final class OperatorImageLoader extends AsyncTask<Operator, Void, Bitmap> {
        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... operators) {
            operator = operators[0];

            // An empty image name skips the download, and a failed download is only printed, so
            // both cases deliver a null bitmap to onPostExecute.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.imageBaseUrl + operator.getImage_name();

                try {
                    InputStream in = new URL(imageUrl).openStream();
                    Bitmap image = BitmapFactory.decodeStream(in);

                    return image;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A new Operator is built with the same id, name and image name plus the bitmap, which
            // may be null, and it replaces the entry found by id rather than the instance that was
            // passed in.
            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            int operatorIndex = AppHelper.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(operatorIndex, updatedOperator);

            // The visible logo is refreshed only if this operator is still the selected one; other
            // downloads change just the list.
            if (updatedOperator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
                updateOperatorImage(AdisDTHActivity.this);
            }
        }
    }

    /**
     * Static and given the activity, so any of the button handlers can call it; a request built
     * here always asks for customer info for service type 4.
     */
    public static void requestCustomerInfo(AdisDTHActivity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        FormUtils.putTextParam(activity.customerNumberInput, params, "number");
        // The operator id and the service type are passed through AppHelper.encryptString before
        // they are sent.
        params.put("operator_id", AppHelper.encryptString(activity.operatorIdView.getText().toString().trim()));
        params.put("service_type", AppHelper.encryptString(String.valueOf(4)));
        // Routes the reply to the customerInfoState branch, which renders bill rows or opens the
        // customer info screen for manual entry.
        activity.requestState = activity.customerInfoState;
        new ApiRequest(activity, activity, ApiUrls.customerInfo, params, activity, true).execute();
    }

    /**
     * Checks run in order and stop at the first failure: an empty customer number, then a missing
     * operator ("" or "0"), then, only when showCustomerInfo is false, an amount that is not
     * positive. Customer info, plans, heavy refresh and operator lookup pass true; the Proceed
     * button passes false.
     */
    public final Boolean validateInputs(Boolean showCustomerInfo) {
        String customerNumber = FormUtils.getTrimmedText(customerNumberInput);
        String amount = amountInput.getText().toString().trim();
        Double a;
        try {
            // Text that cannot be parsed counts as 0.0, so "abc" fails the amount check just like
            // "0" or "-5", while "10" passes.
            a = Double.parseDouble(amount);
        } catch (Exception e) {
            a = 0.0;
        }

        if (customerNumber.equals("")) {
            // The error message quotes the current hint, which onCreate may have changed according
            // to the operator id.
            customerNumberInput.setError(getResources().getString(R.string.customer_number_validation, customerNumberInput.getHint().toString().trim()));
            customerNumberInput.requestFocus();
            return false;
        } else if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (!showCustomerInfo && a.compareTo(Double.valueOf(0)) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hands the form fields, the operator logo as bytes and the IsDetailsView flag to the customer
     * info screen; the Proceed button passes false, and a RECORD_NOT_FOUND reply passes true.
     */
    public final void openCustomerInfo(Boolean enableAmountInput) {
        Intent intent = new Intent(AdisDTHActivity.this, DTHCustomerInfo.class);
        InputHelper.putTrimmedExtra(customerNumberInput, intent, "CustomerNumber");
        InputHelper.putTrimmedExtra(amountInput, intent, "Amount");
        InputHelper.putTrimmedExtra(operatorNameInput, intent, "Operator");
        FormUtils.putTrimmedExtra(operatorIdView, intent, "OperatorID");

        // Looks up the logo by the untrimmed id text and converts it to bytes so that it can
        // travel in the intent.
        Bitmap operatorImage = AppHelper.getOperatorImage(operators, operatorIdView.getText().toString());
        intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(operatorImage));
        intent.putExtra("IsDetailsView", enableAmountInput);

        // The result under 3001 carries the recharge outcome, which onActivityResult turns into a
        // toast or a success dialog.
        startActivityForResult(intent, 3001);
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Error replies are ignored completely, whatever request they belong to.
        if (!isError) {
            if (requestState.compareTo(operatorListState) == 0) {
                // A bare "1" in place of the JSON array means no package is assigned; the
                // operators list is then left as it was.
                if (response.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is replaced before parsing, so after a parse failure midway it
                        // holds only the operators read up to that point.
                        operators = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operatorId = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String imageName = object.getString("icon");

                            // Operators start with a null bitmap, so updateOperatorImage shows the
                            // placeholder for them until their loader finishes.
                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            operators.add(operator);
                            // One background download is started per operator, and they can finish
                            // in any order.
                            new OperatorImageLoader().execute(operator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = getIntent();
                    // This prefill needs all four extras and runs only after the list is loaded,
                    // so the id set here finds its operator and the watcher shows its logo or the
                    // placeholder.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumberInput.setText(intent.getStringExtra("Number"));
                        operatorNameInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    }
                }

                // Runs after both the "1" reply and a parsed list, and asks whether the
                // check-operator button should be shown.
                requestState = checkOperatorState;
                new ApiRequest(this, this, ApiUrls.operatorCheckSetting, new HashMap<>(), this, false).execute();
            } else if (requestState.compareTo(customerInfoState) == 0) {
                // With no record found, the customer info screen is opened with the flag set to
                // true, so the details can be entered there.
                if (response.equals(ResponseStatus.RECORD_NOT_FOUND.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                } else if (response.equals(ResponseStatus.INCORRECT_DETAILS.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        // Clearing first keeps rows from an earlier lookup from mixing with the
                        // new ones, even when the new reply turns out to be a failure.
                        billLayout.removeAllViews();
                        JSONObject object = new JSONObject(response);
                        // Every key other than status becomes a row, shown in the order the
                        // iterator returns the keys.
                        if (object.getString("status").equals("true")) {
                            Iterator<String> keys = object.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (!key.equals("status")) {
                                    String value = object.getString(key);
                                    String[] keys1;
                                    // Keys are split on "_" and each part is capitalised, so
                                    // "next_recharge_date" becomes "Next Recharge Date" and
                                    // "amount" becomes "Amount".
                                    if (key.contains("_")) {
                                        keys1 = key.split("_");
                                    } else {
                                        keys1 = new String[1];
                                        keys1[0] = key;
                                    }

                                    StringBuilder finalKey = new StringBuilder();
                                    for (String k : keys1) {
                                        if (finalKey.length() > 0) {
                                            finalKey.append(" ");
                                        }
                                        finalKey.append(k.substring(0, 1).toUpperCase()).append(k.substring(1));
                                    }

                                    View v;
                                    LayoutInflater inflater = LayoutInflater.from(this);
                                    // Values longer than 20 characters use the bill_details_view
                                    // layout and shorter ones use bill_details_view_1.
                                    if (value.length() > 20) {
                                        v = inflater.inflate(R.layout.bill_details_view, null);
                                    } else {
                                        v = inflater.inflate(R.layout.bill_details_view_1, null);
                                    }
                                    TextView tvKey, tvValue;
                                    tvKey = v.findViewById(R.id.tvKey);
                                    tvValue = v.findViewById(R.id.tvValue);

                                    tvKey.setText(finalKey.toString());
                                    tvValue.setText(value);
                                    billLayout.addView(v);
                                    // A field whose formatted key is "Amount", in any case, also
                                    // fills the amount input, so the bill amount can be paid
                                    // straight away.
                                    if (finalKey.toString().equalsIgnoreCase("amount")) {
                                        amountInput.setText(value);
                                    }
                                }
                            }

                            // The details panel is shown only after all rows have been added, and
                            // only on status "true".
                            planDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            String message = object.getString("message");
                            AppHelper.showToast(this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(commissionState) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    // On status "1" the message is taken to be the commission figure and is shown
                    // as "Commission: ", the rupee string and the figure; any other status shows
                    // the message as a toast.
                    if (status.equals("1")) {
                        message = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.ok, new DialogDismissListener());
                        builder.create().show();
                    } else {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(heavyRefreshState) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = LayoutInflater.from(this).inflate(R.layout.heavy_refresh_dialog, null);
                    TextView tvDescription = view.findViewById(R.id.tvDescription);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    TextView tvOperator = view.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = view.findViewById(R.id.tvCustomerNumber);
                    TextView tvCustomerName = view.findViewById(R.id.tvCustomerName);
                    ImageView ivStatus = view.findViewById(R.id.ivStatus);
                    Button btnOk = view.findViewById(R.id.btnOk);

                    // A successful reply can take three shapes: a nested data object with Message
                    // and CustomerName, a top-level message with no name, or desc with
                    // customerName; the first key present decides which shape is read.
                    if (status.equals("1")) {
                        String message;
                        String customerName = "";
                        if (object.has("data")) {
                            JSONObject object1 = object.getJSONObject("data");
                            message = object1.getString("Message");
                            customerName = object1.getString("CustomerName");
                        } else if (object.has("message")) {
                            message = object.getString("message");
                        } else {
                            message = object.getString("desc");
                            customerName = object.getString("customerName");
                        }
                        tvDescription.setText(message);
                        tvCustomerName.setText(customerName);
                        ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        String message = object.getString("message");
                        tvDescription.setText(message);
                        ivStatus.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }
                    // The number and operator come from the form as it is now, not from the values
                    // that were sent with the request.
                    tvCustomerNumber.setText(customerNumberInput.getText().toString().trim());
                    tvOperator.setText(operatorNameInput.getText().toString().trim());

                    ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString()));

                    builder.setView(view);
                    // The dialog cannot be dismissed by tapping outside it or pressing back, so it
                    // is closed through the listener on the OK button.
                    builder.setCancelable(false);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    btnOk.setOnClickListener(new DialogCancelClickListener(dialog));

                    ViewUtils.applyClickEffect(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(operatorLookupState) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The form changes only if the reply has status "1" and a non-empty
                    // operator_id.
                    if (object.getString("status").equals("1") && object.has("operator_id")) {
                        String operatorId = object.getString("operator_id");
                        if (!operatorId.equals("")) {
                            // Setting the id fires the watcher, so the logo updates even if the
                            // name lookup below finds nothing.
                            operatorIdView.setText(operatorId);

                            int count = operators.size();
                            for (int i = 0; i < count; i++) {
                                Operator curr = operators.get(i);
                                if (operatorId.equals(curr.getOperator_id())) {
                                    operatorNameInput.setText(curr.getOperator_name());
                                    // Setting i to count ends the loop at the first matching
                                    // operator; an id not in the list leaves the operator name
                                    // unchanged.
                                    i = count;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed also hides the customer name view.
                    customerNameView.setVisibility(View.GONE);
                }
            } else if (requestState.compareTo(checkOperatorState) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The button appears only for the exact value "1", and a reply without the key
                    // leaves its visibility unchanged.
                    String value = object.getString("dth_operator_checking");
                    if (value.equals("1")) {
                        checkOperatorButton.setVisibility(View.VISIBLE);
                    } else {
                        checkOperatorButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3001 is the customer info screen, 9876 the operator picker and 6489 the plans screen;
        // each is handled only on RESULT_OK with data.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            // Each known failure status becomes its own toast, and a status not listed here
            // produces no feedback.
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.service_down));
            } else if (response.equals(ResponseStatus.RECHARGE_SUBMITTED.toString())) {
                // On submission, a non-cancellable dialog shows the number, the operator and the
                // amount returned by the customer info screen.
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                TextView tvTitle, tvNumber, tvOperatorCircle, tvAmount;
                ImageView ivOperator;
                Button btnOk;

                tvTitle = view.findViewById(R.id.tvTitle);
                ivOperator = view.findViewById(R.id.ivOperator);
                tvNumber = view.findViewById(R.id.tvNumber);
                tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                tvAmount = view.findViewById(R.id.tvAmount);
                btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString()));
                tvNumber.setText(customerNumberInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorNameInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
                builder.setView(view);
                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The sound comes from a URI chosen by AppHelper for this event, and nothing is
                // played if no ringtone can be created for it.
                Uri notification = AppHelper.getNotificationSoundUri(this, "RECHARGE SUBMITTED");
                Ringtone r = RingtoneManager.getRingtone(this, notification);
                if (r != null) r.play();

                // The OK button is handed this activity and the dialog so that it can act on both.
                btnOk.setOnClickListener(new DthResetClickListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            }
        } else if (requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            // Setting the id here fires the watcher, which swaps in the logo of the picked
            // operator.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorId);
            operatorNameInput.setText(operatorName);
        } else if (requestCode == 6489 && resultCode == Activity.RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            // Only the amount is taken from the plans screen; the operator and number stay as they
            // are.
            amountInput.setText(amount);
        }
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // The list is rebuilt from scratch on each call, so repeated callbacks do not stack rows.
        recentRechargeLayout.removeAllViews();

        int count = recentRecharges.size();
        for (int i = 0; i < count; i++) {
            // A divider goes before every row except the first, so n rows get n-1 dividers.
            if (i > 0) {
                View v = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(v);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator;
            TextView tvNumber, tvAmount, tvRechargeDate, tvStatus;
            ivOperator = view.findViewById(R.id.ivOperator);
            tvNumber = view.findViewById(R.id.tvNumber);
            tvAmount = view.findViewById(R.id.tvRechargeAmount);
            tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> curr = recentRecharges.get(i);

            String rechargeID = curr.get("recharge_id");
            String operatorID = curr.get("operator_id");
            String imageName = curr.get("operator_image");

            // Row logos are loaded by image name through AppHelper, not from the operators list.
            AppHelper.loadBannerImage(AdisDTHActivity.this, ivOperator, imageName);

            tvNumber.setText(curr.get("number"));
            tvAmount.setText(curr.get("amount"));
            tvRechargeDate.setText(curr.get("date"));

            String status = curr.get("status");
            // A status that matches none of the five known values keeps the layout's default text
            // and colour.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row opens its recharge through a listener that carries its status and id.
            view.setOnClickListener(new DthHistoryClickListener(this, status, rechargeID));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    public void onAddMoneyClick(View v) {
        startActivity(new Intent(AdisDTHActivity.this, AddMoneyOptions.class));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Started again on each resume, with this activity as its callbacks, so the data shown can
        // refresh when returning from other screens.
        new ApiResponseHandler(this, this, this, false, 3).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void fetchOperators() {
        HashMap<String, String> params = new HashMap<>();
        // Sent with service type 4, the same value that requestCustomerInfo sends.
        params.put("service_type", AppHelper.encryptString(String.valueOf(4)));
        new OperatorListRequest(this, this, this, params, 5).execute();
    }

    public final void openOperatorSelector() {
        Intent intent = new Intent(AdisDTHActivity.this, SelectOperator.class);
        // The picker is asked for DTH operators with changeOperator set, and its result under 9876
        // sets both the id and the name.
        intent.putExtra("ServiceType", "DTH");
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    /**
     * Takes a View, the signature Android uses for click handlers declared in a layout.
     */
    public void onChangeOperatorClick(View v) {
        openOperatorSelector();
    }

    /**
     * Proceed is the only path that checks the amount, and it opens the customer info screen with
     * the details flag set to false.
     */
    public void onProceedRechargeClick(View v) {
        Boolean isDetailsView = false;
        if (validateInputs(isDetailsView)) {
            openCustomerInfo(isDetailsView);
        }
    }
}
