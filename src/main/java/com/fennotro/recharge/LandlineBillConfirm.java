/*
 * Shows a landline bill's details passed in by the previous screen, lets the user attach or remove
 * a promocode, and submits the recharge. Confirm either opens EnterPIN or submits directly,
 * depending on the stored pin preference. A successful PIN result comes back through
 * onActivityResult and then calls submitRecharge. The promocode chosen in SelectPromocode is kept
 * in hidden text views, and submitRecharge reads it from there. submitRecharge posts encrypted
 * fields and closes the screen with a result for Landline, while onMessage stores a wallet balance
 * and requests the payment options that showPaymentMenu displays in a dialog.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Context;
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
import com.sr_plus.R;

import java.util.HashMap;

import app.callbacks.StringCallback;
import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;
import plans.UpiClickListener;
import plans.WalletClickListener;
import app.tracker.ApiResponseHandler;

public class LandlineBillConfirm extends AppCompatActivity implements StringCallback, MessageCallback , PaymentMenuListener {

    /**
     * The promocode views also hold state: promocodeIdView's current text is what submitRecharge
     * sends as promocode_id, so clearing it through the remove icon drops the code from the
     * request.
     */
    public TextView operatorView, stdCodeView, landlineNumberView, amountView, accountNumberView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public Button confirmButton;
    /**
     * pinValidation starts as "1" and becomes the checkToken sent to the server: "1" after a
     * successful PIN entry, "0" when PIN checking is turned off. walletBalance is replaced by
     * onMessage before the payment menu shows it.
     */
    public String stdCode, landlineNumber, amount, accountNumber, operatorId, operator, pinValidation = "1", walletBalance = "0.00";
    public LinearLayout linearLayout, promocodeLayout;
    public ImageView removePromocodeView, operatorImageView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the request code onConfirmClick uses for EnterPIN; only a RESULT_OK reply whose
        // Status extra is true triggers submission, so a cancelled or failed PIN entry leaves this
        // screen open.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                if (FormUtils.getBooleanExtra(data, "Status", false)) {
                    pinValidation = "1";
                    submitRecharge(pinValidation);
                }
            }
        } else if (requestCode == 1234) {
            // Handles request code 1234 from the apply-promocode link: the three extras fill the
            // hidden promocode views, and the apply link is swapped for the promocode panel.
            if (resultCode == RESULT_OK && data != null) {
                String promocodeId = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");

                promocodeIdView.setText(promocodeId);
                promocodeView.setText(promocode);
                promocodeDescriptionView.setText(description);

                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeView.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            // Request code 0 is passed to ApiResponseHandler unchanged; any other request code is
            // ignored.
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult(String message) {
        // Called through MessageCallback; the message goes straight back to Landline as the
        // "Response" extra and this screen closes.
        Intent intent = new Intent(this, Landline.class);
        intent.putExtra("Response", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void submitRecharge(String checkToken) {
        // Every value is run through AppHelper.encryptString before being added, including the
        // checkToken and the promocode id read from the view at this moment.
        HashMap<String, String> params = new HashMap<>();
        params.put("landline_std_code", AppHelper.encryptString(stdCode));
        params.put("landline_number", AppHelper.encryptString(landlineNumber));
        params.put("landline_operator", AppHelper.encryptString(operatorId));
        params.put("landline_amount", AppHelper.encryptString(amount));
        params.put("account_number", accountNumber.equals("") ? AppHelper.encryptString(accountNumber) : AppHelper.encryptString(accountNumber));
        params.put("promocode_id", AppHelper.encryptString(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppHelper.encryptString(checkToken));

        PostRequest jsonPostRequest = new PostRequest(this, ApiUrls.LANDLINE_RECHARGE, params);
        jsonPostRequest.execute();

        // The screen closes right after the request is queued and reports REQUEST_SUBMITTED to
        // Landline, so the caller never waits on this request's outcome.
        Intent intent = new Intent(this, Landline.class);
        intent.putExtra("Response", ResponseStatus.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMessage(String message) {
        walletBalance = message;
        HashMap<String, String> params = new HashMap<>();

        PaymentOptionsRequest sendTokenToServer = new PaymentOptionsRequest(LandlineBillConfirm.this, LandlineBillConfirm.this,ApiUrls.PAYMENT_OPTIONS,params,LandlineBillConfirm.this, Boolean.TRUE, 11);
        sendTokenToServer.send();
    }

    public void onConfirmClick(View view) {
        // PIN entry is required unless the "validate_pin" key exists in pin_pref; when it exists,
        // its stored value decides. Example: no key opens EnterPIN, while a stored false runs
        // submitRecharge("0") at once.
        SharedPreferences loginPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        Boolean isValidate_PIN = true;
        if(loginPreferences.contains("validate_pin")) {
            isValidate_PIN = loginPreferences.getBoolean("validate_pin", false);
        }

        if (isValidate_PIN) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge",true);
            intent.putExtra("ServiceType","Landline");
            startActivityForResult(intent, 9874);
        } else {
            pinValidation = "0";
            submitRecharge(pinValidation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline_bill_confirm);

        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        stdCodeView = findViewById(R.id.tvSTDCode);
        landlineNumberView = findViewById(R.id.tvLandlineNumber);
        amountView = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        linearLayout = findViewById(R.id.linear);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeView = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The fields are set only when all seven extras are present; the operator image is read
        // separately below, whatever this check finds.
        if(intent.hasExtra("Operator") && intent.hasExtra("STDCode") && intent.hasExtra("LandlineNumber") && intent.hasExtra("Amount") && intent.hasExtra("AccountNumber") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            landlineNumber = intent.getStringExtra("LandlineNumber");
            amount = intent.getStringExtra("Amount");
            accountNumber = intent.getStringExtra("AccountNumber");
            operatorId = intent.getStringExtra("OperatorID");
            stdCode = intent.getStringExtra("STDCode");
        }

        landlineNumberView.setText(landlineNumber);
        amountView.setText(amount);
        operatorView.setText(operator);
        stdCodeView.setText(stdCode);
        accountNumberView.setText(accountNumber);
        // The account-number row is hidden when the caller passed an empty account number.
        if(accountNumber.equals("")) { linearLayout.setVisibility(View.GONE); }

        byte[] image = intent.getByteArrayExtra("OperatorImage");
        operatorImageView.setImageBitmap(AppHelper.bytesToBitmap(image));

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectPromocode receives the amount, operator id and service type, and its
                // choice comes back through onActivityResult with request code 1234.
                Intent intent = new Intent(LandlineBillConfirm.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", amount);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Landline");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is cleared, not just hidden, because submitRecharge reads
                // promocodeIdView directly.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes the screen the normal way before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Of the flags, only upi is read here, to show or hide the UPI option; the other arguments are
     * not used. The wallet row shows walletBalance as last stored by onMessage.
     */
    @Override
    public void showPaymentMenu(Boolean wallet, Boolean netbanking, Boolean debitcard, Boolean upi, Boolean creditcard, Boolean paytm, String currency, String payId, String orderId,
                                String appName, Boolean testEnabled, String readAccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LandlineBillConfirm.this);
        View payView = LayoutInflater.from(LandlineBillConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = payView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = payView.findViewById(R.id.upi_layout);

        TextView wallet_name = payView.findViewById(R.id.tvWallet);
        TextView wallet_balance = payView.findViewById(R.id.tvWalletBalance);

        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        wallet_name.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        wallet_balance.setText(walletBalance);

        builder.setView(payView);
        AlertDialog alertDialog = builder.create();
        // A transparent window background leaves only the inflated layout's own shapes visible,
        // instead of the default dialog panel.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The listeners are attached after show() and receive the dialog itself; the wallet
        // listener also receives the balance view.
        walletLayout.setOnClickListener(new WalletClickListener(this, alertDialog, wallet_balance));
        upiLayout.setOnClickListener(new UpiClickListener(this, alertDialog));
    }
}
