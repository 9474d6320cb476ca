/*
 * Shows the ways to add money, with every option card except the bank card hidden until the server
 * says which ones are active. onCreate sends one request for the menu; onResponse reads on/off
 * flags and message texts from the reply, shows or hides the UPI, UPI apps, payment gateway,
 * Cashfree and Cashfree VPA cards, and stores the vpa value. Each card opens its own screen when
 * tapped, and the VPA card passes the stored vpa along. showPaymentMenu is a second way to set
 * visibility and is the only code here that can show the ICICI and collect-pay cards.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeLatest;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONObject;

import payment.PaymentMenuListener;

import core.ApiUrls;
import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class AddMoneyMenu extends AppCompatActivity implements PaymentMenuListener, ResponseListener {

    public TextView titleText, upiMessageText, iciciMessageText, upiAppMessageText, cashfreeMessageText, cfVpaMessageText, paymentGatewayMessageText;
    public RoundRectView upiLayout, upiAppsLayout, bankLayout, iciciLayout, iptLayout, collectPayRequestLayout, paymentGatewayLayout, cashfreeLayout, cfVpaLayout;
    /**
     * Set from the optional "vpa" key of the menu reply; it stays empty when the key is absent,
     * and that empty string is what the Cashfree VPA screen then receives.
     */
    public String vpa = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_menu);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = findViewById(R.id.tvTitle);
        upiMessageText = findViewById(R.id.tvUPIMsg);
        iciciMessageText = findViewById(R.id.tvICICIMsg);
        TextView bankMessageText = findViewById(R.id.tvBankMsg);
        upiAppMessageText = findViewById(R.id.tvUPIAppMsg);
        paymentGatewayMessageText = findViewById(R.id.tvPaymentGatewayMsg);
        upiLayout = findViewById(R.id.upi_layout);
        bankLayout = findViewById(R.id.bank_layout);
        upiAppsLayout = findViewById(R.id.upi_apps_layout);
        paymentGatewayLayout = findViewById(R.id.payment_gateway_layout);
        iciciLayout = findViewById(R.id.icici_layout);
        collectPayRequestLayout = findViewById(R.id.collect_pay_request_layout);
        iptLayout = findViewById(R.id.ipt_layout);
        cashfreeLayout = findViewById(R.id.cashfree_payment_gateway_layout);
        cashfreeMessageText = findViewById(R.id.tvCashfreePaymentGatewayMsg);
        cfVpaLayout = findViewById(R.id.cf_vpa_layout);
        cfVpaMessageText = findViewById(R.id.tvCfVPAMsg);

        // Every card except bankLayout starts hidden, so if the request fails or its reply cannot
        // be parsed, the bank card is the only option left on screen.
        upiLayout.setVisibility(View.GONE);
        upiAppsLayout.setVisibility(View.GONE);
        paymentGatewayLayout.setVisibility(View.GONE);
        iciciLayout.setVisibility(View.GONE);
        collectPayRequestLayout.setVisibility(View.GONE);
        cashfreeLayout.setVisibility(View.GONE);
        cfVpaLayout.setVisibility(View.GONE);
        iptLayout.setVisibility(View.GONE);

        titleText.setTextColor(Color.BLACK);

        HashMap<String, String> jsonParams = new HashMap<>();
        // The menu endpoint is called with an empty parameter map; the reply is handled in
        // onResponse.
        new ApiRequest(this, this, ApiUrls.FETCH_ADD_MONEY_MENU, jsonParams, this, true).send();

        // Each card opens one screen with no extras, apart from the VPA card below.
        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoney.class);
                startActivity(intent);
            }
        });

        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, FundRequest.class);
                startActivity(intent);
            }
        });

        upiAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, SelectUPIApp.class);
                startActivity(intent);
            }
        });

        paymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyPG.class);
                startActivity(intent);
            }
        });

        iciciLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyICICI.class);
                startActivity(intent);
            }
        });

        collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, CollectPayRequest.class);
                startActivity(intent);
            }
        });

        cashfreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyCashfreeLatest.class);
                startActivity(intent);
            }
        });

        cfVpaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMoneyMenu.this, AddMoneyCashfreeVPA.class);
                // vpa is read at tap time; the card only becomes visible after a reply, by which
                // point vpa holds that reply's value or the empty default.
                intent.putExtra("vpa", vpa);
                startActivity(intent);
            }
        });

        // Eight cards are covered here; iptLayout is left out and has no click listener in this
        // class.
        ViewUtils.preventDoubleClick(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout, cashfreeLayout, cfVpaLayout);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Calls onBackPressed before the superclass handler, so the up arrow acts like the back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sets the visibility of five cards from their flags and writes a message into four of them;
     * the collect-pay card gets no message. The flags are Boolean objects, so each must be
     * non-null, because unboxing a null in the if tests throws.
     */
    @Override
    public final void showPaymentMenu(Boolean isUPI, Boolean isUPIApps, Boolean isPG, Boolean isIRT, Boolean isCPR, Boolean isIPT, String UPIMessage, String UPIAppsMessage, String PGMessage, String IRTMessage, Boolean isCashfreePG, String cashfreeMessage) {
        if (isUPI){
            upiLayout.setVisibility(View.VISIBLE);
            upiMessageText.setText(UPIMessage);
        }else {
            upiLayout.setVisibility(View.GONE);
        }

        if (isUPIApps){
            upiAppsLayout.setVisibility(View.VISIBLE);
            upiAppMessageText.setText(UPIAppsMessage);
        }else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (isPG){
            paymentGatewayLayout.setVisibility(View.VISIBLE);
            paymentGatewayMessageText.setText(PGMessage);
        }else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (isIRT){
            iciciLayout.setVisibility(View.VISIBLE);
            iciciMessageText.setText(IRTMessage);
        }else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (isCPR){
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        }else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResponse(String response, boolean error) {
        // Error replies change nothing, so the cards keep the hidden state set in onCreate.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A flag is on only when its value reads exactly "1"; "0", "true" or "yes" hide
                // the card.
                Boolean isUPI = jsonObject.getString("upi").equals("1");
                Boolean isUPIApps = jsonObject.getString("upi_apps").equals("1");
                String UPIMessage = jsonObject.getString("upi_msg");
                String UPIAppsMessage = jsonObject.getString("upi_app_msg");
                Boolean isPaymentGateway = jsonObject.getString("paytm").equals("1");
                String PGMessage = jsonObject.getString("paytm_message");
                Boolean isCashfreePG = jsonObject.getString("cashfree_status").equals("1");
                String CFMessage = jsonObject.getString("cashfree_msg");
                Boolean isCFVPA = jsonObject.getString("cashfree_vpa").equals("1");
                // All ten keys above are required: getString throws on any missing one, the catch
                // swallows it, and neither the cards nor vpa are updated.
                String CFVPAMessage = jsonObject.getString("cashfree_vpa_msg");

                // Unlike the keys above, vpa is optional and leaves the field unchanged when
                // absent.
                if (jsonObject.has("vpa"))
                    vpa = jsonObject.getString("vpa");

                // The ICICI and collect-pay cards are not touched here and keep the visibility
                // they already had.
                if (isUPI){
                    upiLayout.setVisibility(View.VISIBLE);
                    upiMessageText.setText(UPIMessage);
                }else {
                    upiLayout.setVisibility(View.GONE);
                }

                if (isUPIApps){
                    upiAppsLayout.setVisibility(View.VISIBLE);
                    upiAppMessageText.setText(UPIAppsMessage);
                }else {
                    upiAppsLayout.setVisibility(View.GONE);
                }

                // The "paytm" and "paytm_message" keys drive the payment gateway card, which opens
                // AddMoneyPG.
                if (isPaymentGateway){
                    paymentGatewayLayout.setVisibility(View.VISIBLE);
                    paymentGatewayMessageText.setText(PGMessage);
                }else {
                    paymentGatewayLayout.setVisibility(View.GONE);
                }

                if (isCashfreePG){
                    cashfreeLayout.setVisibility(View.VISIBLE);
                    cashfreeMessageText.setText(CFMessage);
                }else {
                    cashfreeLayout.setVisibility(View.GONE);
                }

                // The VPA card is shown only from the cashfree_vpa flag, independent of the
                // Cashfree gateway flag above.
                if (isCFVPA){
                    cfVpaLayout.setVisibility(View.VISIBLE);
                    cfVpaMessageText.setText(CFVPAMessage);
                }else {
                    cfVpaLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
