/*
 * Runs the water bill payment screen: the user picks a provider through SelectOperator (request
 * 9876), enters a consumer ID and amount, and onProceedClick hands the form to WaterConfirm
 * (request 7001), whose returned status string onActivityResult turns into a toast or a summary
 * dialog. onCreate sends a WATER_OPERATORS request and fetchOperators sends an operator list
 * request; onServiceResponse rebuilds operators from the JSON array and starts one
 * OperatorIconTask per entry, which later swaps in a copy carrying the downloaded icon. Responses
 * are accepted only while requestCode equals stage. The balance label is looked up in onResume and
 * written by onMessage.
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
import app.core.ViewUtils;
import core.ApiResponseCallback;
import app.core.ResultCodes;
import app.core.AppHelper;
import app.core.TransactionStatus;
import core.ApiUrls;
import app.core.MessageCallback;

import app.recharge.listeners.WaterCloseListener;
import app.recharge.listeners.WaterHistoryListener;

public class Water extends AppCompatActivity implements ApiResponseCallback, MessageCallback, BalanceListener {

    /**
     * operatorName only opens the provider picker when tapped; operatorId holds the chosen
     * provider's ID, and "" or "0" counts as no provider chosen.
     */
    public EditText operatorName, consumerId, amount;
    public TextView operatorId, walletBalance;
    public Button proceedButton;
    /**
     * requestCode starts at 0 and stage at 1, so onServiceResponse ignores every response until
     * onCreate copies stage into requestCode.
     */
    public Integer requestCode = 0, stage = 1;
    /**
     * Replaced as a whole by each accepted operator list response and updated entry by entry by
     * OperatorIconTask; it is passed to SelectOperator and searched by ID to find a provider's
     * icon.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public LinearLayout recent_recharge_layout;

    public void onAddMoneyClick(View v) {
        startActivity(new Intent(Water.this, AddMoneyOptions.class));
    }

    /**
     * Checks the provider first and stops there if none is chosen, so the consumer ID error only
     * appears once a provider is set; the amount is forwarded as typed.
     */
    public void onProceedClick(final View v) {
        try {
            Double.parseDouble(amount.getText().toString().trim());
        } catch (Exception e) {
        }
        Boolean flag;
        // Both the empty string and "0" mean no provider, covering the field before any selection
        // as well as a cleared ID.
        if (InputHelper.textEquals(operatorId, "") || InputHelper.textEquals(operatorId, "0")) {
            flag = false;
            Integer msgCode = ResultCodes.WARNING;
            AppHelper.showToast(Water.this, getResources().getString(R.string.please_select_provider));
        } else {
            flag = true;
            if (InputHelper.editTextEquals(consumerId, "")) {
                flag = false;
                // The error is shown on the field itself and focus moves there, so the user lands
                // on the input to fix.
                consumerId.setError(getResources().getString(R.string.please_enter_consumer_id));
                consumerId.requestFocus();
            } else {
                flag = true;
            }
        }

        if (flag) {
            // These five extra keys are exactly the ones WaterConfirm.onCreate requires; if any
            // one is missing there, it fills none of its fields.
            Intent intent = new Intent(Water.this, WaterConfirm.class);
            InputHelper.putTrimmedExtra(operatorName, intent, "Operator");
            InputHelper.putTrimmedExtra(consumerId, intent, "ConsumerID");
            InputHelper.putTrimmedExtra(amount, intent, "Amount");
            FormUtils.putTextExtra(operatorId, intent, "OperatorID");
            // The icon is looked up in operators by the selected ID and sent as bytes, because the
            // confirmation screen has no access to this list.
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorId.getText().toString())));
            // The code 7001 must match the first branch of onActivityResult, which reads the
            // "Response" extra WaterConfirm returns.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            Integer msgCode;
            // The returned string is compared with ResponseStatus names in turn; a string matching
            // none of them leaves the screen unchanged with no message.
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(Water.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                String msg = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog closes only through btnOk and its
                // WaterCloseListener.
                builder.setCancelable(false);
                LayoutInflater layoutInflater = LayoutInflater.from(Water.this);
                View dialogView = layoutInflater.inflate(R.layout.dialog_view, null);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
                tvTitle.setText(msg);
                ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorId.getText().toString()));
                tvNumber.setText(consumerId.getText().toString().trim());
                tvOperatorCircle.setText(operatorName.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount.getText().toString().trim());
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // A transparent window background lets the rounded shape of dialog_view show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                btnOk.setOnClickListener(new WaterCloseListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(Water.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(Water.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(Water.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(this, this.getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(this, this.getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(this, this.getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(this, this.getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(this, this.getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String id = data.getStringExtra("OperatorID");
            String name = data.getStringExtra("OperatorName");
            operatorId.setText(id);
            operatorName.setText(name);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            AppHelper.showRechargePopup(data.getStringExtra("Response"), this, this);
        }
    }

    /**
     * Sends the current operators list; if no list response has been accepted yet, SelectOperator
     * receives the empty initial list.
     */
    public final void openOperatorSelection() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Water");
        intent.putExtra("OperatorList", this.operators);
        startActivityForResult(intent, 9876);
    }

    public void onChangeOperatorClick(View v) {
        openOperatorSelection();
    }

    @Override
    public void onMessage(String message) {
        walletBalance.setText(message);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);

        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorName = (EditText) findViewById(R.id.txtOperator);
        consumerId = (EditText) findViewById(R.id.txtConsumerID);
        amount = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorId = (TextView) findViewById(R.id.txtOperatorID);
        recent_recharge_layout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        Boolean isGetBalance = true;
        // Responses are only handled while requestCode matches stage
        requestCode = stage;
        // The true flag asks the request to also fetch the balance; the parameter map is empty.
        new ApiRequest(Water.this, Water.this, ApiUrls.WATER_OPERATORS, new HashMap<String, String>(), this, isGetBalance).send();

        // The provider name field acts as a button: tapping it opens the picker instead of
        // allowing free typing.
        operatorName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOperatorSelection();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorName);

        fetchOperators();

        operatorId.addTextChangedListener(new TextWatcher() {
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
        walletBalance = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, Water.this, false, 3).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recent_recharge_layout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View view2 = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recent_recharge_layout.addView(view2);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> singleRecharge = recentRecharges.get(i);
            final String recharge_id = singleRecharge.get("recharge_id");
            final String operator_id = singleRecharge.get("operator_id");
            AppHelper.loadBannerImage(Water.this, ivOperator, singleRecharge.get("operator_image"));
            tvNumber.setText(singleRecharge.get("number"));
            tvRechargeAmount.setText(singleRecharge.get("amount"));
            tvRechargeDate.setText(singleRecharge.get("date"));
            // Each known TransactionStatus gets its own color and label; a status matching none of
            // the five keeps the layout's default text.
            String status = singleRecharge.get("status");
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

            // Tapping a row hands its status and recharge ID to WaterHistoryListener.
            view.setOnClickListener(new WaterHistoryListener(this, status, recharge_id));

            ViewUtils.applyClickEffect(view);

            recent_recharge_layout.addView(view);
        }
    }

    /**
     * The service type is sent encrypted, like the other request values; the trailing 5 is the
     * request's code.
     */
    public final void fetchOperators() {
        HashMap<String, String> getOperatorRequestMap = new HashMap<>();
        getOperatorRequestMap.put("service_type", AppHelper.encryptString(String.valueOf(14)));
        new OperatorListRequest(this, this, this, getOperatorRequestMap, 5).start();
    }

    @Override
    public void onServiceResponse(String response, boolean isError) {
        // Responses are ignored when the request failed, or when requestCode no longer
        // matches stage.
        if (!isError && requestCode.compareTo(stage) == 0) {
            Integer msgCode;
            if (response.equals("1")) {
                msgCode = ResultCodes.ERROR;
                AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The list is reset before parsing, so a JSON error part way through keeps
                    // only the operators parsed up to that point.
                    this.operators = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each object must carry operator_id, operator_name and icon; a missing
                        // key throws JSONException and ends the loop. With two objects, two
                        // Operators without bitmaps are added and two icon tasks start.
                        JSONObject singleOperator = jsonArray.getJSONObject(i);
                        String operator_id = singleOperator.getString("operator_id");
                        String name = singleOperator.getString("operator_name");
                        String icon = singleOperator.getString("icon");
                        Operator operator = new Operator(operator_id, name, icon, null);
                        this.operators.add(operator);
                        new OperatorIconTask().execute(new Operator[]{operator});
                    }

                    // Pre-fills the form only when the launching Intent carries all four of
                    // Number, Operator, Amount and OperatorID, and only after a list has parsed
                    // without error.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") &&
                            intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        consumerId.setText(intent.getStringExtra("Number"));
                        operatorName.setText(intent.getStringExtra("Operator"));
                        amount.setText(intent.getStringExtra("Amount"));
                        operatorId.setText(intent.getStringExtra("OperatorID"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Downloads an operator icon and puts it into the operator list
    public final class OperatorIconTask extends AsyncTask {
        public Operator operator;

        @Override
        public Bitmap doInBackground(Object... data) {
            // The cast works because execute received an Operator[] as its whole argument array.
            operator = ((Operator[]) data)[0];
            // An empty image name skips the download and yields a null bitmap, as does any failure
            // while opening or decoding the stream.
            if (!operator.getImage_name().equals("")) {
                String operatorIcon = ApiUrls.IMAGE_URL + operator.getImage_name();
                try {
                    URL url = new URL(operatorIcon);
                    // The stream is opened through Firebase Performance's URL wrapper, so the
                    // download is recorded as a network request.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            // A new Operator is built with the same ID, name and image name plus the bitmap, which
            // may be null, and put in place of the entry found by ID.
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), newOperator);

            if (newOperator.getOperator_id().equals(operatorId.getText().toString().trim())) {
            }
        }
    }
}
