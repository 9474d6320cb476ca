/*
 * Lets the user add money through a UPI gateway by first fetching a limit value, then requesting a
 * gateway order for the entered amount. Both server calls go through ApiRequest with this activity
 * as listener, and the shared requestType field tells onResponse which reply it is handling. A
 * successful order reply hands its URL to UpiGatewayOrder and closes this screen; a failed one
 * shows the server's message.
 */
package com.fennotro.payment_gateway.upi_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class UpiPayment extends AppCompatActivity implements ResponseListener {

    public TextView balanceText;
    public EditText amountInput;
    public Button payButton;

    public String balance = "";
    /**
     * Holds the kind of the last request sent, so onResponse can route the reply; each send sets
     * it first, which assumes one reply is handled at a time.
     */
    public Integer requestType = 0;
    public final Integer typeBalance = 1;
    public final Integer typePayment = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        balanceText = findViewById(R.id.text1);

        // Set before the request so the reply is parsed as the balance response.
        requestType = typeBalance;
        HashMap<String, String> user = new HashMap<>();
        // The lock request sends an empty parameter map.
        new ApiRequest(UpiPayment.this, UpiPayment.this, ApiUrls.FUND_REQUEST_LOCK, user, UpiPayment.this, Boolean.TRUE).execute();

        ViewUtils.styleButton((payButton));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPayAmountClick(View v) {
        String amount = amountInput.getText().toString().trim();

        // Text that is blank or not a number leaves this at 0.0, which the first check below then
        // rejects.
        Double enteredAmount = 0.0;
        try {
            enteredAmount = Double.parseDouble(amount);
        } catch (Exception ignored) {}

        // Until the lock reply has arrived, balance is "" and this stays 0.0.
        Double availableBalance = 0.0;
        try {
            availableBalance = Double.parseDouble(balance);
        } catch (Exception ignored) {}

        Boolean valid = true;
        // Only the first failed check is shown, with focus moved to the amount field.
        if(enteredAmount.compareTo(0.0) <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(enteredAmount.compareTo(availableBalance) < 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, balance));
            amountInput.requestFocus();
        }

        if(valid) {
            HashMap<String, String> user = new HashMap<>();
            // The amount goes to the server encrypted under the key "amount".
            FormUtils.putEncrypted(amountInput, user, "amount");

            // Switched before sending so the order reply reaches the payment branch of onResponse.
            requestType = typePayment;
            new ApiRequest(UpiPayment.this, UpiPayment.this, ApiUrls.UPI_GATEWAY_ORDER, user, UpiPayment.this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The isError flag is not consulted; the branch depends only on requestType.
        if (requestType.compareTo(typeBalance) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                BigDecimal balanceDecimal;
                try {
                    balanceDecimal = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    // A missing or non-numeric "fund_request_lock" value counts as zero.
                    balanceDecimal = BigDecimal.ZERO;
                }
                // Removes trailing zeros without exponent notation, e.g. "100.50" becomes "100.5"
                // and "100.00" becomes "100" rather than "1E+2".
                balance = balanceDecimal.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Runs even when the reply was not JSON, and then shows whatever balance already held,
            // which at first is "".
            balanceText.setText(getResources().getString(R.string.inst_1, balance));
        } else if (requestType.compareTo(typePayment) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only status "1" opens the gateway page; any other status shows the server's
                // "message" text.
                if(jsonObject.getString("status").equals("1")) {
                    String url = jsonObject.getString("url");

                    Intent intent = new Intent(UpiPayment.this, UpiGatewayOrder.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // This screen is closed so that leaving the gateway page does not return to
                    // the amount form.
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(UpiPayment.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
