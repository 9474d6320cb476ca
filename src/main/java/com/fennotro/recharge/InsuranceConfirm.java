/*
 * Confirmation screen for an insurance premium payment. onCreate fills read-only views from the
 * launching intent's extras, and the user can attach or remove a promocode. onConfirmClick checks
 * the amount, then either opens the PIN screen or submits at once. Both paths end in
 * submitInsurance, which posts encrypted parameters to the insurance recharge endpoint, hands
 * REQUEST_SUBMITTED and the amount back to the caller, and finishes. The promocode id travels only
 * through the hidden promocodeIdView, so a submission sends whatever the promocode result or the
 * remove button last wrote there. A separate path starts at onMessage: it stores the wallet
 * balance and requests payment options, which come back through showPaymentMenu as a dialog.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.AlertDialog;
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

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;

import app.plans.InsuranceBalanceCheckListener;
import app.plans.InsuranceSubmitListener;

import app.tracker.ApiResponseHandler;

import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.MessageCallback;
import app.callbacks.StringCallback;

/**
 * The activity is passed as the context, the callback and the payment menu listener into its own
 * requests and dialog listeners, so replies arrive in onResult, onMessage and showPaymentMenu.
 */
public class InsuranceConfirm extends AppCompatActivity implements StringCallback, MessageCallback, PaymentMenuListener {

    public TextView operatorView, policyIdView, mobileView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView,
            birthDateView, emailView;
    public EditText amountField;
    public Button confirmButton;
    public ImageView operatorImageView, removePromocodeButton;
    public LinearLayout promocodeLayout, emailLayout;

    /**
     * These are copied from intent extras in onCreate and stay null when any required extra is
     * missing. submitInsurance encrypts and sends them unchanged.
     */
    public String operatorName, policyId, mobileNumber, operatorId, birthDate;

    /**
     * Set to "1" after a successful PIN check and to "0" when PIN checking is turned off, matching
     * the checkToken passed to submitInsurance on each path.
     */
    public String pinValidated = "1";
    /**
     * Holds the last balance delivered to onMessage, which showPaymentMenu displays. It stays
     * "0.00" until a balance arrives.
     */
    public String walletBalance = "0.00";

