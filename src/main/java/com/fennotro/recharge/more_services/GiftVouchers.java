/*
 * Collects an operator, a WhatsApp number and a coupon amount for a gift voucher, validates them,
 * and hands them to GiftVouchersConfirm under request code 7001. On create it requests the
 * operator list and the recent history. onResponse parses the operator JSON into the operators
 * list and starts one OperatorImageTask per operator; each task later replaces its list entry with
 * a copy that carries the downloaded bitmap. Choosing an operator goes through SelectOperator
 * under request code 9876, whose result fills the operator-ID view that validation checks.
 * onActivityResult maps the ResponseStatus string returned by the confirm screen to a toast or,
 * for a submitted request, to a summary dialog.
 */
package com.fennotro.recharge.more_services;

import app.click.InputHelper;
import app.click.FormUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import app.recharge.listeners.GiftVouchersCloseListener;
import app.recharge.listeners.GiftVouchersHistoryListener;

public class GiftVouchers extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener {

    public EditText operatorField, amountField, mobileNumberField;
    public Button proceedButton;
    /**
     * operatorIdView holds the selected operator's ID, set from the SelectOperator result or the
     * launching intent, and validation treats "" or "0" as no selection. walletBalanceView is only
     * looked up in onResume, so onMessage depends on onResume having run first.
     */
    public TextView operatorIdView, walletBalanceView;
    /**
     * Replaced with a new list each time operator JSON is parsed. OperatorImageTask updates
     * entries in place by the index of their ID, and the list is also passed to SelectOperator and
     * used to look up operator images.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * onResponse parses the output only while fetchStep equals readyStep; compareTo on Integer
     * compares values, so 1 versus 1 gives 0.
     */
    public Integer fetchStep = 0, readyStep = 1;
    public static final int ZERO = 0;
    /**
     * Emptied and refilled by showRecentRecharges.
     */
    public LinearLayout recentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers);
        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.tvOperatorID);
        recentLayout = findViewById(R.id.recent_recharge_layout);

        Boolean isNetworkAvailable = true;
        HashMap<String, String> params = new HashMap<>();
        // Set before the operator request starts, so the response that reaches onResponse is
        // parsed as the operator list.
        fetchStep = readyStep;
        new ApiRequest(GiftVouchers.this, GiftVouchers.this, ApiUrls.OPERATORS, params, GiftVouchers.this, isNetworkAvailable).execute();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });
        ViewUtils.applyClickEffect(proceedButton, operatorField);

        // The rows arrive in showRecentRecharges, overridden below.
        fetchRecentRecharges();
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

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time: operator, then a non-empty number, then a number of exactly 10 digits that
     * FormUtils.isValidMobile accepts, then an amount above zero.
     */
    public void onProceedClick(View view) {
        Boolean isValidated = false;
        Double rechargeAmount;
        // Input that does not parse, such as "abc" or an empty field, falls back to 0.00 and is
        // then rejected as a zero amount, while "12.5" parses and passes.
        try {
            rechargeAmount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            rechargeAmount = 0.00;
        }

        if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            isValidated = false;
            String msg = getResources().getString(R.string.please_select_operator);
            AppHelper.showToast(GiftVouchers.this, msg);
        } else if (InputHelper.editTextEquals(mobileNumberField, "")) {
            isValidated = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if (!(FormUtils.getDigitCount(mobileNumberField) == 10 && FormUtils.isValidMobile(mobileNumberField))) {
            isValidated = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if (rechargeAmount.compareTo(0.00) <= 0) {
            isValidated = false;
            amountField.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountField.requestFocus();
        } else {
            isValidated = true;
        }

        if (isValidated) {
            Intent confirm = new Intent(GiftVouchers.this, GiftVouchersConfirm.class);
            InputHelper.putTrimmedExtra(operatorField, confirm, "Operator");
            InputHelper.putTrimmedExtra(mobileNumberField, confirm, "Number");
            InputHelper.putTrimmedExtra(amountField, confirm, "Amount");
            FormUtils.putTextExtra(operatorIdView, confirm, "OperatorID");
            // The bitmap comes from the operators list, so it is whatever OperatorImageTask had
            // stored for this ID at the moment of the click.
            byte[] operatorImage = AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString()));
            confirm.putExtra("OperatorImage", operatorImage);
            // Code 7001 routes the confirm screen's result to the first branch of
            // onActivityResult.
            startActivityForResult(confirm, 7001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // The Response extra is compared with each ResponseStatus string in turn, and a value
            // that matches none of them shows nothing.
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                String msg = getResources().getString(R.string.service_not_active);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                String msg = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled by back or an outside tap.
                // GiftVouchersCloseListener receives it through btnOk.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle, tvNumber, tvCircle, tvAmount;
                ImageView ivOperator;
                Button btnOk;

                tvTitle = dialogView.findViewById(R.id.tvTitle);
                ivOperator = dialogView.findViewById(R.id.ivOperator);
                tvNumber = dialogView.findViewById(R.id.tvNumber);
                tvCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                tvAmount = dialogView.findViewById(R.id.tvAmount);
                btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(msg);
                Bitmap image = AppHelper.getOperatorImage(operators, operatorIdView.getText().toString());
                ivOperator.setImageBitmap(image);
                tvNumber.setText(mobileNumberField.getText().toString().trim());
                tvCircle.setText(operatorField.getText().toString().trim());
                String rs = getResources().getString(R.string.rupee);
                tvAmount.setText(rs + " " + amountField.getText().toString().trim());

                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // A transparent window background means only the inflated layout's own drawing is
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
                btnOk.setOnClickListener(new GiftVouchersCloseListener(this,dialog));
                ViewUtils.applyClickEffect(btnOk);

            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                String msg = getResources().getString(R.string.your_balance_is_low);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                String msg = getResources().getString(R.string.please_enter_valid_amount);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.TRY_AFTER_SOMETIME.toString())) {
                String msg = getResources().getString(R.string.try_after_sometime);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                String msg = getResources().getString(R.string.circle_not_active);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                String msg = getResources().getString(R.string.operator_not_active);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                String msg = getResources().getString(R.string.system_error_please_contact_admin);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                String msg = getResources().getString(R.string.system_down);
                AppHelper.showToast(GiftVouchers.this, msg);
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                String msg = getResources().getString(R.string.service_down);
                AppHelper.showToast(GiftVouchers.this, msg);
            }
        } else if (requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            // The hidden ID view receives the ID and the visible field receives the name, so
            // validation passes on the next Proceed click.
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppHelper.handleGatewayResponse(response, GiftVouchers.this, this);
        }
    }

    /**
     * Downloads one operator's icon off the main thread and stores it on the main thread. The
     * operator field is written in doInBackground and read in onPostExecute, which runs after it.
     */
    public final class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            // Operator is rebuilt with the same ID, name and image name plus the bitmap rather
            // than changed in place.
            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            // The index is looked up by operator ID when the download finishes, not captured when
            // the task starts.
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), updatedOperator);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // execute is called with new Operator[]{operator}, which Java passes as the varargs
            // array itself, so the cast to Operator[] holds.
            operator = ((Operator[]) objects)[0];
            Bitmap bitmap = null;
            // An empty image name skips the network and returns null. A failed download is printed
            // and also returns null, so the stored bitmap can be null.
            if (!operator.getImage_name().equals("")) {
                String image_link = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(image_link);
                    // FirebasePerfUrlConnection.openStream opens the URL through Firebase
                    // Performance Monitoring's instrumented connection.
                    bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
    }

    /**
     * This activity is passed as the context and the listeners, so the history comes back to this
     * class.
     */
    public void fetchRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        // 21 is the service type sent for this screen's recent history, and 5 is passed to
        // OperatorListRequest.
        params.put("service_type", AppHelper.encryptString(String.valueOf(21)));

        new OperatorListRequest(GiftVouchers.this, GiftVouchers.this, this, params, 5).execute();
    }

    @Override
    public void onResponse(String output, boolean isError) {

        if (!isError) {
            if (fetchStep.compareTo(readyStep) == 0) {
                String response = output;
                String error = "1";

                if (response.equals(error)) {
                    String msg = getResources().getString(R.string.package_not_assigned_please_contact_admin);
                    AppHelper.showToast(GiftVouchers.this, msg);
                } else {
                    JSONArray jsonArray;
                    try {
                        // The list is replaced before parsing, so a JSONException partway leaves
                        // only the operators parsed so far.
                        operators = new ArrayList<>();
                        jsonArray = new JSONArray(output);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            // Each operator starts without a bitmap until its OperatorImageTask
                            // completes.
                            Bitmap image = null;

                            Operator operator = new Operator(operator_id, operator_name, image_name, image);
                            operators.add(operator);

                            new OperatorImageTask().execute(new Operator[]{operator});
                        }

                        // Prefill from the launching intent runs only after the operators load and
                        // only when all four extras are present; if any is missing, none are
                        // applied.
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            if (getIntent().hasExtra("Number") && getIntent().hasExtra("Operator") && getIntent().hasExtra("Amount") && getIntent().hasExtra("OperatorID")) {
                                mobileNumberField.setText(getIntent().getStringExtra("Number"));
                                operatorField.setText(getIntent().getStringExtra("Operator"));
                                amountField.setText(getIntent().getStringExtra("Amount"));
                                operatorIdView.setText(getIntent().getStringExtra("OperatorID"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onMessage(String balance) {
        walletBalanceView.setText(balance);
    }

    @Override
    public void onResume() {
        super.onResume();
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(GiftVouchers.this, this, GiftVouchers.this, false, 3).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onAddMoneyClick(View view) {
        Intent addMoney = new Intent(GiftVouchers.this, AddMoneyOptions.class);
        startActivity(addMoney);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    /**
     * Sends the current operators list, including whatever bitmaps have downloaded so far, and the
     * result returns under request code 9876.
     */
    public void openOperatorSelector() {
        Intent getOperator = new Intent(GiftVouchers.this, SelectOperator.class);
        getOperator.putExtra("ServiceType", "Gift Vouchers");
        getOperator.putExtra("OperatorList", operators);
        startActivityForResult(getOperator, 9876);
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentLayout.removeAllViews();

        for (int i = 0; i < recentRecharges.size(); i++) {

            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentLayout.addView(divider);
            }

            View recentRechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargeView.findViewById(R.id.tvNumber);
            TextView tvAmount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = recentRecharges.get(i);
            final String rechargeId = recentRecharge.get("recharge_id");
            final String operatorID = recentRecharge.get("operator_id");
            String imageURL = recentRecharge.get("operator_image");
            AppHelper.loadImage(GiftVouchers.this, ivOperator, imageURL);
            tvNumber.setText(recentRecharge.get("number"));
            tvAmount.setText(recentRecharge.get("amount"));
            tvDate.setText(recentRecharge.get("date"));

            // Each known TransactionStatus sets its own colour and label; any other status leaves
            // tvStatus as inflated.
            final String status = recentRecharge.get("status");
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

            // The row's listener receives its status and recharge ID.
            recentRechargeView.setOnClickListener(new GiftVouchersHistoryListener(this,status,rechargeId));
            ViewUtils.applyClickEffect(recentRechargeView);
            recentLayout.addView(recentRechargeView);
        }
    }
}
