/*
 * Confirms a mobile recharge. onCreate fills the screen from the starting Intent's extras,
 * onConfirmClick checks the amount and either starts EnterPIN with request code 9874 or submits at
 * once, and onActivityResult resumes the submission when the PIN screen returns a true "Status". A
 * promocode chosen in SelectPromocode (request code 1234) is kept in text views, and
 * submitRecharge reads its id back from there. submitRecharge posts the details and ends the
 * activity with a RESULT_OK Intent carrying "Response" and "Amount". Separately, onMessage stores
 * a wallet balance and requests payment options, and showPaymentMenu builds a dialog from that
 * balance.
 */
package com.fennotro.recharge;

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
import com.sr_plus.R;

import java.util.HashMap;

import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;

import app.plans.MobileBalanceCheckListener;
import app.plans.MobileRechargeSubmitListener;

import app.tracker.ApiResponseHandler;

import app.core.AppHelper;
import core.ApiUrls;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import app.callbacks.StringCallback;

public class MobileRechargeConfirm extends AppCompatActivity implements StringCallback, MessageCallback, PaymentMenuListener {

    public ImageView operatorImage, removeButton;
    public TextView operatorCircleView, mobileNumberView, planView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView,
            customerNameView, dueDateView, billAmountView;
    public EditText amountInput;
    public Button confirmButton;
    /**
     * billDetails stays empty unless a postpaid bill arrives with BillDetails, and it is sent as
     * bill_fetch either way; walletBalance is what the payment menu shows, "0.00" until onMessage
     * replaces it.
     */
    public String mobileNumber, operatorId, operatorName, circleId, circleName, serviceTypeId, serviceType, billDetails = "",
            pinValidated = "1", walletBalance = "0.00";
    public LinearLayout promocodeLayout, postpaidLayout, planLayout;

