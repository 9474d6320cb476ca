/*
 * Runs the metro card recharge form: it loads the operator list, lets the user pick an operator,
 * card number and amount, and hands them to MetroConfirm. onCreate sets requestState to
 * operatorRequestState before sending the operator request, and onResponse acts only while those
 * two match. onResponse rebuilds operators and starts one OperatorIconLoader per entry; each
 * loader later swaps its entry for a copy that carries the downloaded icon. The chosen operator's
 * ID lives in the text of operatorIdView, which validation, the confirm intent and the result
 * dialog all read. onResume starts ApiResponseHandler with this activity as its listener, and
 * onMessage and showRecentRecharges fill the balance and recent-recharge views.
 */
package com.fennotro.recharge.more_services;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.BalanceListener;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ResultCodes;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.recharge.listeners.MetroExitListener;
import app.recharge.listeners.MetroHistoryListener;
import app.tracker.ApiResponseHandler;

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

/**
 * The callbacks onResponse, onMessage and showRecentRecharges are how the request helpers started
 * here hand data back; none of them fetches anything itself.
 */
public class Metro extends AppCompatActivity implements ResponseListener, MessageCallback, BalanceListener {

    public EditText operatorField, numberField, amountField;
    public Button proceedButton;
    public TextView operatorIdView;
    public LinearLayout recentRechargeLayout;
    public TextView walletBalanceView;
    /**
     * Operators from the last parsed list. Entries start without a bitmap and are replaced one by
     * one as their icons load, and SelectOperator receives this list as an extra.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * requestState records how onResponse should treat a reply. Only a match with
     * operatorRequestState (1) is handled, so a reply that arrives while requestState is still 0
     * is ignored.
     */
    public Integer requestState = 0, operatorRequestState = 1;

    @Override
    public void onResume() {
        super.onResume();

        // Bound before the handler starts, so that onMessage, which writes into this view, has a
        // target.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // Runs on every resume, so the data is requested again each time the screen returns to the
        // front, for example after coming back from MetroConfirm or AddMoneyOptions.
        new ApiResponseHandler(this, this, this, Boolean.FALSE, 3).execute();
    }

