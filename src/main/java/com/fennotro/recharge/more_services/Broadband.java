/*
 * Runs a broadband bill-payment screen: it loads the operator list, lets the user pick an operator
 * on a separate selector screen, checks the customer ID and mobile number, and then either fetches
 * the bill from the server or goes straight to the confirm screen. Results from the selector and
 * the confirm screen come back through onActivityResult and are shown as fields, toasts or a
 * dialog. The shared requestType field tells onResponse which request a server reply belongs to,
 * so it must be set before each request is sent. The operators list is filled by onResponse, and
 * background loaders then replace its entries with copies that carry each operator's icon.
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

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.BalanceListener;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.recharge.listeners.BroadbandCloseListener;
import app.recharge.listeners.BroadbandHistoryListener;
import app.tracker.ApiResponseHandler;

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

/**
 * The implemented callbacks are onResponse for server replies, onMessage for the wallet balance
 * text and showRecentRecharges for the recent recharge list.
 */
public class Broadband extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Replaced with a new list on every successful list reply. Icon loaders then overwrite entries
     * in whichever list this field holds when they finish. The selector screen and the icon
     * lookups for the confirm screen and dialog both read it.
     */
    public ArrayList<Operator> operators = new ArrayList<Operator>();
    public TextView walletBalanceView, operatorIdField;
    public EditText operatorField, numberField, amountField, mobileField;
    public Button proceedButton;
    /**
     * Routing flag for onResponse. It holds REQUEST_LIST or REQUEST_BILL_INFO, and the last value
     * written decides how the next reply is parsed.
     */
    public Integer requestType = 0;
    public Integer REQUEST_LIST = 1;
    public Integer REQUEST_BILL_INFO = 2;
    public LinearLayout recentRechargeLayout;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband);

        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        numberField = findViewById(R.id.txtBroadbandNumber);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdField = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        mobileField = findViewById(R.id.txtMobileNumber);
        Boolean showProgress = true;
        HashMap<String, String> params = new HashMap<>();
        // Set before sending so the reply is parsed as an operator list and not as bill details.
        requestType = REQUEST_LIST;
        new ApiRequest(Broadband.this, Broadband.this, ApiUrls.OPERATOR_LIST, params, this, showProgress).send();
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });
        ViewUtils.addClickEffect(proceedButton, operatorField);

        // Second, separate operator-list request with service type 10. It passes this activity as
        // the listener, so its reply also arrives in onResponse.
        fetchOperators();

        operatorIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The balance view is looked up here rather than in onCreate. onMessage writes into it, so
        // a message that arrives before the first onResume would hit a null field.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // Called on every resume, so the balance is requested again each time the user comes back
        // to this screen, for example after adding money.
        new ApiResponseHandler(Broadband.this, this, this, Boolean.FALSE, 3).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button. The return value still comes from the
        // superclass.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean status) {
        // Replies are handled only when status is false. A true status leaves the screen
        // unchanged.
        if (!status) {
            if (requestType == REQUEST_LIST) {
                // A reply of exactly "1" to the list request is not JSON. It means no package is
                // assigned, so a toast is shown and the list is left untouched.
                if (response.equals("1")) {
                    AppHelper.showToast(Broadband.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // Starts a fresh list so a repeated reply does not append duplicates. Each
                        // entry begins with a null bitmap, and a loader started per operator fills
                        // it in later.
                        operators = new ArrayList<>();
                        JSONArray jsonarray = new JSONArray(response);
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            String operatorId = jsonobject.getString("operator_id");
                            String operatorName = jsonobject.getString("operator_name");
                            String imageName = jsonobject.getString("icon");

                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            operators.add(operator);
                            OperatorImageLoader op = new OperatorImageLoader();
                            op.execute(new Operator[]{operator});
                        }
                        Intent i = getIntent();
                        // Prefills the form only when all four extras are present, for example
                        // Number, Operator, Amount and OperatorID. If any one is missing, no field
                        // is prefilled. This runs after the list is built, so the operator ID
                        // shown matches a loaded entry.
                        if (i.hasExtra("Number") && i.hasExtra("Operator") && i.hasExtra("Amount") && i.hasExtra("OperatorID")) {
                            numberField.setText(i.getStringExtra("Number"));
                            operatorField.setText(i.getStringExtra("Operator"));
                            amountField.setText(i.getStringExtra("Amount"));
                            operatorIdField.setText(i.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestType == REQUEST_BILL_INFO) {
                try {
                    // The extras are filled before the reply is parsed. If parsing throws, the
                    // exception is caught below and the intent is never started.
                    Intent i = new Intent(Broadband.this, BroadbandConfirm.class);
                    i.putExtra("Operator", operatorField.getText().toString().trim());
                    i.putExtra("Number", numberField.getText().toString().trim());
                    i.putExtra("Amount", amountField.getText().toString().trim());
                    i.putExtra("OperatorID", operatorIdField.getText().toString().trim());
                    i.putExtra("MobileNumber", mobileField.getText().toString().trim());
                    byte[] imageByte = AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdField.getText().toString()));
                    i.putExtra("OperatorImage", imageByte);

                    JSONObject res = new JSONObject(response);
                    String resStatus = res.getString("status");
                    String message = res.getString("message");
                    // Only status "1" carries a data object with the six bill fields. Any other
                    // status shows the server's message and stays on this screen.
                    if (resStatus.equals("1")) {
                        JSONObject billDetails = res.getJSONObject("data");
                        String CustomerName = billDetails.getString("CustomerName");
                        String BillNumber = billDetails.getString("BillNumber");
                        String BillPeriod = billDetails.getString("BillPeriod");
                        String BillDate = billDetails.getString("BillDate");
                        String BillDueDate = billDetails.getString("BillDueDate");
                        String BillAmount = billDetails.getString("BillAmount");
                        i.putExtra("CustomerName", CustomerName);
                        i.putExtra("BillNumber", BillNumber);
                        i.putExtra("BillPeriod", BillPeriod);
                        i.putExtra("BillDate", BillDate);
                        i.putExtra("BillDueDate", BillDueDate);
                        i.putExtra("BillAmount", BillAmount);
                        // Request code 7001 sends the confirm screen's result to the first branch
                        // of onActivityResult.
                        startActivityForResult(i, 7001);
                    } else {
                        AppHelper.showToast(Broadband.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch needs RESULT_OK and a non-null intent. A cancelled child screen therefore
        // changes nothing here.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String Amount = data.getStringExtra("Amount");

            String message = "";
            // Response codes are matched against the names of ResponseStatus constants. Every case
            // except REQUEST_SUBMITTED picks a toast message that is shown once after the chain.
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                message = getResources().getString(R.string.service_not_active);
            } else if (response.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                String transaction = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder ad = new AlertDialog.Builder(Broadband.this);
                // Not cancelable, so the dialog can be closed only through btnOk and its
                // BroadbandCloseListener.
                ad.setCancelable(false);
                View view = LayoutInflater.from(Broadband.this).inflate(R.layout.dialog_view, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(transaction);
                ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdField.getText().toString()));
                tvNumber.setText(numberField.getText().toString().trim());
                tvOperatorCircle.setText(operatorField.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + Amount);

                ad.setView(view);
                AlertDialog dialog = ad.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                btnOk.setOnClickListener(new BroadbandCloseListener(Broadband.this, dialog));
                ViewUtils.addClickEffect(btnOk);
                // Returns early so the shared toast below is not shown on top of the success
                // dialog.
                return;
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                message = getResources().getString(R.string.your_balance_is_low);
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                message = getResources().getString(R.string.please_enter_valid_amount);
            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                message = getResources().getString(R.string.try_after_sometime);
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                message = getResources().getString(R.string.circle_not_active);
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                message = getResources().getString(R.string.operator_not_active);
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                message = getResources().getString(R.string.system_error_please_contact_admin);
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                message = getResources().getString(R.string.system_down);
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                message = getResources().getString(R.string.service_down);
            } else {
                // A response that matches no known status is ignored silently, and no toast is
                // shown.
                return;
            }
            AppHelper.showToast(Broadband.this, message);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String id = data.getStringExtra("OperatorID");
            String name = data.getStringExtra("OperatorName");

            operatorIdField.setText(id);
            operatorField.setText(name);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppHelper.showRechargePopup(response, Broadband.this, Broadband.this);
        }
    }

    /**
     * Same extras as the bill-info path, but it goes straight to the confirm screen without
     * fetching bill details. The confirm screen then receives no CustomerName or other bill
     * fields.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent i = new Intent(Broadband.this, BroadbandConfirm.class);
            InputHelper.putTextExtra(operatorField, i, "Operator");
            InputHelper.putTextExtra(numberField, i, "Number");
            InputHelper.putTextExtra(amountField, i, "Amount");
            FormUtils.putTextExtra(operatorIdField, i, "OperatorID");
            InputHelper.putTextExtra(mobileField, i, "MobileNumber");
            // The icon bytes are looked up from the operators list by the current operator ID, so
            // they depend on that operator's icon loader having finished.
            byte[] imageByte = AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdField.getText().toString()));
            i.putExtra("OperatorImage", imageByte);
            startActivityForResult(i, 7001);
        }
    }

    public final Boolean validateInputs() {
        // Checks run in order and stop at the first failure. An empty ID or "0" means no operator
        // was chosen, and that shows a toast because the ID field is not editable.
        if (InputHelper.textEquals(operatorIdField, "") || InputHelper.textEquals(operatorIdField, "0")) {
            AppHelper.showToast(Broadband.this, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (InputHelper.fieldEquals(numberField, "")) {
            numberField.setError(getResources().getString(R.string.please_enter_customer_id));
            numberField.requestFocus();
            return false;
        } else if (InputHelper.fieldEquals(mobileField, "")) {
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
            return false;
        } else if (FormUtils.getLength(mobileField) != 10 || !FormUtils.isValidMobile(mobileField)) {
            mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();
            return false;
        }
        return true;
    }

    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            // Switched before sending so that the bill-fetch reply takes the REQUEST_BILL_INFO
            // branch in onResponse.
            requestType = REQUEST_BILL_INFO;
            HashMap<String, String> param = new HashMap<>();
            FormUtils.putTextParam(operatorIdField, param, "operator_id");
            FormUtils.putFieldParam(numberField, param, "number");
            // Only the mobile number is passed through AppHelper.encryptString. The operator ID
            // and customer number go through the FormUtils helpers.
            param.put("other_value", AppHelper.encryptString(mobileField.getText().toString().trim()));
            new ApiRequest(this, this, ApiUrls.BILL_FETCH, param, this, true).send();
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Clears earlier rows first, so repeated calls replace the list instead of adding to it.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes before every row except the first, so three recharges give row,
            // divider, row, divider, row.
            if (i > 0) {
                View horizontalDivider = LayoutInflater.from(Broadband.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(horizontalDivider);
            }

            View rechargeView = LayoutInflater.from(Broadband.this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = rechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvRechargeStatus = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> item = recentRecharges.get(i);

            String rechargeId = item.get("recharge_id");
            String operatorId = item.get("operator_id");
            AppHelper.loadBannerImage(Broadband.this, ivOperator, item.get("operator_image"));
            tvNumber.setText(item.get("number"));
            tvRechargeAmount.setText(item.get("amount"));
            tvRechargeDate.setText(item.get("date"));

            String status = item.get("status");
            // Each known TransactionStatus sets its own colour and label. Any other status string
            // leaves the status view with its layout defaults.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.green));
                tvRechargeStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvRechargeStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvRechargeStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                tvRechargeStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                tvRechargeStatus.setText(R.string.request);
            }

            // The row's click handler receives the raw status string and the recharge ID from the
            // same map entry.
            rechargeView.setOnClickListener(new BroadbandHistoryListener(Broadband.this, status, rechargeId));
            ViewUtils.addClickEffect(rechargeView);
            recentRechargeLayout.addView(rechargeView);
        }
    }

    public final void fetchOperators() {
        HashMap<String, String> params = new HashMap<>();
        // The service type is sent as the string "10" after passing it through
        // AppHelper.encryptString. The trailing 5 is handed to OperatorListRequest unchanged.
        params.put("service_type", AppHelper.encryptString(String.valueOf(10)));
        new OperatorListRequest(this, this, this, params, 5).fetch();
    }

    public final void openOperatorSelector() {
        Intent i = new Intent(Broadband.this, SelectOperator.class);
        i.putExtra("ServiceType", "BroadBand");
        // The list goes into the intent through the Serializable overload, because ArrayList is
        // Serializable. Operator entries must be serializable when the intent is sent, and the
        // selector gets a copy, not this list.
        i.putExtra("OperatorList", operators);
        // Request code 9876 routes the selected operator back to the matching branch of
        // onActivityResult.
        startActivityForResult(i, 9876);
    }

    @Override
    public void onMessage(String message) {
        // Used as the balance callback. It relies on walletBalanceView having been found in
        // onResume.
        walletBalanceView.setText(message);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Broadband.this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    // Downloads an operator's icon and stores it back into the operator list
    public final class OperatorImageLoader extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] operators) {
            // Only the first array element is used, and it is stored in the field so onPostExecute
            // can read the same operator.
            operator = ((Operator[]) operators)[0];
            // An operator with an empty icon name skips the download and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String path = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    // The icon URL is IMAGE_BASE_URL followed by the icon name. Any network or
                    // decode exception is printed and the result falls through to null.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(path)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Builds a new Operator with the downloaded bitmap instead of changing the old one. A
            // failed download stores null.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), (Bitmap) result);
            // The slot is found by operator ID in the list that the field holds at this moment,
            // which may be newer than the list this operator was added to.
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), op);
        }
    }
}
