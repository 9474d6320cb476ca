/*
 * Shows the payment details passed from UtilitiesPayments, lets the user attach or remove a
 * promocode, and submits the payment. Confirming either opens EnterPIN or submits at once with
 * checkToken "0", depending on the validate_pin preference; a successful PIN result submits with
 * "1". submitRecharge posts the fields and immediately returns RECHARGE_SUBMITTED to the caller. A
 * separate path through onMessage fetches payment options for a wallet/UPI menu, and onResult
 * returns whatever response string it receives to the caller.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import app.click.FormUtils;

import app.callbacks.StringCallback;

import app.recharge.listeners.UtilitiesPaymentsBalanceCheck;
import app.recharge.listeners.UtilitiesPaymentsSubmit;

public class UtilitiesPaymentsConfirm extends AppCompatActivity implements MessageCallback, PaymentMenuListener, StringCallback {

    public TextView operatorNameView, promocodeDescriptionView, numberView, amountView, promocodeView, promocodeIdView, applyPromocodeView;
    public LinearLayout promocodeLayout;
    public ImageView operatorImage, removePromocodeIcon;
    public Button confirmButton;
    /**
     * pinChecked records whether the last submit went through the PIN screen ("1") or skipped it
     * ("0").
     */
    public String operatorName, number, operatorId, pinChecked = "1";
    /**
     * Holds the last wallet balance received in onMessage, for the payment menu; it stays "0.00"
     * until one arrives.
     */
    public String balance = "0.00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments_confirm);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorNameView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Hidden until a promocode is chosen. applyPromocodeView and promocodeLayout are always
        // toggled opposite each other.
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present. If any is missing, the fields stay null and the views
        // keep their layout text.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            numberView.setText(number);
            amountView.setText(amount);
            operatorNameView.setText(operatorName);
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppHelper.bytesToBitmap(byteArray));
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent applyPromocodeIntent = new Intent(UtilitiesPaymentsConfirm.this, SelectPromocode.class);
                // The promocode picker gets the displayed amount and the operator id; its reply
                // comes back under request code 1234.
                FormUtils.putTextExtra(amountView, applyPromocodeIntent, "recharge_amount");
                applyPromocodeIntent.putExtra("operator_id", operatorId);
                applyPromocodeIntent.putExtra("service_type", "Utilities Payments");
                startActivityForResult(applyPromocodeIntent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing promocodeIdView matters because submitRecharge sends its text; an empty
                // id means no promocode.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.setupClickAnimation(confirmButton, applyPromocodeView, removePromocodeIcon);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onConfirmClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        Boolean value = true;
        // A missing validate_pin key means the PIN is required; only a stored false skips it.
        if (sharedPreferences.contains("validate_pin")) {
            value = sharedPreferences.getBoolean("validate_pin", false);
        }

        if (value) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Utilities Payments");
            startActivityForResult(intent, 9874);
        } else {
            pinChecked = "0";
            submitRecharge("0");
        }
    }

    /**
     * checkToken tells the server whether the PIN step ran. Every field except amount is encrypted
     * here; amount is added from amountView by FormUtils.putTextParam. The result is set and the
     * screen finishes as soon as the request is started, without waiting for its reply.
     */
    public void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppHelper.encryptString(number));
        params.put("operator_id", AppHelper.encryptString(operatorId));
        FormUtils.putTextParam(amountView, params, "amount");
        params.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkToken));
        new PostRequest(this, ApiUrls.SUBMIT_RECHARGE_URL, params).execute();

        Intent intent = new Intent(this, UtilitiesPayments.class);
        intent.putExtra("Response", ResponseStatus.RECHARGE_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing Status extra counts as false, so nothing is submitted.
            Boolean status = FormUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                pinChecked = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMessage(String walletBalance) {
        balance = walletBalance;
        // showPaymentMenu reads balance, so the value is stored before the payment options are
        // requested.
        new PaymentOptionsRequest(this, UtilitiesPaymentsConfirm.this, ApiUrls.BALANCE_URL, new HashMap<String, String>(), UtilitiesPaymentsConfirm.this, true, 11).send();
    }

    @Override
    public void onResult(String response) {
        // The raw response string goes back to UtilitiesPayments, whose request-7001 branch turns
        // it into a toast or a dialog.
        Intent intent = new Intent(this, UtilitiesPayments.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showPaymentMenu(Boolean CouponEnabled, Boolean BalanceEnabled, Boolean virtualAccountEnabled, Boolean UPIIntentEnabled, Boolean RazorPaySBIEnabled, Boolean RazorPayGatewayEnabled, String razorPaySBIKey, String UPIIntentVPA, String UPIIntentAccountName, String gatewayKey, Boolean AEPSEnabled, String UPIIntentNumber) {
        String ewalletBalance = balance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView paytmLayout = view.findViewById(R.id.upi_layout);

        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        // The UPI option shows only when UPIIntentEnabled is true, while the wallet option always
        // shows.
        if (UPIIntentEnabled) {
            paytmLayout.setVisibility(View.VISIBLE);
        } else {
            paytmLayout.setVisibility(View.GONE);
        }

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(ewalletBalance);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Tapping the wallet option hands the dialog and the balance view to
        // UtilitiesPaymentsBalanceCheck; tapping UPI hands the dialog to UtilitiesPaymentsSubmit.
        walletLayout.setOnClickListener(new UtilitiesPaymentsBalanceCheck(this, alertDialog, tvWalletBalance));
        paytmLayout.setOnClickListener(new UtilitiesPaymentsSubmit(this, alertDialog));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
