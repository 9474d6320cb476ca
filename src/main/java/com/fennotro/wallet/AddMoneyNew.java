/*
 * Runs the wallet top-up screen: the user picks or types an amount, it is checked against the
 * chosen payment option's limits, and the flow then branches by option id to a UPI app, another
 * top-up screen, or a PayUMoney, Razorpay or Paytm gateway. Server calls made through ApiRequest
 * all report back to onResponse, which dispatches on the shared requestState field, so each caller
 * sets that field before it sends. Results from external UPI apps and gateway screens come back
 * through onActivityResult, keyed by request code, and the UPI results are reported back to the
 * server. Outcomes end in a toast, a status dialog or finishing the activity.
 */
package com.fennotro.wallet;

import app.click.InputHelper;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.payment_gateway.razorpay.RazorpayCheckout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.MyReceiver1;
import com.fennotro.data.PaymentOption;
import com.fennotro.data.UPIApp;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.fennotro.payment_gateway.payumoney.PayUMoneyPayment;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONObject;

import app.tracker.ApiResponseHandler;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.PromocodeClickListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import app.response.ResponseHandler;

import app.core.ParamsBuilder;

import androidx.core.content.ContextCompat;

import gateway.PaymentGatewayView;
import app.payment.OrderView;

/**
 * Acts as the callback target for every request and gateway it starts, so the UI fields and payee
 * fields below are shared across those callbacks; the Razorpay success and error callbacks arrive
 * here because the class implements PaymentResultWithDataListener.
 */
public class AddMoneyNew extends AppCompatActivity implements ResponseListener, MessageCallback, PromocodeClickListener, PaymentGatewayView, OrderView, PaymentResultWithDataListener {
    // UI variables
    public TextInputEditText txtAmount;
    /**
     * Its click handler onAddMoneyClick is not set in code here, so it must be bound elsewhere,
     * for example from the layout.
     */
    public Button btnAddMoney;
    /**
     * tvMinimumAmount and tvMaximumAmount hold the option's limits as text, and onAddMoneyClick
     * parses them back as numbers; each tvRupeeN/tvAmountN pair is recoloured with its matching
     * tile.
     */
    public TextView tvWalletBalance, tvTitle, tvMessage, tvMinimumAmount, tvMaximumAmount, tvRupee500, tvAmount500, tvRupee1000, tvAmount1000, tvRupee1500, tvAmount1500, tvRupee2000, tvAmount2000, tvRupee3000, tvAmount3000, tvRupee4000, tvAmount4000, tvRupee5000, tvAmount5000, tvRupee10000, tvAmount10000;
    public ImageView ivIcon;
    /**
     * Eight preset-amount tiles; the highlightTile methods give exactly one of them the accent
     * border and reset the other seven.
     */
    public RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;

    /**
     * Set only in onCreate when all four expected extras are present; its id picks the payment
     * route and its limits fill the min/max labels.
     */
    public PaymentOption paymentOption;
    /**
     * Tells onResponse which ApiRequest reply it is handling; every ApiRequest sender sets it
     * before calling execute, and a reply is read against whatever value was last set.
     */
    public Integer requestState = 0;
    /**
     * States 1 to 7, compared with compareTo. The UPI path runs 2 then 1, then ends in 3, 4 or 5
     * depending on the UPI app's reported status; 6 follows a Razorpay success and 7 follows
     * option 14.
     */
    public final Integer stateFetchUpiApps = 1;
    public final Integer stateFetchPayeeDetails = 2;
    public final Integer stateWalletCredit = 3;
    public final Integer stateWalletPending = 4;
    public final Integer stateTxnFailed = 5;
    public final Integer stateRazorpayVerify = 6;
    public final Integer stateChooseIntent = 7;

    /**
     * Payee fields come either from the PAYEE_DETAILS reply or from the UPI app picked on the
     * selection screen. bankId is sent as to_bank. txnRemark is built from the remark reply and
     * also stands in for a missing approval reference.
     */
    public String payeeUpiId = "", payeeName = "", bankId = "", txnRemark = "";
    /**
     * Stays null unless the selection screen returned an app; when set, its package is used to
     * target the UPI payment intent.
     */
    public UPIApp selectedUpiApp = null;
    /**
     * Static, so they are shared by every instance of this activity; the status dialog only reads
     * them, and upiAppName is also sent as upi_app_name.
     */
    public static String upiAppName = "";
    public static Drawable appIcon;

    // Payment gateway API ids
    public String payuApiKey = "";
    /**
     * Compared with paymentOption.getApi_id() for options 7 to 11 to pick PayUMoney or Razorpay;
     * anything else goes to the PAYTM_TOKEN request.
     */
    public String razorpayApiKey= "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_new);

        // Initialises the Paytm SDK before any option can reach the Paytm activity.
        PaytmSDK.init(getApplication());

