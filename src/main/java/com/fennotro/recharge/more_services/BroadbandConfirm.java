/*
 * Confirmation screen for paying a broadband bill. It fills its views from the launching intent,
 * optionally showing fetched bill details and letting a fetched bill amount replace the passed
 * amount. Promocodes are picked through SelectPromocode and kept in hidden and visible text views,
 * and the submit step reads the promocode id back from those views. Confirming validates the
 * amount, then either sends the user to EnterPIN or submits at once. Both paths end in
 * submitRecharge, which posts the parameters and returns the result to the caller. Separately,
 * onMessage stores a wallet balance that showPaymentMenu later displays in a dialog wired to the
 * wallet and UPI handlers.
 */
package com.fennotro.recharge.more_services;

import app.click.InputHelper;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

import app.recharge.listeners.BroadbandBalanceCheck;
import app.recharge.listeners.BroadbandSubmit;

/**
 * Acts as its own message, payment-menu and string-result callback, so the helper objects it
 * builds report back into this activity.
 */
public class BroadbandConfirm extends AppCompatActivity implements MessageCallback, PaymentMenuListener, StringCallback {
    public TextView operatorView, numberView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView, mobileNumberView, customerNameView, billDueDateView, billAmountView, billNumberView, billPeriodView, billDateView;
    public String operator, number, operatorId, mobileNumber;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImageView, removeImageView;
    public LinearLayout promocodeLayout, billLayout;
    /**
     * Records how the last submission was authorised: "1" after a successful PIN check, "0" when
     * PIN checking is turned off.
     */
    public String checkToken = "1";
    /**
     * Shown in the payment dialog until onMessage stores a real balance.
     */
    public String walletBalance = "0.00";

    /**
     * Takes a View so it can serve as a click handler; it only delegates to the normal back
     * behaviour.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband_confirm);
        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removeImageView = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        billLayout = findViewById(R.id.billLayout);
        customerNameView = findViewById(R.id.tvCustomerName);
        billDueDateView = findViewById(R.id.tvBillDueDate);
        billAmountView = findViewById(R.id.tvBillAmount);
        billNumberView = findViewById(R.id.tvBillNumber);
        billPeriodView = findViewById(R.id.tvBillPeriod);
        billDateView = findViewById(R.id.tvBillDate);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both sections start hidden; the promocode section appears only after a selection, the
        // bill section only when bill extras arrive.
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All six extras must be present; if any is missing, nothing is read, the fields stay null
        // and the views keep their layout contents.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("MobileNumber")) {
            operator = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            mobileNumber = intent.getStringExtra("MobileNumber");

            numberView.setText(number);
            amountInput.setText(amount);
            operatorView.setText(operator);
            mobileNumberView.setText(mobileNumber);

            // The operator logo arrives as raw bytes and is turned into a bitmap for display.
            byte[] image = intent.getByteArrayExtra("OperatorImage");
            Bitmap bitmap = AppHelper.bytesToBitmap(image);
            operatorImageView.setImageBitmap(bitmap);

            // The presence of CustomerName alone marks a fetched bill; the other bill extras are
            // read without checks and come back null if absent.
            if (intent.hasExtra("CustomerName")) {
                billLayout.setVisibility(View.VISIBLE);
                String customerName = intent.getStringExtra("CustomerName");
                String billDueDate = intent.getStringExtra("BillDueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String billNumber = intent.getStringExtra("BillNumber");
                String billPeriod = intent.getStringExtra("BillPeriod");
                String billDate = intent.getStringExtra("BillDate");

                customerNameView.setText(customerName);
                billDueDateView.setText(billDueDate);
                billAmountView.setText(billAmount);
                billNumberView.setText(billNumber);
                billPeriodView.setText(billPeriod);
                billDateView.setText(billDate);

                // A bill amount that cannot be parsed, including a null one, counts as 0.0. For
                // example "499.00" gives 499.0 and replaces the amount field, while "0" or ""
                // keeps the passed amount.
                Double amountAsDouble;
                try {
                    amountAsDouble = Double.parseDouble(billAmount);
                } catch (Exception e) {
                    amountAsDouble = 0.0;
                }
                // A fetched bill amount overrides the amount passed in
                if (amountAsDouble > 0) {
                    amountInput.setText(billAmount);
                }
            }
        }

        // The current amount text, operator id and service type go to the promocode picker, and
        // its answer returns under request code 1234.
        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BroadbandConfirm.this, SelectPromocode.class);
                InputHelper.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "BroadBand");
                startActivityForResult(intent, 1234);
            }
        });

        // Clearing promocodeIdView matters because submitRecharge reads the promocode id from it;
        // an empty id means no promocode is applied.
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.initViews(confirmButton, applyPromocodeView, removeImageView);
    }

    /**
     * Of the availability flags, only upiPayment changes the dialog; the wallet option stays
     * visible in every case, with the balance last stored by onMessage.
     */
    @Override
    public final void showPaymentMenu(Boolean walletPayment, Boolean netBankingPayment, Boolean creditCardPayment, Boolean upiPayment, Boolean eMandatePayment, Boolean cashOnDelivery, String bankPackages, String merchantUPI, String paymentGateway, String paymentType, Boolean androidPayments, String redirectTo) {

        String userBalance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView walletButton = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = dialogView.findViewById(R.id.upi_layout);
        TextView walletText = dialogView.findViewById(R.id.tvWallet);
        TextView walletBalanceText = dialogView.findViewById(R.id.tvWalletBalance);

        if(upiPayment) {
            upi_layout.setVisibility(View.VISIBLE);
        }else {
            upi_layout.setVisibility(View.GONE);
        }

        walletText.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceText.setText(userBalance);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // A transparent window background lets the rounded shapes of the custom layout show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The handlers get the live dialog so they can act on it, and the wallet handler also gets
        // the balance text view it may update.
        walletButton.setOnClickListener(new BroadbandBalanceCheck(BroadbandConfirm.this, dialog, walletBalanceText));
        upi_layout.setOnClickListener(new BroadbandSubmit(BroadbandConfirm.this, dialog));
    }

