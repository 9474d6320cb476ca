/*
 * Lets the user add money to a wallet through the Cashfree payment SDK. onCreate decides which
 * payment modes are enabled, either from one intent extra or from a server options request
 * answered in onPaymentOptions, and it also fetches the minimum amount. onPayAmountClick checks
 * the entered amount against that minimum and sends an order request. startPayment builds the SDK
 * parameters from the enabled modes and the current user, and launches the payment.
 * onActivityResult forwards a successful payment result to the server, and onResponse uses
 * requestType to route each reply.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.CFPaymentService;
import com.fennotro.payment_gateway.PaymentOptionsRequest;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.payment.MemberSearchListener;

import payment.PaymentView;

import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class AddMoneyCashfree extends AppCompatActivity implements ResponseListener, PaymentView, MemberSearchListener {

    public EditText amountInput;
    public Button payButton;
    public TextView minAmountText;
    /**
     * Stays empty until the minimum-amount reply arrives; an empty or invalid value parses as 0,
     * so any positive amount passes the check.
     */
    public String minAmount = "";

    /**
     * At most one flag is set from the intent, and the rest stay false unless onPaymentOptions
     * overwrites them.
     */
    public Boolean isNetBankingEnabled = false, isDebitCardEnabled = false, isUpiEnabled = false, isWalletEnabled = false, isCreditCardEnabled = false;

    // Tells which request the next response belongs to
    public Integer requestType = 0;
    /**
     * requestType holds one of these three values, and onResponse branches on it.
     */
    public final Integer fetchMinAmountType = 7;

    public final Integer statusCheckType = 1, submitTransactionType = 2;

    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree);

        // Show Back Button
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        minAmountText = findViewById(R.id.text1);

        LinearLayout ccLayout = findViewById(R.id.ccLayout);
        ccLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Only the first extra present, in the order upi, credit_card, debit_card, netbanking,
        // wallet, is read. An intent carrying both "upi" and "wallet" enables only UPI, and the
        // server is asked for options only when none of these extras is present.
        if (intent.hasExtra("upi")) {
            isUpiEnabled = intent.getBooleanExtra("upi", false);
        } else {
            if (intent.hasExtra("credit_card")) {
                isCreditCardEnabled = intent.getBooleanExtra("credit_card", false);
            } else {
                if (intent.hasExtra("debit_card")) {
                    isDebitCardEnabled = intent.getBooleanExtra("debit_card", false);
                } else {
                    if (intent.hasExtra("netbanking")) {
                        isNetBankingEnabled = intent.getBooleanExtra("netbanking", false);
                    } else {
                        if (intent.hasExtra("wallet")) {
                            isWalletEnabled = intent.getBooleanExtra("wallet", false);
                        } else {
                            PaymentOptionsRequest task = new PaymentOptionsRequest(this, this, ApiUrls.PAYMENT_GATEWAY_OPTIONS, new HashMap<String, String>(), AddMoneyCashfree.this, "");
                            task.send();
                        }
                    }
                }
            }
        }

        // Set before the request so that the minimum-amount reply is routed to the first branch of
        // onResponse.
        requestType = fetchMinAmountType;
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true);
        apiRequest.execute();

        ViewUtils.styleViews(payButton);
    }

    /**
     * Overwrites all five flags at once; walletNames is not kept.
     */
    @Override
    public final void onPaymentOptions(Boolean isNetBankingEnabled, Boolean isDebitCardEnabled, Boolean isUPIEnabled, Boolean isWalletEnabled, String walletNames, Boolean isCreditCardEnabled) {
        this.isNetBankingEnabled = isNetBankingEnabled;
        this.isDebitCardEnabled = isDebitCardEnabled;
        this.isUpiEnabled = isUPIEnabled;
        this.isWalletEnabled = isWalletEnabled;
        this.isCreditCardEnabled = isCreditCardEnabled;
    }

    public void onPayAmountClick(View view) {
        Double enteredAmount, enteredMinAmount;
        Boolean valid;
        // Blank or non-numeric input becomes 0.0 and gets the enter-amount error. With a minimum
        // of "100", an entry of "50" gets the inst_1 error naming 100.
        try{enteredAmount = Double.parseDouble(amountInput.getText().toString().trim());}catch(Exception e){enteredAmount = 0.0;}
        try{enteredMinAmount = Double.parseDouble(minAmount);}catch(Exception e){enteredMinAmount = 0.0;}
        if (enteredAmount.compareTo(0.0) <= 0){
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (enteredAmount.compareTo(enteredMinAmount) < 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else {
            valid = true;
        }
        if (valid) {
            HashMap<String ,String> data = new HashMap<>();
            // Sends the trimmed text rather than the parsed number, so "  250 " is sent as "250".
            data.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
            ApiResponseHandler responseHandler = new ApiResponseHandler(this, this, ApiUrls.CASHFREE_ORDER, data, this, true, 8);
            responseHandler.execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (requestType.compareTo(fetchMinAmountType) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal amount;
                // A "fund_request_lock" of "100.00" becomes "100", and a missing or invalid value
                // becomes "0".
                try{amount = new BigDecimal(jsonObject.getString("fund_request_lock"));}catch(Exception e){amount = BigDecimal.ZERO;}
                minAmount = amount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if the JSON failed to parse, in which case it shows whatever minAmount
            // already held.
            minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (requestType.compareTo(statusCheckType) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" reports success, sets RESULT_OK and closes the screen; otherwise the
                // server's message is shown.
                if(jsonObject.getString("status").equals("1")){
                    AppHelper.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AppHelper.showToast(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(submitTransactionType) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Success closes the screen without setting a result. A malformed reply shows the
                // generic error toast.
                if (jsonObject.getString("status").equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    AppHelper.showToast(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppHelper.showToast(this, getResources().getString(R.string.error));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results under request code 0 are treated as payment results, and a missing intent
        // or extras bundle is ignored.
        if (requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String txStatus = bundle.getString("txStatus");
                    if (txStatus.equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> params = new HashMap<>();
                        // Every extra with a non-null string value is forwarded encrypted; a
                        // non-string value reads as null from getString and is skipped.
                        for (String key: bundle.keySet()) {
                            if (bundle.getString(key) != null) {
                                params.put(key, AppHelper.encryptString(bundle.getString(key)));
                            }
                        }
                        requestType = submitTransactionType;
                        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.CASHFREE_RESPONSE, params, this, true);
                        apiRequest.execute();
                    } else {
                        // A failed or cancelled payment shows the SDK's message only when it is
                        // non-empty.
                        String msg = bundle.getString("txMsg");
                        if (msg != null) {
                            if (!msg.equals("")) {
                                AppHelper.showToast(this, msg);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void startPayment(String selectedBankEndPoint, String selectedBank, String selectedTab, String token, String stage) {
        HashMap<String, String> params = new HashMap<>();
        params.put(CFPaymentService.PARAM_APP_ID, selectedBankEndPoint);
        params.put(CFPaymentService.PARAM_ORDER_ID, selectedBank);
        params.put(CFPaymentService.PARAM_ORDER_CURRENCY, "INR");
        params.put(CFPaymentService.PARAM_ORDER_AMOUNT, amountInput.getText().toString().trim());
        params.put(CFPaymentService.PARAM_ORDER_NOTE, "Add Money to Wallet");
        params.put(CFPaymentService.PARAM_CUSTOMER_NAME, AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        params.put(CFPaymentService.PARAM_CUSTOMER_PHONE, AppHelper.currentUser.getMobile());
        params.put(CFPaymentService.PARAM_CUSTOMER_EMAIL, AppHelper.currentUser.getEmail());
        params.put(CFPaymentService.PARAM_NOTIFY_URL, selectedTab);

        String options = "";

        // Builds a comma-separated mode list in a fixed order. Debit card plus UPI gives "dc,
        // upi", and with no flag set an empty string is passed.
        if (isCreditCardEnabled) {
            options = "cc";
        }
        if (isDebitCardEnabled) {
            if (!options.equals("")) {
                options += ", ";
            }
            options += "dc";
        }
        if (isNetBankingEnabled) {
            if (!options.equals("")) {
                options += ", ";
            }
            options += "nb";
        }
        if (isUpiEnabled) {
            if (!options.equals("")) {
                options += ", ";
            }
            options += "upi";
        }
        if (isWalletEnabled) {
            if (!options.equals("")) {
                options += ", ";
            }
            options += "wallet";
        }

        params.put(CFPaymentService.PARAM_PAYMENT_MODES, options);

        // Uses the app's theme colour with white as the second colour for the SDK screen.
        CFPaymentService.getCFPaymentServiceInstance().doPayment(this, params, token, stage, getResources().getString(R.string.theme_color), "#FFFFFF");
    }
}
