/*
 * Runs a wallet top-up through Razorpay checkout, with the server deciding which payment methods
 * to offer for each order. On creation it requests the minimum amount and shows it; a pay click
 * checks the amount and asks the server to create an order. onOrderPlaced then asks for that
 * order's payment options, and onPaymentOptions opens checkout with them. A captured payment is
 * verified through verifyPayment. Its reply, routed by currentStep in onResponse, either closes
 * the screen or shows the server's message.
 */
package com.fennotro.payment_gateway.razorpay;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import app.response.ResponseHandler;

import app.payment.MemberSearchListener;
import common.TransactionType;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import app.payment.OrderView;

public class RazorpayAddMoney extends AppCompatActivity implements ResponseListener, OrderView, MemberSearchListener, PaymentResultWithDataListener {

    public EditText amountField;
    public Button payButton;
    public TextView infoText;

    public String lockedAmount = "";
    public Integer currentStep = 0;
    public final Integer STEP_FETCH_LOCK = 7, STEP_ADD_MONEY = 1;
    /**
     * Set from the isDMT intent extra; when true, verification also sends fund_request_type.
     */
    public Boolean isDmtUser = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Checkout.preload(getApplicationContext());

        amountField = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        infoText = findViewById(R.id.text1);

        // Marks the lock request as outstanding before sending it, so its reply is handled by the
        // first branch of onResponse.
        currentStep = STEP_FETCH_LOCK;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true).execute();

        ViewUtils.styleView(payButton);

        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")) {
            isDmtUser = intent.getBooleanExtra("isDMT", false);
        }
    }

    public void onPayAmountClick(View view) {
        Double amt, lockedAmt;
        try {
            amt = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amt = 0.0;
        }
        // Until the lock reply is parsed, lockedAmount is not a number, so the limit falls back to
        // 0.0 and only a positive amount is required.
        try {
            lockedAmt = Double.parseDouble(lockedAmount);
        } catch (Exception e) {
            lockedAmt = 0.0;
        }

        Boolean cancel;
        // Example: with a lock of 500, an entry of 499.99 is rejected with the lock message, and
        // 500 passes.
        if (amt.compareTo(0.0) <= 0) {
            cancel = true;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amt.compareTo(lockedAmt) < 0) {
            cancel = true;
            amountField.setError(getResources().getString(R.string.inst_1, lockedAmount));
            amountField.requestFocus();
        } else {
            cancel = false;
        }
        if (!cancel) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putFieldText(amountField, params, "amount");
            // The transaction type is sent from the shared TransactionType.selected value at the moment the order
            // is created.
            params.put("txn_type", AppHelper.encryptString(TransactionType.selected.toString()));

            // This activity is passed as the OrderView whose onOrderPlaced continues the flow with
            // the new order id.
            new ResponseHandler(RazorpayAddMoney.this, this, ApiUrls.CREATE_ORDER, params, this, true, 12).execute();
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // Only forwards checkout's identifiers; success is shown after the server verifies
            // them, not here.
            verifyPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int errorCode, String response, PaymentData paymentData) {
        // Any code other than the four listed leaves just the generic label and separator.
        String error = getResources().getString(R.string.error) + ": ";
        if (errorCode == Checkout.NETWORK_ERROR) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.network_error)).toString();
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.invalid_options)).toString();
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.payment_cancelled)).toString();
        } else if (errorCode == Checkout.TLS_ERROR) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.tls_error)).toString();
        }
        AppHelper.showToast(RazorpayAddMoney.this, error);
    }

    @Override
    public final void onPaymentOptions(Boolean netBanking, Boolean cardsAndEMI, Boolean UPI, Boolean wallet, String orderID, Boolean creditCard) {
        BigDecimal amt;
        try {
            amt = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amt = BigDecimal.ZERO;
        }
        // Converts the amount to hundredths as a plain integer string. "250.75" becomes 25075.00,
        // which is stripped and printed as "25075"; an unparseable field becomes "0".
        String apiAmt = amt.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();

        // The server's net banking, cards, UPI and wallet flags are passed to checkout in that
        // order.
        RazorpayCheckout yc = new RazorpayCheckout(this, this, apiAmt, orderID, netBanking, cardsAndEMI, UPI, wallet);
        yc.open();
    }

    @Override
    public final void onOrderPlaced(String orderID) {
        // Asks for the payment options for this order; the reply arrives back through
        // onPaymentOptions.
        new PaymentOptionsRequest(RazorpayAddMoney.this, this, ApiUrls.ORDER_PAYMENT_OPTIONS, new HashMap<String, String>(), this, orderID).send();
    }

    public final void verifyPayment(String orderID, String paymentID, String signature) {
        currentStep = STEP_ADD_MONEY;

        HashMap<String, String> params = new HashMap<>();
        // The amount is read from the field again at verification time, not taken from the order.
        params.put("amount", AppHelper.encryptString(amountField.getText().toString().trim()));
        params.put("razorpay_order_id", AppHelper.encryptString(orderID));
        params.put("razorpay_payment_id", AppHelper.encryptString(paymentID));
        params.put("razorpay_signature", AppHelper.encryptString(signature));
        // Only launches with isDMT set add this field; otherwise the request carries just the
        // amount and the three checkout values.
        if (isDmtUser)
            params.put("fund_request_type", AppHelper.encryptString("2"));
        new ApiRequest(RazorpayAddMoney.this, this, ApiUrls.ADD_MONEY, params, this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResponse(String response, boolean isNetworkError) {
        // There is no payment-modes step here: the lock reply only updates the info text, and the
        // next request starts from the pay button.
        if(currentStep.compareTo(STEP_FETCH_LOCK) == 0) {
            try {
                BigDecimal lockAmt;
                JSONObject jsonObject = new JSONObject(response);

                try {
                    lockAmt = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    lockAmt = BigDecimal.ZERO;
                }
                // A missing or non-numeric lock becomes "0", and stripping zeros turns "500.00"
                // into "500" for both the message and the later comparison.
                lockedAmount = lockAmt.stripTrailingZeros().toPlainString();
            } catch(Exception e) {
                e.printStackTrace();
            }
            infoText.setText(getResources().getString(R.string.inst_1, lockedAmount));
        } else if(currentStep.compareTo(STEP_ADD_MONEY) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" shows the success toast and closes the screen; anything else shows
                // the server's message.
                if(jsonObject.getString("status").equals("1")) {
                    AppHelper.showToast(RazorpayAddMoney.this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(RazorpayAddMoney.this, message);
                }
            } catch(Exception e) {
                e.printStackTrace();
                // On an unparseable reply, the toast shows only the network error text if the
                // request layer flagged a network failure, and the generic error otherwise.
                AppHelper.showToast(RazorpayAddMoney.this, getResources().getString(isNetworkError ? R.string.network_error : R.string.error));
            }
        }
    }
}
