/*
 * Shows the order passed from GooglePlayStore for confirmation, lets the user attach or remove a
 * promocode, then posts the recharge and returns to the caller. Confirm either goes through
 * EnterPIN first or, when the saved validate_pin preference is false, submits at once; both paths
 * end in submitRecharge. submitRecharge sends the request and finishes straight away with
 * REQUEST_SUBMITTED, without waiting for the server's reply. onResult is a second exit and returns
 * whatever response string it gets. onMessage keeps the wallet balance and requests payment
 * options, and showPaymentMenu turns those options into a dialog with wallet and UPI rows.
 */
package com.fennotro.recharge.more_services;

import app.click.FormUtils;
import app.core.ResponseStatus;
import core.ApiUrls;
import app.core.MessageCallback;
import app.core.ViewUtils;
import app.core.AppHelper;
import app.core.PostRequest;
import app.callbacks.StringCallback;
import app.tracker.ApiResponseHandler;
import app.recharge.listeners.GooglePlayStoreBalanceCheck;
import app.recharge.listeners.GooglePlayStoreSubmit;
import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;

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

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.sr_plus.R;

import java.util.HashMap;

import androidx.appcompat.app.AppCompatActivity;

public class GooglePlayStoreConfirm extends AppCompatActivity implements MessageCallback, PaymentMenuListener, StringCallback {

    public ImageView operatorImageView, removePromocodeButton;
    public TextView operatorNameView, numberView, amountView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public Button confirmButton;
    public LinearLayout promocodeLayout;
    /**
     * pinFlag records whether the last submission went through the PIN screen ("1") or skipped it
     * ("0"); walletBalance holds the latest onMessage text and starts at "0.00".
     */
    public String operatorId, operatorName, number, pinFlag = "1", walletBalance = "0.00";

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is EnterPIN's result; only an explicit true Status submits, so a cancelled or
        // failed PIN entry leaves the screen open with nothing sent.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (FormUtils.getBooleanExtra(data, "Status", false)) {
                        pinFlag = "1";
                        submitRecharge("1");
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String promocodeID = data.getStringExtra("promocode_id");
                    String promocode = data.getStringExtra("promocode");
                    String description = data.getStringExtra("description");

                    promocodeIdView.setText(promocodeID);
                    promocodeView.setText(promocode);
                    promocodeDescriptionView.setText(description);
                    promocodeLayout.setVisibility(LinearLayout.VISIBLE);
                    applyPromocodeView.setVisibility(TextView.GONE);
                }
            }
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        Boolean validatePin = true;

        // The PIN check is on by default: validatePin stays true unless validate_pin has been
        // saved, and a saved false skips EnterPIN.
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("validate_pin")) {
            validatePin = sharedPreferences.getBoolean("validate_pin", false);
        }

        if (validatePin) {
            Intent intent = new Intent(GooglePlayStoreConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Google Play");
            startActivityForResult(intent, 9874);
            validatePin = false;
        } else {
            pinFlag = "0";
            submitRecharge("0");
        }
    }

    /**
     * validatePin is sent as checkToken: "1" after a PIN entry, "0" when the PIN was skipped;
     * promocode_id is empty text when no promocode is applied.
     */
    public final void submitRecharge(String validatePin) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("number", AppHelper.encode(number));
        hashMap.put("operator_id", AppHelper.encode(operatorId));
        FormUtils.putText(amountView, hashMap, "amount");
        hashMap.put("promocode_id", AppHelper.encode(promocodeIdView.getText().toString().trim()));
        hashMap.put("checkToken", AppHelper.encode(validatePin));
        // The request is started and the screen finishes right away, so the caller gets
        // REQUEST_SUBMITTED without waiting for the server's answer.
        new PostRequest(GooglePlayStoreConfirm.this, ApiUrls.GOOGLE_PLAY_RECHARGE_URL, hashMap).execute();
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_store_confirm);
        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorNameView = findViewById(R.id.tvOperator);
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
        promocodeLayout.setVisibility(LinearLayout.GONE);

        Intent intent = getIntent();
        // All five extras must be present; if any is missing, the views keep their layout defaults
        // and operatorId, operatorName and number stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberView.setText(number);
            amountView.setText(amount);
            operatorNameView.setText(operatorName);
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            // The icon arrives as bytes because GooglePlayStore converted the bitmap with
            // AppHelper.bitmapToBytes before sending it.
            Bitmap bitmap = AppHelper.bytesToBitmap(byteArray);
            operatorImageView.setImageBitmap(bitmap);
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the recharge amount, the operator id and the service name,
                // and its choice comes back under request code 1234.
                Intent intent = new Intent(GooglePlayStoreConfirm.this, SelectPromocode.class);
                FormUtils.addTextExtra(amountView, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Google Play");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing promocodeIdView matters because submitRecharge sends its text as
                // promocode_id, so an empty id is sent after a removal.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(LinearLayout.GONE);
                applyPromocodeView.setVisibility(TextView.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeButton);
    }

    @Override
    public final void onResult(String response) {
        // Returns the received response to GooglePlayStore, whose 7001 branch turns it into a
        // message or the success dialog.
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onMessage(String message) {
        // Stores the balance for showPaymentMenu, then requests payment options, passing this
        // activity as the callback arguments.
        walletBalance = message;
        new PaymentOptionsRequest(GooglePlayStoreConfirm.this, this, ApiUrls.PAYMENT_OPTIONS_URL, new HashMap<String, String>(), this, true, 11).send();
    }

    @Override
    public void showPaymentMenu(Boolean walletAllow, Boolean paytmAllow, Boolean walluxAllow, Boolean upiAllow, Boolean qrAllow, Boolean atomAllow, String minimumAmount, String maximumAmount, String processingFeesPercentage, String processFeesAmount, Boolean upiSkuAllow, String upiSkuAmount) {
        String walletBalance = this.walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(GooglePlayStoreConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(GooglePlayStoreConfirm.this);
        View paymentMenu = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = paymentMenu.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = paymentMenu.findViewById(R.id.upi_layout);
        TextView walletTitle = paymentMenu.findViewById(R.id.tvWallet);
        TextView balance = paymentMenu.findViewById(R.id.tvWalletBalance);

        // Of the flags, only upiAllow changes the layout here; the wallet row is left as the
        // layout defines it and shows the stored balance.
        if (upiAllow) {
            upiLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            upiLayout.setVisibility(LinearLayout.GONE);
        }

        // The wallet title is the app_name_wallet format string filled in with the app's name.
        walletTitle.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));

        balance.setText(walletBalance);

        builder.setView(paymentMenu);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Wallet taps go to GooglePlayStoreBalanceCheck with the dialog and balance view; UPI taps
        // go to GooglePlayStoreSubmit with the dialog.
        walletLayout.setOnClickListener(new GooglePlayStoreBalanceCheck(GooglePlayStoreConfirm.this, dialog, balance));

        upiLayout.setOnClickListener(new GooglePlayStoreSubmit(GooglePlayStoreConfirm.this, dialog));
    }
}
