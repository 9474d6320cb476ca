/*
 * Shows the metro recharge details passed from Metro, lets the user attach a promocode and submits
 * the recharge. The promocode ID is kept in the text of promocodeIdView: it is set from
 * SelectPromocode's result, cleared by the remove button and read by submitRecharge.
 * onConfirmClick either sends the user to EnterPIN and submits with flag "1" once the PIN is
 * verified, or submits at once with flag "0". Each route to finish sets a RESULT_OK intent whose
 * Response string Metro turns into a message. onMessage stores the wallet balance and then
 * requests payment options, which come back through showPaymentMenu.
 */
package com.fennotro.recharge.more_services;

import app.callbacks.StringCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import app.click.FormUtils;
import app.recharge.listeners.MetroBalanceCheckListener;
import app.recharge.listeners.MetroConfirmSubmitListener;
import app.tracker.ApiResponseHandler;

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

/**
 * MessageCallback carries the wallet balance, StringCallback carries a result string to hand back
 * to Metro, and PaymentMenuListener builds the payment dialog.
 */
public class MetroConfirm extends AppCompatActivity implements MessageCallback, StringCallback, PaymentMenuListener {

    public TextView operatorView, numberView, amountView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public Button confirmButton;
    public String operatorId, number, operatorName;
    public ImageView operatorImageView, removePromocodeButton;
    public LinearLayout promocodeLayout;
    /**
     * Sent as checkToken: "1" after a verified PIN, "0" when PIN entry is turned off.
     */
    public String validateFlag = "1";
    /**
     * Shown in the payment menu; it stays "0.00" until onMessage supplies the balance.
     */
    public String walletBalance = "0.00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_confirm);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The screen is filled only when all five extras that Metro sends are present; otherwise
        // number, operatorId and operatorName stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberView.setText(number);
            amountView.setText(amount);
            operatorView.setText(operatorName);

            // The icon arrives as a byte array and is turned back into a bitmap with
            // AppHelper.bytesToBitmap.
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            Bitmap operatorImage = AppHelper.bytesToBitmap(byteArray);
            operatorImageView.setImageBitmap(operatorImage);
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MetroConfirm.this, SelectPromocode.class);
                // The picker receives the amount, operator ID and service type for this recharge;
                // its result returns under request code 1234.
                FormUtils.putTextExtra(amountView, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Metro");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID view matters because submitRecharge posts whatever text it holds
                // as promocode_id, so after removal an empty string is sent.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onConfirmClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // PIN validation is on unless it has been turned off explicitly
        Boolean validatePIN = sharedPreferences.contains("validate_pin") ? sharedPreferences.getBoolean("validate_pin", false) : Boolean.TRUE;
        // The false default passed to getBoolean is never reached, because contains() is checked
        // first. When a PIN is needed, submission waits for EnterPIN's result under request code
        // 9874.
        if (validatePIN) {
            Intent intent = new Intent(MetroConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Metro");
            startActivityForResult(intent, 9874);
        } else {
            // Without a PIN step the flag becomes "0" and the recharge is sent at once.
            validateFlag = "0";
            submitRecharge(validateFlag);
        }
    }

    public void submitRecharge(String validateFlag) {
        HashMap<String, String> postData = new HashMap<>();
        // The number and operator ID are encrypted before posting, while FormUtils.putTextParam
        // takes the amount from the text of amountView.
        postData.put("number", AppHelper.encryptString(number));
        postData.put("operator_id", AppHelper.encryptString(operatorId));
        FormUtils.putTextParam(amountView, postData, "amount");
        // This is an empty string when no promocode is applied.
        postData.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        postData.put("checkToken", AppHelper.encryptString(validateFlag));
        new PostRequest(MetroConfirm.this, ApiUrls.METRO_RECHARGE, postData).send();

        // Metro is told REQUEST_SUBMITTED as soon as send() returns and before this activity
        // finishes, whatever the server later replies; Metro then shows its submitted dialog.
        Intent intent = new Intent(this, Metro.class);
        intent.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing Status extra counts as false, and an unverified PIN leaves the user on
                // this screen without submitting.
                boolean isVerified = FormUtils.booleanExtra(data, "Status", false);
                if (isVerified) {
                    validateFlag = "1";
                    submitRecharge(validateFlag);
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK && data != null) {
                String promocode_id = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");

                // The returned ID goes into the view that submitRecharge reads, and the promocode
                // panel takes the place of the apply link.
                promocodeIdView.setText(promocode_id);
                promocodeView.setText(promocode);
                promocodeDescriptionView.setText(description);
                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeView.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            // Request code 0 is passed on to ApiResponseHandler's static onActivityResult.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult(String result) {
        // Hands the result string to Metro unchanged, where it is matched against ResponseStatus
        // names.
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMessage(String message) {
        // Stored before the options request is sent, because showPaymentMenu, which is reached
        // after that request, reads walletBalance.
        walletBalance = message;
        // Load the payment options once the wallet balance is known
        new PaymentOptionsRequest(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap(), this, Boolean.TRUE, 11).send();
    }

    @Override
    public void showPaymentMenu(Boolean finoPay, Boolean usdt, Boolean razorpay, Boolean upiMethod, Boolean llpRazorpay, Boolean sabioB_two_c, String finoPayQRCode, String usdtAddress, String usdtPrice, String settlementAmount, Boolean isPennyDrop, String token) {
        String balance = walletBalance;

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        // Only the UPI option depends on a server flag; the wallet option is always shown.
        if (upiMethod) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet label is the app_name_wallet format string with the app name filled in.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(balance);

        builder.setView(dialogView);
        android.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Both listeners receive the dialog, and the wallet listener also receives the balance
        // view shown inside it.
        walletLayout.setOnClickListener(new MetroBalanceCheckListener(this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new MetroConfirmSubmitListener(this, dialog));
    }
}
