/*
 * Activity that adds money through Razorpay Checkout over several server round trips. onCreate
 * preloads Checkout and requests the fund-request lock. A valid amount on the pay click creates an
 * order; onOrderCreated keeps the payment id and asks for the allowed payment methods.
 * onPaymentOptions opens checkout with the amount in the smallest currency unit, and submitPayment
 * reports a successful payment to the add-money endpoint. requestState is shared by the limit
 * fetch and that report so that onResponse can tell their replies apart, and amountInput is reread
 * at each step.
 */
package com.fennotro.payment_gateway.razorpay;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.payment_gateway.PaymentOptionsRequest;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import gateway.CheckoutListener;
import gateway.OrderListener;
import common.TransactionType;

public class AddMoneyPG extends AppCompatActivity implements ResponseListener, CheckoutListener, PaymentResultWithDataListener, OrderListener {

    public EditText amountInput;
    public Button payButton;
    public TextView limitText;
    /**
     * maxAmount holds the fetched lock as a plain string, for example "500".
     */
    public String maxAmount = "", lockAmount = "";
    public Integer requestState = 0;
    /**
     * Distinct tags for the two request kinds; onResponse compares requestState against them.
     */
    public final Integer stateFetchLimit = 7, stateAddMoney = 1;
    /**
     * Payment id from the created order; onOrderCreated fills it in and submitPayment sends it
     * back with the payment result.
     */
    public String paymentId = "";
    /**
     * When true, submitPayment marks the fund request with type 2.
     */
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_p_g);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preloading with the application context lets Checkout load its resources before the user
        // taps pay.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        limitText = findViewById(R.id.text1);
        TextView lockLimitText = findViewById(R.id.text2);
        LinearLayout maxLimitLayout = findViewById(R.id.maxLimitLayout);

        maxLimitLayout.setVisibility(View.GONE);

        // Set before sending so that the limit reply is parsed by the first branch of onResponse.
        requestState = stateFetchLimit;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LOCK, params, AddMoneyPG.this, true).execute();

        ViewUtils.styleButton(payButton);

        Intent intent = getIntent();
        // Reading this after the limit request has been sent is enough, because isDmt is only used
        // once a payment is submitted.
        if(intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    /**
     * Rejects zero, negative or unparsable amounts and amounts below the lock; a lock that cannot
     * be parsed counts as 0. With a lock of 1000, entering 999 shows the inst_1 error and 1000
     * goes on to order creation.
     */
    public void onPayAmountClick(View view) {
        String txt_amount = amountInput.getText().toString().trim();
        Boolean valid = false;

        Double amount;
        try {
            amount = Double.parseDouble(txt_amount);
        } catch (Exception e) {
            amount = 0.0;
        }

        Double lock;
        try {
            lock = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            lock = 0.0;
        }

        Double lockAmt;
        try {
            lockAmt = Double.parseDouble(lockAmount);
        } catch (Exception e) {
            lockAmt = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(lock) >= 0) {
            valid = true;
        } else {
            valid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, maxAmount));
            amountInput.requestFocus();
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(amountInput, params, "amount");
            // The transaction type comes from the shared TransactionType.selected value and is
            // encrypted like the other request fields.
            params.put("txn_type", AppHelper.encryptString(TransactionType.selected.toString()));

            new RazorpayOrderRequest(this, AddMoneyPG.this, ApiUrls.RAZORPAY_CREATE_ORDER, params, AddMoneyPG.this, true).send();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData data) {
        try {
            submitPayment(data.getOrderId(), data.getPaymentId(), data.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int errorCode, String response, PaymentData paymentData) {
        String message = getResources().getString(R.string.error) + ": ";
        if (errorCode == Checkout.NETWORK_ERROR) {
            message = InputHelper.buildStringBuilder(message).append(getResources().getString(R.string.network_error)).toString();
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            message = InputHelper.buildStringBuilder(message).append(getResources().getString(R.string.invalid_options)).toString();
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            message = InputHelper.buildStringBuilder(message).append(getResources().getString(R.string.payment_cancelled)).toString();
        } else if (errorCode == Checkout.TLS_ERROR) {
            message = InputHelper.buildStringBuilder(message).append(getResources().getString(R.string.tls_error)).toString();
        }
        AppHelper.showToast(AddMoneyPG.this, message);
    }

    @Override
    public final void onPaymentOptions(Boolean card, Boolean netBanking, Boolean wallet, Boolean upi, String orderId, Boolean success) {
        BigDecimal sub_total;
        try {
            sub_total = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            sub_total = BigDecimal.ZERO;
        }

        // Checkout takes the amount in the smallest currency unit
        sub_total = sub_total.multiply(new BigDecimal(100));
        // For example, 250.5 becomes 25050.0 and then "25050". 100 becomes 10000, which
        // stripTrailingZeros turns into 1E+4 and toPlainString turns back into "10000".
        String amount = sub_total.stripTrailingZeros().toPlainString();

        new RazorpayCheckout(this, AddMoneyPG.this, amount, orderId, card, netBanking, wallet, upi).open();
    }

    /**
     * Switching requestState first sends the reply to the add-money branch of onResponse. The
     * amount is taken from the field again and every value is encrypted; fund_request_type is
     * added only when isDmt is set.
     */
    public final void submitPayment(String orderId, String paymentId, String signature) {
        requestState = stateAddMoney;

        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
        params.put("razorpay_order_id", AppHelper.encryptString(orderId));
        params.put("razorpay_payment_id", AppHelper.encryptString(paymentId));
        params.put("razorpay_signature", AppHelper.encryptString(signature));
        params.put("payment_id", AppHelper.encryptString(this.paymentId));
        if(isDmt) {
            params.put("fund_request_type", AppHelper.encryptString("2"));
        }

        new ApiRequest(AddMoneyPG.this, this, ApiUrls.RAZORPAY_ADD_MONEY, params, AddMoneyPG.this, true).execute();
    }

    @Override
    public final void onResponse(String response, boolean error) {
        if (requestState.compareTo(stateFetchLimit) == 0){
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal totalLimit;
                try {
                    totalLimit = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    totalLimit = BigDecimal.ZERO;
                }
                maxAmount = totalLimit.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            limitText.setText(getResources().getString(R.string.inst_1, maxAmount));
        } else if(requestState.compareTo(stateAddMoney) == 0){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    AppHelper.showToast(AddMoneyPG.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(AddMoneyPG.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppHelper.showToast(AddMoneyPG.this, getResources().getString(R.string.error));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onOrderCreated(String txn_id, String p_id) {
        this.paymentId = p_id;
        new PaymentOptionsRequest(this, AddMoneyPG.this, ApiUrls.RAZORPAY_PAYMENT_OPTIONS, new HashMap<>(), AddMoneyPG.this, txn_id).send();
    }
}