    @Override
    public void onResult(String response) {
        // The result Intent has the same shape as the one from submitRecharge, but "Response"
        // carries the given response string instead of RECHARGE_SUBMITTED.
        Intent i = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        i.putExtra("Response", response);
        InputHelper.putTextExtra(amountInput, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Sends the recharge request with the entered details and returns to {@link MobileActivity}.
     *
     * @param checkToken "1" when the PIN was validated, "0" when PIN validation is turned off
     */
    public final void submitRecharge(String checkToken) {
        // Recharge details
        HashMap<String, String> params = new HashMap<>();
        // Each value goes through AppHelper.encryptString before posting, except the amount, which
        // FormUtils takes straight from the input field.
        params.put("mobile_service_type", AppHelper.encryptString(serviceTypeId));
        params.put("mobile", AppHelper.encryptString(mobileNumber));
        params.put("mobile_operator", AppHelper.encryptString(operatorId));
        params.put("circle", AppHelper.encryptString(circleId));
        FormUtils.putFieldValue(amountInput, params, "amount");
        // When no promocode is applied, or after the remove button cleared it, promocode_id is
        // sent as an encrypted empty string.
        params.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkToken));
        params.put("bill_fetch", AppHelper.encryptString(billDetails));
        new PostRequest(MobileRechargeConfirm.this, ApiUrls.mobileRecharge, params).execute();

        // The caller gets RECHARGE_SUBMITTED as soon as the request is queued, not the server's
        // answer. The entered amount goes back with it under "Amount".
        Intent i = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        i.putExtra("Response", ResponseStatus.RECHARGE_SUBMITTED.toString());
        InputHelper.putTextExtra(amountInput, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * A callback method for activity results, which is used to handle the result of an activity that was
     * started for a result. This method checks the request code and result code to determine if the
     * activity was successful and if so, processes the result data.
     *
     * @param requestCode the request code that was used to start the activity
     * @param resultCode a result code representing the result of the activity
     * @param data an Intent containing the result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN screen must return RESULT_OK, non-null data and a true "Status"; any other
        // outcome leaves this screen open with nothing submitted.
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormUtils.getBooleanExtra(data, "Status", false)) {
                // The flag is recorded before submitting, so it matches the token that is sent.
                pinValidated = "1";
                submitRecharge("1");
            }
        } else if(requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // A chosen promocode shows its code and description and hides the apply link; its id
            // goes into promocodeIdView, where submitRecharge reads it.
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeIdView.setText(promocodeID);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if(requestCode == 0) {
            // Request code 0 is handed to ApiResponseHandler as received, including non-OK result
            // codes and null data.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the wallet balance and requests the payment options, which are then shown by
     * {@link #showPaymentMenu}.
     *
     * @param message the wallet balance
     */
    @Override
    public void onMessage(String message) {
        walletBalance = message;
        // This activity fills three of the request's arguments; the payment menu that follows
        // reads the walletBalance stored just above.
        new PaymentOptionsRequest(MobileRechargeConfirm.this,
                MobileRechargeConfirm.this,
                ApiUrls.paymentOptions,
                new HashMap<String, String>(),
                MobileRechargeConfirm.this,
                true, 11).send();
    }

    /**
     * Handles the confirm button. An empty, non-numeric, zero or negative amount puts an error on
     * the field: "abc" fails to parse, falls back to 0.0 and fails the check, while "199" goes on
     * to the PIN decision.
     */
    public void onConfirmClick(View view) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        if(amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            SharedPreferences pref = MobileRechargeConfirm.this.getSharedPreferences("pin_pref", MODE_PRIVATE);
            // PIN entry is the default. Only a stored validate_pin of false skips it, and a
            // missing key counts as true.
            Boolean validatePINFlag = pref.contains("validate_pin") ? pref.getBoolean("validate_pin", false) : true;
            if (validatePINFlag) {
                Intent i2 = new Intent(MobileRechargeConfirm.this, EnterPIN.class);
                i2.putExtra("isRecharge", true);
                i2.putExtra("ServiceType", "Mobile");
                // The answer comes back in onActivityResult under 9874, which submits with "1".
                startActivityForResult(i2, 9874);
            } else {
                // Without a PIN step the token "0" is sent, matching the documented checkToken
                // values.
                pinValidated = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = findViewById(R.id.ivOperator);
        removeButton = findViewById(R.id.ivRemove);
        operatorCircleView = findViewById(R.id.tvOperatorCircle);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        planView = findViewById(R.id.tvPlan);
        amountInput = findViewById(R.id.txtAmount);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        promocodeLayout = findViewById(R.id.promocode_layout);
        confirmButton = findViewById(R.id.btnConfirm);
        postpaidLayout = findViewById(R.id.postpaidLayout);
        planLayout = findViewById(R.id.planLayout);
        customerNameView = findViewById(R.id.tvName);
        dueDateView = findViewById(R.id.tvDueDate);
        billAmountView = findViewById(R.id.tvBillAmount);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both optional sections start hidden. The postpaid one reappears only with full bill
        // extras, and the promocode one only after a selection.
        promocodeLayout.setVisibility(View.GONE);
        postpaidLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All ten extras must be present, or none of them is read. The fields then keep their
        // defaults, and the operator line below reads "null, null" through string concatenation.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle")
                && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("OperatorID")
                && intent.hasExtra("CircleID") && intent.hasExtra("ServiceTypeID") && intent.hasExtra("OperatorImage")
                && intent.hasExtra("Plan")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            operatorName = intent.getStringExtra("Operator");
            circleName = intent.getStringExtra("Circle");
            String amount = intent.getStringExtra("Amount");

            serviceType = intent.getStringExtra("ServiceType");
            operatorId = intent.getStringExtra("OperatorID");
            circleId = intent.getStringExtra("CircleID");
            serviceTypeId = intent.getStringExtra("ServiceTypeID");
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            String plan = intent.getStringExtra("Plan");

            planView.setText(plan);
            operatorImage.setImageBitmap(AppHelper.bytesToBitmap(byteArray));

            // Prepaid amounts come from the chosen plan and are locked, while postpaid amounts
            // stay editable. Any other service type keeps the generic title and the layout's own
            // plan and input state.
            if(serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                planLayout.setVisibility(View.VISIBLE);
                amountInput.setEnabled(false);
            } else if(serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planLayout.setVisibility(View.GONE);
                amountInput.setEnabled(true);
            }

            // The Amount extra is set for every service type; the bill amount below may replace
            // it.
            amountInput.setText(amount);

            if(serviceType.equals("Postpaid-Mobile") && intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name")){
                String dueDate = intent.getStringExtra("DueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String name = intent.getStringExtra("Name");
                postpaidLayout.setVisibility(View.VISIBLE);
                customerNameView.setText(name);
                dueDateView.setText(dueDate);
                billAmountView.setText(billAmount);

                Double billAmt;
                try {
                    billAmt = Double.parseDouble(billAmount);
                } catch (Exception e) {
                    billAmt = 0.0;
                }
                // A positive bill amount wins over the Amount extra: "450.00" parses to 450.0 and
                // replaces it, while "0" or unparsable text gives 0.0 and leaves the passed
                // amount.
                if(billAmt > 0){
                    amountInput.setText(billAmount);
                }
                if(intent.hasExtra("BillDetails")){
                    billDetails = intent.getStringExtra("BillDetails");
                }
            }
        }

        mobileNumberView.setText(mobileNumber);
        operatorCircleView.setText(operatorName + ", " + circleName);

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectPromocode receives the current amount, operator and service type, and
                // answers under 1234 with promocode_id, promocode and description.
                Intent intent = new Intent(MobileRechargeConfirm.this, SelectPromocode.class);
                InputHelper.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceType);
                startActivityForResult(intent, 1234);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id view is what drops the promocode from the request, because
                // submitRecharge reads the id from it.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it ends the screen the same way the back
        // button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Displays a payment menu with the wallet balance and the wallet and UPI payment options.
     * The UPI option is shown only when {@code upi} is true.
     */
    @Override
    public void showPaymentMenu(Boolean wallet, Boolean isWalletAmountAllow, Boolean allowSeamless, Boolean upi, Boolean isRecall, Boolean flow, String msg, String callback, String successMeassage, String errorMessage, Boolean paymentFlag, String date) {

        // The balance shown is whatever onMessage last stored, or "0.00" if it has not run.
        String walletBal = walletBalance;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MobileRechargeConfirm.this);
        View dialogView = LayoutInflater.from(MobileRechargeConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);

        TextView walletAppName = dialogView.findViewById(R.id.tvWallet);
        TextView walletBalanceView = dialogView.findViewById(R.id.tvWalletBalance);

        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        walletAppName.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceView.setText(walletBal);

        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        // A transparent window background keeps the default dialog frame from showing around the
        // layout's own shapes.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The listeners are attached after show(), and both receive the dialog; the wallet one
        // also receives the balance view.
        walletLayout.setOnClickListener(new MobileBalanceCheckListener(MobileRechargeConfirm.this, alertDialog, walletBalanceView));
        upiLayout.setOnClickListener(new MobileRechargeSubmitListener(MobileRechargeConfirm.this, alertDialog));
    }
}
