/*
 * Collects an amount and remark for a transfer to one retailer and submits it. onCreate shows the
 * retailer details from the intent, loads the profile photo on a background task and requests the
 * wallet balance. The balance arrives through onMessage into walletBalanceView. onTransferClick
 * checks the amount against that displayed balance, then either submits directly or first opens
 * EnterPIN when the PIN preference is on. A response with status "1" sets RESULT_OK and finishes,
 * which the calling screen uses to close itself too.
 */
package com.fennotro.other_services;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.tracker.ApiResponseHandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConstants;
import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class RTToRTTransferPayment extends AppCompatActivity implements MessageCallback, ResponseListener {

    private ImageView photoView;

    private TextInputEditText amountInput, remarkInput;

    private TextView businessNameView, retailerNameView, displayIdView, mobileNumberView, walletBalanceView;

    /**
     * Id of the payee, taken from the intent. It stays null when any expected extra is missing,
     * and submitTransfer sends it as retailer_id.
     */
    private String retailerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer_payment);
        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        businessNameView = findViewById(R.id.tvBusinessName);
        retailerNameView = findViewById(R.id.tvRetailerName);
        displayIdView = findViewById(R.id.tvDisplayID);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // All six extras must be present. If any is absent, no view is filled and no photo loads,
        // but the balance request below still runs.
        if (intent.hasExtra("RetailerID") && intent.hasExtra("RetailerName") && intent.hasExtra("DisplayID") && intent.hasExtra("BusinessName") && intent.hasExtra("ProfileImage") && intent.hasExtra("MobileNumber")) {
            retailerId = intent.getStringExtra("RetailerID");
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            displayIdView.setText(intent.getStringExtra("DisplayID"));
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            retailerNameView.setText(intent.getStringExtra("RetailerName"));
            String profileImage = intent.getStringExtra("ProfileImage");
            // The photo URL is the image base URL followed by the profile image value.
            new BitmapLoadTask().execute(FormUtils.appendString(new StringBuilder(), AppConstants.IMAGE_BASE_URL, profileImage));
        }
        // Requests the wallet balance. The text it delivers to onMessage is what onTransferClick
        // later parses as the balance.
        new ApiResponseHandler(this, this, this, false, 3).execute();
    }

    /**
     * The amount and balance are parsed from screen text, and unparseable text counts as zero.
     * Checks stop at the first failure: the amount must be above zero, must not exceed the
     * balance, and a remark is required. For example, amount 500 against balance 450.75 gives
     * compareTo 1 and the low-balance toast. If the balance text is not yet a number, it counts as
     * zero and every positive amount is rejected.
     */
    public void onTransferClick(View view) {
        BigDecimal transferAmount;
        try {
            transferAmount =  new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            transferAmount = BigDecimal.ZERO;
        }
        BigDecimal walletBalance;
        try {
            walletBalance = new BigDecimal(walletBalanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        Boolean isValidate = true;
        if (transferAmount.compareTo(BigDecimal.ZERO) <= 0) {
            isValidate = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (transferAmount.compareTo(walletBalance) == 1) {
            isValidate = false;
            AppHelper.showToast(this, getResources().getString(R.string.low_wallet_balance));
        } else if (FormUtils.isTextEqualTo(remarkInput, "")) {
            isValidate = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        }
        if (isValidate) {
            // PIN entry is needed only when the stored boolean is true. A missing key counts as
            // off, and the transfer is submitted at once.
            SharedPreferences preferences = getSharedPreferences("ift_pin_pref", MODE_PRIVATE);
            if (preferences.contains("ift_pin") && preferences.getBoolean("ift_pin", false)) {
                Intent i = new Intent(this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "IFT");
                startActivityForResult(i, 9874);
            } else {
                submitTransfer();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Only a successful result carrying Status true submits. Any other outcome
                    // drops the transfer without a message.
                    if (FormUtils.getBooleanExtra(data, "Status", false)) {
                        submitTransfer();
                    }
                }
            }
        }
    }

    /**
     * The retailer id and remark are encrypted here, while FormUtils.putTextParam adds the amount.
     */
    private void submitTransfer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("retailer_id", AppHelper.encryptString(retailerId));
        FormUtils.putTextParam(amountInput, params, "amount");
        params.put("remark", AppHelper.encryptString(remarkInput.getText().toString().trim()));

        new ApiRequest(this, this, ApiUrls.INTERNAL_TRANSFER, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AppHelper.showToast(this, message);
                if (status.equals("1")) {
                    // RTToRTTransfer reads only the result code; this intent carries no extras.
                    Intent intent = new Intent(this, RTToRTTransfer.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(String message) {
        walletBalanceView.setText(message);
    }

    /**
     * Downloads and decodes the profile photo off the main thread. Any failure yields null, which
     * clears the image view.
     */
    private final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(url);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(imageUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            photoView.setImageBitmap(result);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
