/*
 * Collects a Google Play recharge order (operator, a 10-digit number and an amount), validates it,
 * hands it to GooglePlayStoreConfirm and reports the outcome when that screen returns. onCreate
 * marks the screen ready, then requests recent recharges and the operator list for service type
 * 18. onResponse parses the operators into the shared operators list, and each ImageLoadTask later
 * swaps in a copy of its operator that carries the downloaded icon. That list feeds the operator
 * picker, the icon sent to the confirm screen and the success dialog. onResume starts a request
 * that has this activity as its listener, onMessage shows the wallet balance text, and
 * showRecentRecharges rebuilds the history rows.
 */
package com.fennotro.recharge.more_services;

import app.click.InputHelper;
import app.click.FormUtils;
import app.core.ResponseStatus;
import app.core.BalanceListener;
import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import app.core.TransactionStatus;
import core.ApiUrls;
import app.core.MessageCallback;
import app.core.ViewUtils;
import app.tracker.ApiResponseHandler;
import app.recharge.listeners.GooglePlayStoreCloseListener;
import app.recharge.listeners.GooglePlayStoreHistoryListener;
import requests.OperatorListRequest;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStore extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener {

    public EditText mobileNumberField, amountField, operatorField;
    public Button proceedButton;
    /**
     * operatorIdField holds the chosen operator's id as text, filled by the picker result or by
     * intent extras; validation treats "" or "0" as no operator selected.
     */
    public TextView walletBalanceView, operatorIdField;
    public LinearLayout recentRechargeLayout;

    /**
     * Operators from the last parsed operator-list response; entries start without an icon and are
     * replaced in place by ImageLoadTask once their bitmap is fetched.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * onResponse only parses when currentState equals readyState (1); onCreate sets it before
     * starting any request, so the initial 0 holds only until then.
     */
    public Integer currentState = 0, readyState = 1;
    /**
     * Position of the single Operator that ImageLoadTask receives in its params array.
     */
    public static final int defaultIndex = 0;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the confirm screen's reply; its "Response" extra is compared with ResponseStatus
        // names, and a value matching none of them shows nothing.
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.try_after_sometime));
                    } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.circle_not_active));
                    } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.operator_not_active));
                    } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.system_down));
                    } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                        AppHelper.showMessage(this, getResources().getString(R.string.service_down));
                    } else if (response.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                        // The summary dialog is built from the current form fields, not from the
                        // confirm screen, so it shows whatever the fields hold now; the icon is
                        // looked up again in operators by the id text.
                        String responseMessage = getResources().getString(R.string.recharge_request_submitted);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        // Back presses and outside taps do not dismiss this dialog, so closeButton
                        // is the way out.
                        alertDialogBuilder.setCancelable(false);
                        LayoutInflater layoutInflater = LayoutInflater.from(this);
                        View dialogView = layoutInflater.inflate(R.layout.dialog_view, null);

                        TextView dialogTitleView = dialogView.findViewById(R.id.tvTitle);
                        ImageView operatorImageView = dialogView.findViewById(R.id.ivOperator);
                        TextView numberView = dialogView.findViewById(R.id.tvNumber);
                        TextView operatorCircleView = dialogView.findViewById(R.id.tvOperatorCircle);
                        TextView amountView = dialogView.findViewById(R.id.tvAmount);
                        Button closeButton = dialogView.findViewById(R.id.btnOk);

                        dialogTitleView.setText(responseMessage);
                        operatorImageView.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdField.getText().toString()));
                        numberView.setText(mobileNumberField.getText().toString().trim());
                        operatorCircleView.setText(operatorField.getText().toString().trim());
                        amountView.setText(getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim());

                        alertDialogBuilder.setView(dialogView);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // A transparent window background lets the inflated layout's own shape
                        // show instead of the default dialog frame.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();

                        closeButton.setOnClickListener(new GooglePlayStoreCloseListener(this, alertDialog));

                        ViewUtils.applyClickEffect(closeButton);
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID");
                    String operator = data.getStringExtra("OperatorName");
                    operatorIdField.setText(operatorID);
                    operatorField.setText(operator);
                }
            }
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    AppHelper.processPaymentResponse(response, GooglePlayStore.this, GooglePlayStore.this);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure (operator, empty number, number
     * length and format, then amount), so only one error shows at a time.
     */
    public void onProceedClick(View view) {
        Boolean flag = true;
        Double amount;

        // Any text that doesn't parse, including an empty field, becomes 0.0 and then fails the
        // positive-amount check; for example "abc" gives 0.0 and the coupon-amount error, while
        // "0.5" passes.
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (InputHelper.isTextEqual(operatorIdField, "") || InputHelper.isTextEqual(operatorIdField, "0")) {
            flag = false;

            AppHelper.showMessage(this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.isInputEqual(mobileNumberField, "")) {
            flag = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if ((FormUtils.textLength(mobileNumberField) != 10) || (!FormUtils.isValidNumber(mobileNumberField))) {
            flag = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            flag = false;
            amountField.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountField.requestFocus();
        }

        // The form goes out as text extras plus the operator icon as bytes; the confirm screen
        // uses them only when all five keys are present.
        if (flag) {
            Intent intent = new Intent(GooglePlayStore.this, GooglePlayStoreConfirm.class);
            InputHelper.putTextExtra(operatorField, intent, "Operator");
            InputHelper.putTextExtra(mobileNumberField, intent, "Number");
            InputHelper.putTextExtra(amountField, intent, "Amount");
            FormUtils.addTextExtra(operatorIdField, intent, "OperatorID");
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(GooglePlayStore.this.operators, operatorIdField.getText().toString())));
            // Request code 7001 routes the confirm screen's reply back to onActivityResult.
            startActivityForResult(intent, 7001);
        }
    }

    public final void fetchServiceInfo() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Operators are requested for service type 18; the value passes through AppHelper.encode
        // before it goes into the map.
        hashMap.put("service_type", AppHelper.encode(String.valueOf(18)));
        new OperatorListRequest(GooglePlayStore.this, this, GooglePlayStore.this, hashMap, 5).execute();
    }

    /**
     * The picker gets the current operators list, whose icons may still be loading; its choice
     * returns under request code 9876.
     */
    public final void openOperatorSelector() {
        Intent intent = new Intent(GooglePlayStore.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Google Play");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onResponse(String operatorList, boolean isError) {
        // Error replies are dropped silently, as is any reply that arrives while the screen is not
        // marked ready.
        if (!isError && currentState.compareTo(readyState) == 0) {
            // A body of exactly "1" means no package is assigned; anything else is parsed as a
            // JSON array of objects with operator_id, operator_name and icon keys.
            if (operatorList.equals("1")) {
                AppHelper.showMessage(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The list is replaced rather than appended to, so a repeated response does
                    // not duplicate operators.
                    operators = new ArrayList<>();
                    JSONArray mainObject = new JSONArray(operatorList);
                    for (int j = 0; j < mainObject.length(); j++) {
                        JSONObject accountObject = mainObject.getJSONObject(j);
                        String operator_id = accountObject.getString("operator_id");
                        String operator_name = accountObject.getString("operator_name");
                        String image_name = accountObject.getString("icon");
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);
                        // One background download starts per operator and finishes after parsing;
                        // ImageLoadTask finds its entry again by id, not by a stored position.
                        new ImageLoadTask().execute(new Operator[]{operator});
                    }

                    // Prefill runs only after a successful parse, and only when the launching
                    // intent carries all four of Number, Operator, Amount and OperatorID.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        mobileNumberField.setText(intent.getStringExtra("Number"));
                        operatorField.setText(intent.getStringExtra("Operator"));
                        amountField.setText(intent.getStringExtra("Amount"));
                        operatorIdField.setText(intent.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_store);
        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdField = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean cancellable = true;
        HashMap<String, String> hashMap = new HashMap<>();
        // The ready flag is set before the requests below so that onResponse accepts their
        // replies.
        currentState = readyState;
        // Recent recharges are requested with an empty parameter map; cancellable is passed
        // through to ApiRequest as true.
        new ApiRequest(this, this, ApiUrls.RECENT_RECHARGE_URL, hashMap, this, cancellable).execute();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);

        // The operator list is requested after the click listeners are attached.
        fetchServiceInfo();

        operatorIdField.addTextChangedListener(new TextWatcher() {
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
        // The balance view is bound here rather than in onCreate, and onMessage writes into it.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // This runs on every resume, so returning from the confirm or add-money screens starts it
        // again.
        new ApiResponseHandler(this, this, this, false, 3).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onMessage(String message) {
        // The message is shown as the wallet balance text, unchanged.
        walletBalanceView.setText(message);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    /**
     * Downloads one operator's icon off the main thread, then on the main thread stores a copy of
     * that operator carrying the bitmap back into operators.
     */
    public final class ImageLoadTask extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[defaultIndex];

            // An empty icon name skips the download and yields a null bitmap; a failed fetch or
            // decode also yields null after printing the stack trace.
            if (!operator.getImage_name().equals("")) {
                try {
                    // The icon name is appended directly to IMAGE_BASE_URL, with no separator
                    // added.
                    URL url = new URL(ApiUrls.IMAGE_BASE_URL + operator.getImage_name());
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // The operator is rebuilt rather than changed, keeping its id, name and icon name and
            // attaching the bitmap, which may be null.
            Operator updated = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            // The slot is found by operator id in the current list, then overwritten with the copy
            // that has the icon.
            int index = AppHelper.indexOfOperator(operators, operator.getOperator_id());
            operators.set(index, updated);
            if (updated.getOperator_id().equals(operatorIdField.getText().toString().trim())) {
            }
        }
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    /**
     * Rebuilds the history from scratch on each call: the rows are cleared, then each entry adds a
     * divider (except the first) and its row; three entries give row, divider, row, divider, row.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> arrayList) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(GooglePlayStore.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View listItemView = LayoutInflater.from(GooglePlayStore.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = listItemView.findViewById(R.id.ivOperator);
            TextView mobileNumber = listItemView.findViewById(R.id.tvNumber);
            TextView rechargeAmount = listItemView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = listItemView.findViewById(R.id.tvRechargeDate);
            TextView status = listItemView.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = arrayList.get(i);
            String rechargeId = hashMap.get("recharge_id");
            String operatorId = hashMap.get("operator_id");
            AppHelper.loadImage(GooglePlayStore.this, operatorImage, hashMap.get("operator_image"));
            mobileNumber.setText(hashMap.get("number"));
            rechargeAmount.setText(hashMap.get("amount"));
            rechargeDate.setText(hashMap.get("date"));

            // The status string is matched against TransactionStatus names to choose a colour and
            // a label; an unmatched status keeps the layout's default text and colour.
            String statusText = hashMap.get("status");
            if (statusText.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusText.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusText.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusText.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusText.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // A row click hands the entry's status and recharge id to
            // GooglePlayStoreHistoryListener.
            listItemView.setOnClickListener(new GooglePlayStoreHistoryListener(GooglePlayStore.this, statusText, rechargeId));
            ViewUtils.applyClickEffect(listItemView);
            recentRechargeLayout.addView(listItemView);
        }
    }
}
