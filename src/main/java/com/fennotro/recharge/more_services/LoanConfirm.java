/*
 * Shows a loan EMI request passed from Loan for confirmation, lets the user edit the amount and
 * apply or remove a promocode, and submits it after an optional PIN check. onCreate fills the
 * views from the intent extras and wires the promocode controls. onConfirmClick checks the amount
 * and either opens EnterPIN (result 9874) or calls submitLoan directly. submitLoan posts the
 * request and returns REQUEST_SUBMITTED to the caller, which Loan handles under request code 7001.
 * Separately, onMessage stores the wallet balance and asks for payment options, and
 * showPaymentMenu builds a dialog from them.
 */
package com.fennotro.recharge.more_services;

import app.click.FormUtils;
import app.click.InputHelper;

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
import android.widget.EditText;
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

import app.recharge.listeners.LoanBalanceCheck;
import app.recharge.listeners.LoanConfirmSubmitListener;

public class LoanConfirm extends AppCompatActivity implements MessageCallback, StringCallback, PaymentMenuListener {

    public TextView operatorNameView, loanNumberView, customerMobileView, promocodeIdView, applyPromocodeView, promocodeView, promocodeDescriptionView;
    public ImageView operatorImage, removePromocodeButton;
    public EditText amountField;
    public Button confirmButton;
    /**
     * pinValidatedFlag is sent as checkToken: "1" after EnterPIN reports success, and "0" when PIN
     * entry is switched off in preferences. walletBalance stays "0.00" until onMessage supplies
     * the real text.
     */
    public String operatorName, loanNumber, operatorId, customerMobileNumber, walletBalance="0.00", pinValidatedFlag = "1";
    public LinearLayout promocodeLayout;

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onMessage(String message) {
        walletBalance = message;
        // The balance is stored before the payment-options request so that showPaymentMenu can
        // display it when the options arrive.
        new PaymentOptionsRequest(this, LoanConfirm.this, ApiUrls.WALLET_BALANCE, new HashMap<>(), LoanConfirm.this, true, 11).send();
    }

    @Override
    public final void onResult(String result) {
        Intent i = new Intent(LoanConfirm.this, Loan.class);
        i.putExtra("Response", result);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a Status extra of true submits; a cancelled PIN screen or a false status leaves the
        // form open with nothing sent.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormUtils.getBooleanExtra(data, "Status", false)) {
                pinValidatedFlag = "1";
                submitLoan(pinValidatedFlag);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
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

    public void onConfirmClick(View v) {
        // A value that fails to parse keeps 0.0, so "", "abc" and "-5" all show the amount error,
        // while "250" moves on.
        Double amount = 0.0;

        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (amount.compareTo(0.00) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            Boolean isShowLoader = true;
            // With no validate_pin key, the PIN screen is shown; once the key exists, its stored
            // value decides, and false submits straight away.
            SharedPreferences sharedPreferences = this.getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin")) {
                isShowLoader = sharedPreferences.getBoolean("validate_pin", false);
            }

            if (isShowLoader) {
                Intent i = new Intent(LoanConfirm.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "Loan Emi");
                startActivityForResult(i, 9874);
            } else {
                pinValidatedFlag = "0";
                submitLoan(pinValidatedFlag);
            }
        }
    }

    public final void submitLoan(String pinValidated) {
        // Every value except the amount is encrypted before sending; promocode_id is empty when no
        // promocode is applied.
        HashMap<String, String> map = new HashMap<>();
        map.put("loan_number", AppHelper.encryptString(loanNumber));
        map.put("operator_id", AppHelper.encryptString(operatorId));
        map.put("customer_mobile_number", AppHelper.encryptString(customerMobileNumber));
        FormUtils.putTrimmedParam(amountField, map, "amount");
        map.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        map.put("checkToken", AppHelper.encryptString(pinValidated));
        // The request runs asynchronously. The result below reports REQUEST_SUBMITTED right away, without
        // waiting for the server's reply.
        new PostRequest(this, ApiUrls.LOAN_SUBMIT, map).execute();

        Intent i = new Intent(LoanConfirm.this, Loan.class);
        i.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_confirm);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorNameView = findViewById(R.id.tvOperator);
        loanNumberView = findViewById(R.id.tvLoanNumber);
        customerMobileView = findViewById(R.id.tvCustomerMobileNumber);
        amountField = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);

        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        // All six extras must be present; if any is missing, every view keeps its layout default
        // and the fields submitLoan reads stay null.
        if (i.hasExtra("Operator") && i.hasExtra("LoanNumber") && i.hasExtra("Amount") && i.hasExtra("OperatorID") && i.hasExtra("OperatorImage") && i.hasExtra("CustomerMobileNumber")) {
            operatorName = i.getStringExtra("Operator");
            loanNumber = i.getStringExtra("LoanNumber");

            String amount = i.getStringExtra("Amount");
            operatorId = i.getStringExtra("OperatorID");
            customerMobileNumber = i.getStringExtra("CustomerMobileNumber");
            loanNumberView.setText(loanNumber);
            customerMobileView.setText(customerMobileNumber);
            amountField.setText(amount);

            operatorNameView.setText(operatorName);
            // The icon arrives as bytes from Loan and is turned back into a bitmap here.
            byte[] ai = i.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppHelper.bytesToBitmap(ai));
        }

        applyPromocodeView.setOnClickListener(v -> {
            Intent intent = new Intent(LoanConfirm.this, SelectPromocode.class);
            // The amount as currently edited on this screen is sent, not the one received from
            // Loan.
            InputHelper.putTrimmedExtra(amountField, intent, "recharge_amount");
            intent.putExtra("operator_id", operatorId);
            intent.putExtra("service_type", "Loan Emi");
            startActivityForResult(intent, 1234);
        });

        // Clearing the id view means the next submit sends an empty promocode_id.
        removePromocodeButton.setOnClickListener(v -> {
            promocodeIdView.setText("");
            promocodeView.setText("");
            promocodeDescriptionView.setText("");

            promocodeLayout.setVisibility(View.GONE);
            applyPromocodeView.setVisibility(View.VISIBLE);
        });

        ViewUtils.setClickDebounce(confirmButton, applyPromocodeView, removePromocodeButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void showPaymentMenu(Boolean isWalletEnabled, Boolean isCardPaymentEnabled, Boolean isNetBankingEnabled, Boolean isUPIEnabled, Boolean isUPIManualEnabled, Boolean isPayTMEnabled, String payTMMID, String razorPayApiKey, String payUKey, String cashFreeStatus, Boolean isPayPalEnabled, String payPalClientID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoanConfirm.this);
        View layout = LayoutInflater.from(LoanConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = layout.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = layout.findViewById(R.id.upi_layout);
        TextView walletNameView = layout.findViewById(R.id.tvWallet);
        TextView walletBalanceView = layout.findViewById(R.id.tvWalletBalance);

        // Of the flags received, only isUPIEnabled changes the layout; the wallet option stays
        // visible either way.
        if(isUPIEnabled) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet label is built by inserting the app name into the app_name_wallet format
        // string.
        walletNameView.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceView.setText(walletBalance);

        builder.setView(layout);
        AlertDialog show = builder.create();
        show.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        show.show();

        walletLayout.setOnClickListener(new LoanBalanceCheck(this, show, walletBalanceView));
        upiLayout.setOnClickListener(new LoanConfirmSubmitListener(this, show));
    }
}
