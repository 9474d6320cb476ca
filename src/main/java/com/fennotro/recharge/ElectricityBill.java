/*
 * An activity that shows an electricity bill handed over in Intent extras, lets the user edit the
 * amount and apply or remove a promo code, and then submits the payment. onCreate fills the
 * consumer, operator and billing fields from the extras, and submitPayment later reads those
 * fields, so the extras must be present before Pay is used. onPayClick either opens the PIN
 * screen, whose result comes back through onActivityResult, or submits directly. onMessage stores
 * a wallet balance and requests payment methods, and showPaymentMenu later builds a dialog that
 * shows that stored balance.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import app.click.FormUtils;
import app.callbacks.StringCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ElectricityParameterType;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;
import app.plans.ElectricityBalanceCheckListener;
import app.plans.ElectricityPayConfirmListener;
import app.tracker.ApiResponseHandler;

/**
 * This activity passes itself as the context, the callback and the menu listener to
 * PaymentOptionsRequest, so its own onMessage, onResult and showPaymentMenu receive the results of
 * the requests it starts.
 */
public class ElectricityBill extends AppCompatActivity implements StringCallback, MessageCallback, PaymentMenuListener {

    public LinearLayout rootLayout;
    public TextView providerView, consumerNumberView, billingUnitView, consumerNameView, billAmountView, dueDateView, amountView;
    public ImageView providerImage, removeImage;
    public Button payButton;
    /**
     * billDetails starts as an empty string and stays that way unless a BillDetails or Object
     * extra arrives, and that value is what submitPayment sends as bill_fetch. validator is set
     * only in the ElectricityParameter branch of onCreate.
     */
    public String operatorId, provider, consumerNumber, billingUnit, billAmount, dueDate, customerMobileNumber, billDetails = "", validator;
    public TextInputEditText amountInput;
    public TextView applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView, mobileNumberView, billingUnitLabelView, dueDateSummaryView;
    /**
     * pinFlag is set to "1" after the PIN screen succeeds and to "0" when the PIN step is skipped,
     * and it is the value passed to submitPayment as checkToken.
     */
    public String pinFlag = "1";
    public LinearLayout promocodeLayout;
    /**
     * walletBalance holds the last message given to onMessage and stays "0.00" until then;
     * showPaymentMenu displays it.
     */
    public String walletBalance = "0.00";

