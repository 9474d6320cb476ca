/*
 * Screen for adding money through Paytm. It loads the enabled payment modes and the minimum amount
 * from the server, lets the user pick one mode and enter an amount, and asks the server to create
 * an order. It then hands the order to PaytmPaymentActivity and reports the outcome. On start it
 * sends the configuration request; onResponse builds the mode list from that reply and then sends
 * the fund-limit request, with requestStep telling onResponse which reply it is holding.
 * Validation in onPayAmountClick must pass before the order request goes out, so startPaytmPayment
 * can count on a selected mode.
 */
package com.fennotro.payment_gateway.paytm;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gateway.PaymentGatewayView;

public class AddMoneyPaytm extends AppCompatActivity implements ResponseListener, PaymentGatewayView {

    public EditText amountField;
    public Button payButton;
    public TextView minLimitText, maxLimitText;
    public LinearLayout maxLimitLayout;
    public ListView paymentModeList;

    /**
     * Kept as strings from the server. An empty or unparseable value is read as 0 when validating.
     */
    public String minAmount = "", maxAmount = "";

    // which server request the next response in onResponse belongs to
    public Integer requestStep = 0;
    /**
     * Values that requestStep can take; each one selects the branch of onResponse that parses the
     * reply.
     */
    public final Integer
            stepFundLimit = 1,
            stepPaymentModes = 2,
            stepPaytmConfig = 3;

    /**
     * Request code matched by the first branch of onActivityResult; it carries the value of
     * stepPaymentModes, which is 2.
     */
    public Integer nativeRequestCode = stepPaymentModes;

    /**
     * One selectable payment option: the id sent to the server and to the payment screen, plus the
     * drawable, string resource and server message shown in its row.
     */
    public final class PaymentMode {
        public int id;
        public int iconRes;
        public int nameRes;
        public String message;