    // Function to handle the back arrow button click event
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Method to open a new activity to add money
    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivity(intent);
    }

    // Method to handle the click event of Change Operator
    public void onChangeOperatorClick(View view) {
        selectOperator();
    }

    // Opens the operator selection screen
    public void selectOperator() {
        // The current operators list, which may still lack icons, goes to the picker. Request code
        // 9876 is matched in onActivityResult, which copies the chosen ID and name back into the
        // form.
        Intent intent = new Intent(Metro.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Metro");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    public void fetchServiceInfo() {
        HashMap<String, String> postData = new HashMap<>();
        // The service type is encrypted with AppHelper.encryptString before it is posted, as the
        // other posted fields in this flow are.
        postData.put("service_type", AppHelper.encryptString(String.valueOf(22)));
        new OperatorListRequest(Metro.this, Metro.this, this, postData, 5).send();
    }

    @Override
    public void onResponse(String message, boolean isError) {
        if (!isError) {
            // Integer.compareTo compares values, so this holds whenever both fields are 1, as
            // onCreate sets them before the operator request.
            if (requestState.compareTo(operatorRequestState) == 0) {
                // A reply of exactly "1" means no package is assigned; anything else is parsed as
                // a JSON array of operators.
                if (message.equals("1")) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a second reply does not add
                        // duplicate entries.
                        operators = new ArrayList<>();
                        JSONArray operatorArray = new JSONArray(message);
                        // Each element must have operator_id, operator_name and icon. A missing
                        // key throws JSONException, which ends the loop, keeps the operators added
                        // so far and skips the prefill below.
                        for (int j = 0; j < operatorArray.length(); j++) {
                            JSONObject operator = operatorArray.getJSONObject(j);
                            String operator_id = operator.getString("operator_id");
                            String operator_name = operator.getString("operator_name");
                            String image_name = operator.getString("icon");

                            Operator o = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(o);

                            // Icons load in the background, one task per operator, so the list is
                            // usable before any image arrives.
                            new OperatorIconLoader().execute(new Operator[]{o});
                        }

                        Intent intent = getIntent();
                        // The form is prefilled only when the launching intent carries all four
                        // extras; if any one is missing, the fields stay as they are.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            numberField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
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
     * Downloads one operator's icon off the main thread. Then, on the main thread, it puts a copy
     * of that operator carrying the bitmap into operators.
     */
    public final class OperatorIconLoader extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];

            // An empty icon name skips the download and yields null, as does any failure while
            // opening or decoding the stream.
            if (!operator.getImage_name().equals("")) {
                // The icon name is appended directly to IMAGE_URL, so IMAGE_URL must end exactly
                // where the file name begins.
                String imageFileUrl = ApiUrls.IMAGE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imageFileUrl);
                    Bitmap bmp = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bmp = (Bitmap) object;
            super.onPostExecute(bmp);

            // The Operator is rebuilt rather than changed in place: it keeps the ID, name and icon
            // name and adds the bitmap, which is null if the download failed.
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bmp);
            // The position is looked up by operator ID in the operators list as it stands at
            // completion, because tasks can finish in any order.
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), o);

            if (o.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }

    // Method to handle the click event of the proceed button.
    public void onProceedClick(View view) {
        Double amount;

        try {
            // Text that does not parse, including an empty field, becomes 0.0 and then fails the
            // positive-amount check below. For example, "abc" gives 0.0 and "-5" gives -5.0, and
            // both are rejected, while "10.5" passes.
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean isValidate = false;
        // Checks run in order and stop at the first failure: operator ID empty or "0", then an
        // empty card number, then an amount not above zero. Only that one message is shown.
        if (InputHelper.labelEquals(operatorIdView, "") || InputHelper.labelEquals(operatorIdView, "0")) {
            Integer status = ResultCodes.WARNING;
            AppHelper.showToast(Metro.this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.textEquals(numberField, "")) {
            numberField.setError(getResources().getString(R.string.please_enter_card_number));
            numberField.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountField.requestFocus();
        } else {
            isValidate = true;
        }

        if (isValidate) {
            Intent intent = new Intent(Metro.this, MetroConfirm.class);
            InputHelper.putTrimmedExtra(operatorField, intent, "Operator");
            InputHelper.putTrimmedExtra(numberField, intent, "Number");
            InputHelper.putTrimmedExtra(amountField, intent, "Amount");
            FormUtils.putTextExtra(operatorIdView, intent, "OperatorID");
            // The operator's icon is sent as bytes, found by the ID in operatorIdView, so
            // MetroConfirm can show it without loading it again.
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString())));
            // Request code 7001 pairs with the first branch of onActivityResult, which turns
            // MetroConfirm's Response string into a message.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7001) {
            if (resultCode == RESULT_OK && data != null) {
                // The reply is a ResponseStatus name. Each known name gets its own toast or
                // dialog, and an unrecognised name shows nothing.
                String message = data.getStringExtra("Response");

                if (message.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.service_not_active));
                } else if (message.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                    // On submission, a dialog that cannot be cancelled echoes the recharge using
                    // the form's current fields. Its OK button is handled by MetroExitListener.
                    String title = getResources().getString(R.string.recharge_request_submitted);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                    TextView tvTitle = view.findViewById(R.id.tvTitle);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    TextView tvNumber = view.findViewById(R.id.tvNumber);
                    TextView tvCircle = view.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    Button btnOk = view.findViewById(R.id.btnOk);

                    tvTitle.setText(title);
                    ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdView.getText().toString()));
                    tvNumber.setText(numberField.getText().toString().trim());
                    tvCircle.setText(operatorField.getText().toString().trim());
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim());

                    builder.setView(view);
                    AlertDialog dialog = builder.create();
                    // ColorDrawable(0) is a fully transparent background, so only the inflated
                    // layout's own shape is visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.show();

                    // The listener receives both the activity and the dialog, and it is attached
                    // after show().
                    btnOk.setOnClickListener(new MetroExitListener(this, dialog));
                    ViewUtils.applyClickEffect(btnOk);
                } else if (message.equals(ResponseStatus.LOW_BALANCE.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.your_balance_is_low));
                } else if (message.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.please_enter_valid_amount));
                } else if (message.equals(ResponseStatus.TRY_LATER.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.try_after_sometime));
                } else if (message.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.circle_not_active));
                } else if (message.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.operator_not_active));
                } else if (message.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (message.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.system_down));
                } else if (message.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                    Integer status = ResultCodes.ERROR;
                    AppHelper.showToast(Metro.this, getResources().getString(R.string.service_down));
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK && data != null) {
                // The picker returns the operator ID and name. The ID goes into the text of
                // operatorIdView, which is what validation and the confirm intent read.
                String operator_id = data.getStringExtra("OperatorID");
                String operator_name = data.getStringExtra("OperatorName");

                operatorIdView.setText(operator_id);
                operatorField.setText(operator_name);
            }
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK && data != null) {
                // Results for request code 7002 go straight to AppHelper.showRechargePopup along
                // with their Response string.
                AppHelper.showRechargePopup(data.getStringExtra("Response"), this, Metro.this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        numberField = findViewById(R.id.txtNumber);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        Boolean isRefresh = Boolean.valueOf(true);
        HashMap<String, String> postData = new HashMap<>();
        // Set before the request is sent, so that onResponse parses the reply as the operator
        // list; the request body is empty.
        requestState = operatorRequestState;
        new ApiRequest(Metro.this, Metro.this, ApiUrls.METRO_OPERATORS, postData, Metro.this, isRefresh).send();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOperator();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);

        // A second request, which posts the encrypted service type through OperatorListRequest.
        fetchServiceInfo();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    public void onMessage(String message) {
        // The message is shown exactly as it is received, with no formatting.
        walletBalanceView.setText(message);
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // The layout is cleared first, so each call fully replaces the list rather than adding to
        // it; an empty list leaves the layout empty.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes before every entry except the first, so n entries get n - 1 dividers;
            // three recharges, for example, produce two dividers.
            if (i > 0) {
                // Adding divider to the layout
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View recentRechargeButton = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = recentRechargeButton.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargeButton.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = recentRechargeButton.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = recentRechargeButton.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recentRechargeButton.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = recentRecharges.get(i);
            String recharge_id = recentRecharge.get("recharge_id"),
                    operatorId = recentRecharge.get("operator_id"),
                    image = recentRecharge.get("operator_image");
            // The icon comes from the image name in each entry, not from the operators list.
            AppHelper.loadBannerImage(this, ivOperator, image);
            tvNumber.setText(recentRecharge.get("number"));
            tvRechargeAmount.setText(recentRecharge.get("amount"));
            tvRechargeDate.setText(recentRecharge.get("date"));

            String status = recentRecharge.get("status");
            // The status text is matched against TransactionStatus names; a value that matches
            // none leaves the status view as it was inflated.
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

            // The click listener receives this entry's status string and recharge ID.
            recentRechargeButton.setOnClickListener(new MetroHistoryListener(Metro.this, status, recharge_id));

            ViewUtils.applyClickEffect(recentRechargeButton);

            // Adding recent recharge button to the layout
            recentRechargeLayout.addView(recentRechargeButton);
        }
    }
}