    /**
     * Sends the payment request and at once returns PAYMENT_SUBMITTED to the calling screen and
     * finishes, without waiting for the server reply. The caller receives the trimmed amount from the input
     * field, not the original bill amount.
     */
    public final void submitPayment(String checkToken) {
        // Each value goes through AppHelper.encryptString except the amount, which
        // FormUtils.putText reads from amountInput. The edited amount is therefore sent, not
        // billAmount. The validator key carries billingUnit, and validator3 carries the validator
        // extra.
        HashMap<String, String> params = new HashMap<>();
        params.put("electricity_number", AppHelper.encryptString(consumerNumber));
        params.put("electricity_operator", AppHelper.encryptString(operatorId));
        FormUtils.putText(amountInput, params, "electricity_amount");
        params.put("validator", AppHelper.encryptString(billingUnit));
        params.put("customer_mobile_number", AppHelper.encryptString(customerMobileNumber));
        // The promo code id is read from a view's text, so it is empty when no code was applied or
        // after the remove icon cleared it.
        params.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkToken));
        params.put("validator3", AppHelper.encryptString(validator));
        params.put("bill_fetch", AppHelper.encryptString(billDetails));

        new PostRequest(ElectricityBill.this, ApiUrls.ELECTRICITY_PAYMENT_URL, params).execute();

        Intent intent = new Intent(ElectricityBill.this, Electricity.class);
        intent.putExtra("Response", ResponseStatus.PAYMENT_SUBMITTED.toString());
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 9874 is the PIN screen started by onPayClick. Payment goes ahead only when
        // the Status extra is true, so a false or missing Status leaves this screen open and sends
        // nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormUtils.getBooleanExtra(data, "Status", false)) {
                pinFlag = "1";
                submitPayment(pinFlag);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * consumerName defaults to an empty string and is replaced only when onCreate finds the full
     * set of extras.
     */
    public String consumerName = "";

    @Override
    public final void onResult(String response) {
        Intent intent = new Intent(ElectricityBill.this, Electricity.class);
        intent.putExtra("Response", response);
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onMessage(String message) {
        walletBalance = message;

        HashMap<String, String> params = new HashMap<>();
        new PaymentOptionsRequest(ElectricityBill.this,
                ElectricityBill.this,
                ApiUrls.PAYMENT_METHODS_URL,
                params,
                ElectricityBill.this,
                true, 11).send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_bill_new);

        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = findViewById(R.id.linear);
        providerView = findViewById(R.id.tvProvider);
        consumerNumberView = findViewById(R.id.tvConsumerNumber);
        billingUnitView = findViewById(R.id.tvBillingUnit);
        consumerNameView = findViewById(R.id.tvConsumerName);
        billAmountView = findViewById(R.id.tvBillAmount);
        dueDateView = findViewById(R.id.tvDueDate);
        amountView = findViewById(R.id.tvAmount);
        providerImage = findViewById(R.id.ivProvider);
        payButton = findViewById(R.id.btnPay);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removeImage = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        billingUnitLabelView = findViewById(R.id.tvBillingUnitLabel);
        dueDateSummaryView = findViewById(R.id.tvDueDate1);
        TextInputLayout amountLayout = findViewById(R.id.ipAmount);
        amountInput = findViewById(R.id.txtAmount);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        Intent intent = getIntent();

        // The picker receives the current trimmed input amount, not billAmount, so a code is
        // chosen against the amount the user has edited.
        applyPromocodeView.setOnClickListener(v -> {
            Intent intent1 = new Intent(ElectricityBill.this, SelectPromocode.class);
            intent1.putExtra("recharge_amount", amountInput.getText().toString().trim());
            intent1.putExtra("operator_id", operatorId);
            intent1.putExtra("service_type", "Electricity");
            startActivityForResult(intent1, 1234);
        });

        // All nine extras are required. If any one is missing, no field is filled, operatorId and
        // the others stay null, and the views keep their layout defaults.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("Provider") && intent.hasExtra("ConsumerNumber") && intent.hasExtra("BillingUnit") && intent.hasExtra("CustomerMobileNumber") && intent.hasExtra("OperatorImage") && intent.hasExtra("ConsumerName") && intent.hasExtra("BillAmount") && intent.hasExtra("DueDate")) {

            operatorId = intent.getStringExtra("OperatorID");
            provider = intent.getStringExtra("Provider");
            consumerNumber = intent.getStringExtra("ConsumerNumber");
            billingUnit = intent.getStringExtra("BillingUnit");
            customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
            consumerName = intent.getStringExtra("ConsumerName");
            billAmount = intent.getStringExtra("BillAmount");
            dueDate = intent.getStringExtra("DueDate");

            // One of two extra sets supplies the label. ElectricityParameter with Validator maps a
            // known parameter type to a string resource, and Parameters with Object and
            // BillingUnitLabel uses the label text as given. If neither set is present, the label
            // view keeps its layout text.
            if (intent.hasExtra("ElectricityParameter") && intent.hasExtra("Validator")) {
                String BillingUnitLabel = intent.getStringExtra("ElectricityParameter");

                validator = intent.getStringExtra("Validator");

                if (BillingUnitLabel.equals(ElectricityParameterType.SUBDIVISION.toString())) {
                    billingUnitLabelView.setText(R.string.subdivision);
                } else if (BillingUnitLabel.equals(ElectricityParameterType.CYCLE_NUMBER.toString())) {
                    billingUnitLabelView.setText(R.string.cycle_number);
                } else if (BillingUnitLabel.equals(ElectricityParameterType.BILLING_UNIT.toString())) {
                    billingUnitLabelView.setText(R.string.billing_unit);
                } else if (BillingUnitLabel.equals(ElectricityParameterType.ACCOUNT_NUMBER.toString())) {
                    billingUnitLabelView.setText(R.string.account_number);
                } else if (BillingUnitLabel.equals(ElectricityParameterType.CITY.toString())) {
                    billingUnitLabelView.setText(R.string.city);
                } else {
                    // A parameter type that matches none of the five known values hides rootLayout
                    // instead of showing a label.
                    rootLayout.setVisibility(View.GONE);
                }
                // BillDetails is optional here; without it billDetails stays empty.
                if (intent.hasExtra("BillDetails")) {
                    billDetails = intent.getStringExtra("BillDetails");
                }
            } else if (intent.hasExtra("Parameters") && intent.hasExtra("Object") && intent.hasExtra("BillingUnitLabel")) {
                String vendorResponse = intent.getStringExtra("Parameters");

                // The Object extra becomes billDetails, which submitPayment sends as bill_fetch.
                billDetails = intent.getStringExtra("Object");

                String BillingUnitLabel = intent.getStringExtra("BillingUnitLabel");

                // Only the literal four-character text "null" hides rootLayout. Any other label,
                // even an empty one, is shown.
                if (BillingUnitLabel.equals("null")) {
                    rootLayout.setVisibility(View.GONE);
                } else {
                    billingUnitLabelView.setText(BillingUnitLabel);
                }
            }

            providerView.setText(provider);
            consumerNumberView.setText(consumerNumber);
            billingUnitView.setText(billingUnit);
            consumerNameView.setText(consumerName);
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            providerImage.setImageBitmap(AppHelper.bytesToBitmap(byteArray));
            mobileNumberView.setText(customerMobileNumber);
            dueDateView.setText(dueDate);
            dueDateSummaryView.setText(dueDate);

            // Text that cannot be parsed falls back to zero: "abc" or "" shows "0", and a null
            // billAmount throws NullPointerException, which is also caught. toPlainString avoids
            // exponent form, so "1E+3" shows "1000", and it keeps scale, so "1250.50" stays
            // "1250.50".
            BigDecimal billAmountDecimal;
            try {
                billAmountDecimal = new BigDecimal(billAmount);
            } catch (Exception e) {
                billAmountDecimal = BigDecimal.ZERO;
            }

            billAmountView.setText(billAmountDecimal.toPlainString());
            amountView.setText(billAmountDecimal.toPlainString());
            // The input is pre-filled with the bill amount, but the user may change it, and that
            // edited value is what gets paid.
            amountInput.setText(billAmountDecimal.toPlainString());
        }

        // Clearing promocodeIdView matters because submitPayment reads the promo id from that
        // view's text.
        removeImage.setOnClickListener(view -> {
            promocodeIdView.setText("");
            promocodeView.setText("");
            promocodeDescriptionView.setText("");
            promocodeLayout.setVisibility(View.GONE);
            applyPromocodeView.setVisibility(View.VISIBLE);
        });

        ViewUtils.applyClickEffect(payButton, applyPromocodeView, removeImage);
    }

    public void onPayClick(View v) {
        // Empty or non-numeric input parses to 0.0, so "abc", "" and "0.00" all show the
        // enter-amount toast, while "150" goes on to the PIN check.
        Double enteredAmount;
        try {
            enteredAmount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            enteredAmount = 0.0;
        }

        if (enteredAmount.compareTo(0.0) > 0) {
            Boolean validate_pin = true;
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);

            // validate_pin stays true when the key is absent. Only a stored false skips the PIN
            // screen, so the false default of getBoolean never applies.
            if (pref.contains("validate_pin")) {
                validate_pin = pref.getBoolean("validate_pin", false);
            }

            if (validate_pin == true) {
                // The PIN result returns through onActivityResult under request code 9874, and
                // payment continues there.
                Intent intent = new Intent(ElectricityBill.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Electricity");
                startActivityForResult(intent, 9874);
            } else {
                pinFlag = "0";
                submitPayment(pinFlag);
            }
        } else {
            AppHelper.showToast(ElectricityBill.this, getResources().getString(R.string.please_enter_amount));
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The UPI option's visibility follows is_upi, and the wallet option shows the balance stored
     * by onMessage.
     */
    @Override
    public final void showPaymentMenu(Boolean is_wallet, Boolean is_bank_account, Boolean is_card_detail, Boolean is_upi, Boolean is_netbanking, Boolean is_paytm, String currentResource, String currentDatetime, String depositorName, String provider, Boolean isFromCashFree, String tpin) {
        String walletBalance = this.walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityBill.this);
        final LayoutInflater factory = LayoutInflater.from(ElectricityBill.this);
        final View paymentMenu = factory.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = paymentMenu.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = paymentMenu.findViewById(R.id.upi_layout);

        final TextView wallet = paymentMenu.findViewById(R.id.tvWallet);
        final TextView wallet_balance = paymentMenu.findViewById(R.id.tvWalletBalance);

        if (is_upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The app name is formatted into the app_name_wallet string to build the wallet label.
        wallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        wallet_balance.setText(walletBalance);

        builder.setView(paymentMenu);
        AlertDialog alertDialog = builder.create();
        // ColorDrawable(0) is fully transparent, so only the inflated menu layout is drawn and not
        // the dialog's default window background.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        // Both listeners are attached after the dialog is shown and each receives the dialog. The
        // wallet listener also gets the balance view.
        walletLayout.setOnClickListener(new ElectricityBalanceCheckListener(ElectricityBill.this, alertDialog, wallet_balance));
        upiLayout.setOnClickListener(new ElectricityPayConfirmListener(ElectricityBill.this, alertDialog));
    }
}