        // UI initialisation
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtAmount = findViewById(R.id.txtAmount);
        view500 = findViewById(R.id.view500);
        view1000 = findViewById(R.id.view1000);
        view1500 = findViewById(R.id.view1500);
        view2000 = findViewById(R.id.view2000);
        view3000 = findViewById(R.id.view3000);
        view4000 = findViewById(R.id.view4000);
        view5000 = findViewById(R.id.view5000);
        view10000 = findViewById(R.id.view10000);
        tvRupee500 = findViewById(R.id.tvRupee500);
        tvAmount500 = findViewById(R.id.tvAmount500);
        tvRupee1000 = findViewById(R.id.tvRupee1000);
        tvAmount1000 = findViewById(R.id.tvAmount1000);
        tvRupee1500 = findViewById(R.id.tvRupee1500);
        tvAmount1500 = findViewById(R.id.tvAmount1500);
        tvRupee2000 = findViewById(R.id.tvRupee2000);
        tvAmount2000 = findViewById(R.id.tvAmount2000);
        tvRupee3000 = findViewById(R.id.tvRupee3000);
        tvAmount3000 = findViewById(R.id.tvAmount3000);
        tvRupee4000 = findViewById(R.id.tvRupee4000);
        tvAmount4000 = findViewById(R.id.tvAmount4000);
        tvRupee5000 = findViewById(R.id.tvRupee5000);
        tvAmount5000 = findViewById(R.id.tvAmount5000);
        tvRupee10000 = findViewById(R.id.tvRupee10000);
        tvAmount10000 = findViewById(R.id.tvAmount10000);
        final TextInputLayout ipAmount = findViewById(R.id.ipAmount);
        btnAddMoney = findViewById(R.id.btnAddMoney);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        ivIcon = findViewById(R.id.ivIcon);
        tvMinimumAmount = findViewById(R.id.tvMinimumAmount);
        tvMaximumAmount = findViewById(R.id.tvMaximumAmount);

        Intent i = getIntent();
        // All four extras must be present; otherwise paymentOption stays null and the title,
        // message, icon and limit labels keep their layout values.
        if(i.hasExtra("PaymentOption") && i.hasExtra("paytm_api") && i.hasExtra("payu_api") && i.hasExtra("razorpay_api")) {
            paymentOption = (PaymentOption) i.getSerializableExtra("PaymentOption");
            i.getStringExtra("paytm_api");
            payuApiKey = i.getStringExtra("payu_api");
            razorpayApiKey = i.getStringExtra("razorpay_api");

            tvTitle.setText(paymentOption.getTitle());
            tvMessage.setText(paymentOption.getMessage());
            ivIcon.setImageResource(paymentOption.getIcon());
            // The limits are stored as label text so that onAddMoneyClick can later parse them; a
            // value that does not parse is treated as 0.0 there.
            tvMinimumAmount.setText(paymentOption.getMin_amt());
            tvMaximumAmount.setText(paymentOption.getMax_amt());
        }

        // Listen for amount change
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolours the tiles whenever the typed amount matches a preset exactly. For
                // example, "500.00" parses to 500.0 and highlights the 500 tile, while "abc" or an
                // empty field becomes 0.0 and resets all eight.
                Double amount;
                String txtAmt = txtAmount.getText().toString().trim();
                try {
                    amount = Double.parseDouble(txtAmt);
                } catch (Exception e) {
                    amount = 0.0;
                }

