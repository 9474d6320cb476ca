/*
 * Collects a loan EMI payment request. It loads the operator list from the server, fetches each
 * operator's icon in the background, and lets the user pick an operator and enter the loan number,
 * amount and customer mobile. It then hands the validated form to LoanConfirm and reports the
 * outcome. onCreate starts the operator-list request and sets pendingRequestType so that
 * onResponse parses the reply into the shared operators list, which the icon loader, selector,
 * summary dialog and confirm intent all read. Results come back through onActivityResult under
 * request codes 9876 (operator picked) and 7001 (confirmation outcome).
 */
package com.fennotro.recharge.more_services;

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
import app.core.AppHelper;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.core.ResponseListener;
import core.ApiUrls;
import app.core.MessageCallback;

import app.recharge.listeners.LoanCloseListener;
import app.recharge.listeners.LoanHistoryListener;

/**
 * Acts as its own listener for API responses, balance text and recent-recharge lists, so requests
 * started here call back into this instance.
 */
public class Loan extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener {

    public EditText mobileNumberInput, operatorInput, loanNumberInput, amountInput;
    /**
     * operatorIdView holds the selected operator's id as text; validation, icon lookup and the
     * confirm intent all read it, and an empty or "0" value means no operator is chosen.
     */
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout recentRechargeLayout;
    public Button proceedButton;
    /**
     * Filled by onResponse in server order; each entry starts with a null bitmap and is replaced
     * as its OperatorIconLoader finishes, so an operator has no image until its download
     * completes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;

    /**
     * onResponse only parses a reply when pendingRequestType equals loanRequestType; onCreate sets
     * it to 1 just before the operator-list request, and while it stays 0 every reply is ignored.
     */
    public Integer pendingRequestType = 0, loanRequestType = 1;

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Loan.this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    @Override
    public final void onMessage(String message) {
        // Receives the wallet balance text from the request started in onResume; walletBalanceView
        // is looked up there, so this relies on onResume having run first.
        walletBalanceView.setText(message);
    }

