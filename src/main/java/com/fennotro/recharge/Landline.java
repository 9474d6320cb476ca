/*
 * Landline bill payment form. onCreate starts a LANDLINE_OPERATORS request and an operator-list
 * request. onResponse turns a JSON operator array into the operators list, starts one background
 * icon download per operator, then pre-fills fields from the launching intent. The user picks an
 * operator through SelectOperator and enters STD code, number and amount; onProceedClick validates
 * these and opens LandlineBillConfirm, whose reply under request code 6001 becomes either a
 * success dialog or a toast. showRecentRecharges rebuilds the recent-recharge rows, and onResume
 * requests the wallet balance that onMessage displays. The operators list is shared by the image
 * tasks, the selection screen and the image lookups for the dialog and confirm screen.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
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

import app.plans.LandlineOperatorWatcher;
import app.plans.LandlineCloseListener;
import app.plans.LandlineTransactionListener;

import app.tracker.ApiResponseHandler;

import app.core.ResponseStatus;
import app.core.BalanceListener;
import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.TransactionStatus;
import app.core.MessageCallback;

public class Landline extends AppCompatActivity implements ResponseListener, BalanceListener, MessageCallback {

    public EditText operatorField, stdCodeField, landlineNumberField, amountField, accountNumberField;
    /**
     * operatorIdField holds the selected operator's id as text. onProceedClick treats empty or "0"
     * as no selection, and image lookups use its text as the key.
     */
    public TextView walletBalanceView, operatorIdField;
    public LinearLayout accountLayout;
    public static final int NO_INDEX = 0;
    public Button proceedButton;
    public LinearLayout recentRechargeLayout;
    public ArrayList<String> serviceTypeIds;
    /**
     * This list is replaced whole in onResponse. Image tasks later swap single entries in place,
     * found by operator id.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 6001 is the LandlineBillConfirm launch. A Response extra that matches none
        // of the statuses below produces no feedback.
        if (requestCode == 6001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.bill_payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(Landline.this);
                // The dialog cannot be cancelled, so it closes only through the OK button's
                // LandlineCloseListener.
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(Landline.this);
                View layout = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = layout.findViewById(R.id.tvTitle);
                ImageView ivOperator = layout.findViewById(R.id.ivOperator);
                TextView tvNumber = layout.findViewById(R.id.tvNumber);
                TextView tvCircle = layout.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = layout.findViewById(R.id.tvAmount);
                Button btnOk = layout.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdField.getText().toString()));
                // For example, STD code "022" and number "24567890" show as "022-24567890", the
                // same dash format onResponse splits when pre-filling.
                tvNumber.setText(String.format("%s-%s", stdCodeField.getText().toString().trim(), landlineNumberField.getText().toString().trim()));
                tvCircle.setText(operatorField.getText().toString().trim());
                String amount = getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim();
                tvAmount.setText(amount);

                builder.setView(layout);
                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                btnOk.setOnClickListener(new LandlineCloseListener(this, alertDialog));
                ViewUtils.applyButtonEffect(btnOk);
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_AFTER.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // Request code 9876 is the SelectOperator launch. Writing operatorField here also
            // fires LandlineOperatorWatcher once onResponse has registered it.
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");
            operatorIdField.setText(operator_id);
            operatorField.setText(operator_name);
        } else if (requestCode == 6002 && resultCode == RESULT_OK && data != null) {
            // Results under request code 6002 go to AppHelper.showRechargePopup together with the
            // response string and this activity.
            String response = data.getStringExtra("Response");
            AppHelper.showRechargePopup(response, Landline.this, Landline.this);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(Landline.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View recentRechargeView = LayoutInflater.from(Landline.this).inflate(R.layout.recent_recharge_view, null);

            ImageView imageView = recentRechargeView.findViewById(R.id.ivOperator);
            TextView numberText = recentRechargeView.findViewById(R.id.tvNumber);
            TextView amountText = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView dateText = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView statusText = recentRechargeView.findViewById(R.id.tvStatus);

            final HashMap<String, String> recentRecharge = recentRecharges.get(i);
            // recharge_id and status are captured as finals for each row so its click listener
            // keeps its own values.
            final String transaction_id = recentRecharge.get("recharge_id");
            final String status = recentRecharge.get("status");
            final String operator_id = recentRecharge.get("operator_id");

            AppHelper.loadBannerImage(Landline.this, imageView, recentRecharge.get("operator_image"));
            numberText.setText(recentRecharge.get("number"));
            amountText.setText(recentRecharge.get("amount"));
            dateText.setText(recentRecharge.get("date"));

            // The status picks a colour and a label. A status matching none of the five leaves the
            // row's layout default text.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }

            // Clicking a row hands its status and recharge id to LandlineTransactionListener.
            recentRechargeView.setOnClickListener(new LandlineTransactionListener(Landline.this, status, transaction_id));
            ViewUtils.applyButtonEffect(recentRechargeView);

            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    /**
     * Downloads one operator's icon off the main thread, then stores a copy of that operator
     * carrying the bitmap back into operators.
     */
    public final class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objs) {
            // The operator is kept in a field so onPostExecute knows which entry the bitmap
            // belongs to.
            operator = (Operator) objs[0];
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(url));
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            Bitmap operatorImage = (Bitmap) obj;
            super.onPostExecute(operatorImage);

            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), operatorImage);

            int index = AppHelper.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(index, updatedOperator);

            if (updatedOperator.getOperator_id().equals(operatorIdField.getText().toString().trim())) {
            }
        }
    }

    public void loadOperatorList() {
        HashMap<String, String> params = new HashMap<>();
        // The same value 5 is sent encrypted as service_type and also passed to the
        // OperatorListRequest constructor.
        params.put("service_type", AppHelper.encryptString(String.valueOf(5)));

        OperatorListRequest request = new OperatorListRequest(Landline.this, this, Landline.this, params, 5);
        request.execute();
    }

    public void onChangeOperatorClick(View v) {
        openOperatorSelection();
    }

    public void openOperatorSelection() {
        // The current operators list goes along as an extra. The chosen id and name come back
        // under request code 9876.
        Intent intent = new Intent(Landline.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Landline");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    public void onAddMoneyClick(View v) {
        // The add-money screen opens without waiting for a result. The balance shown here is
        // requested again in onResume when the user returns.
        startActivity(new Intent(Landline.this, AddMoneyOptions.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);

        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serviceTypeIds = new ArrayList<>();
        serviceTypeIds.add("38");
        serviceTypeIds.add("39");

        operatorField = findViewById(R.id.txtOperator);
        stdCodeField = findViewById(R.id.txtSTDCode);
        landlineNumberField = findViewById(R.id.txtLandlineNumber);
        amountField = findViewById(R.id.txtAmount);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        accountLayout = findViewById(R.id.lvAccountNumber);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdField = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // The account number row starts hidden, yet onProceedClick still sends its trimmed text as
        // AccountNumber.
        accountLayout.setVisibility(View.GONE);

        // isHome is passed to ApiRequest for the operator-list call.
        Boolean isHome = true;
        HashMap<String, String> params = new HashMap<>();
        ApiRequest getRecentRecharge = new ApiRequest(Landline.this, Landline.this, ApiUrls.LANDLINE_OPERATORS, params, this, isHome);
        getRecentRecharge.execute();

        // Tapping the operator field opens the selection screen instead of editing text directly.
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelection();
            }
        });
        ViewUtils.applyButtonEffect(proceedButton, operatorField);

        loadOperatorList();

        operatorIdField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: operator, STD code, number, then amount.
     * Amount text that fails to parse counts as 0.0, so "abc" or "0" fails only after the other
     * fields pass.
     */
    public void onProceedClick(View v) {
        Double amount;

        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        boolean isValid = false;
        if (InputHelper.textEquals(operatorIdField, "") || InputHelper.textEquals(operatorIdField, "0")) {
            AppHelper.showToast(Landline.this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.inputEquals(stdCodeField, "")) {
            stdCodeField.setError(getResources().getString(R.string.please_enter_std_code));
            stdCodeField.requestFocus();
        } else if (InputHelper.inputEquals(landlineNumberField, "")) {
            landlineNumberField.setError(getResources().getString(R.string.please_enter_landline_number));
            landlineNumberField.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            Intent intent = new Intent(Landline.this, LandlineBillConfirm.class);
            InputHelper.putTrimmedExtra(operatorField, intent, "Operator");
            InputHelper.putTrimmedExtra(stdCodeField, intent, "STDCode");
            InputHelper.putTrimmedExtra(landlineNumberField, intent, "LandlineNumber");
            InputHelper.putTrimmedExtra(amountField, intent, "Amount");
            InputHelper.putTrimmedExtra(accountNumberField, intent, "AccountNumber");
            FormUtils.putTextExtra(operatorIdField, intent, "OperatorID");
            // The selected operator's image is looked up by id in operators and sent as bytes for
            // the confirm screen's header.
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdField.getText().toString())));
            startActivityForResult(intent, 6001);
        }
    }

    @Override
    public void onMessage(String balance) {
        // Writes the balance into the view that onResume looks up before starting the balance
        // request.
        walletBalanceView.setText(balance);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (response.equals("1")) {
                AppHelper.showToast(Landline.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A fresh list replaces the old one before parsing, so every entry starts
                    // without a bitmap until its own task finishes.
                    operators = new ArrayList<>();
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String operator_image = jsonObject.getString("icon");

                        final Operator operator = new Operator(operator_id, operator_name, operator_image, null);
                        operators.add(operator);

                        OperatorImageTask task = new OperatorImageTask();
                        // One task per operator, each replacing its own entry by id when its
                        // download ends, in whatever order they complete.
                        task.execute(operator);
                    }

                    Intent intent = getIntent();
                    // Pre-fill happens only when all four extras exist. "0123-456789" splits into
                    // STD "0123" and number "456789", while a number without a dash goes whole
                    // into the number field.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        String number = intent.getStringExtra("Number");
                        if (number.contains("-")) {
                            String[] txt = number.split("-");
                            stdCodeField.setText(txt[0]);
                            landlineNumberField.setText(txt[1]);
                        } else {
                            landlineNumberField.setText(number);
                        }
                        operatorField.setText(intent.getStringExtra("Operator"));
                        amountField.setText(intent.getStringExtra("Amount"));
                        operatorIdField.setText(intent.getStringExtra("OperatorID"));
                    }

                    // The watcher is added after the pre-fill, so setting operatorField above does
                    // not trigger it.
                    operatorField.addTextChangedListener(new LandlineOperatorWatcher(Landline.this));
                } catch (JSONException e) {
                    // On malformed JSON, operators keeps the entries parsed before the error, and
                    // their image tasks still run.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is looked up here because onMessage writes into it. The balance request is
        // started on every resume, including on return from other screens such as AddMoneyOptions.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        ApiResponseHandler balanceCheckRequest = new ApiResponseHandler(Landline.this, Landline.this, Landline.this, false, 3);
        balanceCheckRequest.execute();
    }
}
