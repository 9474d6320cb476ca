/*
 * Confirms a gas payment before it is submitted. onCreate fills the screen from intent extras:
 * operator, customer id and amount, plus a fetched bill when all five bill fields are present,
 * which can override the amount. The promocode link opens a picker whose result is kept in hidden
 * text views. The confirm button checks the amount, then either opens PIN entry or submits
 * directly. submitRecharge posts the encrypted fields and closes with a REQUEST result, while
 * onResult returns a server reply instead; onMessage stores a wallet balance and asks for payment
 * options, which come back through showPaymentMenu as a dialog.
 */
package com.fennotro.recharge;

import app.click.InputHelper;
import app.click.FormUtils;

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
import com.sr_plus.R;

import java.util.HashMap;

import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;

import app.plans.GasBalanceCheckListener;
import app.plans.GasSubmitListener;

import app.tracker.ApiResponseHandler;

import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.MessageCallback;

import app.callbacks.StringCallback;

/**
 * The activity is its own StringCallback, MessageCallback and PaymentMenuListener, so the request
 * and dialog helpers it creates with this call back into onResult, onMessage and showPaymentMenu.
 */
public class GasBillConfirm extends AppCompatActivity implements StringCallback, MessageCallback, PaymentMenuListener {

    public TextView operatorText, customerIdText;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImage, removeImage;
    /**
     * pinCheckStatus is what submitRecharge receives as the check token: "1" after EnterPIN
     * reports success, "0" when PIN entry is switched off.
     */
    public String operatorName, customerId, operatorId, pinCheckStatus = "1";
    public TextView applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, nameText, dueDateText, billAmountText, distributorNameText, lpgIdText;
    public LinearLayout promocodeLayout, billLayout;
    /**
     * Stays empty unless the launching intent carried BillDetails along with a full set of bill
     * fields; it is sent as bill_fetch either way.
     */
    public String billDetails = "";
    /**
     * Starts at "0.00" until onMessage stores a result, and is the value the payment dialog
     * displays.
     */
    public String walletBalance = "0.00";