                // Values are compared as doubles, so "1000" and "1000.0" both match the 1000 tile,
                // but "999.99" matches none and falls through to the reset branch.
                if (amount.compareTo(500.0) == 0) {
                    highlightTile500();
                } else if (amount.compareTo(1000.0) == 0) {
                    highlightTile1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    highlightTile1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    highlightTile2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    highlightTile3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    highlightTile4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    highlightTile5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    highlightTile10000();
                } else {
                    // No preset matched, so every tile goes back to its plain look.
                    resetAmountCard(view500, tvAmount500, tvRupee500);
                    resetAmountCard(view1000, tvAmount1000, tvRupee1000);
                    resetAmountCard(view1500, tvAmount1500, tvRupee1500);
                    resetAmountCard(view2000, tvAmount2000, tvRupee2000);
                    resetAmountCard(view3000, tvAmount3000, tvRupee3000);
                    resetAmountCard(view4000, tvAmount4000, tvRupee4000);
                    resetAmountCard(view5000, tvAmount5000, tvRupee5000);
                    resetAmountCard(view10000, tvAmount10000, tvRupee10000);
                }
            }
        });

        // Starts a background call whose callbacks are this activity; onMessage writes the string
        // it receives into the wallet balance label.
        new ApiResponseHandler(this, this, AddMoneyNew.this, Boolean.FALSE, 3).execute();

        ViewUtils.setupButton(btnAddMoney);
    }

    @Override
    public final void onMessage(String response) {
        // Shows the received text as-is in the balance label, with no parsing or formatting.
        tvWalletBalance.setText(response);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, so the activity closes the same way either way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // 500 ₹ Amount Click
    public void on500Click(View v) {
        // Copies the tile's own text into the amount field, which fires the text watcher. The
        // explicit highlight call afterwards sets the same result directly, so it does not depend
        // on the watcher's exact-number match.
        txtAmount.setText(tvAmount500.getText().toString().trim());
        highlightTile500();
    }

    /**
     * Each highlightTile method follows this pattern: its own tile gets the accent colour and the
     * other seven are reset, so the order of the calls does not matter.
     */
    public final void highlightTile500() {
        highlightAmountCard(view500, tvAmount500, tvRupee500);
        resetAmountCard(view1000, tvAmount1000, tvRupee1000);
        resetAmountCard(view1500, tvAmount1500, tvRupee1500);
        resetAmountCard(view2000, tvAmount2000, tvRupee2000);
        resetAmountCard(view3000, tvAmount3000, tvRupee3000);
        resetAmountCard(view4000, tvAmount4000, tvRupee4000);
        resetAmountCard(view5000, tvAmount5000, tvRupee5000);
        resetAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // 1000 ₹ Amount Click
    public void on1000Click(View v) {
        txtAmount.setText(tvAmount1000.getText().toString().trim());
        highlightTile1000();
    }

    public final void highlightTile1000() {
        resetAmountCard(view500, tvAmount500, tvRupee500);
        highlightAmountCard(view1000, tvAmount1000, tvRupee1000);
        resetAmountCard(view1500, tvAmount1500, tvRupee1500);
        resetAmountCard(view2000, tvAmount2000, tvRupee2000);
        resetAmountCard(view3000, tvAmount3000, tvRupee3000);
        resetAmountCard(view4000, tvAmount4000, tvRupee4000);
        resetAmountCard(view5000, tvAmount5000, tvRupee5000);
        resetAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // 1500 ₹ Amount Click
    public void on1500Click(View v) {
        txtAmount.setText(tvAmount1500.getText().toString().trim());
        highlightTile1500();
    }

    public final void highlightTile1500() {
        resetAmountCard(view500, tvAmount500, tvRupee500);
        resetAmountCard(view1000, tvAmount1000, tvRupee1000);
        highlightAmountCard(view1500, tvAmount1500, tvRupee1500);
        resetAmountCard(view2000, tvAmount2000, tvRupee2000);
        resetAmountCard(view3000, tvAmount3000, tvRupee3000);
        resetAmountCard(view4000, tvAmount4000, tvRupee4000);
        resetAmountCard(view5000, tvAmount5000, tvRupee5000);
        resetAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // 2000 ₹ Amount Click
    public void on2000Click(View v) {
        txtAmount.setText(tvAmount2000.getText().toString().trim());
        highlightTile2000();
    }

    public final void highlightTile2000() {
        resetAmountCard(view500, tvAmount500, tvRupee500);
        resetAmountCard(view1000, tvAmount1000, tvRupee1000);
        resetAmountCard(view1500, tvAmount1500, tvRupee1500);
        highlightAmountCard(view2000, tvAmount2000, tvRupee2000);
        resetAmountCard(view3000, tvAmount3000, tvRupee3000);
        resetAmountCard(view4000, tvAmount4000, tvRupee4000);
        resetAmountCard(view5000, tvAmount5000, tvRupee5000);
        resetAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // 3000 ₹ Amount Click
    public void on3000Click(View v) {
        txtAmount.setText(tvAmount3000.getText().toString().trim());
        highlightTile3000();
    }

    public final void highlightTile3000() {
        resetAmountCard(view500, tvAmount500, tvRupee500);
        resetAmountCard(view1000, tvAmount1000, tvRupee1000);
        resetAmountCard(view1500, tvAmount1500, tvRupee1500);
        resetAmountCard(view2000, tvAmount2000, tvRupee2000);
        highlightAmountCard(view3000, tvAmount3000, tvRupee3000);
        resetAmountCard(view4000, tvAmount4000, tvRupee4000);
        resetAmountCard(view5000, tvAmount5000, tvRupee5000);
        resetAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // 4000 ₹ Amount Click
    public void on4000Click(View v) {
        txtAmount.setText(tvAmount4000.getText().toString().trim());
        highlightTile4000();
    }

    public final void highlightTile4000() {
        resetAmountCard(view500, tvAmount500, tvRupee500);
        resetAmountCard(view1000, tvAmount1000, tvRupee1000);
        resetAmountCard(view1500, tvAmount1500, tvRupee1500);
        resetAmountCard(view2000, tvAmount2000, tvRupee2000);
        resetAmountCard(view3000, tvAmount3000, tvRupee3000);
        highlightAmountCard(view4000, tvAmount4000, tvRupee4000);
        resetAmountCard(view5000, tvAmount5000, tvRupee5000);
        resetAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // 5000 ₹ Amount Click
    public void on5000Click(View v) {
        txtAmount.setText(tvAmount5000.getText().toString().trim());
        highlightTile5000();
    }

    public final void highlightTile5000() {
        resetAmountCard(view500, tvAmount500, tvRupee500);
        resetAmountCard(view1000, tvAmount1000, tvRupee1000);
        resetAmountCard(view1500, tvAmount1500, tvRupee1500);
        resetAmountCard(view2000, tvAmount2000, tvRupee2000);
        resetAmountCard(view3000, tvAmount3000, tvRupee3000);
        resetAmountCard(view4000, tvAmount4000, tvRupee4000);
        highlightAmountCard(view5000, tvAmount5000, tvRupee5000);
        resetAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // 10000 ₹ Amount Click
    public void on10000Click(View v) {
        txtAmount.setText(tvAmount10000.getText().toString().trim());
        highlightTile10000();
    }

    public final void highlightTile10000() {
        resetAmountCard(view500, tvAmount500, tvRupee500);
        resetAmountCard(view1000, tvAmount1000, tvRupee1000);
        resetAmountCard(view1500, tvAmount1500, tvRupee1500);
        resetAmountCard(view2000, tvAmount2000, tvRupee2000);
        resetAmountCard(view3000, tvAmount3000, tvRupee3000);
        resetAmountCard(view4000, tvAmount4000, tvRupee4000);
        resetAmountCard(view5000, tvAmount5000, tvRupee5000);
        highlightAmountCard(view10000, tvAmount10000, tvRupee10000);
    }

    // Highlight Amount Card
    public final void highlightAmountCard(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        // The border, the amount text and the rupee sign all take the accent colour, so a tile
        // always changes colour as one unit.
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        tvAmount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        tvRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    // Reset Amount Card
    public final void resetAmountCard(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        // Reset uses plain black for all three parts, which is the unselected look that
        // highlightAmountCard's accent is measured against.
        view.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        tvAmount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvRupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    // Add Money button click listener
    public void onAddMoneyClick(View v) {
        // Validates the typed amount against zero, the minimum and the maximum, then routes by
        // paymentOption.getId(). Each route reads the amount from the field again rather than
        // reusing the parsed double.
        String txtAmt = txtAmount.getText().toString().trim();
        Double amount, minimumAmount, maximumAmount;
        boolean valid = true;

        try {
            amount = Double.parseDouble(txtAmt);
        } catch (Exception e) {
            amount = 0.0;
        }

        // The limits are read back from the label text; text that does not parse becomes 0.0. A
        // maximum of 0.0 would make every positive amount fail the maximum check.
        try {
            minimumAmount = Double.parseDouble(tvMinimumAmount.getText().toString().trim());
        } catch (Exception e) {
            minimumAmount = 0.0;
        }

        try {
            maximumAmount = Double.parseDouble(tvMaximumAmount.getText().toString().trim());
        } catch (Exception e) {
            maximumAmount = 0.0;
        }

        // The checks run in order and the first failure wins. With a minimum of 100 and a maximum
        // of 10000, "0" shows the enter-amount error, "50" the minimum error, "20000" the maximum
        // error, and "500" passes.
        if (amount.compareTo(0.0) <= 0) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (amount.compareTo(minimumAmount) < 0) {
            valid = false;
            txtAmount.setError("Minimum amount to be added to wallet is ₹ " + tvMinimumAmount.getText().toString().trim());
            txtAmount.requestFocus();
        } else if (amount.compareTo(maximumAmount) > 0) {
            valid = false;
            txtAmount.setError("Maximum amount to be added to wallet is ₹ " + tvMaximumAmount.getText().toString().trim());
            txtAmount.requestFocus();
        }

        if (valid) {
            // Ids without a case here do nothing after validation passes.
            switch (paymentOption.getId()) {
                case 1:
                    // The UPI collect-through-app path: the PAYEE_DETAILS reply is handled in
                    // onResponse under stateFetchPayeeDetails, which then calls fetchPayeeDetails
                    // to get the remark and open the UPI intent.
                    requestState = stateFetchPayeeDetails;
                    new ApiRequest(AddMoneyNew.this, this, ApiUrls.PAYEE_DETAILS, new HashMap<>(), this, true).execute();
                    break;
                case 2:
                    // Lets the user pick a UPI app first; the result comes back as request code
                    // 1234, which fills the payee fields and joins the same remark and intent path
                    // as option 1.
                    Intent selectApp = new Intent(AddMoneyNew.this, SelectUPIApp.class);
                    selectApp.putExtra("isOptionsView", true);
                    startActivityForResult(selectApp, 1234);
                    break;
                case 3:
                    // Passes this activity in as the callback target, which implements
                    // openUpiIntent.
                    new UpiIntentRequest(AddMoneyNew.this, AddMoneyNew.this, InputHelper.getTrimmedText(txtAmount), "1", AddMoneyNew.this).send();
                    break;
                case 4:
                    // Options 4, 5, 6 and 12 hand the trimmed amount text to another screen under
                    // the "Amount" extra and finish this one, so nothing comes back here for them.
                    Intent qrActivity = new Intent(AddMoneyNew.this, QRActivity.class);
                    qrActivity.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(qrActivity);
                    finish();
                    break;
                case 5:
                    Intent collectPayRequest = new Intent(AddMoneyNew.this, CollectPayRequest.class);
                    collectPayRequest.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(collectPayRequest);
                    finish();
                    break;
                case 6:
                    Intent fundRequest = new Intent(AddMoneyNew.this, FundRequest.class);
                    fundRequest.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(fundRequest);
                    finish();
                    break;
                case 7:
                    // Options 7 to 11 share one rule: if the option's api id equals the PayU key,
                    // PayUMoney starts at once; if it equals the Razorpay key, an order is
                    // requested first; any other id asks for a Paytm token.
                    if(paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, AddMoneyNew.this, InputHelper.getTrimmedText(txtAmount), paymentOption.getId());
                        payUMoneyPayment.startPayment();
                    } else if(paymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentMode(paymentOption.getId());
                    }
                    break;
                case 8:
                    if(paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, AddMoneyNew.this, InputHelper.getTrimmedText(txtAmount), paymentOption.getId());
                        payUMoneyPayment.startPayment();
                    } else if(paymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentMode(paymentOption.getId());
                    }
                    break;
                case 9:
                    if(paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, AddMoneyNew.this, InputHelper.getTrimmedText(txtAmount), paymentOption.getId());
                        payUMoneyPayment.startPayment();
                    } else if(paymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentMode(paymentOption.getId());
                    }
                    break;
                case 10:
                    if(paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, AddMoneyNew.this, InputHelper.getTrimmedText(txtAmount), paymentOption.getId());
                        payUMoneyPayment.startPayment();
                    } else if(paymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentMode(paymentOption.getId());
                    }
                    break;
                case 11:
                    if(paymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, AddMoneyNew.this, InputHelper.getTrimmedText(txtAmount), paymentOption.getId());
                        payUMoneyPayment.startPayment();
                    } else if(paymentOption.getApi_id().equals(razorpayApiKey)) {
                        requestGatewayOrder();
                    } else {
                        requestPaymentMode(paymentOption.getId());
                    }
                    break;
                case 12:
                    Intent intent = new Intent(AddMoneyNew.this, RazorpayAddMoneyUPI.class);
                    intent.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    break;
                case 14:
                    // The server builds the UPI link: the reply to UPI_INTENT is handled under
                    // stateChooseIntent, parsed as a URI and opened with request code 8888.
                    requestState = stateChooseIntent;
                    HashMap<String, String> request = new HashMap<>();
                    request.put("amount", AppHelper.encryptString(txtAmount.getText().toString().trim()));
                    new ApiRequest(AddMoneyNew.this, this, ApiUrls.UPI_INTENT, request, this, true).execute();
                    break;
            }
        }
    }

    @Override
    public final void onOrderPlaced(String orderId) {
        BigDecimal amount;
        String txtAmount = this.txtAmount.getText().toString().trim();
        try {
            amount = new BigDecimal(txtAmount);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // convert amount to paisa
        amount = amount.multiply(new BigDecimal(100));
        // toPlainString avoids exponent form: "500" × 100 strips to 5E+4, which prints as "50000"
        // here rather than "5E+4".
        String amt = amount.stripTrailingZeros().toPlainString();
        // Each of options 7 to 10 passes a different set of the four boolean flags, and option 11
        // passes the same flags as 10. Other ids open no checkout.
        switch (paymentOption.getId()) {
            case 7:
                RazorpayCheckout request1 = new RazorpayCheckout(this, AddMoneyNew.this, amt, orderId, true, false, false, false);
                request1.open();
                break;
            case 8:
                RazorpayCheckout request2 = new RazorpayCheckout(this, AddMoneyNew.this, amt, orderId, false, false, false, true);
                request2.open();
                break;
            case 9:
                RazorpayCheckout request3 = new RazorpayCheckout(this, AddMoneyNew.this, amt, orderId, false, false, true, false);
                request3.open();
                break;
            case 10:
                RazorpayCheckout request4 = new RazorpayCheckout(this, AddMoneyNew.this, amt, orderId, false, true, false, false);
                request4.open();
                break;
            case 11:
                RazorpayCheckout request5 = new RazorpayCheckout(this, AddMoneyNew.this, amt, orderId, false, true, false, false);
                request5.open();
                break;
        }
    }

    @Override
    public final void startPaytmPayment(String amount, String mid, String orderId, String txnToken) {
        Intent intent = new Intent(AddMoneyNew.this, PaytmPaymentActivity.class);
        intent.putExtra("amount", txtAmount.getText().toString().trim());
        intent.putExtra("payment_mode", paymentOption.getId());
        intent.putExtra("order_id", amount);
        intent.putExtra("mid", mid);
        intent.putExtra("txnToken", orderId);
        intent.putExtra("callbackurl", txnToken);
        startActivityForResult(intent, 9999);
    }

    /**
     * Asks the PAYTM_TOKEN endpoint for a token for this amount and option id, with both values
     * passed through encryptString. It does not touch requestState, since its reply goes through
     * the handler's own callbacks rather than onResponse's state switch.
     */
    public final void requestPaymentMode(int paymentMode) {
        app.core.ApiResponseHandler responseHandler;
        HashMap<String, String> request = new HashMap<>();
        request.put("amount", AppHelper.encryptString(txtAmount.getText().toString().trim()));
        request.put("payment_mode", AppHelper.encryptString(String.valueOf(paymentMode)));
        responseHandler = new app.core.ApiResponseHandler(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.PAYTM_TOKEN, request, AddMoneyNew.this, true, 9);
        responseHandler.execute();
    }

    /**
     * Creates a Razorpay order for the typed amount through ResponseHandler with this activity as
     * callback target; like requestPaymentMode it leaves requestState unchanged.
     */
    public final void requestGatewayOrder() {
        HashMap<String, String> request = new HashMap<>();
        request.put("amount", AppHelper.encryptString(txtAmount.getText().toString().trim()));

        ResponseHandler request1;
        request1 = new ResponseHandler(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.RAZORPAY_ORDER, request, AddMoneyNew.this, true, 12);
        request1.execute();
    }

    /**
     * Sends the order id, payment id and signature from Razorpay's success callback, plus the
     * amount, for checking on the server; the reply is handled under stateRazorpayVerify and
     * finishes the screen only when status is "1".
     */
    public final void verifyRazorpayPayment(String orderId, String paymentId, String signature) {
        requestState = stateRazorpayVerify;
        HashMap<String, String> request = new HashMap<>();
        request.put("amount", AppHelper.encryptString(txtAmount.getText().toString().trim()));
        request.put("razorpay_order_id", AppHelper.encryptString(orderId));
        request.put("razorpay_payment_id", AppHelper.encryptString(paymentId));
        request.put("razorpay_signature", AppHelper.encryptString(signature));
        new ApiRequest(AddMoneyNew.this, this, ApiUrls.RAZORPAY_VERIFY, request, this, true).execute();
    }

    /**
     * Despite its name it requests TXN_REMARK; under stateFetchUpiApps, onResponse builds the
     * remark and launches the UPI payment chooser, so the payee fields must already be filled when
     * it is called.
     */
    public final void fetchPayeeDetails() {
        requestState = stateFetchUpiApps;
        new ApiRequest(AddMoneyNew.this, this, ApiUrls.TXN_REMARK, new HashMap<>(), this, true).execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> dataList = new ArrayList<>();
        switch (requestCode) {
            case 0:
                // Result code 11 is accepted along with RESULT_OK. Missing data becomes "nothing",
                // which has no key=value pairs and so is reported as a failed transaction.
                if (RESULT_OK == resultCode || resultCode == 11) {
                    if (data != null) {
                        String status = data.getStringExtra("response");
                        dataList.add(status);
                    } else {
                        dataList.add("nothing");
                    }
                    handleUpiResponse(dataList);
                }
                break;
            // Expects a JSON string under "response" with STATUS and RESPMSG. The message is shown
            // either way, but only TXN_SUCCESS closes the screen. A parse error is only printed.
            case 2:
                if (data != null) {
                    try {
                        String response = data.getStringExtra("response");
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("STATUS");
                        String message = jsonObject.getString("RESPMSG");
                        if (status.equals("TXN_SUCCESS")) {
                            AppHelper.showToast(this, message);
                            finish();
                        } else {
                            AppHelper.showToast(this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A cancelled selection or missing data leaves the payee fields as they were and
            // starts nothing.
            case 1234:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedUpiApp = (UPIApp) data.getSerializableExtra("UPIApp");
                        selectedUpiApp.getBankName();
                        payeeName = selectedUpiApp.getAcHolderName();
                        payeeUpiId = selectedUpiApp.getUpiId();
                        bankId = selectedUpiApp.getBankId();

                        fetchPayeeDetails();
                    }
                }
                break;
            // Server-built UPI links are parsed only for their status; unlike code 0, nothing is
            // reported back to the server.
            case 4567:
            case 8888:
                if (RESULT_OK == resultCode || resultCode == 11) {
                    if (data != null) {
                        String status = data.getStringExtra("response");
                        dataList.add(status);
                    } else {
                        dataList.add("nothing");
                    }
                    handlePaytmResponse(dataList);
                }
                break;
            // Same JSON handling as code 2, but it reads the "Response" extra, with a capital R.
            case 9999:
                if (data != null) {
                    try {
                        String response = data.getStringExtra("Response");
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("STATUS");
                        String message = jsonObject.getString("RESPMSG");
                        if (status.equals("TXN_SUCCESS")) {
                            AppHelper.showToast(this, message);
                            finish();
                        } else {
                            AppHelper.showToast(this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Shows the payment outcome with the payee, UPI id, amount and app details. Because the dialog
     * cannot be cancelled, the only way out is OK, which also finishes the activity.
     */
    public final void showStatusDialog(String message, String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddMoneyNew.this);
        LayoutInflater inflater = LayoutInflater.from(AddMoneyNew.this);
        View dialogView = inflater.inflate(R.layout.add_money_status_dialog, null);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
        TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
        TextView tvAppName = dialogView.findViewById(R.id.tvAppName);
        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
        ImageView ivAppIcon = dialogView.findViewById(R.id.ivAppIcon);

        Button btnOk = dialogView.findViewById(R.id.btnOk);

        tvMessage.setText(message);
        // Matched case-sensitively against the exact strings onResponse passes; any other status
        // leaves the layout's default icon.
        if(status.equals("SUCCESS")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if(status.equals("FAILED")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if(status.equals("PENDING")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }

        tvPayeeName.setText(payeeName);
        tvUPIID.setText(payeeUpiId);
        tvAmount.setText(txtAmount.getText().toString().trim());
        tvAppName.setText(upiAppName);
        ivAppIcon.setImageDrawable(appIcon);

        builder.setView(dialogView);
        // Back and outside taps do nothing, so the finish in the OK handler is the single exit
        // from this state.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        ViewUtils.setupButton(btnOk);
    }

    /**
     * Parses the UPI app's reply, a query-style string such as
     * "txnId=T1&Status=SUCCESS&txnRef=R9&ApprovalRefNo=A7", and reports it to ADD_MONEY_UPI with a
     * txn_status of "1", "2" or "3" according to the status.
     */
    public final void handleUpiResponse(ArrayList<String> response) {
        HashMap<String, String> request;
        String reply = response.get(0);
        String paymentCancel = "";
        if (reply == null) {
            reply = "discard";
        }

        String status = "";
        String approvalRefNo = "";
        String txnId = "";
        String txnRef = "";
        // Keys are matched without regard to case, and only the first value after "=" is kept. A
        // null reply becomes "discard", which has no pairs, so the status stays empty and the
        // payment is reported as failed.
        String[] resArr = reply.split("&");

        for (int i = 0; i < resArr.length; i++) {
            String[] equalStr = resArr[i].split("=");
            // A part without a value counts as a non-pair: String.split drops the trailing empty
            // piece, so "ApprovalRefNo=" yields one element and only sets the cancel note, leaving
            // the field empty.
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    approvalRefNo = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = equalStr[1];
                }
            } else {
                paymentCancel = "Payment cancelled by user.";
            }
        }

        // Some apps send the literal text "null"; it is turned into an empty string so that it is
        // not sent as a reference.
        if (approvalRefNo.equals(null) || approvalRefNo.equals("null")) {
            approvalRefNo = "";
        }

        if (txnId.equals(null) || txnId.equals("null")) {
            txnId = "";
        }

        if (txnRef.equals(null) || txnRef.equals("null")) {
            txnRef = "";
        }

        // With no approval reference, the remark built for this payment, "userId.remark", is sent
        // as utr_number instead.
        if (approvalRefNo.equals("")) {
            approvalRefNo = txnRemark;
        }

        // The status is lower-cased during parsing. "success" is sent with txn_status "1" under
        // stateWalletCredit, "submitted" with "2" under stateWalletPending, and anything else,
        // including empty, goes to submitUpiTransaction with "3".
        if (status.equals("success")) {
            request = new HashMap<>();
            ParamsBuilder.putPair(bankId, request, "to_bank", approvalRefNo, "utr_number");
            request.put("amount", AppHelper.encryptString(txtAmount.getText().toString().trim()));
            request.put("upi_txn_id", AppHelper.encryptString(txnId));
            request.put("upi_ref_id", AppHelper.encryptString(txnRef));
            ParamsBuilder.putPair(txnRemark, request, "remark", "1", "txn_status");
            request.put("upi_app_name", AppHelper.encryptString(upiAppName));
            requestState = stateWalletCredit;
            new ApiRequest(AddMoneyNew.this, this, ApiUrls.ADD_MONEY_UPI, request, this, true).execute();
        } else if (status.equals("submitted")) {
            request = new HashMap<>();
            ParamsBuilder.putPair(bankId, request, "to_bank", approvalRefNo, "utr_number");
            request.put("amount", AppHelper.encryptString(txtAmount.getText().toString().trim()));
            request.put("upi_txn_id", AppHelper.encryptString(txnId));
            request.put("upi_ref_id", AppHelper.encryptString(txnRef));
            ParamsBuilder.putPair(txnRemark, request, "remark", "2", "txn_status");
            request.put("upi_app_name", AppHelper.encryptString(upiAppName));
            requestState = stateWalletPending;
            new ApiRequest(AddMoneyNew.this, this, ApiUrls.ADD_MONEY_UPI, request, this, true).execute();
        } else {
            // failed and cancelled payments are both reported as failed
            submitUpiTransaction(approvalRefNo, txnId, txnRef);
        }
    }

    /**
     * Used for UPI links built by the server. It extracts only the Status key, matched without
     * regard to case, and the server is not told of the outcome here.
     */
    public final void handlePaytmResponse(ArrayList<String> response) {
        String reply = response.get(0);
        if (reply == null) {
            reply = "discard";
        }

        String status = "";
        String[] resArr = reply.split("&");

        for (int i = 0; i < resArr.length; i++) {
            String[] equalStr = resArr[i].split("=");
            if (equalStr.length >= 2 && equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                status = equalStr[1].toLowerCase();
            }
        }

        // Only success or submitted closes the screen; a failed, cancelled or unparsable reply
        // leaves it open so the user can try again.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Reports a failed or cancelled UPI payment with txn_status "3". The reply is handled under
     * stateTxnFailed and shows the failure dialog.
     */
    public final void submitUpiTransaction(String utrNumber, String transactionId, String transactionRefId) {
        HashMap<String, String> request = new HashMap<>();
        ParamsBuilder.putPair(bankId, request, "to_bank", utrNumber, "utr_number");
        request.put("amount", AppHelper.encryptString(txtAmount.getText().toString().trim()));
        request.put("upi_txn_id", AppHelper.encryptString(transactionId));
        request.put("upi_ref_id", AppHelper.encryptString(transactionRefId));
        ParamsBuilder.putPair(txnRemark, request, "remark", "3", "txn_status");
        request.put("upi_app_name", AppHelper.encryptString(upiAppName));
        requestState = stateTxnFailed;
        new ApiRequest(AddMoneyNew.this, this, ApiUrls.ADD_MONEY_UPI, request, this, true).execute();
    }

    @Override
    public final void openUpiIntent(Boolean isWallet, String uri) {
        Uri upiUri = Uri.parse(uri);

        Intent upiPayIntent = new Intent();
        upiPayIntent.setAction(Intent.ACTION_VIEW);
        upiPayIntent.setData(upiUri);

        Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

        if (null != chooser.resolveActivity(getPackageManager())) {
            startActivityForResult(chooser, 4567);
        } else {
            AppHelper.showToast(this, getResources().getString(R.string.no_upi_app_found));
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            verifyRazorpayPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int errorCode, String s,PaymentData paymentData) {
        String message = getResources().getString(R.string.error) + ": ";
        if(errorCode == Checkout.NETWORK_ERROR) {
            message += getResources().getString(R.string.network_error);
        } else if(errorCode == Checkout.INVALID_OPTIONS) {
            message += getResources().getString(R.string.invalid_options);
        } else if(errorCode == Checkout.PAYMENT_CANCELED) {
            message += getResources().getString(R.string.payment_cancelled);
        } else if(errorCode == Checkout.TLS_ERROR) {
            message += getResources().getString(R.string.tls_error);
        }
        AppHelper.showToast(this, message);
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            // Payee details come back as JSON. The remark request follows even if parsing fails,
            // using whatever payee values were already held.
            if(requestState.compareTo(stateFetchPayeeDetails) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Its result is unused, but getString throws when "name" is missing, which
                    // skips the three assignments below.
                    jsonObject.getString("name");
                    payeeName = jsonObject.getString("ac_holder_name");
                    payeeUpiId = jsonObject.getString("upi_id");
                    bankId = jsonObject.getString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fetchPayeeDetails();
            } else if(requestState.compareTo(stateFetchUpiApps) == 0) {
                if(response.equals(ResponseStatus.ERROR.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.unable_to_fetch_remark));
                } else {
                    // The remark is the current user's id, a dot, and the reply; for user 42 and
                    // reply "ABC" it becomes "42.ABC" and is sent as tn.
                    txnRemark = AppHelper.currentUser.getId() + "." + response;
                    // Open UPI Payment Screen
                    String uuid = Long.toString(System.currentTimeMillis());
                    // The amount is rounded to two decimals half-up: "500" becomes "500.00" and
                    // "99.995" becomes "100.00". Text that is not a number would make BigDecimal
                    // throw here.
                    String finalAmount = new BigDecimal(InputHelper.getTrimmedText(txtAmount))
                            .setScale(2, RoundingMode.HALF_UP)
                            .toPlainString();
                    Uri uri = Uri.parse("upi://pay")
                            .buildUpon()
                            .appendQueryParameter("mode", "04")
                            .appendQueryParameter("pa", payeeUpiId)
                            .appendQueryParameter("pn", payeeName)
                            .appendQueryParameter("orgid", "000000")
                            .appendQueryParameter("tr", uuid)
                            .appendQueryParameter("tn", txnRemark)
                            .appendQueryParameter("am", finalAmount)
                            .appendQueryParameter("cu", "INR")
                            .build();

                    // The broadcast to MyReceiver1 is sent when the user picks a target in the
                    // chooser.
                    Intent intentActivity = new Intent(this, MyReceiver1.class);
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    // From Android 12 (API 31) a PendingIntent must declare its mutability, so
                    // FLAG_MUTABLE is added there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flags |= PendingIntent.FLAG_MUTABLE;
                    }
                    PendingIntent pi = PendingIntent.getBroadcast(this, 0, intentActivity, flags);

                    Intent upiPayIntent = new Intent();
                    upiPayIntent.setAction(Intent.ACTION_VIEW);
                    upiPayIntent.setData(uri);
                    // Set only on the option 2 path, after an app was chosen, so the intent is
                    // limited to that app's package; option 1 leaves every UPI app available.
                    if(selectedUpiApp != null) {
                        upiPayIntent.setPackage(selectedUpiApp.getAppPackageName());
                    }
                    Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with), pi.getIntentSender());

                    if (null != chooser.resolveActivity(getPackageManager())) {
                        // Request code 0 sends the UPI app's reply to handleUpiResponse, which
                        // reports it to the server.
                        startActivityForResult(chooser, 0);
                    } else {
                        AppHelper.showToast(this, getResources().getString(R.string.no_upi_app_found));
                    }
                }
            } else if(requestState.compareTo(stateWalletCredit) == 0) {
                // A reply that is neither SUCCESS nor FAILURE returns without a dialog, leaving
                // the screen as it is.
                String title = "", status = "SUCCESS";
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    title = getResources().getString(R.string.money_added_to_wallet_successfully);
                } else if (response.equals(ResponseStatus.FAILURE.toString())) {
                    title = getResources().getString(R.string.failed_to_add_money_to_wallet);
                    status = "FAILED";
                } else {
                    return;
                }
                showStatusDialog(title, status);
            } else if(requestState.compareTo(stateWalletPending) == 0) {
                // Both server answers show the PENDING icon and differ only in the message, since
                // the UPI app itself reported the payment as submitted.
                String title = "", status = "PENDING";
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    title = getResources().getString(R.string.txn_pending);
                } else if (response.equals(ResponseStatus.FAILURE.toString())) {
                    title = getResources().getString(R.string.txn_pending_1);
                } else {
                    return;
                }
                showStatusDialog(title, status);
            } else if(requestState.compareTo(stateTxnFailed) == 0) {
                // Either server answer shows the same failure dialog; any other reply shows
                // nothing.
                if (response.equals(ResponseStatus.SUCCESS.toString()) || response.equals(ResponseStatus.FAILURE.toString())) {
                    String title = "", status = "FAILED";
                    title = getResources().getString(R.string.txn_failed);
                    showStatusDialog(title, status);
                }
            } else if(requestState.compareTo(stateRazorpayVerify) == 0) {
                // Expects JSON with status and message. Only status "1" counts as credited and
                // closes the screen, and a JSON error is only printed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if(status.equals("1")) {
                        AppHelper.showToast(this, getResources().getString(R.string.amount_added_successfully));
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestState.compareTo(stateChooseIntent) == 0) {
                // The server's reply is used directly as the UPI link; its result returns as code
                // 8888 and is checked by handlePaytmResponse.
                Uri uri = Uri.parse(response);

                Intent upiPayIntent = new Intent();
                upiPayIntent.setAction(Intent.ACTION_VIEW);
                upiPayIntent.setData(uri);

                Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

                if (null != chooser.resolveActivity(getPackageManager())) {
                    startActivityForResult(chooser, 8888);
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        } else {
            // Every error reply gets the same toast, and requestState is left as it was.
            AppHelper.showToast(this, getResources().getString(R.string.no_response));
        }
    }
}