    /**
     * Downloads one operator's icon off the main thread and swaps it into the operators list on
     * the main thread once decoded.
     */
    public final class OperatorIconLoader extends AsyncTask<Operator, Void, Bitmap> {
        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... params) {
            // Kept in a field so onPostExecute knows which operator the bitmap belongs to.
            operator = params[0];
            // An empty image name skips the network call and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL imageUrl = new URL(url);
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(imageUrl));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A new Operator with the same id, name and image name plus the decoded bitmap, which
            // may be null, replaces the old entry.
            Operator operator1 = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), result);
            // The slot is located by operator id rather than by position, since downloads can
            // finish in any order.
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), operator1);
            if (operator1.getOperator_id().equals(operatorIdView.getText().toString().trim())) {

            }
        }
    }

    /**
     * The full operators list travels as an extra; the picked id and name come back under request
     * code 9876.
     */
    public final void openOperatorSelector() {
        Intent i = new Intent(Loan.this, SelectOperator.class);
        i.putExtra("ServiceType", "Loan Emi");
        i.putExtra("OperatorList", operators);
        startActivityForResult(i, 9876);
    }

    public final void fetchOperators() {
        HashMap<String, String> params = new HashMap<>();
        // The service type value is encrypted before it goes into the request map.
        params.put("service_type", AppHelper.encryptString(String.valueOf(12)));
        new OperatorListRequest(this, Loan.this, this,  params, 5).execute();
    }

    @Override
    public final void onResponse(String error, boolean errorCode) {
        if(!errorCode) {
            if (pendingRequestType.compareTo(loanRequestType) == 0) {
                if (error.equals("1")) {
                    AppHelper.showToast(Loan.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces any earlier one, so a repeated reply does not
                        // duplicate operators.
                        operators = new ArrayList<>();

                        JSONArray operatorsArray = new JSONArray(error);
                        for (int i = 0; i < operatorsArray.length(); i++) {
                            JSONObject jsonObject = operatorsArray.getJSONObject(i);

                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");

                            Operator o = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(o);
                            // One icon download starts per operator; the entry is already in the
                            // list, so the loader can find it by id.
                            new Loan.OperatorIconLoader().execute(o);
                        }

                        // When the screen was opened with all four prefill extras, the form is
                        // filled only after the operator list has loaded; if any one extra is
                        // missing, none are applied.
                        Intent i = getIntent();
                        if (i.hasExtra("Number") && i.hasExtra("Operator") && i.hasExtra("Amount") && i.hasExtra("OperatorID")) {
                            loanNumberInput.setText(i.getStringExtra("Number"));
                            operatorInput.setText(i.getStringExtra("Operator"));
                            amountInput.setText(i.getStringExtra("Amount"));
                            operatorIdView.setText(i.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7001 carries LoanConfirm's outcome: each known ResponseStatus string maps
        // to a toast, REQUEST_SUBMITTED opens a summary dialog, and an unrecognised string shows
        // nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            final String response = data.getStringExtra("Response");
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                // The dialog shows the values still in the form, which are the ones sent to
                // LoanConfirm, with the icon looked up by the current operator id.
                String message = getResources().getString(R.string.payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(Loan.this).inflate(R.layout.dialog_view, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString()));
                tvNumber.setText(loanNumberInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());
                builder.setView(dialogView);
                AlertDialog show = builder.create();
                // The transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                show.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                show.show();
                btnOk.setOnClickListener(new LoanCloseListener(this, show));
                ViewUtils.setClickDebounce(btnOk);
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(Loan.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");

            operatorIdView.setText(operator_id);
            operatorInput.setText(operator_name);

        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            final String response = data.getStringExtra("Response");

            AppHelper.showRechargePopup(response, Loan.this, Loan.this);
        }
    }

    /**
     * Checks run in order and stop at the first failure: operator chosen, loan number present,
     * mobile present, then mobile exactly 10 characters and passing FormUtils' format check. For
     * example, mobile "98765" fails the length test and puts the error on the mobile field. Only
     * these fields gate the request here; LoanConfirm rejects amounts that are not above zero.
     */
    public void onProceedClick(View view) {
        Boolean isValid = true;
        try {
            Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
        }

        if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            isValid = false;
            AppHelper.showToast(Loan.this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.inputEquals(loanNumberInput, "")) {
            isValid = false;
            loanNumberInput.setError(getResources().getString(R.string.please_enter_loan_number));
            loanNumberInput.requestFocus();
        } else if (InputHelper.inputEquals(mobileNumberInput,"")) {
            isValid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (FormUtils.getTextLength(mobileNumberInput) != 10 || !FormUtils.isMobileFormatValid(mobileNumberInput)) {
            isValid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        }

        if (isValid) {
            Intent intent = new Intent(Loan.this, LoanConfirm.class);
            InputHelper.putTrimmedExtra(operatorInput, intent, "Operator");
            InputHelper.putTrimmedExtra(loanNumberInput, intent, "LoanNumber");
            InputHelper.putTrimmedExtra(amountInput, intent, "Amount");
            InputHelper.putTrimmedExtra(mobileNumberInput, intent, "CustomerMobileNumber");
            FormUtils.putTextExtra(operatorIdView, intent, "OperatorID");
            // The selected operator's icon is sent as bytes because LoanConfirm fills its views
            // only when an OperatorImage extra is present alongside the other five.
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString())));
            // LoanConfirm's answer returns under 7001 and is handled in onActivityResult.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        loanNumberInput = findViewById(R.id.txtLoanNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        mobileNumberInput = findViewById(R.id.txtCustomerMobileNumber);

        Boolean isLoading = true;
        HashMap<String, String> params = new HashMap<>();
        // Must be set before the request runs so that its reply passes the check in onResponse.
        pendingRequestType = loanRequestType;
        new ApiRequest(this, Loan.this, ApiUrls.OPERATOR_LIST,  params, Loan.this, isLoading).execute();

        // Tapping the operator field opens the selector instead of editing text.
        operatorInput.setOnClickListener(v ->  openOperatorSelector());
        ViewUtils.setClickDebounce(proceedButton, operatorInput);
        fetchOperators();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Looked up here rather than in onCreate; onMessage writes to it, so the balance request
        // is started only after the view is found.
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        new ApiResponseHandler(Loan.this, this, Loan.this, false, 3).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Clearing first lets repeated calls replace the list instead of appending to it.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            // Dividers go only between rows; three entries give row, divider, row, divider, row.
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View layout = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = layout.findViewById(R.id.ivOperator);
            TextView tvNumber = layout.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = layout.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = layout.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = layout.findViewById(R.id.tvStatus);

            final HashMap<String, String> map = recentRecharges.get(i);
            // The id and status are captured per row, so each row's click listener works with its
            // own transaction.
            final String rechargeID = map.get("recharge_id");
            final String operatorID = map.get("operator_id");

            AppHelper.loadBannerImage(Loan.this, ivOperator, map.get("operator_image"));
            tvNumber.setText(map.get("number"));
            tvRechargeAmount.setText(map.get("amount"));
            tvRechargeDate.setText(map.get("date"));

            final String status = map.get("status");
            // A status matching none of the five TransactionStatus values leaves the status view
            // as the layout defines it.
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

            layout.setOnClickListener(new LoanHistoryListener(Loan.this, status, rechargeID));
            ViewUtils.setClickDebounce(layout);
            recentRechargeLayout.addView(layout);
        }
    }
}