    @Override
    public void onResult(String result) {
        // Hands the server's reply and the trimmed amount back to the launching screen as
        // RESULT_OK, then closes.
        Intent returnIntent = new Intent(GasBillConfirm.this, Gas.class);
        returnIntent.putExtra("Response", result);
        InputHelper.putTrimmedText(amountInput, returnIntent, "Amount");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Builds the request from fields set in onCreate and onActivityResult. Every value except the
     * amount goes through AppHelper.encryptString, and the amount goes through
     * FormUtils.putInputParam. The promocode id is read back from its hidden text view, so it is
     * empty when no code was applied or the code was removed.
     */
    public void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gas_number", AppHelper.encryptString(customerId));
        params.put("gas_operator", AppHelper.encryptString(operatorId));
        FormUtils.putInputParam(amountInput, params, "gas_amount");
        params.put("promocode_id", AppHelper.encryptString(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkToken));
        params.put("bill_fetch", AppHelper.encryptString(billDetails));

        // The request is started and the screen closes right away without waiting for the reply,
        // so the caller always gets REQUEST (submitted) rather than the final outcome.
        PostRequest postRequest = new PostRequest(GasBillConfirm.this, ApiUrls.GAS_RECHARGE, params);
        postRequest.execute();

        Intent returnIntent = new Intent(GasBillConfirm.this, Gas.class);
        returnIntent.putExtra("Response", ResponseStatus.REQUEST.toString());
        InputHelper.putTrimmedText(amountInput, returnIntent, "Amount");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 matches the EnterPIN launch in onConfirmClick. The recharge is submitted only when
        // the returned Status extra is true, so a failed or cancelled PIN leaves the screen open
        // with nothing sent.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormUtils.readBooleanExtra(data, "Status", false)) {
                pinCheckStatus = "1";
                submitRecharge(pinCheckStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocode_id, promocode, description;
            promocode_id = data.getStringExtra("promocode_id");
            promocode = data.getStringExtra("promocode");
            description = data.getStringExtra("description");

            promocodeIdText.setText(promocode_id);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMessage(String result) {
        // The balance is stored before the payment options request is sent, because
        // showPaymentMenu, reached when that request answers, displays this field.
        walletBalance = result;

        PaymentOptionsRequest callAPIOperator = new PaymentOptionsRequest(GasBillConfirm.this, GasBillConfirm.this, ApiUrls.PAYMENT_OPTIONS, new HashMap<>(), GasBillConfirm.this, true, 11);
        callAPIOperator.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill_confirm);
        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        customerIdText = findViewById(R.id.tvCustomerID);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removeImage = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        nameText = findViewById(R.id.tvName);
        dueDateText = findViewById(R.id.tvDueDate);
        billAmountText = findViewById(R.id.tvBillAmount);
        distributorNameText = findViewById(R.id.tvDistributorName);
        lpgIdText = findViewById(R.id.tvLPGID);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both optional sections start hidden: the bill section appears only with a complete bill,
        // and the promocode section only after a code is chosen.
        promocodeLayout.setVisibility(LinearLayout.GONE);
        billLayout.setVisibility(LinearLayout.GONE);

        Intent intent = getIntent();
        // All five base extras must be present; otherwise operator name, customer id and operator
        // id stay null and the amount field stays empty.
        if (intent.hasExtra("Operator") && intent.hasExtra("CustomerID") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            customerId = intent.getStringExtra("CustomerID");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            amountInput.setText(amount);

            if (intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name") && intent.hasExtra("DistributorName") && intent.hasExtra("LpgID")) {
                billLayout.setVisibility(LinearLayout.VISIBLE);
                String due_date, bill_amount, name, distributor_name, lpg_id;
                due_date = intent.getStringExtra("DueDate");
                bill_amount = intent.getStringExtra("BillAmount");
                name = intent.getStringExtra("Name");
                distributor_name = intent.getStringExtra("DistributorName");
                lpg_id = intent.getStringExtra("LpgID");

                dueDateText.setText(due_date);
                nameText.setText(name);
                distributorNameText.setText(distributor_name);
                lpgIdText.setText(lpg_id);
                billAmountText.setText(bill_amount);

                Double billAmount;
                // A missing or non-numeric bill amount throws and falls back to 0.0. For example
                // "450.50" puts 450.50 in the amount field, while "0" or "N/A" keeps the amount
                // passed in.
                try {
                    billAmount = Double.parseDouble(bill_amount);
                } catch (Exception e) {
                    billAmount = 0.0;
                }
                // a fetched bill amount replaces the amount passed in
                if (billAmount > 0) {
                    amountInput.setText(bill_amount);
                }
                if (intent.hasExtra("BillDetails")) {
                    billDetails = intent.getStringExtra("BillDetails");
                }
            }
        }

        customerIdText.setText(customerId);
        operatorText.setText(operatorName);
        byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppHelper.bytesToBitmap(byteArray));

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current trimmed amount, the operator id and service type
                // GAS, and answers under request code 1234.
                Intent intent = new Intent(GasBillConfirm.this, SelectPromocode.class);
                InputHelper.putTrimmedText(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "GAS");
                startActivityForResult(intent, 1234);
            }
        });

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hidden id text is what drops the code from the request, since
                // submitRecharge reads the id from that view.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.setupClickables(confirmButton, applyPromocodeText, removeImage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Empty or non-numeric text parses to 0.0 and, like any value at or below zero, puts an error
     * on the field. For example "abc" or "-5" is rejected and "120" goes on to the PIN check.
     */
    public void onConfirmClick(View view) {
        Boolean isValid = true;
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }
        if (isValid) {
            // PIN entry is required unless the preference has been stored as off
            SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            boolean validatePin = preferences.contains("validate_pin") ? preferences.getBoolean("validate_pin", false) : true;
            if (validatePin) {
                Intent i = new Intent(GasBillConfirm.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "GAS");
                startActivityForResult(i, 9874);
            } else {
                // Without PIN entry the recharge is submitted at once with a check token of "0".
                pinCheckStatus = "0";
                submitRecharge(pinCheckStatus);
            }
        }
    }

    @Override
    public void showPaymentMenu(Boolean isWallet, Boolean isCash, Boolean isBank, Boolean isUPI, Boolean isCard, Boolean isNetBanking, String walletBalance, String token, String checkCustomerApi, String name, Boolean isEkoInsuranceEnable, String category) {
        // The balance shown is the field stored by onMessage, not this method's walletBalance
        // parameter, which the field name shadows here.
        String wbalance = this.walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(GasBillConfirm.this);
        final LayoutInflater inflater = LayoutInflater.from(GasBillConfirm.this);
        View view = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView wallet_layout = view.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        // The UPI row is shown only when isUPI is true; the wallet row keeps the visibility set in
        // the layout.
        if (isUPI) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(wbalance);

        builder.setView(view);
        final AlertDialog balancesheetDialog = builder.create();
        // A transparent window background leaves only the payment_menu layout's own shape visible
        // around the content.
        balancesheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        balancesheetDialog.show();

        // The listeners are attached after show(). Each receives the dialog, and the wallet
        // listener also gets the balance view it can update.
        wallet_layout.setOnClickListener(new GasBalanceCheckListener(GasBillConfirm.this, balancesheetDialog, tvWalletBalance));
        upi_layout.setOnClickListener(new GasSubmitListener(GasBillConfirm.this, balancesheetDialog));
    }
}