    @Override
    public final void onMessage(String walletBalance) {
        this.walletBalance = walletBalance;

        HashMap<String, String> params = new HashMap<>();
        new PaymentOptionsRequest(this, this, ApiUrls.PAYMENT_MODES, params, this, true, 11).send();
    }

    /**
     * Text that is not a number counts as 0.0. For example "abc" or "" gives 0.0, which fails the
     * check below and marks the field with an error instead of submitting.
     */
    public void onConfirmClick(View v) {
        Double amt;
        try {
            amt = Double.parseDouble(amountInput.getText().toString().trim());
        }catch (Exception e) {
            amt = 0.0;
        }

        if(amt.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }else {
            // PIN entry is required by default; only a stored validate_pin flag can turn it off.
            Boolean validatePIN = true;
            SharedPreferences sharedPreference = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            if (sharedPreference.contains("validate_pin")) {
                validatePIN = sharedPreference.getBoolean("validate_pin", false);
            }

            if(validatePIN) {
                Intent intent = new Intent(BroadbandConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "BroadBand");

                startActivityForResult(intent, 9874);
            }else {
                // With no PIN check, submission happens at once with token "0", and the field is
                // kept in step with the value sent.
                checkToken = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            boolean status = FormUtils.getBooleanExtra(data, "Status", false);
            if(status) {
                checkToken = "1";
                submitRecharge("1");
            }
        }else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            // The id goes into a text view because submitRecharge later reads it from there; the
            // Apply link hides while a code is shown.
            promocodeIdView.setText(promocodeID);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        }else if(requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The token comes in as a parameter rather than from the field. Every value except amount goes
     * through AppHelper.encryptString, while amount is added from the input by
     * FormUtils.putTextParam.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppHelper.encryptString(number));
        params.put("operator_id", AppHelper.encryptString(operatorId));
        FormUtils.putTextParam(amountInput, params, "amount");
        // With no promocode chosen this sends an empty id.
        params.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkToken));
        params.put("mobile_number", AppHelper.encryptString(mobileNumber));

        // The result is returned to Broadband as REQUEST_SUBMITTED right after starting the
        // request, without waiting for its response; onResult is the path that forwards an actual
        // response string.
        new PostRequest(this, ApiUrls.RECHARGE, params).execute();

        // The intent names Broadband but is only the result payload handed back through setResult,
        // together with the amount text, before the screen closes.
        Intent resultIntent = new Intent(this, Broadband.class);
        resultIntent.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        InputHelper.putTextExtra(amountInput, resultIntent, "Amount");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String response) {
        Intent resultIntent = new Intent(this, Broadband.class);
        resultIntent.putExtra("Response", response);
        InputHelper.putTextExtra(amountInput, resultIntent, "Amount");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
