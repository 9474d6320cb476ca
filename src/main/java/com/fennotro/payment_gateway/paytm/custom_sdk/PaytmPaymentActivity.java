/*
 * Reads amount, mid, order_id and txnToken from the opening intent and builds one PaytmSDK with
 * this activity as its callback listener. It then fills the options list or the pay form according
 * to payment_mode. onResponse serves only the net-banking bank list. onTransactionResponse
 * dismisses any dialog showProgress opened and returns the SDK's bundle to the caller.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.models.CardRequestModel;
import net.one97.paytm.nativesdk.dataSource.models.WalletRequestModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ResponseListener;
import core.ApiUrls;
import netbanking.BankInfo;

/**
 * Pays a Paytm order inside the app: for UPI (mode 9) it lists the UPI apps on the phone, for net
 * banking (mode 7) the banks; a tap starts the transaction in Paytm's SDK. The wallet (mode 8) pays
 * at a tap on pay, a credit or debit card (modes 10, 11) once its number, expiry and CVV are typed. The SDK's answer goes
 * back to the opening screen as the "Response" extra (STATUS, RESPMSG, ...), and the screen closes.
 */
public class PaytmPaymentActivity extends AppCompatActivity implements PaytmSDKCallbackListener, ResponseListener {

    /**
     * These are the payment_mode values compared in onCreate. Any other value, including the
     * default 0 when the extra is missing, shows neither a list nor the pay form.
     */
    public static final int MODE_NET_BANKING = 7, MODE_WALLET = 8, MODE_UPI = 9, MODE_CREDIT_CARD = 10, MODE_DEBIT_CARD = 11;

    public PaytmSDK paytmSdk;
    public RecyclerView optionsList;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);
        getSupportActionBar().setTitle(R.string.add_money);

        Intent intent = getIntent();
        String amount = intent.getStringExtra("amount");
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (Exception e) {
            // A missing or non-numeric amount gives the SDK 0, while the label below still shows
            // the raw extra as it came.
            value = 0;
        }
        ((TextView) findViewById(R.id.tvAmount)).setText(getResources().getString(R.string.rupee) + " " + amount);

        // The SDK is built before any list or form is set up, so the handlers (which receive this
        // activity) and the pay button can use paytmSdk.
        paytmSdk = new PaytmSDK.Builder(this, intent.getStringExtra("mid"), intent.getStringExtra("order_id"),
                intent.getStringExtra("txnToken"), value, this).build();

        optionsList = findViewById(R.id.rvOptions);
        optionsList.setLayoutManager(new LinearLayoutManager(this));

        int mode = intent.getIntExtra("payment_mode", 0);
        if (mode == MODE_UPI) {
            optionsList.setAdapter(new UpiAppListAdapter(PaytmSDK.getUpiAppsInstalled(this), new PaytmUpiAppHandler(this)));
        } else if (mode == MODE_NET_BANKING) {
            // Sent with empty params. The reply arrives in onResponse, which fills the list.
            new ApiRequest(this, this, ApiUrls.BANK_LIST, new HashMap<String, String>(), this, true).execute();
        } else if (mode == MODE_WALLET || mode == MODE_CREDIT_CARD || mode == MODE_DEBIT_CARD) {
            showPayForm(mode);
        }
    }

    /** The wallet's pay button, or a card's number, expiry and CVV with the pay button. */
    public final void showPayForm(final int mode) {
        final EditText number = findViewById(R.id.etCardNumber), expiry = findViewById(R.id.etCardExpiry), cvv = findViewById(R.id.etCardCvv);
        // The wallet hides the three card fields; both card modes show them.
        for (View field : new View[]{number, expiry, cvv}) {
            field.setVisibility(mode == MODE_WALLET ? View.GONE : View.VISIBLE);
        }
        Button pay = findViewById(R.id.btnPay);
        pay.setVisibility(View.VISIBLE);
        pay.setOnClickListener(v -> {
            if (mode == MODE_WALLET) {
                // The progress dialog goes up before the SDK call, and only onTransactionResponse
                // dismisses it.
                showProgress();
                paytmSdk.startTransaction(this, new WalletRequestModel("NONE"));
            } else if (number.getText().toString().trim().isEmpty()) {
                number.setError(getResources().getString(R.string.please_enter_card_number));
            } else {
                showProgress();
                // Mode 10 sends "CREDIT_CARD"; mode 11 sends "DEBIT_CARD".
                paytmSdk.startTransaction(this, new CardRequestModel(mode == MODE_CREDIT_CARD ? "CREDIT_CARD" : "DEBIT_CARD", "NONE",
                        number.getText().toString().trim(), null, cvv.getText().toString().trim(), expiry.getText().toString().trim(),
                        null, null, "otp", null, false));
            }
        });
    }

    /** The bank list for net banking: each bank's code is its Paytm channel code. */
    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        ArrayList<BankInfo> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                // name is required. bank_code and icon fall back to "" when absent. A bank without
                // a name ends the loop, but the banks read before it are kept.
                banks.add(new BankInfo(bank.getString("name"), bank.optString("bank_code"), bank.optString("icon"), false, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set even after a parse failure, so the list shows whatever banks were
        // read.
        optionsList.setAdapter(new BankListAdapter(this, banks, new NetBankingSelectHandler(this)));
    }

    public final void showProgress() {
        // Each call creates a new dialog and replaces the reference, so only the latest one can be
        // dismissed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onTransactionResponse(Bundle response) {
        // progressDialog is null when showProgress was never called in this activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        JSONObject result = new JSONObject();
        try {
            for (String key : response.keySet()) {
                // Each key's value is read with getString and stored in a flat JSON object, which
                // is returned as text.
                result.put(key, response.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setResult comes before finish so the result reaches the caller. RESULT_OK is used
        // whatever the outcome, and the caller reads STATUS from the "Response" text.
        setResult(RESULT_OK, new Intent().putExtra("Response", result.toString()));
        finish();
    }
}
