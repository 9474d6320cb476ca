/*
 * Collects a utilities payment (operator, account number, amount), hands it to
 * UtilitiesPaymentsConfirm, then reports the outcome. On creation it requests the operator list.
 * onResponse parses the JSON into the shared operators list, starts one OperatorImageTask per
 * entry to fill in icons, and restores any fields passed in the launching intent. The operator
 * choice comes back from SelectOperator through onActivityResult, which writes the id into
 * operatorIdView; validation and icon lookup both key on that id. onResume refreshes the wallet
 * balance, and showRecentRecharges rebuilds the recent-history list.
 */
package com.fennotro.recharge.more_services;

import app.click.InputHelper;
import app.click.FormUtils;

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
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;
import com.sr_plus.R;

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
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.TransactionStatus;
import core.ApiUrls;
import app.core.MessageCallback;

import app.recharge.listeners.UtilitiesExitListener;
import app.recharge.listeners.UtilitiesHistoryListener;

public class UtilitiesPayments extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener {

    public TextView walletBalanceView, operatorIdView;
    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    public LinearLayout recentLayout;
    /**
     * Shared state: onResponse replaces it, OperatorImageTask swaps entries by operator id, and
     * the picker and confirm screen read it. Icons stay null until each entry's task finishes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public static final int zeroValue = 0;

    /**
     * onResponse parses output only when loadState equals loadedState; onCreate sets loadState to
     * loadedState before issuing the operator request.
     */
    public Integer loadState = 0, loadedState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.tvOperatorID);
        recentLayout = findViewById(R.id.recent_recharge_layout);

        Boolean isAsync = true;
        HashMap<String, String> params = new HashMap<>();
        // Set before the request is started so that the reply passes the loadState check in
        // onResponse.
        loadState = loadedState;
        new ApiRequest(this, this, ApiUrls.UTILITIES_OPERATORS_URL, params, this, isAsync).execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectOperator();
            }
        });

        ViewUtils.setupClickAnimation(proceedButton, operatorInput);

        loadOperatorList();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivity(intent);
    }

    public void onChangeOperatorClick(View view) {
        openSelectOperator();
    }

    /**
     * The current operators list, with icons where already loaded, goes to the picker. Request
     * code 9876 routes its reply to the branch in onActivityResult that fills operatorIdView and
     * operatorInput.
     */
    public void openSelectOperator() {
        Intent changeOperatorIntent = new Intent(this, SelectOperator.class);
        changeOperatorIntent.putExtra("ServiceType", "Utilities Payments");
        changeOperatorIntent.putExtra("OperatorList", operators);
        startActivityForResult(changeOperatorIntent, 9876);
    }

    public void onProceedClick(View view) {
        Boolean valid;
        Double amount;

        // Anything that does not parse, including an empty field, counts as 0.0 and so fails the
        // amount check below. For example, "abc" becomes 0.0, "-5" parses but is not above zero,
        // and "150" passes.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // Checks run in order and stop at the first failure: operator, then number, then amount.
        // An id of "" or "0" in operatorIdView means no operator has been chosen.
        if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.inputEquals(numberInput, "")) {
            valid = false;
            numberInput.setError(getResources().getString(R.string.please_enter_number));
            numberInput.requestFocus();
        } else if (!(amount.compareTo(Double.valueOf(0)) > 0)) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            Intent confirmIntent = new Intent(this, UtilitiesPaymentsConfirm.class);
            InputHelper.putTrimmedExtra(operatorInput, confirmIntent, "Operator");
            InputHelper.putTrimmedExtra(numberInput, confirmIntent, "Number");
            InputHelper.putTrimmedExtra(amountInput, confirmIntent, "Amount");
            FormUtils.putTextExtra(operatorIdView, confirmIntent, "OperatorID");
            // The icon is looked up in operators by the selected id and sent as bytes, because the
            // confirm screen requires an OperatorImage byte-array extra before it fills its views.
            confirmIntent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString())));
            // Request code 7001 makes the confirm screen's result land in the response-handling
            // branch of onActivityResult.
            startActivityForResult(confirmIntent, 7001);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view is looked up here rather than in onCreate. onMessage writes to it, so it must
        // be assigned before the balance text arrives.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, this, false, 3).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");

            // Each known status string maps to a toast, except RECHARGE_SUBMITTED, which opens a
            // summary dialog; an unrecognised value does nothing.
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.RECHARGE_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.dialog_view, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView imageView = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                // The summary is rebuilt from this screen's inputs, which still hold the submitted
                // values, because the returned intent carries only Response.
                imageView.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString()));
                tvNumber.setText(numberInput.getText().toString().trim());
                tvCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                builder.setView(view);
                AlertDialog alertDialog = builder.create();
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                btnOk.setOnClickListener(new UtilitiesExitListener(this, alertDialog));
                ViewUtils.setupClickAnimation(btnOk);
            } else if (response.equals(ResponseStatus.BALANCE_LOW.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_AFTER_SOMETIME.toString())) {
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
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // operatorIdView holds the id used by validation and icon lookup, while operatorInput
            // shows the name to the user.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // For request code 7002 the response string is passed as-is to
            // AppHelper.showRechargePopup.
            AppHelper.showRechargePopup(response, this, this);
        }
    }

    @Override
    public void onResponse(String output, boolean status) {
        // Only replies flagged with status false are parsed here. An output of exactly "1" means
        // no package is assigned. Anything else must be a JSON array of objects with operator_id,
        // operator_name and icon; otherwise the JSONException is printed and operators keeps the
        // entries built before the failure.
        if (!status) {
            if (loadState.compareTo(loadedState) == 0) {
                if (output.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list is built on each reply, so a repeated reply does not append
                        // duplicates.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(output);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("operator_id");
                            String name = jsonObject.getString("operator_name");
                            String image = jsonObject.getString("icon");
                            Operator operator = new Operator(id, name, image, null);
                            operators.add(operator);

                            // One background download per operator; each task later replaces its
                            // entry with a copy that holds the bitmap.
                            new OperatorImageTask().execute(operator);
                        }

                        // Prefill runs after parsing, so a reopened screen restores number,
                        // operator, amount and id together. All four extras must be present, or
                        // none is applied.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            numberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground receives the Operator and returns a Bitmap or null, and
     * onPostExecute runs on the main thread, where it swaps the entry in operators.
     */
    public final class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            operator = (Operator) objects[0];
            // Operators with an empty icon name skip the network and get a null bitmap; a failed
            // download or decode also yields null.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            // A new Operator is built rather than changing the old one, and it replaces the entry
            // found by operator id, so the order of the list is kept.
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), newOperator);
            if (newOperator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }

    /**
     * Asks OperatorListRequest for the operator list of service type 20, sending the type
     * encrypted. onCreate calls this in addition to the ApiRequest it starts itself.
     */
    public void loadOperatorList() {
        int SERVICE_TYPE = 20;

        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppHelper.encryptString(String.valueOf(SERVICE_TYPE)));
        new OperatorListRequest(this, this, this, params, 5).execute();
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeList) {
        // Old rows are cleared first, so repeated calls do not stack up. A divider goes before
        // every row but the first: three recharges give row, divider, row, divider, row.
        recentLayout.removeAllViews();
        for (int i = 0; i < rechargeList.size(); i++) {
            if (i > zeroValue) {
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.divider, null);
                recentLayout.addView(view);
            }
            LayoutInflater factory = LayoutInflater.from(this);
            View view = factory.inflate(R.layout.recent_recharge_view, null);

            ImageView imageView = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeMap = rechargeList.get(i);
            String rechargeID = rechargeMap.get("recharge_id");
            String operatorID = rechargeMap.get("operator_id");
            AppHelper.loadBannerImage(this, imageView, rechargeMap.get("operator_image"));
            tvNumber.setText(rechargeMap.get("number"));
            tvAmount.setText(rechargeMap.get("amount"));
            tvDate.setText(rechargeMap.get("date"));

            String status = rechargeMap.get("status");

            // Status text and colour follow TransactionStatus; an unknown status leaves tvStatus
            // as inflated.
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

            // Each row passes its own status and recharge_id to UtilitiesHistoryListener when
            // tapped.
            view.setOnClickListener(new UtilitiesHistoryListener(this, status, rechargeID));
            ViewUtils.setupClickAnimation(view);
            recentLayout.addView(view);
        }
    }

    @Override
    public void onMessage(String message) {
        // Relies on walletBalanceView having been found in onResume.
        walletBalanceView.setText(message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
