/*
 * Confirmation screen for a FASTag recharge. onCreate fills the views from the launching intent's
 * extras, shows bill details when they are supplied, and uses a positive bill amount as the
 * amount. The confirm click checks the amount, then either opens the PIN screen (request 9874) or
 * submits at once. onActivityResult sends a PIN success on to submitRecharge and puts a chosen
 * promocode (request 1234) into views that submitRecharge later reads. onMessage stores a wallet
 * balance and requests payment options, and showPaymentMenu builds a dialog that shows that stored
 * balance.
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

import app.callbacks.StringCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import app.recharge.listeners.FastagBalanceCheck;
import app.recharge.listeners.FastagSubmit;
import app.tracker.ApiResponseHandler;
import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;

public class FastagConfirm extends AppCompatActivity implements StringCallback, MessageCallback, PaymentMenuListener {

    /**
     * pinStatus starts as "1" and is set to "0" when PIN validation is off; walletBalance stays
     * "0.00" until onMessage replaces it.
     */
    public String operatorName, operatorId, vehicleRegistrationNumber, pinStatus = "1", walletBalance = "0.00";
    /**
     * promocodeIdText holds the selected promocode id as text, and submitRecharge reads it from
     * there, so clearing this view is how a promocode is dropped from the request.
     */
    public TextView operatorView, vehicleNumberView, applyPromocodeView, promocodeIdText, promocodeText,
            promocodeDescriptionText, customerNameView, billNumberView, billPeriodView,
            billDueDateView, billDateView, billAmountView, maxRechargeAmountView, tagStatusView, vehicleModelView;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeView;
    public LinearLayout promocodeLayout, billLayout;

    @Override
    public void onMessage(String message) {
        // The balance is stored before the options request because showPaymentMenu reads this
        // field, not the message.
        walletBalance = message;
        new PaymentOptionsRequest(FastagConfirm.this, FastagConfirm.this, ApiUrls.BALANCE_URL, new HashMap<String, String>(), FastagConfirm.this, true, 11).send();
    }

    @Override
    public void onResult(String result) {
        // Returns the raw server result as "Response" and the trimmed amount as "Amount" to the
        // caller, then closes this screen.
        Intent returnIntent = new Intent(FastagConfirm.this, Fastag.class);
        returnIntent.putExtra("Response", result);
        InputHelper.putTrimmedExtra(amountInput, returnIntent,"Amount");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Sends the recharge request and then at once returns REQUEST_SUBMITTED to Fastag and
     * finishes, without waiting for the request; onResult carries the server response instead when it is the path
     * taken. checkToken is "1" after a PIN check and "0" when PIN validation is turned off.
     */
    public void submitRecharge(String checkToken){
        // Each value except the amount goes through AppHelper.encryptString; the amount is added
        // by FormUtils.putTrimmedParam straight from the input.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("number", AppHelper.encryptString(vehicleRegistrationNumber));
        postData.put("operator_id", AppHelper.encryptString(operatorId));
        FormUtils.putTrimmedParam(amountInput, postData,"amount");
        // This is an empty string when no promocode was chosen or the chosen one was removed.
        postData.put("promocode_id", AppHelper.encryptString(promocodeIdText.getText().toString().trim()));
        postData.put("checkToken",  AppHelper.encryptString(checkToken));
        PostRequest request = new PostRequest(FastagConfirm.this, ApiUrls.RECHARGE_URL, postData);
        // The request is started here, and the code below finishes the activity without waiting
        // for it.
        request.execute();

        Intent returnIntent = new Intent(FastagConfirm.this, Fastag.class);
        returnIntent.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        InputHelper.putTrimmedExtra(amountInput, returnIntent,"Amount");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void onBackClick(View v){
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 matches the PIN screen started in onConfirmClick. Only a true "Status" extra
        // submits; a false or missing one leaves this screen open and shows nothing.
        if((requestCode == 9874) && (resultCode == RESULT_OK) && (data != null)){
            if (FormUtils.getBooleanExtra(data,"Status",false)){
                pinStatus = "1";
                submitRecharge(pinStatus);
            }
        }else if ((requestCode == 1234) && (resultCode == RESULT_OK) && (data != null)) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        }else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View v){
        Double amt;
        // Empty or non-numeric text parses to 0.0 here, so "" or "abc" shows the same error as "0"
        // or "-5".
        try{
            amt = Double.parseDouble(amountInput.getText().toString().trim());
        }catch (Exception e){
            amt = 0.0;
        }
        if (amt.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // validatePin defaults to true, and the stored value only counts when pin_pref holds
            // the key validate_pin, so a missing preference still asks for a PIN.
            Boolean validatePin = true;
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin")) {
                validatePin = sharedPreferences.getBoolean("validate_pin", false);
            }
            if (validatePin) {
                Intent intent = new Intent(FastagConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "FasTag");
                startActivityForResult(intent, 9874);
            } else {
                // "0" is sent as checkToken to mark that no PIN was checked.
                pinStatus = "0";
                submitRecharge(pinStatus);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_confirm);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        vehicleNumberView = findViewById(R.id.tvVehicleRegistrationNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeView = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        customerNameView = findViewById(R.id.tvCustomerName);
        billNumberView = findViewById(R.id.tvBillNumber);
        billPeriodView = findViewById(R.id.tvBillPeriod);
        billDueDateView = findViewById(R.id.tvBillDueDate);
        billDateView = findViewById(R.id.tvBillDate);
        billAmountView = findViewById(R.id.tvBillAmount);
        maxRechargeAmountView = findViewById(R.id.tvMaxRechargeAmount);
        tagStatusView = findViewById(R.id.tvTagStatus);
        vehicleModelView = findViewById(R.id.tvVehicleModel);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present. If any is missing, no field is filled, and operatorId
        // and vehicleRegistrationNumber stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("VehicleRegistrationNumber") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            vehicleRegistrationNumber = intent.getStringExtra("VehicleRegistrationNumber");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            vehicleNumberView.setText(vehicleRegistrationNumber);
            amountInput.setText(amount);
            operatorView.setText(operatorName);

            // The operator logo arrives as a byte array and is decoded to a bitmap by AppHelper.
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppHelper.bytesToBitmap(byteArray));

            // The presence of CustomerName alone decides whether the bill block is shown and the
            // other bill extras are read.
            if(intent.hasExtra("CustomerName")){
                billLayout.setVisibility(View.VISIBLE);

                String customerName = intent.getStringExtra("CustomerName");
                String billNumber = intent.getStringExtra("BillNumber");
                String billPeriod = intent.getStringExtra("BillPeriod");
                String billDate = intent.getStringExtra("BillDate");
                String billDueDate = intent.getStringExtra("BillDueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String maxRechargeAmount = intent.getStringExtra("max_recharge_amount");
                String tagStatus = intent.getStringExtra("tag_status");
                // The keys must match the sender's spelling exactly, including "vehical_model".
                String vehicleModel = intent.getStringExtra("vehical_model");

                customerNameView.setText(customerName);
                billNumberView.setText(billNumber);
                billPeriodView.setText(billPeriod);
                billDateView.setText(billDate);
                billDueDateView.setText(billDueDate);
                billAmountView.setText(billAmount);
                maxRechargeAmountView.setText(maxRechargeAmount);
                tagStatusView.setText(tagStatus);
                vehicleModelView.setText(vehicleModel);

                // For example, a BillAmount of "250.00" parses to 250.0 and replaces the passed
                // Amount in the input. "0", a blank value or an unparseable value keeps the Amount
                // extra.
                Double amt;
                try{
                    amt = Double.parseDouble(billAmount);
                }catch (Exception e){
                    amt = 0.0;
                }

                if(amt > 0){
                    amountInput.setText(billAmount);
                }
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FastagConfirm.this, SelectPromocode.class);
                // The promocode screen gets the current trimmed amount, the operator id and the
                // same "FasTag" service type that the PIN screen receives.
                InputHelper.putTrimmedExtra(amountInput, intent,"recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "FasTag");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id text makes the next submitRecharge send an empty promocode_id;
                // the apply link is shown again so another code can be chosen.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        // The confirm button and both promocode controls get the shared clickable styling from
        // ViewUtils.
        ViewUtils.applyClickableStyles(confirmButton, applyPromocodeView, removePromocodeView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, so the activity closes without setting a
        // result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showPaymentMenu(Boolean isBalanceVisible, Boolean isBankVisible, Boolean isCardVisible, Boolean isUPIVisible, Boolean isNetBankingVisible, Boolean isPayAtShopVisible, String transactionType, String amount, String merchantOperatorId, String merchantOrderId, Boolean isPayLaterVisible, String mobileNumber) {
        // The local copy shows whatever onMessage last stored, or "0.00" if it has not run.
        String walletBalance = this.walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(FastagConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(FastagConfirm.this);
        View paymentMenuView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = paymentMenuView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = paymentMenuView.findViewById(R.id.upi_layout);

        TextView walletTitle = paymentMenuView.findViewById(R.id.tvWallet);
        TextView walletBalanceTitle = paymentMenuView.findViewById(R.id.tvWalletBalance);

        // The UPI option's visibility follows isUPIVisible; the wallet option keeps the visibility
        // set in the inflated layout.
        if (isUPIVisible) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet title is the app_name_wallet format string filled with the app name.
        walletTitle.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceTitle.setText(walletBalance);

        builder.setView(paymentMenuView);
        AlertDialog alertDialog = builder.create();
        // The window background is made transparent so that only the inflated layout's own shapes
        // are drawn around the content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The listeners are attached after show and receive the live dialog. The wallet listener
        // also gets the balance view.
        walletLayout.setOnClickListener(new FastagBalanceCheck(FastagConfirm.this, alertDialog, walletBalanceTitle));
        upiLayout.setOnClickListener(new FastagSubmit(FastagConfirm.this, alertDialog));
    }
}
