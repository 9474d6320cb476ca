/*
 * Runs a wallet top-up screen through Razorpay checkout as a fixed chain of server calls. On
 * creation it requests the minimum top-up amount. That reply triggers a request for the enabled
 * payment modes, which fill a selectable list. currentStep records which request is outstanding so
 * onResponse can tell the replies apart. A pay click validates the amount and the selected mode
 * and asks the server to create an order; onOrderPlaced turns the chosen mode into checkout flags
 * and opens checkout. A captured payment goes back to the server through verifyPayment, and a
 * reply with status 1 closes the screen.
 */
package com.fennotro.payment_gateway.razorpay;

import app.click.InputHelper;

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

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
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
import app.response.ResponseHandler;
import app.payment.OrderView;

public class AddMoneyRazorpay extends AppCompatActivity implements ResponseListener, OrderView, PaymentResultWithDataListener {

    public EditText amountField;
    public Button payButton;
    public TextView infoText;
    public ListView paymentModesList;

    /**
     * Lowest accepted amount as plain text (for example "500"), taken from the lock reply; it
     * stays empty until that reply is parsed.
     */
    public String lockedAmount = "";
    /**
     * Tells onResponse which request it is waiting for. It must be set before each request is
     * sent, since onResponse receives only the body and a network flag.
     */
    public Integer currentStep = 0;
    /**
     * Step markers compared by value in onResponse; the numbers only need to differ from one
     * another.
     */
    public final Integer STEP_FETCH_LOCK = 7, STEP_ADD_MONEY = 1, STEP_FETCH_MODES = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_razorpay);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Checkout.preload(getApplicationContext());

        amountField = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        infoText = findViewById(R.id.text1);
        paymentModesList = findViewById(R.id.lvPaymentModes);

        // The step is set before the request goes out so the lock reply is routed to the first
        // branch of onResponse.
        currentStep = STEP_FETCH_LOCK;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true).execute();

        ViewUtils.styleView(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }
    }

    // Pays the amount (called by button click)
    public void onPayAmountClick(View view) {

        // Unparseable input becomes 0.0, so it fails the positive-amount check instead of
        // throwing.
        Double amt, lockedAmt;
        try {
            amt = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amt = 0.0;
        }
        try {
            // Until the lock reply is parsed, lockedAmount is not a number, so lockedAmt falls
            // back to 0.0 and only a positive amount is required.
            lockedAmt = Double.parseDouble(lockedAmount);
        } catch (Exception e) {
            lockedAmt = 0.0;
        }
        // Index of the selected payment mode, -1 if none is selected
        int selectedMode = -1;
        // The adapter is attached only after the payment-modes reply is parsed; until then, or if
        // that reply failed, no mode counts as selected.
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModesList.getAdapter();
        if (adapter != null) {
            selectedMode = adapter.selectedIndex;
        }

        Boolean cancel;
        // The checks run in order and stop at the first failure: a non-positive amount, then an
        // amount below the lock, then no mode chosen. Example: with a lock of 500, entering 300
        // shows the lock message, and entering 600 with no row tapped shows the select-mode toast.
        if (amt.compareTo(0.0) <= 0) {
            cancel = true;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amt.compareTo(lockedAmt) < 0) {
            cancel = true;
            amountField.setError(getResources().getString(R.string.inst_1, lockedAmount));
            amountField.requestFocus();
        } else if (selectedMode < 0) {
            cancel = true;
            AppHelper.showToast(AddMoneyRazorpay.this, getResources().getString(R.string.please_select_payment_mode));
        } else {
            cancel = false;
        }
        if (!cancel) {
            HashMap<String, String> params = new HashMap<>();
            // The order is created from the text in the field now; onOrderPlaced and
            // verifyPayment read the field again, so editing it in between changes the amount used
            // later.
            params.put("amount", AppHelper.encryptString(amountField.getText().toString().trim()));

            // The request is given this activity as its OrderView, the interface whose
            // onOrderPlaced opens checkout for the new order id.
            new ResponseHandler(AddMoneyRazorpay.this, this, ApiUrls.CREATE_ORDER, params, this, true, 12).execute();
        }
    }

    // Method called when Razorpay payment is captured
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // Only forwards checkout's three identifiers; success is shown only once the ADD_MONEY
            // reply reports status 1.
            verifyPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method called when Razorpay payment throws error
    @Override
    public void onPaymentError(int errorCode, String response, PaymentData paymentData) {
        // Starts from the generic error label. The four known checkout codes each append a
        // specific reason, and any other code shows only the label and separator.
        String error = getResources().getString(R.string.error) + ": ";
        if (errorCode == Checkout.NETWORK_ERROR) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.network_error)).toString();
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.invalid_options)).toString();
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.payment_cancelled)).toString();
        } else if (errorCode == Checkout.TLS_ERROR) {
            error = InputHelper.stringBuilderOf(error).append(getResources().getString(R.string.tls_error)).toString();
        }
        AppHelper.showToast(AddMoneyRazorpay.this, error);
    }

    @Override
    public final void onOrderPlaced(String orderID){

        BigDecimal amt;
        try {
            amt = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amt = BigDecimal.ZERO;
        }
        // Converts the field to hundredths as a plain integer string. "12.5" gives 1250.0, which
        // is stripped to 1.25E+3 and printed as "1250"; an unparseable field gives "0".
        String apiAmt = amt.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModesList.getAdapter();
        // Reads the row that was picked when the order was requested; onPayAmountClick sends the
        // order only once selectedIndex is at least 0.
        PaymentMode selectedPaymentMode = (PaymentMode) adapter.getItem(adapter.selectedIndex);
        RazorpayCheckout yc;

        // Each mode id turns on exactly one of the four checkout flags, in the order that
        // onPaymentOptions in RazorpayAddMoney passes them (net banking, cards, UPI, wallet).
        // Credit card (10) and debit card (11) both map to the cards flag, and an unknown id
        // leaves checkout unopened.
        switch (selectedPaymentMode.id) {
            case 7:
                yc = new RazorpayCheckout(this, this, apiAmt, orderID, true, false, false, false);
                break;
            case 8:
                yc = new RazorpayCheckout(this, this, apiAmt, orderID, false, false, false, true);
                break;
            case 9:
                yc = new RazorpayCheckout(this, this, apiAmt, orderID, false, false, true, false);
                break;
            case 10:
                yc = new RazorpayCheckout(this, this, apiAmt, orderID, false, true, false, false);
                break;
            case 11:
                yc = new RazorpayCheckout(this, this, apiAmt, orderID, false, true, false, false);
                break;
            default:
                return;
        }

        yc.open();
    }

    // Verify payment
    public final void verifyPayment(String orderID, String paymentID, String signature) {
        // Switches the step before sending so the verification reply is handled by the add-money
        // branch of onResponse.
        currentStep = STEP_ADD_MONEY;

        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppHelper.encryptString(amountField.getText().toString().trim()));
        // The order id, payment id and signature come straight from checkout's PaymentData, passed
        // in by onPaymentSuccess.
        params.put("razorpay_order_id", AppHelper.encryptString(orderID));
        params.put("razorpay_payment_id", AppHelper.encryptString(paymentID));
        params.put("razorpay_signature", AppHelper.encryptString(signature));

        new ApiRequest(AddMoneyRazorpay.this, this, ApiUrls.ADD_MONEY, params, this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // Got response of API
    @Override
    public final void onResponse(String response, boolean isNetworkError) {
        // Replies are routed by the current value of currentStep, not by anything in their
        // content.
        if (currentStep.compareTo(STEP_FETCH_LOCK) == 0) {
            try {
                BigDecimal lockAmt;
                JSONObject jsonObject = new JSONObject(response);

                try {
                    // A missing or non-numeric lock counts as zero. Stripping trailing zeros then
                    // prints "500.00" as "500" and zero as "0".
                    lockAmt = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    lockAmt = BigDecimal.ZERO;
                }
                lockedAmount = lockAmt.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reply was not JSON, in which case it shows whatever lockedAmount
            // already held.
            infoText.setText(getResources().getString(R.string.inst_1, lockedAmount));

            // Moves straight on to the payment-modes request, so the list is filled only after the
            // lock reply has come back.
            currentStep = STEP_FETCH_MODES;

            HashMap<String, String> params = new HashMap<>();
            new ApiRequest(this, this, ApiUrls.PAYMENT_MODES, params, this, true).execute();
        } else if (currentStep.compareTo(STEP_ADD_MONEY) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" means the top-up was accepted: a toast is shown and the screen
                // closes. Any other status shows the server's message and keeps the screen open.
                if (jsonObject.getString("status").equals("1")) {
                    AppHelper.showToast(AddMoneyRazorpay.this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(AddMoneyRazorpay.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unparseable reply shows the generic error, with the network reason appended
                // when the request layer reported a network failure.
                String error = getResources().getString(R.string.error);
                if (isNetworkError) {
                    error = InputHelper.stringBuilderOf(error + ": ").append(getResources().getString(R.string.network_error)).toString();
                }
                AppHelper.showToast(AddMoneyRazorpay.this, error);
            }
        } else if (currentStep.compareTo(STEP_FETCH_MODES) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Each flag is on only for the exact string "1". Any missing key throws
                // JSONException, so no adapter is set and no mode can be selected.
                Boolean isNetbankingActive = jsonObject.getString("pgw_netbanking").equals("1");
                Boolean isCardActive = jsonObject.getString("pgw_card").equals("1");
                Boolean isUPIActive = jsonObject.getString("pgw_upi").equals("1");
                Boolean isWalletActive = jsonObject.getString("pgw_wallet").equals("1");
                Boolean isCreditCardActive = jsonObject.getString("pgw_credit_card").equals("1");

                String pgw_nb_msg = jsonObject.getString("pgw_nb_msg");
                String pgw_cc_msg = jsonObject.getString("pgw_cc_msg");
                String pgw_dc_msg = jsonObject.getString("pgw_dc_msg");
                String pgw_upi_msg = jsonObject.getString("pgw_upi_msg");
                String pgw_wallet_msg = jsonObject.getString("pgw_wallet_msg");

                // Rows are added in a fixed order (UPI, net banking, credit card, debit card,
                // wallet) with ids 9, 7, 10, 11 and 8, which onOrderPlaced later switches on.
                ArrayList<PaymentMode> paymentModesArray = new ArrayList<>();
                if (isUPIActive) {
                    paymentModesArray.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, pgw_upi_msg));
                }
                if (isNetbankingActive) {
                    paymentModesArray.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, pgw_nb_msg));
                }
                if (isCreditCardActive){
                    paymentModesArray.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, pgw_cc_msg));
                }
                if (isCardActive) {
                    paymentModesArray.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, pgw_dc_msg));
                }
                if (isWalletActive) {
                    paymentModesArray.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, pgw_wallet_msg));
                }
                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(AddMoneyRazorpay.this, paymentModesArray);
                paymentModesList.setAdapter(paymentModeAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws each payment mode as a row and tracks the one that was tapped. selectedIndex is a
     * position in items, -1 until a row is tapped, and onPayAmountClick and onOrderPlaced read it
     * directly.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {
        public int layoutResourceId;
        public ArrayList<PaymentMode> items;
        public Context context;
        public int selectedIndex = -1;

        public PaymentModeAdapter(Context context, ArrayList items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.payment_mode_view;
            this.items = items;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and its look is set entirely from the current
            // item and selectedIndex.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);
            ImageView ivImage = view.findViewById(R.id.ivImage);
            TextView tvPaymentMode = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            PaymentMode paymentModes = (PaymentMode) items.get(position);
            ivImage.setImageResource(paymentModes.iconRes);
            tvPaymentMode.setText(paymentModes.titleRes);
            tvMessage.setText(paymentModes.message);

            // The selected row gets the primary-coloured border and its triangle marker; every
            // other row gets the gray border with the marker hidden.
            if (selectedIndex == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped position and redraws the list so the highlight moves from
                    // the old row to the new one.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.styleView(view);

            return view;
        }
    }

    /**
     * One payment choice; id picks the checkout flags in onOrderPlaced.
     */
    public final class PaymentMode {
        public int id;
        public int titleRes;
        public int iconRes;
        /**
         * Text from the modes reply, shown under the title in the row.
         */
        public String message;

        public PaymentMode(int id, int iconRes, int titleRes, String message) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.message = message;
        }
    }

}
