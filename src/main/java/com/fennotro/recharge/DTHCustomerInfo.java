/*
 * Confirms a DTH recharge for one customer and submits it. onCreate fills customer, operator and
 * plan details from intent extras. The promocode link round-trips through SelectPromocode under
 * request code 1234, and the pay button checks the amount and then either opens EnterPIN under
 * code 9874 or submits directly. submitRecharge posts the form and at once returns
 * RECHARGE_SUBMITTED with the amount to the caller. onMessage, showPaymentMenu and the listeners
 * they attach form a separate wallet and UPI payment path, sharing the balance field with this
 * screen.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.util.HashMap;

import app.callbacks.StringCallback;
import app.click.FormUtils;
import app.click.InputHelper;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import app.core.ParamsBuilder;
import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;
import app.plans.DthBalanceCheckListener;
import app.plans.DthSubmitListener;
import app.tracker.ApiResponseHandler;

public class DTHCustomerInfo extends AppCompatActivity implements StringCallback, MessageCallback, PaymentMenuListener {

    public TextView applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    /**
     * checkTokenFlag records whether the PIN step ran ("1") or was skipped ("0"); balance holds
     * the text last delivered to onMessage and shown in the payment menu.
     */
    public String checkTokenFlag = "1", balance = "0.00", operatorId, operatorName;
    public ImageView operatorImageView, removePromocodeView;
    public Button payButton;
    public TextView  customerNumberView, customerNameView, balanceView, planNameView, planAmountView, operatorView, dueDateView, lastRechargeDateView, lastRechargeView;
    public LinearLayout promocodeLayout, detailsLayout;
    public EditText amountEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_info);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerNumberView = findViewById(R.id.tvCustomerNumber);
        customerNameView = findViewById(R.id.tvCustomerName);
        balanceView = findViewById(R.id.tvBalance);
        planNameView = findViewById(R.id.tvPlanName);
        planAmountView = findViewById(R.id.tvPlanAmount);
        operatorView = findViewById(R.id.tvOperator);
        amountEditText = findViewById(R.id.txtAmount);
        operatorImageView = findViewById(R.id.ivOperator);
        payButton = findViewById(R.id.btnPay);
        dueDateView = findViewById(R.id.tvDueDate);
        lastRechargeDateView = findViewById(R.id.tvLastRechargeDate);
        lastRechargeView = findViewById(R.id.tvLastRecharge);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeView = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        LinearLayout amountLayout = findViewById(R.id.amount_layout);
        LinearLayout layout = findViewById(R.id.layout);
        detailsLayout = findViewById(R.id.layout2);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present, otherwise nothing is filled and operatorId stays null
        // for the promocode lookup and the recharge request.
        if (intent.hasExtra("CustomerNumber") && intent.hasExtra("Amount") && intent.hasExtra("Operator") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            String number = intent.getStringExtra("CustomerNumber");
            String amount = intent.getStringExtra("Amount");
            operatorName = intent.getStringExtra("Operator");
            operatorId = intent.getStringExtra("OperatorID");

            customerNumberView.setText(number);
            operatorView.setText(operatorName);
            amountEditText.setText(amount);

            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            // The operator logo arrives as bytes rather than as a URL and is decoded through
            // AppHelper.bytesToBitmap.
            operatorImageView.setImageBitmap(AppHelper.bytesToBitmap(byteArray));

            // The customer detail fields are filled only when all seven extras are present; a
            // partial set leaves every one at its layout default.
            if (intent.hasExtra("CustomerName") && intent.hasExtra("CustomerPlanName") && intent.hasExtra("CustomerPlanAmount") && intent.hasExtra("CustomerBalance") && intent.hasExtra("NextDueDate") && intent.hasExtra("LastRechargeDate") && intent.hasExtra("LastRecharge")) {

                String customerName = intent.getStringExtra("CustomerName");
                String customerPlanName = intent.getStringExtra("CustomerPlanName");
                String customerPlanAmount = intent.getStringExtra("CustomerPlanAmount");
                String customerBalance = intent.getStringExtra("CustomerBalance");
                String nextDueDate = intent.getStringExtra("NextDueDate");
                String lastRechargeDate = intent.getStringExtra("LastRechargeDate");
                String lastRecharge = intent.getStringExtra("LastRecharge");

                customerNameView.setText(customerName);
                planNameView.setText(customerPlanName);
                planAmountView.setText(customerPlanAmount);
                balanceView.setText(customerBalance);
                dueDateView.setText(nextDueDate);
                lastRechargeDateView.setText(lastRechargeDate);
                lastRechargeView.setText(lastRecharge);
            }

            // The details section is hidden only when IsDetailsView is present and false; when it
            // is absent the section stays visible.
            if (intent.hasExtra("IsDetailsView")){
                boolean b = FormUtils.getBooleanExtra(intent, "IsDetailsView", false);
                if (!b){
                    detailsLayout.setVisibility(View.GONE);
                }
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DTHCustomerInfo.this, SelectPromocode.class);
                // The current amount and operator go to SelectPromocode so it can offer codes for
                // this recharge; the choice comes back to onActivityResult under 1234.
                InputHelper.putTrimmedExtra(amountEditText, i, "recharge_amount");
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "DTH");
                startActivityForResult(i, 1234);
            }
        });

        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing promocodeIdView matters because submitRecharge reads the id from that
                // text, so after removal the request carries an empty promocode id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(payButton, applyPromocodeView, removePromocodeView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes share this callback: 1234 for the promocode choice, 9874 for PIN
        // entry, and 0, which is forwarded to ApiResponseHandler.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String promocodeId = data.getStringExtra("promocode_id");
                    String promocode = data.getStringExtra("promocode");
                    String promocodeDescription = data.getStringExtra("description");
                    promocodeIdView.setText(promocodeId);
                    promocodeView.setText(promocode);
                    promocodeDescriptionView.setText(promocodeDescription);
                    promocodeLayout.setVisibility(View.VISIBLE);
                    applyPromocodeView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The recharge goes ahead only when EnterPIN returned Status true; a cancelled
                    // or failed PIN leaves the screen as it was.
                    boolean isSuccess = FormUtils.getBooleanExtra(data, "Status", false);
                    if (isSuccess) {
                        checkTokenFlag = "1";
                        submitRecharge("1");
                    }
                }
            }
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPayClick(View view) {
        Double amount;

        try {
            // Blank or non-numeric input becomes 0.0, so it is rejected by the same check as zero
            // or negative amounts; "" and "abc" both show the error.
            amount = Double.parseDouble(amountEditText.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountEditText.setError(getResources().getString(R.string.please_enter_amount));
            amountEditText.requestFocus();
        } else {
            SharedPreferences sp = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            // PIN entry is required by default: when validate_pin has never been stored the result
            // is true, and only a stored false skips EnterPIN.
            boolean isConfigure = sp.contains("validate_pin") ? sp.getBoolean("validate_pin", false) : true;
            if (isConfigure) {
                Intent i = new Intent(DTHCustomerInfo.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "DTH");
                startActivityForResult(i, 9874);

            } else {
                // A skipped PIN is sent as checkToken "0".
                checkTokenFlag = "0";
                submitRecharge("0");
            }
        }
    }

    /**
     * The request is sent and the screen closes at once with RECHARGE_SUBMITTED, so the caller
     * gets that status before any server reply.
     */
    public void submitRecharge(String checkTokenFlag) {
        // The parameter decides the checkToken value; each value goes into params through the
        // helpers or AppHelper.encryptString.
        HashMap<String, String> params = new HashMap<>();
        FormUtils.putTextViewValue(customerNumberView, params, "dth_number");
        ParamsBuilder.putValues(operatorId, params, "dth_operator", 25, "dth_circle");
        FormUtils.putEditTextValue(amountEditText, params, "dth_amount");
        // An empty promocode text still produces a promocode_id entry.
        params.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkTokenFlag));
        new PostRequest(this, ApiUrls.DTH_RECHARGE, params).send();

        Intent intent = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        intent.putExtra("Response", ResponseStatus.RECHARGE_SUBMITTED.toString());
        // The trimmed amount goes back with the status so the caller can show what was submitted.
        InputHelper.putTrimmedExtra(amountEditText, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back, so no result is set and the caller gets RESULT_CANCELED.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String response) {
        // The response text takes the place of RECHARGE_SUBMITTED as the Response extra, with the
        // same amount, before the screen closes.
        Intent intent = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        intent.putExtra("Response", response);
        InputHelper.putTrimmedExtra(amountEditText, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMessage(String json) {
        // The incoming text is kept as the wallet balance, then payment settings are requested
        // with this activity passed as the PaymentMenuListener whose showPaymentMenu builds the
        // dialog.
        balance = json;
        HashMap<String, String> params = new HashMap<>();
        new PaymentOptionsRequest(DTHCustomerInfo.this, DTHCustomerInfo.this, ApiUrls.PAYMENT_SETTINGS, params, DTHCustomerInfo.this, true, 11).send();
    }

    @Override
    public void showPaymentMenu(Boolean isWalletEnabled, Boolean isPaytmEnabled, Boolean isRazorPayEnabled, Boolean isUPIEnabled, Boolean showGoogleMapInReport, Boolean showBankDetailsInScanQR, String bankDetailForScanQR, String upiIntentDeeplink, String upiIntentUniqueCode, String razorPayKeyId, Boolean isKhalti, String merchantId) {
        // Of the settings, only isUPIEnabled changes the dialog; the wallet option is always
        // shown, with the balance stored by onMessage.
        String str = balance;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DTHCustomerInfo.this);

        LayoutInflater inflater = LayoutInflater.from(DTHCustomerInfo.this);
        View view = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView Wallet = view.findViewById(R.id.wallet_layout);
        RoundRectView UPI = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        if (isUPIEnabled) {
            UPI.setVisibility(View.VISIBLE);
        } else {
            UPI.setVisibility(View.GONE);
        }

        // The wallet label is the app_name_wallet format string filled with the app name.
        String walletWithAppName = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        tvWallet.setText(walletWithAppName);
        tvWalletBalance.setText(str);

        alertDialog.setView(view);
        final AlertDialog alert = alertDialog.create();
        // A transparent window background lets the payment_menu layout show its own shape.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        // Both listeners receive the open dialog; the wallet listener also gets tvWalletBalance.
        Wallet.setOnClickListener(new DthBalanceCheckListener(DTHCustomerInfo.this, alert, tvWalletBalance));

        UPI.setOnClickListener(new DthSubmitListener(DTHCustomerInfo.this, alert));
    }
}
