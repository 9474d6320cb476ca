/*
 * Shows the operator, number, amount and image passed from GiftVouchers, lets the user attach or
 * remove a promocode, and submits the recharge. Confirm either opens EnterPIN under request code
 * 9874 or submits at once, depending on the pin_pref preference. submitRecharge posts encrypted
 * parameters to SUBMIT_RECHARGE, then immediately returns REQUEST_SUBMITTED as the result and
 * finishes. onResult returns any other result string the same way. onMessage stores the wallet
 * balance and requests payment options, and showPaymentMenu builds a dialog with wallet and UPI
 * choices from them.
 */
package com.fennotro.recharge.more_services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.sr_plus.R;

import java.util.HashMap;

import app.click.FormUtils;

import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;

import app.tracker.ApiResponseHandler;

import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.MessageCallback;

import app.callbacks.StringCallback;

import app.recharge.listeners.GiftVouchersBalanceCheck;
import app.recharge.listeners.GiftVouchersSubmit;

public class GiftVouchersConfirm extends AppCompatActivity implements MessageCallback, PaymentMenuListener, StringCallback {

    public TextView operatorView, numberView, applyPromocodeView, amountView, promocodeIdView, promocodeDescriptionView;
    public TextView promocodeView;
    public Button confirmButton;
    /**
     * pinStatus is "1" after a verified PIN and "0" when the PIN is disabled. walletBalance stays
     * "0.00" until onMessage runs. number and operatorId come from the intent and are used by
     * submitRecharge.
     */
    public String pinStatus = "1", number, operatorId, operatorName, walletBalance = "0.00";
    public ImageView removePromocodeView, operatorImageView;
    public LinearLayout promocodeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers_confirm);
        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeView = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // All five extras must be present; if any is missing, the views stay blank and number,
            // operatorId and operatorName stay null.
            if (getIntent().hasExtra("Operator") && getIntent().hasExtra("Number") && getIntent().hasExtra("Amount") && getIntent().hasExtra("OperatorID") && getIntent().hasExtra("OperatorImage")) {
                operatorName = getIntent().getStringExtra("Operator");
                number = getIntent().getStringExtra("Number");
                String amount = getIntent().getStringExtra("Amount");
                operatorId = getIntent().getStringExtra("OperatorID");

                numberView.setText(number);
                amountView.setText(amount);
                operatorView.setText(operatorName);
                byte[] operatorImage = getIntent().getByteArrayExtra("OperatorImage");
                // The bytes are the operator bitmap that GiftVouchers converted, turned back into
                // an image.
                operatorImageView.setImageBitmap(AppHelper.bytesToBitmap(operatorImage));
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectPromocode receives the shown amount, the operator ID and the service type,
                // and its choice returns under request code 1234.
                Intent promocodeIntent = new Intent(GiftVouchersConfirm.this, SelectPromocode.class);
                FormUtils.putTextExtra(amountView, promocodeIntent, "recharge_amount");
                promocodeIntent.putExtra("operator_id", operatorId);
                promocodeIntent.putExtra("service_type", "Gift Vouchers");
                startActivityForResult(promocodeIntent, 1234);
            }
        });
        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hidden ID view makes submitRecharge send an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            Boolean pinStatus = FormUtils.getBooleanExtra(data, "Status", false);
            if (pinStatus) {
                this.pinStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdView.setText(promocode_id);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onResult(String result) {
        Intent confirm = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        confirm.putExtra("Response", result);
        setResult(Activity.RESULT_OK, confirm);
        finish();
    }

    @Override
    public void onMessage(String balance) {
        // The balance is stored before payment options are requested, so showPaymentMenu can
        // display it.
        walletBalance = balance;
        HashMap<String, String> values = new HashMap<>();

        PaymentOptionsRequest request = new PaymentOptionsRequest(
                GiftVouchersConfirm.this,
                this,
                ApiUrls.PAYMENT_OPTIONS,
                values,
                this,
                true, 11);

        request.send();
    }

    /**
     * checkToken is "1" after a verified PIN and "0" when the PIN is disabled. The promocode_id is
     * trimmed and is empty when no promocode is attached.
     */
    public void submitRecharge(String checkToken) {
        HashMap<String, String> saveAmplitudeEventApiParams = new HashMap<>();
        saveAmplitudeEventApiParams.put("number", AppHelper.encryptString(number));
        saveAmplitudeEventApiParams.put("operator_id", AppHelper.encryptString(operatorId));
        FormUtils.putTextParam(amountView, saveAmplitudeEventApiParams, "amount");
        saveAmplitudeEventApiParams.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        saveAmplitudeEventApiParams.put("checkToken", AppHelper.encryptString(checkToken));

        new PostRequest(GiftVouchersConfirm.this, ApiUrls.SUBMIT_RECHARGE, saveAmplitudeEventApiParams).execute();

        // The result is set as soon as the request starts, not taken from the server's reply.
        Intent confirm = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        confirm.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        setResult(Activity.RESULT_OK, confirm);
        finish();
    }


    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onConfirmClick(View view) {
        // The PIN defaults to on and is turned off only by a stored validate_pin of false. With no
        // key, EnterPIN opens; with false, the recharge is submitted with "0".
        Boolean isPINEnabled = true;
        SharedPreferences pinPreference = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (pinPreference.contains("validate_pin")) {
            isPINEnabled = pinPreference.getBoolean("validate_pin", false);
        }
        if (isPINEnabled) {
            Intent generate = new Intent(GiftVouchersConfirm.this, EnterPIN.class);
            generate.putExtra("isRecharge", true);
            generate.putExtra("ServiceType", "Gift Vouchers");
            startActivityForResult(generate, 9874);
        } else {
            pinStatus = "0";
            submitRecharge("0");
        }
    }

    @Override
    public void showPaymentMenu(Boolean isWalletEnabled, Boolean isCashbackEnabled, Boolean isPaytmEnabled, Boolean isUPIEnabled, Boolean isPayUEnabled, Boolean isRazorPayEnabled, String wallet_label, String cashback_label, String gateway_label, String upi_label, Boolean isCashFreeEnabled, String cashFreeGatewayName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GiftVouchersConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);
        alertDialogBuilder.setView(dialogView);

        RoundRectView walletLayout, upiLayout;
        TextView tvWallet, tvWalletBalance;
        walletLayout = dialogView.findViewById(R.id.wallet_layout);
        upiLayout = dialogView.findViewById(R.id.upi_layout);
        tvWallet = dialogView.findViewById(R.id.tvWallet);
        tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if (isUPIEnabled) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        String label = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        tvWallet.setText(label);

        tvWalletBalance.setText(walletBalance);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();

        // Both listeners are attached after show and receive the dialog; the wallet listener also
        // gets the balance view.
        walletLayout.setOnClickListener(new GiftVouchersBalanceCheck(this, alertDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new GiftVouchersSubmit(this, alertDialog));

    }
}
