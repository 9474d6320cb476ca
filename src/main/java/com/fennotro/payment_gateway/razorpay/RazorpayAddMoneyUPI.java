package com.fennotro.payment_gateway.razorpay;

import app.click.InputHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import dialogs.ConfirmDialog;

import listeners.CancelClickListener;
import listeners.OkClickListener;

import app.core.HttpRequest;
import app.core.ButtonUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;

import dialogmodel.DialogButton;

public class RazorpayAddMoneyUPI extends AppCompatActivity implements ResponseListener {

    public EditText amountField;
    public Button payButton;
    public TextView instructionText, vpaText;
    public LinearLayout minLimitLayout, maxLimitLayout;
    /**
     * Limit as a plain decimal string taken from fund_request_lock. It stays empty until the limit
     * reply arrives, and onPayAmountClick then parses it as 0.
     */
    public String maxAmount = "";
    /**
     * Must be set before each HttpRequest, because both replies come through the same onResponse;
     * 0 matches neither branch.
     */
    public Integer requestState = 0;
    public final Integer STATE_LIMIT = 1;
    public final Integer STATE_VPA = 2;

    @Override
    public final void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the VPA or limit simply stays unset.
        if (!isError) {
            if (requestState.compareTo(STATE_LIMIT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A missing or non-numeric fund_request_lock falls back to zero instead of
                    // aborting the parse.
                    BigDecimal fundRequestLock;
                    try {
                        fundRequestLock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        fundRequestLock = BigDecimal.ZERO;
                    }

                    // stripTrailingZeros turns "500.00" into 5E+2, and toPlainString then turns
                    // that back into "500" for display and later parsing.
                    maxAmount = fundRequestLock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even if the JSON parse failed, and then shows whatever maxAmount already
                // held.
                instructionText.setText(getResources().getString(R.string.inst_1, maxAmount));
            } else if (requestState.compareTo(STATE_VPA) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        String vpa = jsonObject.getString("vpa");
                        vpaText.setText(vpa);

                        Intent intent = getIntent();
                        // A caller-supplied amount fixes the payment: the limit rows are hidden,
                        // the field is disabled and no limit request is sent. maxAmount therefore
                        // stays empty, so any positive amount passes the check.
                        if (intent.hasExtra("Amount")) {
                            String amount = intent.getStringExtra("Amount");
                            amountField.setText(amount);
                            minLimitLayout.setVisibility(View.GONE);
                            maxLimitLayout.setVisibility(View.GONE);
                            amountField.setEnabled(false);
                        } else {
                            // The state is switched before the second request so that its reply
                            // reaches the limit branch.
                            requestState = STATE_LIMIT;
                            HashMap<String, String> params = new HashMap<>();
                            new HttpRequest(RazorpayAddMoneyUPI.this, RazorpayAddMoneyUPI.this, ApiUrls.getBalanceLimits, params, RazorpayAddMoneyUPI.this, true).execute();
                        }
                    } else {
                        // A status other than "1" shows the server's message in a non-cancelable
                        // dialog and leaves the VPA blank.
                        String errorMessage = jsonObject.getString("message");
                        String buttonText = getResources().getString(R.string.ok);
                        OkClickListener okButtonListener = new OkClickListener();
                        DialogButton okButton = new DialogButton(buttonText, R.drawable.ic_baseline_check_30, okButtonListener);
                        String cancel = getResources().getString(R.string.cancel);
                        CancelClickListener cancelButtonListener = new CancelClickListener();
                        DialogButton cancelButton = new DialogButton(cancel, R.drawable.ic_baseline_close_24, cancelButtonListener);
                        new ConfirmDialog(RazorpayAddMoneyUPI.this, getResources().getString(R.string.error), errorMessage, false, okButton, cancelButton).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates the amount, then hands a UPI payment link to whichever app the user picks. With
     * maxAmount "500", an amount of 500 or 750 passes, while 499 gets the inst_1 error.
     */
    public void onPayAmountClick(View view) {
        boolean canSendRequest;
        Double amount;
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Double maxLimit;
        try {
            maxLimit = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maxLimit = 0.0;
        }

        // An empty, unparsable, zero or negative amount ends up here.
        if (amount.compareTo(0.0) <= 0) {
            canSendRequest = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount.compareTo(maxLimit) >= 0) {
            // The payment also needs a VPA, which is empty if the VPA request failed or was
            // rejected.
            if (InputHelper.textEquals(vpaText, "")) {
                canSendRequest = false;
                AppHelper.showToast(RazorpayAddMoneyUPI.this, getResources().getString(R.string.vpa_not_found));
            } else
                canSendRequest = true;
        } else {
            canSendRequest = false;
            amountField.setError(getResources().getString(R.string.inst_1, maxAmount));
            amountField.requestFocus();
        }

        if (canSendRequest) {
            // The query holds the VPA as pa, the current user's first and last name as pn, and the
            // typed amount text as am. Uri.Builder encodes each value.
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpaText.getText().toString().trim())
                    .appendQueryParameter("pn", AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname())
                    .appendQueryParameter("am", amountField.getText().toString().trim())
                    .build();
            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);
            Intent intentChooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));
            // If no activity resolves the chooser, a toast is shown instead of starting it.
            if (null != intentChooser.resolveActivity(getPackageManager())) {
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intentChooser, 0);
            } else {
                AppHelper.showToast(RazorpayAddMoneyUPI.this, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    // The UPI app's response is a list of key=value pairs joined by '&'
    public final void checkPaymentStatus(ArrayList<String> response) {
        // Stays empty unless a Status pair is found, and an empty status never closes the screen.
        String status = "";
        // Only the first list element is read.
        String response_msg = response.get(0);
        // A null response becomes "discard", which has no Status pair.
        if (response_msg == null) response_msg = "discard";
        String[] respInitialPaymentArray = response_msg.split("&");
        for (int i = 0; i < respInitialPaymentArray.length; i++) {
            String[] equalStr = respInitialPaymentArray[i].split("=");
            // Pieces without '=' are skipped. For "a=b=c" only "b" is taken as the value.
            if (equalStr.length >= 2) {
                // The key is matched case-insensitively, so "txnId=9&Status=SUCCESS" yields
                // "success"; a later Status pair overwrites an earlier one.
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status, such as a failure, leaves the screen open without a message.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only RESULT_OK or result code 11 reach the status check; every other result is
                // ignored.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        String response = data.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(response);
                        checkPaymentStatus(dataList);
                    } else {
                        ArrayList<String> dataList = new ArrayList<>();
                        // The placeholder has no Status pair, so a result with no data keeps the
                        // screen open.
                        dataList.add("nothing");
                        checkPaymentStatus(dataList);
                    }
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money_upi);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountField = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        instructionText = findViewById(R.id.text1);
        vpaText = findViewById(R.id.tvVPA);
        minLimitLayout = findViewById(R.id.minLimitLayout);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);

        ButtonUtils.configure(payButton);

        Intent intent = getIntent();
        boolean isDMT = false;
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // Set before the request so that the reply goes to the VPA branch.
        requestState = STATE_VPA;
        HashMap<String, String> params = new HashMap<>();
        new HttpRequest(RazorpayAddMoneyUPI.this, RazorpayAddMoneyUPI.this, ApiUrls.getPaymentVPA, params, RazorpayAddMoneyUPI.this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes the screen before the superclass handles up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
