package com.fennotro.payment_gateway.cashfree;

import app.click.InputHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import callback.TokenView;
import callback.VpaListener;

import app.response.ResponseHandler;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.AppHelper;
import app.core.ViewUtils;

public class AddMoneyCashfreeVPA extends AppCompatActivity implements ResponseListener, TokenView, VpaListener {
    /**
     * vpa comes from the intent; token is stored by setToken and sent only in encrypted form.
     */
    public String vpa, token;
    public EditText amountInput;
    public Button payButton;
    public TextView infoText, vpaText;
    /**
     * Plain-decimal text of the server's fund_request_lock, empty until that reply arrives;
     * onPayAmountClick parses it, so an empty or unparsable value acts as a lock of 0.
     */
    public String fundRequestLock = "";
    /**
     * Tags the outstanding request so onResponse knows how to read its reply; only fetchLockStep
     * is ever set here.
     */
    public Integer requestStep = 0;
    public final Integer fetchLockStep = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_vpa);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        vpa = "";
        token = "";
        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        infoText = (TextView) findViewById(R.id.text1);
        vpaText = (TextView) findViewById(R.id.tvVPA);
        ViewUtils.setupButton(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
            // An empty or literal "null" extra means no VPA is known, so a token is requested to
            // fetch one; otherwise the given VPA is shown at once.
            if (vpa.equals("") || vpa.equals("null")) {
                new ResponseHandler(this, AddMoneyCashfreeVPA.this, ApiUrls.TOKEN_URL, new HashMap<String, String>(), this, true, 10).execute();
            } else {
                vpaText.setText(vpa);
            }

            if (intent.hasExtra("isDMT")) {
                boolean isDMT = intent.getBooleanExtra("isDMT", false);
            }
        }

        // Set before the request is sent so that onResponse treats the reply as the lock reply.
        requestStep = fetchLockStep;
        HashMap<String, String> params = new HashMap<String, String>();
        new ApiRequest(this, AddMoneyCashfreeVPA.this, ApiUrls.FUND_LOCK_URL, params, this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void setToken(String token) {
        this.token = token;
        HashMap<String, String> params = new HashMap<>();
        // The token is encrypted with AppHelper before it goes into the VPA request.
        params.put("token", AppHelper.encryptString(this.token));
        VpaRequest envelopReqTask = new VpaRequest(this, AddMoneyCashfreeVPA.this, ApiUrls.VPA_URL, params, this, true);
        envelopReqTask.send();
    }

    @Override
    public final void onVpaReceived(String response) {
        vpaText.setText(response);
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            // Error replies and replies for any other step are ignored, leaving the screen
            // unchanged.
            if (requestStep.compareTo(fetchLockStep) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal lockAmount;
                    try {
                        // A missing or non-numeric fund_request_lock falls back to zero;
                        // stripTrailingZeros with toPlainString turns "100.00" into "100" rather
                        // than "1E+2".
                        lockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        lockAmount = BigDecimal.ZERO;
                    }
                    fundRequestLock = lockAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                infoText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
            }
        }
    }

    /**
     * Click handler for the pay button; any amount text that does not parse counts as 0 and is
     * rejected below.
     */
    public void onPayAmountClick(View v) {
        String amount = amountInput.getText().toString().trim();

        Double input;
        try {
            input = Double.parseDouble(amount);
        } catch (Exception e) {
            input = 0.0;
        }

        Double lock;
        try {
            lock = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            lock = 0.0;
        }

        Boolean isValid = false;
        // Three outcomes: 0 or less asks for an amount; at or above the lock, the payment needs a
        // VPA on screen; below the lock, the lock instruction is shown. With a lock of "100", 50
        // is rejected while 100 and 150 pass.
        if (input.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (input.compareTo(lock) >= 0) {
            if (!InputHelper.textEquals(vpaText, "")) {
                isValid = true;
            } else {
                isValid = false;
                AppHelper.showToast(this, getResources().getString(R.string.vpa_not_found));
            }
        } else {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        }

        if (isValid) {
            // The link carries the shown VPA, the current user's first and last name, and the
            // trimmed amount text as typed, not the parsed Double.
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpaText.getText().toString().trim())
                    .appendQueryParameter("pn", AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname())
                    .appendQueryParameter("am", amountInput.getText().toString().trim())
                    .build();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);

            Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));

            // A null resolve means no installed app handles the upi link, so a toast is shown
            // instead.
            if (chooser.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, 0);
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    @Override
    public final void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Only the chooser started with request code 0 is handled; -1 is Activity.RESULT_OK, and
        // 11 is accepted as well.
        if (request == 0 && (-1 == response || response == 11)) {
            // With no returned Intent, "nothing" is passed on, which has no '=' and so yields no
            // status.
            if (data != null) {
                String res = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(res);
                handleGatewayResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                handleGatewayResponse(dataList);
            }
        }
    }

    /**
     * Reads only the first element as an &-separated key=value string; "txnId=1&Status=SUCCESS"
     * yields status "success". Keys match without regard to case, and a later Status pair
     * overwrites an earlier one. A null entry becomes "discard".
     */
    public final void handleGatewayResponse(ArrayList<String> data) {
        String str = data.get(0);
        String status = "";
        if (str == null) str = "discard";
        String[] response = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            // Pairs with no '=' or an empty value, such as "Status=", split into one part and are
            // skipped; "a=b=c" takes "b".
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status, including none, leaves the screen open.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }
}