        public PaymentMode(int id, int ic, int name, String msg) {
            this.id = id;
            this.iconRes = ic;
            this.nameRes = name;
            this.message = msg;
        }
    }

    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {
        public Context context;
        /**
         * -1 means no row has been chosen yet; onPayAmountClick and startPaytmPayment both read
         * this index.
         */
        public int selectedIndex = -1;
        public int itemLayoutRes;
        public ArrayList<PaymentMode> items;

        public PaymentModeAdapter(@NonNull Context context, @NonNull ArrayList<PaymentMode> items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.itemLayoutRes = R.layout.payment_mode_view;
            this.items = items;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated on every call, so all of the state below is set from scratch
            // each time.
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View itemView = layoutInflater.inflate(itemLayoutRes, null);

            ImageView imageView = itemView.findViewById(R.id.ivImage);
            TextView textView = itemView.findViewById(R.id.tvPaymentMode);
            RelativeLayout mainLayout = itemView.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = itemView.findViewById(R.id.triangle_layout);
            TextView textMessage = itemView.findViewById(R.id.tvMessage);

            PaymentMode paymentModeInfo = items.get(position);
            imageView.setImageResource(paymentModeInfo.iconRes);
            textView.setText(paymentModeInfo.nameRes);
            textMessage.setText(paymentModeInfo.message);

            // Only the selected row gets the primary border and the triangle marker; every other
            // row is reset to the grey border.
            if (selectedIndex == position) {
                mainLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                mainLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            // A click records the position and redraws the whole list, so the previously selected
            // row loses its highlight.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(itemView);
            return itemView;
        }
    }

    /**
     * Checks run in order and only the first failure is shown: amount not positive, then amount
     * below the minimum, then no mode selected. Example: with minAmount "100", entering "50" shows
     * the inst_1 error, while entering "abc" parses to 0 and asks for an amount.
     */
    public void onPayAmountClick(View v) {
        Boolean isValidated = true;

        String strAmount = amountField.getText().toString().trim();
        Double amount = 0.0, minLimit = 0.0;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception ignored) {}

        // When minAmount is empty or not a number, minLimit stays 0, so any positive amount passes
        // the minimum check.
        try {
            minLimit = Double.parseDouble(minAmount);
        } catch (Exception ignored) {}

        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        int selectedIndex = -1;
        double maxLimit = 0.0;
        // The adapter is null until the configuration reply has been parsed. In that case the
        // index stays -1 and the selection check fails.
        if (adapter != null) {
            selectedIndex = adapter.selectedIndex;
        }

        try {
            maxLimit = Double.parseDouble(maxAmount);
        } catch (Exception ignored) {}

        if (amount.compareTo(0.0) <= 0) {
            isValidated = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount.compareTo(minLimit) <  0) {
            isValidated = false;
            amountField.setError(getResources().getString(R.string.inst_1, minAmount));
            amountField.requestFocus();
        } else if (selectedIndex < 0) {
            isValidated = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_payment_mode));
        }

        if (isValidated) {
            adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
            // Validation has ensured selectedIndex is at least 0, so getItem returns a real mode.
            PaymentMode selectedMode = adapter.getItem(adapter.selectedIndex);
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putFieldValue(amountField, params, "amount");
            // The mode id goes through AppHelper.encryptString before it is sent; the amount is
            // taken from the field as typed.
            params.put("payment_mode", AppHelper.encryptString(String.valueOf(selectedMode.id)));

            ApiResponseHandler api = new ApiResponseHandler(
                    this,
                    this,
                    ApiUrls.PAYTM_CREATE_ORDER,
                    params,
                    this,
                    true,
                    9
            );
            api.execute();
        }
    }

    /**
     * Initialises the Paytm SDK before anything else, binds the views, hides the maximum-limit row
     * and starts the request chain with the configuration request.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_money_paytm);
        PaytmSDK.init(getApplication());
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        minLimitText = (TextView) findViewById(R.id.text1);
        maxLimitLayout = (LinearLayout) findViewById(R.id.maxLimitLayout);
        maxLimitText = (TextView) findViewById(R.id.text2);
        paymentModeList = (ListView) findViewById(R.id.lvPaymentModes);
        maxLimitLayout.setVisibility(View.GONE);
        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            boolean isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // requestStep must be set before the request runs, so that onResponse parses the reply as
        // the mode configuration.
        requestStep = stepPaytmConfig;
        HashMap<String, String> params = new HashMap<>();
        ApiRequest api = new ApiRequest(this, this, ApiUrls.PAYTM_PAYMENT_MODES, params, this, true);
        api.execute();
    }

    /**
     * Every request on this screen reports to this one method, so it dispatches on requestStep.
     * The requests are chained rather than parallel: the fund-limit request is only sent after the
     * configuration reply has been handled, so requestStep changes only once the previous reply is
     * done.
     */
    @Override
    public final void onResponse(String result, boolean isSuccessful) {
        if (requestStep.compareTo(stepFundLimit) == 0) {
            try {
                JSONObject object = new JSONObject(result);

                BigDecimal amount;
                try {
                    // A missing or non-numeric fund_request_lock becomes zero.
                    amount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                // Normalises the number for display; for example, "100.00" becomes "100" and
                // "100.50" becomes "100.5".
                minAmount = amount.stripTrailingZeros().toPlainString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, in which case it shows whatever minAmount held
            // before.
            minLimitText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (requestStep.compareTo(stepPaymentModes) == 0) {
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    String paymentMode = object.getString("payment_mode");
                    String min_amount = object.getString("min_amount");
                    String max_amount = object.getString("max_amount");

                    // Takes the limits of the first entry whose payment_mode is "7", the same id
                    // the net-banking mode uses. If no entry matches, the earlier limits stay.
                    if (paymentMode.equals(String.valueOf(7))) {
                        minAmount = min_amount;
                        maxAmount = max_amount;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            minLimitText.setText(getResources().getString(R.string.inst_1, minAmount));
            maxLimitText.setText(getResources().getString(R.string.inst_6, maxAmount));
        } else if (requestStep.compareTo(stepPaytmConfig) == 0) {
            try {
                JSONObject object = new JSONObject(result);

                // Each mode is enabled only when its flag is exactly the string "1". A missing key
                // throws a JSONException, which leaves the list without an adapter.
                Boolean isNetBanking = object.getString("paytm_nb").equals("1");
                Boolean isDebitCard = object.getString("paytm_dc").equals("1");
                Boolean isBhimUpi = object.getString("paytm_upi").equals("1");
                Boolean isUpiWallet = object.getString("paytm_wallet").equals("1");
                Boolean isCreditCard = object.getString("paytm_cc").equals("1");


                String netBankingMsg = object.getString("pytm_nb_msg");
                String creditCardMsg = object.getString("pytm_cc_msg");
                String debitCardMsg = object.getString("pytm_dc_msg");
                String bhimMsg = object.getString("pytm_upi_msg");

                // The wallet message falls back through these three keys in this order and stays
                // empty if none of them is present.
                String chargesMsg = "";
                if (object.has("pytm_wallet_msg")) {
                    chargesMsg = object.getString("pytm_wallet_msg");
                } else if (object.has("paytm_charges_msg")) {
                    chargesMsg = object.getString("paytm_charges_msg");
                } else if (object.has("pytm_wallet_message")) {
                    chargesMsg = object.getString("pytm_wallet_message");
                }

                // create list modes
                ArrayList<PaymentMode> modes = new ArrayList<>();
                // Rows appear in this order: UPI, net banking, credit card, debit card, wallet.
                // Each carries the id that is later sent as payment_mode.
                if (isBhimUpi) {
                    modes.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, bhimMsg));
                }
                if (isNetBanking) {
                    modes.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, netBankingMsg));
                }
                if (isCreditCard) {
                    modes.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, creditCardMsg));
                }
                if (isDebitCard) {
                    modes.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, debitCardMsg));
                }
                if (isUpiWallet) {
                    modes.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, chargesMsg));
                }

                // display payment modes
                PaymentModeAdapter adapter = new PaymentModeAdapter(this, modes);
                paymentModeList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed after the try block so the minimum limit still loads when the configuration
            // reply could not be parsed.
            requestStep = stepFundLimit;
            HashMap<String, String> params = new HashMap<>();
            ApiRequest api = new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LIMIT, params, this, true);
            api.execute();
        }
    }

    /**
     * Launches PaytmPaymentActivity with the order details and the selected mode. It relies on a
     * mode still being selected, which onPayAmountClick checked before creating the order. Request
     * code 9999 routes the result to the second branch of onActivityResult.
     */
    @Override
    public final void startPaytmPayment(String orderId, String mid, String txnToken, String callbackUrl) {
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        PaymentMode selectedMode = adapter.getItem(adapter.selectedIndex);

        Intent intent = new Intent(this, PaytmPaymentActivity.class);
        InputHelper.putFieldExtra(amountField, intent, "amount");
        intent.putExtra("payment_mode", selectedMode.id);
        intent.putExtra("order_id", orderId);
        intent.putExtra("mid", mid);
        intent.putExtra("txnToken", txnToken);
        intent.putExtra("callbackurl", callbackUrl);
        startActivityForResult(intent, 9999);
    }

    /**
     * Both branches parse a JSON reply holding STATUS and RESPMSG; they differ only in the request
     * code and in the extra key, "response" versus "Response". On TXN_SUCCESS the message is shown
     * and the screen closes; any other status shows the message and keeps the screen open. Null
     * data skips both branches, and a missing key or bad JSON ends in the catch block with nothing
     * shown.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = "";
        JSONObject object;
        Integer resultCodeInfo;
        try {
            if (requestCode == nativeRequestCode && data != null) {
                result = data.getStringExtra("response");
                object = new JSONObject(result);

                String message, status;
                status = object.getString("STATUS");
                message = object.getString("RESPMSG");

                if (status.equals("TXN_SUCCESS")) {
                    resultCodeInfo = ResultCodes.SUCCESS;
                    AppHelper.showToast(this, message);
                    finish();
                    return;
                }

                resultCodeInfo = ResultCodes.ERROR;
                AppHelper.showToast(this, message);
            } else if (requestCode == 9999 && data != null) {
                // result returned by PaytmPaymentActivity
                result = data.getStringExtra("Response");
                object = new JSONObject(result);

                String message, status;
                status = object.getString("STATUS");
                message = object.getString("RESPMSG");

                if (status.equals("TXN_SUCCESS")) {
                    resultCodeInfo = ResultCodes.SUCCESS;
                    AppHelper.showToast(this, message);
                    finish();
                    return;
                }

                resultCodeInfo = ResultCodes.ERROR;
                AppHelper.showToast(this, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
