/*
 * Shows the bill details passed from Water, lets the user attach a promocode through
 * SelectPromocode (request 1234), and on confirm either asks for a PIN via EnterPIN (request 9874)
 * or submits straight away, depending on the pin_pref setting. submitRecharge posts encrypted
 * values to BILL_PAYMENT and immediately returns REQUEST_SUBMITTED to Water without waiting for
 * the server. onMessage stores the wallet balance and requests payment options, and
 * showPaymentMenu shows a wallet and UPI dialog. onResult returns any other response string to
 * Water.
 */
package com.fennotro.recharge.more_services;

import app.click.FormUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import app.recharge.listeners.WaterBalanceCheck;
import app.recharge.listeners.WaterSubmit;

public class WaterConfirm extends AppCompatActivity implements MessageCallback, PaymentMenuListener, StringCallback {

    public TextView operatorText, consumerIdText, amountText;
    public ImageView operatorImage;
    public Button confirmButton;
    public LinearLayout promocode_layout;
    public TextView applyPromocodeText, promocodeIdText, promocodeText, promocodeDescription;
    public ImageView removePromoButton;
    /**
     * walletBalance shows "0.00" until onMessage supplies a value; pinFlag records whether the
     * submission went through the PIN screen ("1") or skipped it ("0").
     */
    public String operatorName, consumerNumber, operatorId, walletBalance = "0.00", pinFlag = "1";

    @Override
    public void onMessage(String message) {
        this.walletBalance = message;
        new PaymentOptionsRequest(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap(), this, Boolean.TRUE, 11).send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_confirm);

        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = (TextView) findViewById(R.id.tvOperator);
        consumerIdText = (TextView) findViewById(R.id.tvConsumerID);
        amountText = (TextView) findViewById(R.id.tvAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);

        // Promocode Details
        applyPromocodeText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocode_layout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromoButton = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescription = (TextView) findViewById(R.id.tvPromocodeDescription);
        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Only one of the promocode block and the apply link is visible at a time; the selection
        // result and the remove button switch between them.
        promocode_layout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present; otherwise operatorName, consumerNumber and operatorId
        // stay null and submitRecharge encrypts nulls.
        if (intent.hasExtra("Operator") && intent.hasExtra("ConsumerID") && intent.hasExtra("Amount") &&
                intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            consumerNumber = intent.getStringExtra("ConsumerID");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            consumerIdText.setText(consumerNumber);
            // The amount is kept only in amountText, and submitRecharge and the promocode picker
            // both read it back from that view.
            amountText.setText(amount);
            operatorText.setText(operatorName);
            byte[] operatorImageByte = intent.getByteArrayExtra("OperatorImage");
            Bitmap bmp = AppHelper.bytesToBitmap(operatorImageByte);
            operatorImage.setImageBitmap(bmp);
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The promocode picker gets the displayed amount, the operator ID and the service
                // type, so it can offer codes for this bill.
                Intent intent = new Intent(WaterConfirm.this, SelectPromocode.class);
                FormUtils.putTextExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Water");
                startActivityForResult(intent, 1234);
            }
        });

        removePromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID text means the next submission sends an encrypted empty
                // promocode_id.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescription.setText("");

                promocode_layout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromoButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * PIN entry is the default: validatePin stays true when the key is missing, and only a stored
     * false skips EnterPIN. With no saved preference, tapping confirm opens the PIN screen.
     */
    public void onConfirmClick(View v) {
        SharedPreferences pref = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        Boolean validatePin = true;
        if (pref.contains("validate_pin")) {
            validatePin = pref.getBoolean("validate_pin", false);
        }
        if (validatePin) {
            Intent intent = new Intent(WaterConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Water");
            startActivityForResult(intent, 9874);
        } else {
            pinFlag = "0";
            // The unchecked path submits "0" as the token, which distinguishes it from the "1"
            // sent after a verified PIN.
            submitRecharge("0");
        }
    }

    /**
     * Every value is encrypted with AppHelper.encryptString; the amount is added by FormUtils from
     * amountText. The PostRequest is submitted and the screen finishes at once with
     * REQUEST_SUBMITTED, so Water shows the submitted dialog whatever the server later answers.
     */
    public final void submitRecharge(String pin) {
        HashMap<String, String> submitRechargeRequestMap = new HashMap<>();
        submitRechargeRequestMap.put("number", AppHelper.encryptString(consumerNumber));
        submitRechargeRequestMap.put("operator_id", AppHelper.encryptString(operatorId));
        FormUtils.putTextParam(amountText, submitRechargeRequestMap, "amount");
        submitRechargeRequestMap.put("promocode_id", AppHelper.encryptString(promocodeIdText.getText().toString().trim()));
        submitRechargeRequestMap.put("checkToken", AppHelper.encryptString(pin));
        new PostRequest(WaterConfirm.this, ApiUrls.BILL_PAYMENT, submitRechargeRequestMap).submit();
        Intent intent1 = new Intent(WaterConfirm.this, Water.class);
        intent1.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        setResult(Activity.RESULT_OK, intent1);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = FormUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                pinFlag = "1";
                submitRecharge("1");
            }
        }
        if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDesc = data.getStringExtra("description");
            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescription.setText(promocodeDesc);
            promocode_layout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult(String response) {
        Intent intent = new Intent(WaterConfirm.this, Water.class);
        intent.putExtra("Response", response);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showPaymentMenu(Boolean enable_wallet, Boolean enable_pgwallet, Boolean enable_netbanking, Boolean enable_upi, Boolean enable_paytm, Boolean enable_payu,
                                String paytmApiUrl, String payuApiUrl, String paytmCallbackUrl, String rechargeID, Boolean showCashbackPopup, String transactionUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WaterConfirm.this);
        View dialogView = LayoutInflater.from(WaterConfirm.this).inflate(R.layout.payment_menu, null);

        final RoundRectView wallet_layout = (RoundRectView) dialogView.findViewById(R.id.wallet_layout);
        final RoundRectView upi_layout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
        final TextView tvWallet = (TextView) dialogView.findViewById(R.id.tvWallet);
        final TextView tvWalletBalance = (TextView) dialogView.findViewById(R.id.tvWalletBalance);

        if (enable_upi) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        // The wallet label is produced by formatting the app name into the app_name_wallet
        // template.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBalance);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The listeners receive the dialog so they can close it, and the wallet one also receives
        // the balance view.
        wallet_layout.setOnClickListener(new WaterBalanceCheck(this, alertDialog, tvWalletBalance));
        upi_layout.setOnClickListener(new WaterSubmit(this, alertDialog));
    }
}
