/*
 * Runs the screen for recharging a vehicle tag. The user picks an operator, enters a vehicle
 * registration number and an amount, then either goes straight to FastagConfirm or first asks the
 * server for tag and bill details and passes them along. The shared field requestMode is set
 * before each ApiRequest is sent, and it decides how onResponse reads the reply. The operators
 * list is rebuilt from the operator reply, and background loaders then swap in each operator's
 * icon by id. Results from the confirm and operator-picker screens come back through
 * onActivityResult, keyed by request code.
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

import java.io.InputStream;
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
import app.core.ResponseListener;
import app.core.AppHelper;
import app.core.TransactionStatus;
import core.ApiUrls;
import app.core.MessageCallback;

import app.recharge.listeners.FastagCloseListener;
import app.recharge.listeners.FastagHistoryListener;

public class Fastag extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener {

    /**
     * Views found in onCreate. Every later method reads them, so none may run before
     * setContentView and the findViewById calls.
     */
    public EditText operatorInput, vehicleRegistrationNumberInput, amountInput;
    public Button proceedButton;
    /**
     * Holds the chosen operator's id as text. Validation, request parameters and icon lookups all
     * read this view, not operatorInput.
     */
    public TextView operatorIdText;
    /**
     * Replaced as a whole when the operator reply arrives, then patched one entry at a time as
     * icons load. It is also sent to SelectOperator as an extra.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;
    public LinearLayout recentRechargeLayout;
    // Tells which request the next server response belongs to
    public Integer requestMode = 0, MODE_OPERATORS = 1, MODE_VIEW_INFO = 2;
    public TextView walletBalanceView;

    /**
     * Request code 9876 is the one onActivityResult matches to read back OperatorID and
     * OperatorName from the picker.
     */
    public final void openOperatorSelection() {
        Intent i = new Intent(this, SelectOperator.class);
        i.putExtra("ServiceType", "FasTag");
        i.putExtra("OperatorList", operators);
        startActivityForResult(i, 9876);
    }

    /**
     * The service type is passed through AppHelper.encryptString before being sent, as are the
     * other hand-built parameters in this class.
     */
    public final void loadOperatorList() {
        final int FASTAG_SERVICE_TYPE = 19;
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppHelper.encryptString(String.valueOf(FASTAG_SERVICE_TYPE)));

        OperatorListRequest operatorListRequest = new OperatorListRequest(this, this, this, params, 5);
        operatorListRequest.load();
    }

    /**
     * Checks the inputs in order and reports only the first failure. An id text of "" or "0"
     * counts as no operator chosen. For example, with id "0" a toast appears, false is returned
     * and the registration number is not checked. The amount field is not checked here.
     */
    public final Boolean validateInputs() {
        if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.inputEquals(vehicleRegistrationNumberInput, "")) {
            vehicleRegistrationNumberInput.setError(getResources().getString(R.string.please_enter_vehicle_registration_number));
            vehicleRegistrationNumberInput.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Runs on a raw AsyncTask. doInBackground downloads off the main thread, while onPostExecute
     * runs on the main thread, so changes to operators happen on the UI thread.
     */
    public final class OperatorIconLoader extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute to rebuild the entry.
         */
        public Operator operator = null;

        @Override
        public final Object doInBackground(Object[] params) {
            // The cast works because the caller passes an Operator[], and Java hands that array
            // straight through as the varargs array.
            operator = ((Operator[]) params)[0];
            // An empty image name skips the network call, and the operator ends up with a null
            // bitmap.
            if (!operator.getImage_name().equals("")) {
                String imagePath = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(imagePath));
                    // decodeStream gives null when the bytes are not an image, so the result can
                    // be null even without an exception.
                    Bitmap image = BitmapFactory.decodeStream(in);
                    return image;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Builds a new Operator that keeps the id, name and image name and adds the downloaded
            // bitmap, which may be null, instead of changing the old entry.
            Operator updatedOperator = new Operator(
                    operator.getOperator_id(),
                    operator.getOperator_name(),
                    operator.getImage_name(),
                    (Bitmap) result
            );

            // The position is looked up by id in the list as it is when the download finishes,
            // because the list may have been rebuilt since the loader started.
            int index = AppHelper.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(index, updatedOperator);

            if (updatedOperator.getOperator_id().equals(operatorIdText.getText().toString().trim())) {
                // DO NOTHING
            }
        }
    }

    @Override
    public final void onResponse(String message, boolean flag) {
        if (!flag) {
            if (requestMode.compareTo(MODE_OPERATORS) == 0) {
                // A bare reply of "1" is treated as the no-package case, and no list is parsed.
                if (message.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // Starts a fresh list on each reply. Each operator goes in with a null
                        // icon and gets its own loader, which later replaces the entry by id.
                        operators = new ArrayList<Operator>();
                        JSONArray jsonArray = new JSONArray(message);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operatorID = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String image = object.getString("icon");

                            Operator operator = new Operator(operatorID, operatorName, image, null);
                            operators.add(operator);

                            // Wraps the operator in an Operator[] so the cast in doInBackground
                            // succeeds.
                            new Fastag.OperatorIconLoader().execute(new Operator[]{operator});

                        }

                        // Pre-fills the form from the launching intent only when all four extras
                        // are present. This happens after the list is built, so icon lookups by
                        // that id can find the entry.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            vehicleRegistrationNumberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(MODE_VIEW_INFO) == 0) {
                try {
                    // The intent is built from the current form before the reply is parsed, but it
                    // is started only when status is "1".
                    Intent intent = new Intent(Fastag.this, FastagConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("VehicleRegistrationNumber", vehicleRegistrationNumberInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    // The icon is looked up in operators by the current id text and passed on as
                    // bytes.
                    intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));

                    JSONObject jsonObj = new JSONObject(message);
                    String status = jsonObj.getString("status");
                    String message1 = jsonObj.getString("message");
                    // On status "1", the data fields are copied as extras under the same keys. If
                    // any key is missing, getString throws, the catch below logs it, and no screen
                    // opens.
                    if (status.equals("1")) {
                        JSONObject object = jsonObj.getJSONObject("data");
                        String customerName = object.getString("CustomerName");
                        String billNumber = object.getString("BillNumber");
                        String billPeriod = object.getString("BillPeriod");
                        String billDate = object.getString("BillDate");
                        String billDueDate = object.getString("BillDueDate");
                        String billAmount = object.getString("BillAmount");

                        String max_recharge_amount = object.getString("max_recharge_amount");
                        String tag_status = object.getString("tag_status");
                        String vehical_model = object.getString("vehical_model");

                        intent.putExtra("CustomerName", customerName);
                        intent.putExtra("BillNumber", billNumber);
                        intent.putExtra("BillPeriod", billPeriod);
                        intent.putExtra("BillDate", billDate);
                        intent.putExtra("BillDueDate", billDueDate);
                        intent.putExtra("BillAmount", billAmount);

                        intent.putExtra("max_recharge_amount", max_recharge_amount);
                        intent.putExtra("tag_status", tag_status);
                        intent.putExtra("vehical_model", vehical_model);

                        // Uses 7001, the same code as onProceedClick, so both paths share the
                        // result handling in onActivityResult.
                        startActivityForResult(intent, 7001);
                    } else {
                        // For any status other than "1", the server's own message is shown as a
                        // toast.
                        AppHelper.showToast(this, message1);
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
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            // Amount is read for every result but used only in the submitted dialog.
            String res = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            // The Response string is compared with each ResponseStatus name through toString. A
            // value that matches none of them shows nothing.
            if (res.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (res.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                // Builds a dialog that cannot be cancelled. It shows the number, operator name and
                // icon from the current form, with the amount taken from the returned intent.
                String r = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                View promptView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                TextView title = promptView.findViewById(R.id.tvTitle);
                ImageView iv = promptView.findViewById(R.id.ivOperator);
                TextView tvNumber = promptView.findViewById(R.id.tvNumber);
                TextView tvOperator = promptView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = promptView.findViewById(R.id.tvAmount);
                Button okBtn = promptView.findViewById(R.id.btnOk);

                title.setText(r);
                iv.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString()));
                tvNumber.setText(vehicleRegistrationNumberInput.getText().toString().trim());
                tvOperator.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                alertDialog.setView(promptView);
                AlertDialog alert = alertDialog.create();
                // A transparent window background lets the layout's own background shape show. The
                // window exists only after create(), so this call must come after it.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                // The OK button gets its listener after show(). FastagCloseListener receives both
                // the activity and the dialog.
                okBtn.setOnClickListener(new FastagCloseListener(this, alert));
                ViewUtils.applyClickEffect(okBtn);

            } else if (res.equals(ResponseStatus.LOW_BALANCE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (res.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (res.equals(ResponseStatus.TRY_LATER.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (res.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (res.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (res.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (res.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.system_down));
            } else if (res.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The picked id goes into operatorIdText, which is the field validateInputs and the
            // request builders read.
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorID);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppHelper.showRechargePopup(response, this, this);
        }
    }

    /**
     * Takes a View, the signature a layout's android:onClick needs. It skips the info lookup and
     * sends only the form values and icon bytes to FastagConfirm under request code 7001.
     */
    public void onProceedClick(View view){
        if (validateInputs()) {
            Intent intent = new Intent(Fastag.this, FastagConfirm.class);
            InputHelper.putTrimmedExtra(operatorInput, intent, "Operator");
            InputHelper.putTrimmedExtra(vehicleRegistrationNumberInput, intent, "VehicleRegistrationNumber");
            InputHelper.putTrimmedExtra(amountInput, intent, "Amount");
            FormUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));
            startActivityForResult(intent, 7001);
        }
    }

    public void onViewInfoClick(View view){
        if (validateInputs()) {
            // Must be set before send so that onResponse parses the reply as tag info and not as
            // an operator list.
            requestMode = MODE_VIEW_INFO;
            HashMap<String, String> params = new HashMap<String, String>();
            FormUtils.putTextParam(operatorIdText, params, "operator_id");
            params.put("number", AppHelper.encryptString(vehicleRegistrationNumberInput.getText().toString().trim()));
            // The other_value parameter is sent on every call, encrypted like the number.
            params.put("other_value", AppHelper.encryptString(""));
            new ApiRequest(this, this, ApiUrls.FASTAG_INFO_URL, params, this, Boolean.TRUE).send();
        }
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> rechargesList) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rechargesList.size(); i++) {
            if(i>0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            View recentRechargesView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView iv = recentRechargesView.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargesView.findViewById(R.id.tvNumber);
            TextView tvAmount = recentRechargesView.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = recentRechargesView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recentRechargesView.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharges = rechargesList.get(i);
            String rechargeId = recentRecharges.get("recharge_id");
            String operatorId = recentRecharges.get("operator_id");
            String image = recentRecharges.get("operator_image");

            // The operator icon for each row comes from the image value in the map, not from the
            // operators list.
            AppHelper.loadBannerImage(this, iv, image);

            tvNumber.setText(recentRecharges.get("number"));
            tvAmount.setText(recentRecharges.get("amount"));
            tvDate.setText(recentRecharges.get("date"));

            String status = recentRecharges.get("status");
            // The status is matched against TransactionStatus names to set the colour and label. A
            // status that matches none of them leaves the inflated defaults.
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

            // The click listener receives this row's status and recharge id.
            recentRechargesView.setOnClickListener(new FastagHistoryListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(recentRechargesView);
            recentRechargeLayout.addView(recentRechargesView);
        }
    }

    public void onAddMoneyClick(View view){
        // Started without a result code, so nothing comes back to onActivityResult.
        Intent add_money = new Intent(Fastag.this, AddMoneyOptions.class);
        startActivity(add_money);
    }

    public void onChangeOperatorClick(View view){
        openOperatorSelection();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag);

        // Requires the theme to provide a support action bar, since its result is used directly.
        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        vehicleRegistrationNumberInput = findViewById(R.id.txtVehicleRegistrationNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        HashMap<String, String> params = new HashMap<String, String>();
        // Sets MODE_OPERATORS before sending, so the reply goes to the list-parsing branch. The
        // request itself carries no parameters.
        requestMode = MODE_OPERATORS;
        new ApiRequest(this, this, ApiUrls.FASTAG_OPERATORS_URL, params, this, Boolean.TRUE).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelection();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);
        // Also asks for the operator list through OperatorListRequest, using the encrypted service
        // type.
        loadOperatorList();
        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    @Override
    public final void onResume() {
        // Runs on every return to the screen. It looks up the balance view before starting
        // ApiResponseHandler, so the view exists before anything is written to it.
        super.onResume();
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new ApiResponseHandler(this, this, this, Boolean.FALSE, 3).execute();
    }

    @Override
    public final void onMessage(String message) {
        walletBalanceView.setText(message);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
