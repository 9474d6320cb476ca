package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.PaytmSDKCallbackListener;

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
 * banking (mode 7) the banks; a tap starts the transaction in Paytm's SDK. The SDK's answer goes
 * back to the opening screen as the "Response" extra (STATUS, RESPMSG, ...), and the screen closes.
 */
public class PaytmPaymentActivity extends AppCompatActivity implements PaytmSDKCallbackListener, ResponseListener {

    public static final int MODE_NET_BANKING = 7, MODE_UPI = 9;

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
            value = 0;
        }
        ((TextView) findViewById(R.id.tvAmount)).setText(getResources().getString(R.string.rupee) + " " + amount);

        paytmSdk = new PaytmSDK.Builder(this, intent.getStringExtra("mid"), intent.getStringExtra("order_id"),
                intent.getStringExtra("txnToken"), value, this).build();

        optionsList = findViewById(R.id.rvOptions);
        optionsList.setLayoutManager(new LinearLayoutManager(this));

        int mode = intent.getIntExtra("payment_mode", 0);
        if (mode == MODE_UPI) {
            optionsList.setAdapter(new UpiAppListAdapter(PaytmSDK.getUpiAppsInstalled(this), new PaytmUpiAppHandler(this)));
        } else if (mode == MODE_NET_BANKING) {
            new ApiRequest(this, this, ApiUrls.BANK_LIST, new HashMap<String, String>(), this, true).execute();
        }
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
                banks.add(new BankInfo(bank.getString("name"), bank.optString("bank_code"), bank.optString("icon"), false, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        optionsList.setAdapter(new BankListAdapter(this, banks, new NetBankingSelectHandler(this)));
    }

    public final void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onTransactionResponse(Bundle response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        JSONObject result = new JSONObject();
        try {
            for (String key : response.keySet()) {
                result.put(key, response.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra("Response", result.toString()));
        finish();
    }
}
