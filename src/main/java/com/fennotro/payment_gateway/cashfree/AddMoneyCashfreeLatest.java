/*
 * Lets the user add money through the Cashfree drop-in checkout. onCreate fetches the enabled
 * payment modes, and that branch of onResponse then fetches the minimum deposit, so the two
 * requests run strictly one after the other. The shared requestCode field tells onResponse which
 * answer it is reading. onPayAmountClick checks the amount, the minimum and the chosen mode, then
 * asks the server to create an order. The order's session token and order id start the Cashfree
 * checkout, whose outcome comes back through onPaymentVerify or onPaymentFailure.
 */
package com.fennotro.payment_gateway.cashfree;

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

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class AddMoneyCashfreeLatest extends AppCompatActivity implements ResponseListener, CFCheckoutResponseCallback {

    public EditText txtUPIAmount;
    public Button btnPayAmount;
    public TextView inst;
    public ListView lvPaymentModes;
    /**
     * Tags the request in flight. onResponse reads it when an answer arrives and ignores the URL,
     * so it must be set before each ApiRequest is executed.
     */
    public Integer requestCode = 0;
    public final Integer REQUEST_FETCH_LIMITS = 1, REQUEST_PAY_AMOUNT = 2, REQUEST_PAYMENT_SETTINGS = 3;
    /**
     * Minimum deposit as plain text, filled in from fund_request_lock. It stays empty until the
     * limits answer arrives, and onPayAmountClick then treats it as 0.
     */
    public String minAmount = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_latest);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = (EditText) findViewById(R.id.txtUPIAmount);
        btnPayAmount = (Button) findViewById(R.id.btnPayAmount);
        inst = (TextView) findViewById(R.id.text1);
        lvPaymentModes = (ListView) findViewById(R.id.lvPaymentModes);

        ViewUtils.setupClickGuard(btnPayAmount);

        Intent intent = getIntent();
        boolean isDMT = false;
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // The settings request is sent first. Its branch in onResponse starts the limits request,
        // because both share the single requestCode field.
        requestCode = REQUEST_PAYMENT_SETTINGS;
        new ApiRequest(
                AddMoneyCashfreeLatest.this, AddMoneyCashfreeLatest.this, ApiUrls.PAYMENT_MODE_SETTINGS,
                new HashMap<>(), AddMoneyCashfreeLatest.this, true
        ).execute();

        // Registers this activity as the receiver of checkout results, so the SDK calls
        // onPaymentVerify or onPaymentFailure after doPayment.
        CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One row of the mode list: an icon drawable, a title string resource and the message text the
     * server sent for that mode.
     */
    public final class PaymentMode {
        public int imageResource;
        public int titleResource;
        public String message;

        public PaymentMode(int code, int imageResource, int titleResource, String message) {
            this.imageResource = imageResource;
            this.titleResource = titleResource;
            this.message = message;
        }
    }

    /**
     * Backs lvPaymentModes and keeps a single selection in selectedPosition, which is -1 until a
     * row is tapped. onPayAmountClick reads it to require a choice.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<PaymentMode> data;
        public int selectedPosition = -1;

        public PaymentModeAdapter(Context context, ArrayList<PaymentMode> data) {
            super(context, R.layout.payment_mode_view, data);
            this.context = context;
            this.layoutResourceId = R.layout.payment_mode_view;
            this.data = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call instead of reusing convertView, so the
            // background, triangle and listener set below always match this position.
            convertView = inflater.inflate(layoutResourceId, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivImage);
            TextView tvPaymentMode = (TextView) convertView.findViewById(R.id.tvPaymentMode);
            RelativeLayout background_layout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = convertView.findViewById(R.id.triangle_layout);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);

            PaymentMode paymentMode = data.get(position);
            imageView.setImageResource(paymentMode.imageResource);
            tvPaymentMode.setText(paymentMode.titleResource);
            tvMessage.setText(paymentMode.message);

            // The tapped row gets the primary-colour border and a visible triangle, and every
            // other row gets the gray border with the triangle hidden.
            if (selectedPosition == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Storing the position and then calling notifyDataSetChanged redraws all rows,
                    // so the previously chosen row loses its highlight.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.setupClickGuard(convertView);

            return convertView;
        }
    }

    /**
     * Handles every ApiRequest answer in this activity. The branch is picked only from
     * requestCode, so requests must not overlap.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if(requestCode.compareTo(REQUEST_FETCH_LIMITS) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                BigDecimal fund_request_lock;
                try {
                    // A missing key or a non-numeric value falls back to zero, which makes the
                    // minimum "0".
                    fund_request_lock = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception exception) {
                    fund_request_lock = BigDecimal.ZERO;
                }
                // For example, "100.00" strips to 1E+2 and prints as "100", and "2.50" becomes
                // "2.5", so the hint shows no trailing zeros.
                minAmount = fund_request_lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the response is not JSON. In that case minAmount keeps its earlier
            // value, which is empty on first load.
            inst.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if(requestCode.compareTo(REQUEST_PAY_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getString("status").equals("1")) {
                    jsonObject = jsonObject.getJSONObject("data");
                    String env = jsonObject.getString("env");
                    String paymentSessionId = jsonObject.getString("token");
                    String cfOrderId = jsonObject.getString("order_id");

                    CFSession.Environment cfEnvironment;
                    // Only the exact value "test" selects the sandbox; any other env string goes
                    // to production.
                    if (env.equals("test")) {
                        cfEnvironment = CFSession.Environment.SANDBOX;
                    } else {
                        cfEnvironment = CFSession.Environment.PRODUCTION;
                    }

                    // The server's token becomes the payment session id. The drop checkout opens
                    // with that session and then reports back through the registered callback.
                    CFSession cfSession = new CFSession.CFSessionBuilder().setEnvironment(cfEnvironment)
                            .setPaymentSessionID(paymentSessionId).setOrderId(cfOrderId).build();
                    CFPaymentGatewayService.getInstance().doPayment(this,
                            new CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder().setSession(cfSession).build());
                } else {
                    // Any status other than "1" shows the server's message, and no checkout is
                    // started.
                    String msg = jsonObject.getString("message");
                    AppHelper.showToast(this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode.compareTo(REQUEST_PAYMENT_SETTINGS) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A flag is on only when its value is exactly "1". A missing key throws
                // JSONException, which skips building the list, so no adapter is set.
                boolean cashfree_netbanking = jsonObject.getString("cashfree_netbanking").equals("1");
                boolean cashfree_debit_card = jsonObject.getString("cashfree_debit_card").equals("1");
                boolean cashfree_upi = jsonObject.getString("cashfree_upi").equals("1");
                boolean cashfree_wallet = jsonObject.getString("cashfree_wallet").equals("1");
                boolean cashfree_credit_card = jsonObject.getString("cashfree_credit_card").equals("1");

                String cashfree_nb_message = jsonObject.getString("cashfree_nb_message");
                String cashfree_cc_message = jsonObject.getString("cashfree_cc_message");
                String cashfree_dc_message = jsonObject.getString("cashfree_dc_message");
                String cashfree_upi_message = jsonObject.getString("cashfree_upi_message");
                String cashfree_wallet_message = jsonObject.getString("cashfree_wallet_message");

                ArrayList<PaymentMode> paymentModes = new ArrayList<>();
                // Rows are added in a fixed order (UPI, net banking, credit card, debit card,
                // wallet), skipping the disabled ones.
                if (cashfree_upi)
                    paymentModes.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, cashfree_upi_message));
                if (cashfree_netbanking)
                    paymentModes.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, cashfree_nb_message));
                if (cashfree_credit_card)
                    paymentModes.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, cashfree_cc_message));
                if (cashfree_debit_card)
                    paymentModes.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, cashfree_dc_message));
                if (cashfree_wallet)
                    paymentModes.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, cashfree_wallet_message));

                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(this, paymentModes);
                lvPaymentModes.setAdapter(paymentModeAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sits after the try block, so the limits request is sent even when the settings could
            // not be parsed.
            requestCode = REQUEST_FETCH_LIMITS;
            new ApiRequest(
                    AddMoneyCashfreeLatest.this, AddMoneyCashfreeLatest.this, ApiUrls.FUND_REQUEST_LIMIT,
                    new HashMap<>(), AddMoneyCashfreeLatest.this, true
            ).execute();
        }
    }

    public void onPayAmountClick(View view) {
        Double amount, minimumAmount;
        // Empty or non-numeric input parses to 0.0, which the first check below reports as a
        // missing amount.
        String strAmount = txtUPIAmount.getText().toString().trim();
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }
        try {
            // An empty minAmount (limits not yet loaded or failed) becomes 0.0, leaving only the
            // positive-amount rule.
            minimumAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minimumAmount = 0.0;
        }
        PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) lvPaymentModes.getAdapter();
        int selectedPosition = -1;
        // The adapter is null when the settings answer failed to parse. The -1 default then
        // triggers the select-mode toast.
        if (paymentModeAdapter != null) {
            selectedPosition = paymentModeAdapter.selectedPosition;
        }

        Boolean flag;
        // Checks run in order, and only the first failure is shown. For example, with minAmount
        // "100", an entry of 50 passes the first test and fails the second with the inst_1 hint.
        if (amount.compareTo(0.0) <= 0) {
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
            flag = false;
        } else if (amount.compareTo(minimumAmount) < 0) {
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, minAmount));
            txtUPIAmount.requestFocus();
            flag = false;
        } else if (selectedPosition < 0) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_payment_mode));
            flag = false;
        } else {
            flag = true;
        }

        if(flag) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.addTextField(txtUPIAmount, params, "amount");

            // Set before execute so that onResponse treats the create-order answer as the session
            // data for checkout.
            requestCode = REQUEST_PAY_AMOUNT;
            new ApiRequest(
                    AddMoneyCashfreeLatest.this, AddMoneyCashfreeLatest.this, ApiUrls.CREATE_ORDER,
                    params, AddMoneyCashfreeLatest.this, true
            ).execute();
        }
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String txID) {
        // Shows the SDK's error message and keeps the activity open, so the user can try again.
        AppHelper.showToast(this, cfErrorResponse.getMessage());
    }

    @Override
    public void onPaymentVerify(String txID) {
        // Closes the screen once the SDK reports the payment for verification.
        AppHelper.showToast(this, getResources().getString(R.string.amount_added_successfully));
        finish();
    }
}
