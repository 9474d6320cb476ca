/*
 * Drives a gas bill payment screen. On creation it requests the operator list and the recent
 * transactions, and on each resume it requests the wallet balance, with replies arriving through
 * the callbacks this activity implements. Operator JSON replaces the operators list, and each
 * entry gets a background icon fetch that later swaps in a copy holding the bitmap. The shared
 * requestMode field tells onResponse which request a reply belongs to, so it must be set before
 * each ApiRequest runs. Proceed and View Bill both validate the form and open GasBillConfirm under
 * request code 7001, and onActivityResult turns the returned status string into a toast or a
 * dialog.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.BalanceListener;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.plans.GasDismissFinishListener;
import app.plans.GasTransactionListener;
import requests.OperatorListRequest;
import app.tracker.ApiResponseHandler;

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

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gas extends AppCompatActivity implements ResponseListener, BalanceListener, MessageCallback {

    /**
     * Position of the Operator inside the params array that OperatorIconTask receives from
     * execute.
     */
    public static final int ZERO_INDEX = 0;
    public LinearLayout recentRechargeLayout;
    public Button proceedButton;
    /**
     * operatorIdText carries the chosen operator id, filled from the selection screen or from the
     * launching intent; validation treats an empty value or "0" as no operator chosen.
     */
    public TextView operatorIdText, walletBalanceText;
    public EditText operatorInput, customerIdInput, amountInput;

    /**
     * Replaced whole on every operator-list reply and patched entry by entry as icon fetches
     * finish; the same list is handed to SelectOperator and searched for icons by id.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * Integer fields compared with compareTo; the starting value 0 matches neither mode, so
     * onResponse ignores any reply that arrives before a mode is set.
     */
    public Integer requestMode = 0, modeOperatorList = 1, modeViewBill = 2;

    /**
     * Checks the operator before the customer id and reports only the first failure. For example,
     * with no operator and an empty customer id, only the toast shows and the field error is not
     * set. The amount is not checked here.
     */
    public final Boolean validateInput() {

        Boolean result = true;

        if (InputHelper.textEquals(operatorIdText, "") ||
                InputHelper.textEquals(operatorIdText, "0")) {
            result = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.editTextEquals(customerIdInput, "")) {
            result = false;
            customerIdInput.setError(getResources().getString(R.string.please_enter_customer_id));
            customerIdInput.requestFocus();
        }

        return result;
    }

    @Override
    public final void onResponse(String response, boolean flag) {

        // Replies that come with flag set to true are ignored entirely; only false replies are
        // routed by requestMode.
        if (!flag) {
            if (requestMode.compareTo(modeOperatorList) == 0) {
                // A whole body of exactly "1" is treated as the no-package case rather than as
                // JSON.
                if (response.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list is built so a repeated load does not append duplicates to
                        // the old entries.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorIcon = jsonObject.getString("icon");

                            Operator operator = new Operator(operatorID, operatorName, operatorIcon, null);
                            operators.add(operator);

                            // One task per operator; the tasks finish in any order, which is why
                            // each one finds its entry again by id instead of keeping a position.
                            OperatorIconTask task = new OperatorIconTask();
                            task.execute(operator);
                        }

                        // The prefill runs only when all four extras are present, and only after
                        // the list parsed without a JSONException, because an exception skips this
                        // block too.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator")
                                && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            customerIdInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestMode.compareTo(modeViewBill) == 0) {

                try {
                    // The form values go into the intent before the reply is parsed; if the status
                    // is not "1" or parsing throws, the intent is simply dropped.
                    Intent intent = new Intent(Gas.this, com.fennotro.recharge.GasBillConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("CustomerID", customerIdInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());

                    // Uses whatever bitmap the matching operators entry holds right now; entries
                    // start with a null image at creation, so an icon still downloading is not
                    // included.
                    Bitmap operatorImage = AppHelper.getOperatorImage(operators, operatorIdText.getText().toString());
                    byte[] imageBytes = AppHelper.bitmapToBytes(operatorImage);
                    intent.putExtra("OperatorImage", imageBytes);

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status "1" means a bill was returned; any other status shows the server's
                    // message as a toast and stays on this screen.
                    if(status.equals("1")) {
                        JSONObject jsonObject_bill = jsonObject.getJSONObject("bill");
                        String consumer_number = jsonObject_bill.getString("consumer_number");
                        String due_date = jsonObject_bill.getString("due_date");
                        String amount = jsonObject_bill.getString("amount");
                        String name = jsonObject_bill.getString("name");
                        // DistributorName and Lpg_Id are optional and default to empty strings, so
                        // GasBillConfirm always receives both extras; the other bill keys are read
                        // with getString, which throws when a key is missing and lands in the
                        // catch below without any toast.
                        String distributorName = "";
                        if(jsonObject_bill.has("DistributorName")) {
                            distributorName = jsonObject_bill.getString("DistributorName");
                        }
                        String lpgId = "";
                        if(jsonObject_bill.has("Lpg_Id")) {
                            lpgId = jsonObject_bill.getString("Lpg_Id");
                        }
                        intent.putExtra("DueDate", due_date);
                        intent.putExtra("BillAmount", amount);
                        intent.putExtra("Name", name);
                        intent.putExtra("DistributorName", distributorName);
                        intent.putExtra("LpgID", lpgId);
                        intent.putExtra("BillDetails", jsonObject_bill.toString());
                        startActivityForResult(intent, 7001);
                    } else {
                        AppHelper.showToast(Gas.this, message);
                    }

                } catch (Exception ex) {

                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * A raw AsyncTask, so the parameters arrive as Object[] and the result as Object, and both are
     * cast by hand.
     */
    public final class OperatorIconTask extends AsyncTask {

        /**
         * Saved in doInBackground so that onPostExecute, on the UI thread, knows which operator
         * the bitmap belongs to.
         */
        public Operator operator;

        @Override
        public final Bitmap doInBackground(Object[] params) {
            this.operator = (Operator) params[ZERO_INDEX];
            // An empty image name skips the network and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.OPERATOR_IMAGE_BASE_URL + operator.getImage_name();
                try {
                    // Any failure, such as a bad URL, a network error or a stream that will not
                    // decode, ends with a null bitmap rather than an exception.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // A new Operator is built with the bitmap instead of changing the old one, and it
            // replaces the old entry in the list.
            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            // The position is looked up by operator id when the task completes, not when it
            // started.
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), updatedOperator);

            if(updatedOperator.getOperator_id().equals(operatorIdText.getText().toString().trim())){
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 7001 is used by both routes into GasBillConfirm, the direct proceed and the bill
        // lookup, so both share this status handling.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {

            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            // Each branch compares against the string form of a ResponseStatus value; a string
            // matching none of them does nothing.
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.service_not_active));

            } else if (response.equals(ResponseStatus.REQUEST.toString())) {
                // Only the REQUEST status gets a dialog, which cannot be cancelled and sums up the
                // operator icon, customer id, operator name and returned amount.
                String msg = getResources().getString(R.string.bill_payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);

                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                TextView tvMsg = dialogView.findViewById(R.id.tvTitle);
                ImageView imageView = dialogView.findViewById(R.id.ivOperator);
                TextView tvMobileNo = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOK = dialogView.findViewById(R.id.btnOk);

                tvMsg.setText(msg);
                imageView.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString()));
                tvMobileNo.setText(customerIdInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
                builder.setView(dialogView);

                final AlertDialog alertDialog = builder.create();
                // The window background is made transparent so the inflated layout's own
                // background is the only one visible.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                // The OK button is wired after the dialog is shown, and GasDismissFinishListener
                // is given both this activity and the dialog.
                btnOK.setOnClickListener(new GasDismissFinishListener(this, alertDialog));
                ViewUtils.applyClickAnimation(btnOK);

            } else if (response.equals(ResponseStatus.BALANCE_LOW.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.your_balance_is_low));

            } else if (response.equals(ResponseStatus.AMOUNT_INVALID.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_amount));

            } else if (response.equals(ResponseStatus.NO_RESPONSE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.try_after_sometime));

            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.circle_not_active));

            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.operator_not_active));

            } else if (response.equals(ResponseStatus.ERROR.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));

            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.system_down));

            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.service_down));
            }

        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {

            // Selection results set both the id used for validation and requests and the name
            // shown to the user.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdText.setText(operatorId);
            operatorInput.setText(operatorName);

        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            // Results under 7002 carry only a Response string, which is passed on to
            // showRechargePopup.
            String response = data.getStringExtra("Response");
            AppHelper.showRechargePopup(response, this, this);
        }
    }

    /**
     * Goes straight to confirmation without a bill lookup, so GasBillConfirm gets the form values
     * and icon but none of the bill extras added in onResponse.
     */
    public void onProceedClick(View view) {

        if (validateInput()) {

            Intent intent = new Intent(Gas.this, com.fennotro.recharge.GasBillConfirm.class);
            InputHelper.putTrimmedExtra(operatorInput, intent, "Operator");
            InputHelper.putTrimmedExtra(customerIdInput, intent, "CustomerID");
            InputHelper.putTrimmedExtra(amountInput, intent, "Amount");
            FormUtils.putTrimmedExtra(operatorIdText, intent, "OperatorID");

            Bitmap operatorImage = AppHelper.getOperatorImage(operators, operatorIdText.getText().toString());
            byte[] imageBytes = AppHelper.bitmapToBytes(operatorImage);
            intent.putExtra("OperatorImage", imageBytes);

            startActivityForResult(intent, 7001);
        }
    }

    /**
     * requestMode is switched to the bill mode before the request runs, so the reply is sent to
     * the GasBillConfirm branch of onResponse. The customer id is sent under the key
     * mobile_number.
     */
    public void onViewBillClick(View view) {
        if (validateInput()) {

            String url = ApiUrls.VIEW_BILL_URL;
            HashMap<String, String> data = new HashMap<String, String>();
            FormUtils.putParam(customerIdInput, data, "mobile_number");
            FormUtils.putTrimmedParam(operatorIdText, data, "operator_id");

            requestMode = modeViewBill;
            new ApiRequest(this, this, url, data, this, true).execute();
        }
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View dividerView = LayoutInflater.from(Gas.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View view = LayoutInflater.from(Gas.this).inflate(R.layout.recent_recharge_view, null);
            ImageView imageView = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recent = recentRecharges.get(i);
            String recharge_id = recent.get("recharge_id");
            String operator_id = recent.get("operator_id");
            AppHelper.loadBannerImage(Gas.this, imageView, recent.get("operator_image"));
            tvNumber.setText(recent.get("number"));
            tvRechargeAmount.setText(recent.get("amount"));
            tvRechargeDate.setText(recent.get("date"));
            String status = recent.get("status");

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

            view.setOnClickListener(new GasTransactionListener(this, status, recharge_id));
            ViewUtils.applyClickAnimation(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Sends service_type 7, passed through encryptString, in an OperatorListRequest with this
     * activity as its listener. This request does not use requestMode.
     */
    public final void loadRecentRecharges() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("service_type", AppHelper.encryptString(String.valueOf(7)));
        OperatorListRequest request = new OperatorListRequest(this, this, this, data, 5);
        request.execute();
    }

    /**
     * Passes the current operators list under request code 9876; entries whose icon task has not
     * finished go without a bitmap.
     */
    public final void openOperatorSelection() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "GAS");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    /**
     * The balance string is shown exactly as received.
     */
    @Override
    public final void onMessage(String response) {
        walletBalanceText.setText(response);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Gas.this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    /**
     * The views are bound before the operator-list request runs, so onResponse has fields to fill.
     * requestMode is set just before execute so that reply takes the operator branch.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        customerIdInput = findViewById(R.id.txtCustomerID);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        String url = ApiUrls.OPERATOR_LIST_URL;
        HashMap<String, String> data = new HashMap<String, String>();
        requestMode = modeOperatorList;
        new ApiRequest(this, this, url, data, this, true).execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelection();
            }
        });

        // The click animation is applied to the proceed button and to the operator field, and the
        // field's own click listener opens the selection screen.
        ViewUtils.applyClickAnimation(proceedButton, operatorInput);

        loadRecentRecharges();

        operatorIdText.addTextChangedListener(new TextWatcher() {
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

        // Bound here rather than in onCreate, but always before the balance request in the next
        // line, so onMessage has a view to write to.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, this, false, 3).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Calls onBackPressed first and then returns the superclass result for up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
