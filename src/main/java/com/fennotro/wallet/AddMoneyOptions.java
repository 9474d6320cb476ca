/*
 * Shows a grid of ways to add money to the wallet, built from two server calls made one after the
 * other. onCreate posts the payment-limits request, and the first response is stored as a JSON
 * array. A second request then fetches payment settings, whose "1" flags decide which options go
 * into the list. Each option looks up its minimum and maximum from the stored limits by mode
 * number and, for gateway options, by gateway key. currentStep tells onResponse which of the two
 * replies it is handling. Tapping a tile opens AddMoneyNew with that option and the three gateway
 * keys, then closes this screen.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.PaymentOption;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;

public class AddMoneyOptions extends AppCompatActivity implements ResponseListener {

    /**
     * Tracks which reply onResponse should expect next. It starts at 0, which matches neither
     * branch, so a reply arriving before onCreate sets it is ignored.
     */
    public Integer currentStep = 0;
    /**
     * These two values are only ever compared with currentStep, so all they need is to differ from
     * each other and from the starting 0.
     */
    public final Integer stepFetchLimits = 1, stepBuildOptions = 6;

    public GridView optionsGrid;
    /**
     * The keys stay empty until the settings reply is parsed. They are then put into gateway
     * options, used as the api_id match in the limit lookups, and passed to the next screen on
     * tap.
     */
    public String paytmApiKey = "", payuApiKey = "", razorpayApiKey = "";
    /**
     * Stays empty until the limits reply parses. Against an empty array, both lookups return
     * "0.00".
     */
    public JSONArray paymentLimits = new JSONArray();

    /**
     * Scans the limits in order, and the first entry that matches wins. An entry matches when its
     * payment_mode string equals the decimal form of paymentMode, and when api_id is either null
     * or equal to the entry's api_id. For example, with mode 9 and key "k", an entry
     * {payment_mode:"9", api_id:"x"} is skipped, and a later {payment_mode:"9", api_id:"k",
     * min_amount:"100"} gives "100". With a null api_id, the first entry for the mode is taken
     * whatever its key. With no match, the result is "0.00".
     */
    public final String getMinAmount(int paymentMode, String api_id) {
        String min_amount = "0.00";
        try {
            for (int i = 0; i < paymentLimits.length(); i++) {
                JSONObject limit = paymentLimits.getJSONObject(i);

                // Both keys are read from every entry scanned, whether or not it matches. If
                // either is absent, getString throws, the catch below ends the scan, and the
                // default is returned even when a later entry would have matched.
                String paymentModeId = limit.getString("payment_mode");
                String amount = limit.getString("min_amount");

                if (String.valueOf(paymentMode).equals(paymentModeId)) {
                    // Short-circuiting means the entry's api_id is read only for keyed lookups, so
                    // entries without an api_id still work for null lookups.
                    if (api_id == null || api_id.equals(limit.getString("api_id"))) {
                        min_amount = amount;

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min_amount;
    }

    /**
     * Works exactly like getMinAmount and walks the same entries, but returns the max_amount of
     * the first match. An entry scanned before the match that lacks max_amount also ends the scan
     * with "0.00".
     */
    public final String getMaxAmount(int paymentMode, String api_id) {
        String max_amount = "0.00";
        try {
            for (int i = 0; i < paymentLimits.length(); i++) {
                JSONObject limit = paymentLimits.getJSONObject(i);

                String paymentModeId = limit.getString("payment_mode");
                String amount = limit.getString("max_amount");

                if (String.valueOf(paymentMode).equals(paymentModeId)) {
                    if (api_id == null || api_id.equals(limit.getString("api_id"))) {
                        max_amount = amount;

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return max_amount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        optionsGrid = findViewById(R.id.gvOptions);

        // The step is set before the request goes out, so the reply is routed to the limits branch
        // of onResponse.
        currentStep = stepFetchLimits;
        HashMap<String, String> params = new HashMap<>();
        // The only parameter is the current user's type, passed through AppHelper.encryptString
        // before it is sent.
        params.put("customer_type", AppHelper.encryptString(AppHelper.currentUser.getType()));
        new ApiRequest(this, this, ApiUrls.PAYMENT_LIMITS, params, this, Boolean.TRUE).postRequest();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The payment limits are loaded first, then the enabled payment options.
        if (!isError) {
            // compareTo returning 0 means the boxed values are equal. Error replies never reach
            // this point, because the isError check above drops them.
            if (currentStep.compareTo(stepBuildOptions) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each flag is true only for the exact string "1". If any key is absent,
                    // getString throws, control jumps to the catch at the end, and no adapter is
                    // set, so the grid stays empty.
                    Boolean upi = jsonObject.getString("upi").equals("1");
                    Boolean upi_apps = jsonObject.getString("upi_apps").equals("1");
                    String pgw_msg = jsonObject.getString("pgw_msg");
                    String upi_msg = jsonObject.getString("upi_msg");
                    String upi_app_msg = jsonObject.getString("upi_app_msg");
                    Boolean icici_bank = jsonObject.getString("icici_bank").equals("1");
                    String icici_bank_msg = jsonObject.getString("icici_bank_msg");
                    Boolean collect_pay = jsonObject.getString("collect_pay").equals("1");
                    Boolean qr = jsonObject.getString("qr").equals("1");
                    Boolean pgw_status = jsonObject.getString("pgw_status").equals("1");
                    Boolean pgw_netbanking = jsonObject.getString("pgw_netbanking").equals("1");
                    Boolean pgw_card = jsonObject.getString("pgw_card").equals("1");
                    Boolean pgw_upi = jsonObject.getString("pgw_upi").equals("1");
                    Boolean pgw_wallet = jsonObject.getString("pgw_wallet").equals("1");
                    Boolean pgw_credit_card = jsonObject.getString("pgw_credit_card").equals("1");
                    String pgw_nb_msg = jsonObject.getString("pgw_nb_msg");
                    String pgw_wallet_msg = jsonObject.getString("pgw_wallet_msg");
                    String pgw_upi_msg = jsonObject.getString("pgw_upi_msg");
                    String pgw_cc_msg = jsonObject.getString("pgw_cc_msg");
                    String pgw_dc_msg = jsonObject.getString("pgw_dc_msg");
                    Boolean paytm = jsonObject.getString("paytm").equals("1");
                    String paytm_message = jsonObject.getString("paytm_message");
                    Boolean paytm_nb = jsonObject.getString("paytm_nb").equals("1");
                    Boolean paytm_dc = jsonObject.getString("paytm_dc").equals("1");
                    Boolean paytm_upi = jsonObject.getString("paytm_upi").equals("1");
                    Boolean paytm_wallet = jsonObject.getString("paytm_wallet").equals("1");
                    Boolean paytm_cc = jsonObject.getString("paytm_cc").equals("1");
                    String pytm_nb_msg = jsonObject.getString("pytm_nb_msg");
                    String pytm_cc_msg = jsonObject.getString("pytm_cc_msg");
                    String pytm_dc_msg = jsonObject.getString("pytm_dc_msg");
                    String pytm_upi_msg = jsonObject.getString("pytm_upi_msg");
                    Boolean razor_gateway = jsonObject.getString("razor_gateway").equals("1");
                    Boolean razor_nb = jsonObject.getString("razor_nb").equals("1");
                    Boolean razor_cc = jsonObject.getString("razor_cc").equals("1");
                    Boolean razor_dc = jsonObject.getString("razor_dc").equals("1");
                    Boolean razor_upi = jsonObject.getString("razor_upi").equals("1");
                    Boolean razor_wallet = jsonObject.getString("razor_wallet").equals("1");
                    Boolean vpa = jsonObject.getString("vpa").equals("1");
                    String razor_nb_msg = jsonObject.getString("razor_nb_msg");
                    String razor_cc_msg = jsonObject.getString("razor_cc_msg");
                    String razor_dc_msg = jsonObject.getString("razor_dc_msg");
                    String razor_upi_msg = jsonObject.getString("razor_upi_msg");
                    String razor_wallet_msg = jsonObject.getString("razor_wallet_msg");
                    String vpa_msg = jsonObject.getString("vpa_msg");
                    // The keys are kept in fields rather than locals because the adapter's click
                    // listener reads them later, after this method has returned.
                    paytmApiKey = jsonObject.getString("paytm_api");
                    payuApiKey = jsonObject.getString("payu_api");
                    razorpayApiKey = jsonObject.getString("razorpay_api");

                    // The order of the adds fixes the grid order: plain UPI modes first, then
                    // gateway UPI and VPA, collect pay, then netbanking, credit card, debit card
                    // and wallet per gateway, and bank transfer last.
                    ArrayList<PaymentOption> options = new ArrayList<>();
                    if (upi) {
                        options.add(new PaymentOption(1, "Open UPI Payment", R.drawable.m2_upi, upi_msg, null, getMinAmount(1, null), getMaxAmount(1, null)));
                    }
                    if (upi_apps) {
                        options.add(new PaymentOption(2, "UPI App Payment", R.drawable.m2_upi, upi_app_msg, null, getMinAmount(2, null), getMaxAmount(2, null)));
                    }
                    if (icici_bank) {
                        options.add(new PaymentOption(3, "ICICI UPI", R.drawable.m2_upi, icici_bank_msg, null, getMinAmount(3, null), getMaxAmount(3, null)));
                    }
                    // A gateway option needs both the gateway's master flag and the method flag.
                    // Three options share mode 9, so the gateway key passed to the lookups is what
                    // selects the right limits row.
                    if (pgw_status && pgw_upi) {
                        options.add(new PaymentOption(9, "PayUMoney UPI", R.drawable.m2_upi, pgw_upi_msg, payuApiKey, getMinAmount(9, payuApiKey), getMaxAmount(9, payuApiKey)));
                    }
                    if (paytm && paytm_upi) {
                        options.add(new PaymentOption(9, "Paytm UPI", R.drawable.m2_upi, pytm_upi_msg, paytmApiKey, getMinAmount(9, paytmApiKey), getMaxAmount(9, paytmApiKey)));
                    }
                    if (razor_gateway && razor_upi) {
                        options.add(new PaymentOption(9, "Razorpay UPI", R.drawable.m2_upi, razor_upi_msg, razorpayApiKey, getMinAmount(9, razorpayApiKey), getMaxAmount(9, razorpayApiKey)));
                    }
                    if (razor_gateway && vpa) {
                        options.add(new PaymentOption(12, "Razorpay VPA", R.drawable.m2_upi, vpa_msg, razorpayApiKey, getMinAmount(12, razorpayApiKey), getMaxAmount(12, razorpayApiKey)));
                    }
                    // Only the flag comes from the settings reply here. The displayed message is a
                    // string resource.
                    if (collect_pay) {
                        options.add(new PaymentOption(5, "Collect Pay Request", R.drawable.m2_upi, getResources().getString(R.string.collect_pay_request_msg), null, getMinAmount(5, null), getMaxAmount(5, null)));
                    }
                    if (pgw_status && pgw_netbanking) {
                        options.add(new PaymentOption(7, "PayUMoney Netbanking", R.drawable.m2_netbanking, pgw_nb_msg, payuApiKey, getMinAmount(7, payuApiKey), getMaxAmount(7, payuApiKey)));
                    }
                    if (paytm && paytm_nb) {
                        options.add(new PaymentOption(7, "Paytm Netbanking", R.drawable.m2_netbanking, pytm_nb_msg, paytmApiKey, getMinAmount(7, paytmApiKey), getMaxAmount(7, paytmApiKey)));
                    }
                    if (razor_gateway && razor_nb) {
                        options.add(new PaymentOption(7, "Razorpay Netbanking", R.drawable.m2_netbanking, razor_nb_msg, razorpayApiKey, getMinAmount(7, razorpayApiKey), getMaxAmount(7, razorpayApiKey)));
                    }
                    if (pgw_status && pgw_credit_card) {
                        options.add(new PaymentOption(10, "PayUMoney Credit Card", R.drawable.m2_credit_card, pgw_cc_msg, payuApiKey, getMinAmount(10, payuApiKey), getMaxAmount(10, payuApiKey)));
                    }
                    if (paytm && paytm_cc) {
                        options.add(new PaymentOption(10, "Paytm Credit Card", R.drawable.m2_credit_card, pytm_cc_msg, paytmApiKey, getMinAmount(10, paytmApiKey), getMaxAmount(10, paytmApiKey)));
                    }
                    if (razor_gateway && razor_cc) {
                        options.add(new PaymentOption(10, "Razorpay Credit Card", R.drawable.m2_credit_card, razor_cc_msg, razorpayApiKey, getMinAmount(10, razorpayApiKey), getMaxAmount(10, razorpayApiKey)));
                    }
                    if (pgw_status && pgw_card) {
                        options.add(new PaymentOption(11, "PayUMoney Debit Card", R.drawable.m2_debit_card, pgw_dc_msg, payuApiKey, getMinAmount(11, payuApiKey), getMaxAmount(11, payuApiKey)));
                    }
                    if (paytm && paytm_dc) {
                        options.add(new PaymentOption(11, "Paytm Debit Card", R.drawable.m2_debit_card, pytm_dc_msg, paytmApiKey, getMinAmount(11, paytmApiKey), getMaxAmount(11, paytmApiKey)));
                    }
                    if (razor_gateway && razor_dc) {
                        options.add(new PaymentOption(11, "Razorpay Debit Card", R.drawable.m2_debit_card, razor_dc_msg, razorpayApiKey, getMinAmount(11, razorpayApiKey), getMaxAmount(11, razorpayApiKey)));
                    }
                    if (pgw_status && pgw_wallet) {
                        options.add(new PaymentOption(8, "PayUMoney Wallet", R.drawable.m2_wallet_payment, pgw_wallet_msg, payuApiKey, getMinAmount(8, payuApiKey), getMaxAmount(8, payuApiKey)));
                    }
                    if (paytm && paytm_wallet) {
                        options.add(new PaymentOption(8, "Paytm Wallet", R.drawable.m2_wallet_payment, paytm_message, paytmApiKey, getMinAmount(8, paytmApiKey), getMaxAmount(8, paytmApiKey)));
                    }
                    if (razor_gateway && razor_wallet) {
                        options.add(new PaymentOption(8, "Razorpay Wallet", R.drawable.m2_wallet_payment, razor_wallet_msg, razorpayApiKey, getMinAmount(8, razorpayApiKey), getMaxAmount(8, razorpayApiKey)));
                    }
                    // Bank transfer is added with no flag check, so once the settings reply
                    // parses, the grid has at least one tile.
                    options.add(new PaymentOption(6, "Bank Transfer Request", R.drawable.ic_money_transfer, getResources().getString(R.string.manually_add_fund_request), null, getMinAmount(6, null), getMaxAmount(6, null)));

                    PaymentOptionAdapter adapter = new PaymentOptionAdapter(this, options);
                    optionsGrid.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentStep.compareTo(stepFetchLimits) == 0) {
                try {
                    // If the limits reply fails to parse, the catch leaves the step at
                    // stepFetchLimits and the settings request is never sent, so no options
                    // appear.
                    paymentLimits = new JSONArray(response);

                    // The step must change before the second request is posted, so that its reply
                    // is routed to the options branch.
                    currentStep = stepBuildOptions;
                    new ApiRequest(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), this, Boolean.TRUE).postRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The adapter is a non-static inner class so its click handler can read the activity's gateway
     * key fields and call startActivity and finish.
     */
    public final class PaymentOptionAdapter extends ArrayAdapter<PaymentOption> {
        public Context context;
        public int layoutResId;
        public ArrayList<PaymentOption> options;

        /**
         * The same ArrayList is passed to the superclass and kept here. getView reads items from
         * this field, not through getItem.
         */
        public PaymentOptionAdapter(Context context, ArrayList<PaymentOption> options) {
            super(context, R.layout.add_money_options_view, options);
            this.context = context;
            this.layoutResId = R.layout.add_money_options_view;
            this.options = options;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so each scroll
            // rebinds into a fresh view.
            View row = LayoutInflater.from(context).inflate(layoutResId, null);

            ImageView icon = row.findViewById(R.id.imageView);
            TextView tvTitle = row.findViewById(R.id.tvTitle);
            TextView tvMessage = row.findViewById(R.id.tvMessage);
            TextView tvMinimumAmount = row.findViewById(R.id.tvMinimumAmount);
            TextView tvMaximumAmount = row.findViewById(R.id.tvMaximumAmount);

            // option is effectively final, which lets the anonymous listener below capture the
            // item for this position.
            PaymentOption option = options.get(position);

            icon.setImageResource(option.getIcon());
            tvTitle.setText(option.getTitle());
            tvMessage.setText(option.getMessage());
            // The amounts are shown exactly as the lookup strings, so a missing limit appears as
            // "0.00".
            tvMinimumAmount.setText("Min. Amt. ₹ " + option.getMin_amt());
            tvMaximumAmount.setText("Max. Amt. ₹ " + option.getMax_amt());

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddMoneyNew.class);
                    // This putExtra overload only compiles if PaymentOption is Serializable or
                    // Parcelable. The three keys are sent separately, alongside the option that
                    // already carries its own key.
                    intent.putExtra("PaymentOption", option);
                    intent.putExtra("paytm_api", paytmApiKey);
                    intent.putExtra("payu_api", payuApiKey);
                    intent.putExtra("razorpay_api", razorpayApiKey);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so leaving AddMoneyNew
                    // does not return to it.
                    finish();
                }
            });

            return row;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