    @Override
    public void onResult(String response) {
        Intent intent = new Intent(InsuranceConfirm.this, Insurance.class);
        intent.putExtra("Response", response);
        InputHelper.putTrimmedExtra(amountField, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 9874 is the EnterPIN launch in onConfirmClick. Only a true Status extra
        // goes on to submit, so a cancelled or failed PIN entry leaves the screen open with
        // nothing sent.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = FormUtils.getBooleanExtra(data, "Status", false);
            if(status) {
                pinValidated = "1";
                submitInsurance("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // Request code 1234 is the SelectPromocode launch. The id goes into the hidden view
            // that submitInsurance reads, and the promocode block takes the place of the apply
            // link.
            String id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdView.setText(id);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Request code 0 is handed on to ApiResponseHandler unchanged.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * checkToken is "1" after PIN validation and "0" when the PIN step was skipped. The request is
     * started and the activity finishes straight after, so the caller receives REQUEST_SUBMITTED
     * rather than the server's reply.
     */
    public void submitInsurance(String checkToken) {
        // Convert the birth date from dd/MM/yyyy to yyyy-MM-dd
        String birthDateSpecial = "";
        try {
            // For example, "07/03/1985" parses and is reformatted as "1985-03-07". Text that does
            // not match dd/MM/yyyy throws ParseException, so birthDateSpecial stays empty and an
            // encrypted empty string is sent.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date = sdf.parse(birthDate);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            birthDateSpecial = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        // Each value goes through AppHelper.encryptString except the amount, which
        // FormUtils.putTrimmedParam adds from the field text.
        params.put("insurance_number", AppHelper.encryptString(policyId));
        params.put("insurance_operator", AppHelper.encryptString(operatorId));
        FormUtils.putTrimmedParam(amountField, params, "insurance_amount");
        params.put("mobile_number", AppHelper.encryptString(mobileNumber));
        // When no promocode was picked, or after remove, the id view is empty, so an encrypted
        // empty string is sent.
        params.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkToken));
        // Unlike the other entries, the key here is passed through encryptString as well as the
        // value.
        params.put(AppHelper.encryptString("birth_date"), AppHelper.encryptString(birthDateSpecial));

        PostRequest request = new PostRequest(InsuranceConfirm.this, ApiUrls.INSURANCE_RECHARGE, params);
        request.execute();

        Intent intent = new Intent(InsuranceConfirm.this, Insurance.class);
        intent.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        InputHelper.putTrimmedExtra(amountField, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMessage(String balance) {
        walletBalance = balance;

        HashMap<String, String> params = new HashMap<>();
        PaymentOptionsRequest balanceCheckRequest = new PaymentOptionsRequest(InsuranceConfirm.this, InsuranceConfirm.this, ApiUrls.INSURANCE_BALANCE, params, InsuranceConfirm.this, true, 11);
        balanceCheckRequest.send();
    }

    @Override
    public void showPaymentMenu(Boolean isWalletEnable, Boolean isNetBankingEnable, Boolean isCardEnable, Boolean isUPIEnable,
                                Boolean isPaytmEnable, Boolean isPayUMoneyEnable, final String rechargeAmount, final String number,
                                final String operatorId, final String serviceName, final Boolean isSelfOperator, final String promocodeId) {
        // The string is copied before the local TextView named walletBalance shadows the field.
        // After that declaration, the name means the view, not the balance string.
        final String wallet_balance = walletBalance;
        RoundRectView walletLayout, upiLayout;
        TextView walletText, walletBalance;
        LayoutInflater inflater;

        final AlertDialog.Builder builder = new AlertDialog.Builder(InsuranceConfirm.this);
        inflater = LayoutInflater.from(InsuranceConfirm.this);
        final View dialogView = inflater.inflate(R.layout.payment_menu, null);

        walletLayout = dialogView.findViewById(R.id.wallet_layout);
        upiLayout = dialogView.findViewById(R.id.upi_layout);
        walletText = dialogView.findViewById(R.id.tvWallet);
        walletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if(isUPIEnable) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet label is the app_name_wallet format string filled in with the app name.
        walletText.setText(String.format(
                        getResources().getString(R.string.app_name_wallet),
                        getResources().getString(R.string.app_name)));

        walletBalance.setText(wallet_balance);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the dialog layout's own rounded shape show.
        // getWindow() is used after create() and before show().
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Click listeners are attached after show(). They receive the dialog, and the wallet
        // entry's listener also gets the balance TextView rather than the balance string.
        walletLayout.setOnClickListener(new InsuranceBalanceCheckListener(this, alertDialog, walletBalance));
        upiLayout.setOnClickListener(new InsuranceSubmitListener(this, alertDialog));
    }

    /**
     * Amount text that fails to parse counts as 0.0, so "", "abc", "0" and "-5" all show the
     * enter-amount error, while "150" goes on to the PIN decision.
     */
    public void onConfirmClick(View v) {
        Double amount;

        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            // A PIN is required unless pin_pref holds validate_pin. A missing key means validate,
            // and a stored false skips the PIN screen and submits with "0".
            Boolean validatePINPreference = true;
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (pref.contains("validate_pin")) {
                validatePINPreference = pref.getBoolean("validate_pin", false);
            }

            if (validatePINPreference) {
                Intent intent = new Intent(InsuranceConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Insurance");
                startActivityForResult(intent, 9874);
            } else {
                pinValidated = "0";
                submitInsurance("0");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_confirm);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        policyIdView = findViewById(R.id.tvPolicyID);
        amountField = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        mobileView = findViewById(R.id.tvMobileNumber);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        birthDateView = findViewById(R.id.tvBirthDate);
        emailLayout = findViewById(R.id.email_layout);
        emailView = findViewById(R.id.tvEmail);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        emailLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Any of the seven extras is read only if all seven are present. Otherwise the fields stay
        // null and the views below are filled from null. Email is optional and reveals its row
        // only when present.
        if (intent.hasExtra("Operator") && intent.hasExtra("PolicyID") && intent.hasExtra("Amount") && intent.hasExtra("MobileNumber")
                && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("BirthDate")) {
            operatorName = intent.getStringExtra("Operator");
            policyId = intent.getStringExtra("PolicyID");
            String amount = intent.getStringExtra("Amount");
            mobileNumber = intent.getStringExtra("MobileNumber");
            operatorId = intent.getStringExtra("OperatorID");
            birthDate = intent.getStringExtra("BirthDate");

            amountField.setText(amount);

            if (intent.hasExtra("Email")) {
                emailLayout.setVisibility(View.VISIBLE);
                emailView.setText(intent.getStringExtra("Email"));
            }
        }

        policyIdView.setText(policyId);
        operatorView.setText(operatorName);
        mobileView.setText(mobileNumber);
        birthDateView.setText(birthDate);

        // OperatorImage is read even when the check above failed, and AppHelper.bytesToBitmap
        // turns the byte array back into a bitmap for the header image.
        byte[] image = intent.getByteArrayExtra("OperatorImage");
        Bitmap operatorImage = AppHelper.bytesToBitmap(image);
        operatorImageView.setImageBitmap(operatorImage);

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed amount and operator id are sent so the promocode list can be chosen
                // for them. The pick comes back under request code 1234.
                Intent intent = new Intent(InsuranceConfirm.this, SelectPromocode.class);
                InputHelper.putTrimmedExtra(amountField, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Insurance");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hidden id view is what drops the promocode from the next
                // submitInsurance call. The other two views are cleared only for display.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyButtonEffect(confirmButton, applyPromocodeView, removePromocodeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, closing this screen without setting a result here.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
