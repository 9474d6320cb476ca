/*
 * Lets the user add money through the older Cashfree SDK, which is started with an explicit
 * payment option. onCreate loads the enabled modes, and that branch of onResponse then loads the
 * minimum deposit; the shared requestCode field picks the branch for each answer. onPayAmountClick
 * validates the input and sends an encrypted create-order request through ApiResponseHandler with
 * this activity as its PaymentView. startPayment builds the SDK parameters from the entered
 * amount, the current user and the selected row's mode code, and launches checkout. The result
 * comes back in onActivityResult, which sends a success bundle to the server for verification;
 * that answer is handled by the REQUEST_PAY_AMOUNT branch.
 */
package com.fennotro.payment_gateway.cashfree;

import android.app.Activity;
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

import com.cashfree.pg.CFPaymentService;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentView;
import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class AddMoneyCashfreeNew extends AppCompatActivity implements ResponseListener, PaymentView {

    public EditText txtUPIAmount;
    public Button btnPayAmount;
    public TextView inst;
    public ListView lvPaymentModes;
    public Integer requestCode = 0;
    /**
     * The codes only need to differ from each other, because onResponse compares requestCode
     * against each one in turn.
     */
    public final Integer REQUEST_FETCH_LIMITS = 7, REQUEST_VERIFY_ORDER = 1, REQUEST_PAYMENT_SETTINGS = 3, REQUEST_PAY_AMOUNT = 2;
    public String minAmount = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_new);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = (EditText) findViewById(R.id.txtUPIAmount);
        btnPayAmount = (Button) findViewById(R.id.btnPayAmount);
        inst = (TextView) findViewById(R.id.text1);
        lvPaymentModes = (ListView) findViewById(R.id.lvPaymentModes);

        // Settings are fetched first. Their branch in onResponse chains the limits request,
        // because one requestCode field serves both.
        requestCode = REQUEST_PAYMENT_SETTINGS;
        new ApiRequest(
                AddMoneyCashfreeNew.this, AddMoneyCashfreeNew.this, ApiUrls.PAYMENT_MODE_SETTINGS,
                new HashMap<>(), AddMoneyCashfreeNew.this, true
        ).execute();

        ViewUtils.setupClickGuard(btnPayAmount);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * code is the short mode key ("upi", "nb", "cc", "dc", "wallet") that startPayment reads
     * from the selected row.
     */
    public final class PaymentMode {
        public String code;
        public int imageResource;
        public int titleResource;
        public String message;

        public PaymentMode(String code, int imageResource, int titleResource, String message) {
            this.code = code;
            this.imageResource = imageResource;
            this.titleResource = titleResource;
            this.message = message;
        }
    }

    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<PaymentMode> data;
        /**
         * -1 means nothing is selected. Both onPayAmountClick and startPayment read this
         * value.
         */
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
            // A new row is inflated each time, so the highlight and click listener always belong
            // to this position rather than to a recycled view.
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

            // Only the row at selectedPosition gets the primary border and triangle; all others
            // get the gray border.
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
                    // Saving the position and calling notifyDataSetChanged repaints every row, so
                    // exactly one row stays highlighted.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.setupClickGuard(convertView);

            return convertView;
        }
    }


    /**
     * Receives every ApiRequest answer here and chooses the branch by requestCode alone, so a new
     * request must not start before the previous answer is read.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if(requestCode.compareTo(REQUEST_FETCH_LIMITS) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                BigDecimal fund_request_lock;
                try {
                    // A missing or non-numeric fund_request_lock becomes zero. For example,
                    // "250.00" is shown as "250" after stripTrailingZeros and toPlainString.
                    fund_request_lock = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception exception) {
                    fund_request_lock = BigDecimal.ZERO;
                }
                minAmount = fund_request_lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a parse error, reusing whatever minAmount already held (empty at
            // first).
            inst.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (requestCode.compareTo(REQUEST_VERIFY_ORDER) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" reports success, returns RESULT_OK to the caller and closes the
                // screen. Otherwise the server's message is shown.
                if(jsonObject.getString("status").equals("1")) {
                    AppHelper.showToast(AddMoneyCashfreeNew.this, getResources().getString(R.string.amount_added_successfully));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String msg = jsonObject.getString("message");
                    AppHelper.showToast(AddMoneyCashfreeNew.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode.compareTo(REQUEST_PAY_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getString("status").equals("1")) {
                    AppHelper.showToast(AddMoneyCashfreeNew.this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String msg = jsonObject.getString("message");
                    AppHelper.showToast(AddMoneyCashfreeNew.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the other branches, a malformed answer here also shows a generic error
                // toast, so the user is told the verification result is unknown.
                AppHelper.showToast(AddMoneyCashfreeNew.this, getResources().getString(R.string.error));
            }
        } else if (requestCode.compareTo(REQUEST_PAYMENT_SETTINGS) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // These keys use the pgw_ and pg_ prefixes. Each flag is true only for the exact
                // string "1". Any missing key aborts the list, and no adapter is set.
                boolean pgw_netbanking = jsonObject.getString("pgw_netbanking").equals("1");
                boolean pgw_upi = jsonObject.getString("pgw_upi").equals("1");
                boolean pgw_debit_card = jsonObject.getString("pgw_debit_card").equals("1");
                boolean pgw_credit_card = jsonObject.getString("pgw_credit_card").equals("1");
                boolean pgw_wallet = jsonObject.getString("pgw_wallet").equals("1");
                String pg_cc_message = jsonObject.getString("pg_cc_message");
                String pg_dc_message = jsonObject.getString("pg_dc_message");
                String pg_nb_message = jsonObject.getString("pg_nb_message");
                String pg_upi_message = jsonObject.getString("pg_upi_message");
                String pg_wallet_message = jsonObject.getString("pg_wallet_message");

                ArrayList<PaymentMode> paymentModes = new ArrayList<>();
                // The string codes given here are what startPayment passes to the SDK as the
                // payment option for the chosen row.
                if (pgw_upi)
                    paymentModes.add(new PaymentMode("upi", R.drawable.ic_upi_icon, R.string.upi, pg_upi_message));
                if (pgw_netbanking)
                    paymentModes.add(new PaymentMode("nb", R.drawable.ic_baseline_account_balance_24, R.string.netbanking, pg_nb_message));
                if (pgw_credit_card)
                    paymentModes.add(new PaymentMode("cc", R.drawable.ic_baseline_credit_card_40, R.string.credit_card, pg_cc_message));
                if (pgw_debit_card)
                    paymentModes.add(new PaymentMode("dc", R.drawable.ic_baseline_credit_card_40, R.string.debit_card, pg_dc_message));
                if (pgw_wallet)
                    paymentModes.add(new PaymentMode("wallet", R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, pg_wallet_message));

                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(this, paymentModes);
                lvPaymentModes.setAdapter(paymentModeAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed after the try block, so the minimum is fetched even if the mode list failed
            // to load.
            requestCode = REQUEST_FETCH_LIMITS;
            new ApiRequest(
                    AddMoneyCashfreeNew.this, AddMoneyCashfreeNew.this, ApiUrls.FUND_REQUEST_LIMIT,
                    new HashMap<>(), AddMoneyCashfreeNew.this, true
            ).execute();
        }
    }

    public void onPayAmountClick(View view) {
        Double amount, minimumAmount;
        String strAmount = txtUPIAmount.getText().toString().trim();
        // Blank or non-numeric text counts as 0.0 and is rejected by the first check as a missing
        // amount.
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }
        try {
            // An empty minAmount parses as 0.0, so until limits load only a positive amount is
            // required.
            minimumAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minimumAmount = 0.0;
        }
        PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) lvPaymentModes.getAdapter();
        int selectedPosition = -1;
        // A null adapter (settings not loaded) keeps -1 and produces the select-mode toast.
        if (paymentModeAdapter != null) {
            selectedPosition = paymentModeAdapter.selectedPosition;
        }

        Boolean flag;
        // Only the first failing rule is reported. For example, 75 with a minimum of "100" gets
        // the inst_1 hint, while 150 with no mode chosen gets the select-mode toast.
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
            // Unlike the other fields sent from this screen, the amount is passed through
            // AppHelper.encryptString before being sent to create the order.
            params.put("amount", AppHelper.encryptString(txtUPIAmount.getText().toString().trim()));

            // requestCode is not changed here. The activity is handed to ApiResponseHandler as
            // both listener and PaymentView, along with the fixed value 8.
            new ApiResponseHandler(
                    AddMoneyCashfreeNew.this,
                    AddMoneyCashfreeNew.this,
                    ApiUrls.CREATE_ORDER,
                    params,
                    this,
                    (Boolean)true,
                    8
            ).execute();
        }
    }

    /**
     * Builds the parameter map for CFPaymentService and starts checkout with the given token and
     * stage. The amount is reread from the text field, so it matches the validated value only if
     * the field has not been edited since.
     */
    @Override
    public final void startPayment(String appID, String orderID, String callbackUrl, String token, String stage) {
        HashMap<String, String> params = new HashMap<>();
        params.put(CFPaymentService.PARAM_APP_ID, appID);
        params.put(CFPaymentService.PARAM_ORDER_ID, orderID);
        params.put(CFPaymentService.PARAM_ORDER_CURRENCY, "INR");
        params.put(CFPaymentService.PARAM_ORDER_AMOUNT, txtUPIAmount.getText().toString().trim());
        params.put(CFPaymentService.PARAM_ORDER_NOTE, "Add Money to Wallet");
        // Name, phone and email come from AppHelper.currentUser, so a user must be loaded before
        // this runs.
        params.put(CFPaymentService.PARAM_CUSTOMER_NAME, AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        params.put(CFPaymentService.PARAM_CUSTOMER_PHONE, AppHelper.currentUser.getMobile());
        params.put(CFPaymentService.PARAM_CUSTOMER_EMAIL, AppHelper.currentUser.getEmail());
        params.put(CFPaymentService.PARAM_NOTIFY_URL, callbackUrl);
        PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter)lvPaymentModes.getAdapter();
        // Needs a non-negative selection, because getItem(-1) would throw. onPayAmountClick only
        // sends the create-order request after checking this.
        int selectedPosition = paymentModeAdapter.selectedPosition;
        params.put(CFPaymentService.PARAM_PAYMENT_OPTION, paymentModeAdapter.getItem(selectedPosition).code);
        // The theme colour resource and white are passed to the SDK as the two colour arguments.
        String color = getResources().getString(R.string.theme_color);
        CFPaymentService.getCFPaymentServiceInstance().doPayment(this, params, token, stage, color, "#FFFFFF");
    }

    /**
     * Handles the SDK's checkout result. Only request code 0 is examined, and results without data
     * or extras are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0) {
            if( data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null){
                    // txStatus is compared without regard to case, so "success" also counts. Every
                    // other status takes the failure path.
                    if(bundle.getString("txStatus").equalsIgnoreCase("SUCCESS")) {
                        HashMap<String, String> params = new HashMap<>();
                        // Each non-null string extra from the result bundle is encrypted and
                        // forwarded under its own key, so the server receives every field the SDK
                        // returned.
                        for (String key : bundle.keySet()) {
                            if(bundle.getString(key) != null) {
                                params.put(key, AppHelper.encryptString(bundle.getString(key)));
                            }
                        }

                        // this.requestCode is needed because the parameter of the same name
                        // shadows the field. Setting it routes the verify answer to the
                        // REQUEST_PAY_AMOUNT branch.
                        this.requestCode = REQUEST_PAY_AMOUNT;
                        new ApiRequest(
                                AddMoneyCashfreeNew.this, AddMoneyCashfreeNew.this, ApiUrls.VERIFY_PAYMENT,
                                params, AddMoneyCashfreeNew.this, true
                        ).execute();
                    } else {
                        // A failure message is shown only when txMsg is present and non-empty;
                        // otherwise the screen stays as it is without feedback.
                        String msg = bundle.getString("txMsg");
                        if (msg != null && !msg.equals(""))
                            AppHelper.showToast(AddMoneyCashfreeNew.this, msg);
                    }
                }
            }
        }
    }
}
