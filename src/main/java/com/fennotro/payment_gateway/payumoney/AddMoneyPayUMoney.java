/*
 * Activity that lets the user enter an amount to add and passes a valid amount to a PayU checkout.
 * On creation it requests the fund-request lock from the server. It keeps the lock in maxAmount
 * and shows it in limitText. The pay button's click handler checks the typed amount against that
 * value and starts a PayUMoneyPayment. Server replies arrive in onResponse, which picks its branch
 * from requestState, so requestState has to be set before each request is sent.
 */
package com.fennotro.payment_gateway.payumoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPayUMoney extends AppCompatActivity implements ResponseListener {

    public EditText amountInput;
    public Button payButton;
    public TextView limitText;
    public int paymentMode = 0;
    /**
     * Fund-request lock as a plain decimal string, for example "500"; it stays at its initial
     * value until the limit reply is parsed.
     */
    public String maxAmount = "";
    /**
     * Tells onResponse which request an incoming reply belongs to; it is compared against
     * stateFetchLimit and stateAddMoney.
     */
    public Integer requestState = 0;
    public final Integer stateFetchLimit = 1, stateAddMoney = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_pay_umoney);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        limitText = findViewById(R.id.text1);

        Intent intent = getIntent();
        // paymentMode stays 0 when the launching intent has no such extra.
        if(intent.hasExtra("paymentMode")) {
            paymentMode = intent.getIntExtra("paymentMode", 0);
        }

        // Set before the request goes out so that the reply is routed to the limit-parsing branch
        // of onResponse.
        requestState = stateFetchLimit;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(AddMoneyPayUMoney.this, this, ApiUrls.FUND_REQUEST_LOCK, params, AddMoneyPayUMoney.this, true).execute();

        ViewUtils.styleButton(payButton);
    }

    /**
     * Click handler for the pay button. An empty or non-numeric entry parses to 0 and is rejected
     * with a prompt. A lock that cannot be parsed, as before the limit reply arrives, counts as 0,
     * so any positive amount passes. With a lock of 500, entering 499 shows the inst_1 message and
     * 500 starts the payment.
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

        if (amount.compareTo(0.0) <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(amount.compareTo(lock) >= 0) {
            valid = true;
        } else {
            valid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, maxAmount));
            amountInput.requestFocus();
        }

        if (valid) {
            PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyPayUMoney.this, AddMoneyPayUMoney.this, FormUtils.getText(amountInput), paymentMode);
            payUMoneyPayment.startPayment();
        }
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
                // Status "1" means the money was added, so the caller gets RESULT_OK and the
                // screen closes; any other status shows the server's message and keeps the screen
                // open.
                if (jsonObject.getString("status").equals("1")) {
                    AppHelper.showToast(AddMoneyPayUMoney.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(AddMoneyPayUMoney.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
