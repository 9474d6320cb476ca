/*
 * Runs the payment step of checkout. It takes the cart, address, delivery charges and order total
 * from the launching intent, then asks the server for the wallet balance and which payment modes
 * are on. When Order Now is tapped, the checked radio button picks one of three paths. Wallet
 * checks the balance against the total on the device, then places a prepaid order. Online asks the
 * server for a Razorpay order, opens checkout in onOrderCreated, and places the order from
 * onPaymentSuccess. Cash on delivery places the order at once. placeOrder prices every item and
 * posts the encrypted request, and onResponse closes the screen with RESULT_OK only when the order
 * is placed. orderTotal, walletBalance and paymentId are shared by these callbacks.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import store.PaymentType;
import app.store.TabCodes;
import app.tracker.ApiResponseHandler;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.payment_gateway.razorpay.RazorpayCheckout;
import com.fennotro.payment_gateway.razorpay.RazorpayOrderRequest;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gateway.OrderListener;
import payment.PaymentMenuListener;

/**
 * One activity is the listener for the server requests, the payment-menu and wallet-balance
 * callbacks, and the Razorpay result. Each asynchronous step therefore calls back into this same
 * instance.
 */
public class PaymentActivity extends AppCompatActivity implements OrderListener, PaymentResultWithDataListener, MessageCallback, ResponseListener, PaymentMenuListener {

    public RadioButton rbWallet, rbOnline, rbCOD;
    public TextView tvTotalAmount;
    public RoundRectView orderNowView;

    /**
     * Filled from the intent extras. If any of the four extras is missing, the list stays empty,
     * address stays null, and the total label is not set.
     */
    public ArrayList<Cart> cartList = new ArrayList<>();
    public Address address;
    /**
     * Amounts are kept as text and only parsed into BigDecimal where they are used. Any value that
     * fails to parse counts as zero.
     */
    public String orderTotal = "0", deliveryCharges = "0", walletBalance = "0", paymentId = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        getSupportActionBar().setTitle(R.string.payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rbWallet = findViewById(R.id.rbWallet);
        rbOnline = findViewById(R.id.rbOnline);
        rbCOD = findViewById(R.id.rbCOD);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        orderNowView = findViewById(R.id.orderNowView);

        Intent intent = getIntent();
        // All four extras must be present together. Otherwise none of them is read and the
        // defaults stay.
        if (intent.hasExtra("CartList") && intent.hasExtra("DeliveryCharges") && intent.hasExtra("OrderTotal") && intent.hasExtra("Address")){
            cartList = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            deliveryCharges = intent.getStringExtra("DeliveryCharges");
            orderTotal = intent.getStringExtra("OrderTotal");
            address = (Address) intent.getSerializableExtra("Address");
            tvTotalAmount.setText(orderTotal);
        }

        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The balance comes from onMessage. Until that callback arrives, walletBalance is
                // still "0", so any positive total is rejected as low balance.
                if (rbWallet.isChecked()){
                    BigDecimal total;
                    try {
                        total = new BigDecimal(walletBalance);
                    } catch (Exception e){
                        total = BigDecimal.ZERO;
                    }
                    BigDecimal orderTotal;
                    try {
                        orderTotal = new BigDecimal(PaymentActivity.this.orderTotal);
                    } catch (Exception e){
                        orderTotal = BigDecimal.ZERO;
                    }
                    // Example: balance "450" against total "499" gives -1 and shows the toast. A
                    // balance equal to the total is enough.
                    if(total.compareTo(orderTotal) < 0){
                        AppHelper.showToast(PaymentActivity.this, getResources().getString(R.string.your_wallet_balance_is_low));
                    } else {
                        // Reached only when the balance covers the total. No Razorpay details go
                        // with this order; paymentId is sent as well, but it is empty unless an
                        // earlier online attempt set it.
                        placeOrder(PaymentType.PREPAID.toString(), TabCodes.DELIVERED.toString(), "");
                    }
                } else if (rbOnline.isChecked()){
                    HashMap<String, String> data = new HashMap<>();
                    // Only the total goes to the server to create the Razorpay order. The server's
                    // reply arrives in onOrderCreated.
                    data.put("amount", AppHelper.encryptString(orderTotal));
                    new RazorpayOrderRequest(PaymentActivity.this, PaymentActivity.this, ApiUrls.CREATE_RAZORPAY_ORDER, data, PaymentActivity.this, true).send();
                } else if (rbCOD.isChecked()){
                    // Cash on delivery sends empty Razorpay details, like the wallet path, but
                    // with a different pair of type codes.
                    placeOrder(PaymentType.CASH_ON_DELIVERY.toString(), TabCodes.CANCELLED.toString(), "");
                }
            }
        });

        // Loads the wallet balance (onMessage) and which payment modes are available
        // (showPaymentMenu).
        new ApiResponseHandler(this, this, PaymentActivity.this, true, 3).execute();
    }

    @Override
    public final void onMessage(String counter) {
        // The callback's argument is kept as the wallet balance. The click handler later parses
        // it, and the wallet radio label shows it after the rupee sign.
        walletBalance = counter;
        rbWallet.setText(getResources().getString(R.string.wallet) + " (" + getResources().getString(R.string.rupee) + counter + ")");
    }

    @Override
    public final void showPaymentMenu(Boolean walletVisibility, Boolean codVisibility, Boolean onlineVisibility, Boolean walletEnable, Boolean codEnable, Boolean onlineEnable, String walletMessage, String codMessage, String onlineMessage, String walletAmount, Boolean walletAmountVisibility, String walletLabel) {
        // GONE rather than INVISIBLE, so the online option takes no space when the server turns it
        // off. Nothing else in the menu arguments is used here.
        rbOnline.setVisibility(onlineVisibility ? View.VISIBLE : View.GONE);
    }

    public final void placeOrder(String orderType, String paymentType, String razorpayDetails){
        // Every field, including the item list serialised as JSON text, goes through
        // AppHelper.encryptString before it is put into the request map.
        HashMap<String, String> data = new HashMap<>();
        data.put("order_type", AppHelper.encryptString(orderType));
        data.put("payment_type", AppHelper.encryptString(paymentType));
        data.put("total_amount", AppHelper.encryptString(orderTotal));
        data.put("delivery_charges", AppHelper.encryptString(deliveryCharges));
        data.put("razorpay_payment_details", AppHelper.encryptString(razorpayDetails));
        data.put("name", AppHelper.encryptString(address.getName()));
        data.put("mobile_number", AppHelper.encryptString(address.getMobileNumber()));
        data.put("address", AppHelper.encryptString(address.getAddress()));
        data.put("city", AppHelper.encryptString(address.getCity()));
        data.put("district", AppHelper.encryptString(address.getDistrict()));
        data.put("state", AppHelper.encryptString(address.getState()));
        data.put("pincode", AppHelper.encryptString(address.getPincode()));
        data.put("payment_id", AppHelper.encryptString(paymentId));

        // These sums are built up across the loop and sent as the order-level product total and
        // discount.
        BigDecimal productAmount = BigDecimal.ZERO, discountAmount = BigDecimal.ZERO;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < cartList.size(); i++){
            Cart cart = cartList.get(i);
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("product_details_id", cart.getProduct_details_id());
                jsonObject.put("quantity", cart.getQuantity());
                jsonObject.put("unit_price", cart.getUnit_price());
                jsonObject.put("discount_rate", cart.getDiscount());

                BigDecimal unitPrice;
                try {
                    unitPrice = new BigDecimal(cart.getUnit_price());
                } catch (Exception e){
                    unitPrice = BigDecimal.ZERO;
                }
                BigDecimal discount;
                try {
                    discount = new BigDecimal(cart.getDiscount());
                } catch (Exception e){
                    discount = BigDecimal.ZERO;
                }
                BigDecimal quantity;
                try {
                    quantity = new BigDecimal(cart.getQuantity());
                } catch (Exception e){
                    quantity = BigDecimal.ZERO;
                }
                // Example: unit price 200, discount 15, quantity 3. Gross is 600. The discounted
                // unit price is 200 − 30 = 170, so the line total is 510 and the item discount is
                // 90. A 15% discount on 99 gives 84.15, which rounds to 84 at scale 0.
                BigDecimal unitAmount = unitPrice.multiply(quantity);
                BigDecimal discountUnitPrice = unitPrice;
                // The discount applies only when the rate is above zero. A zero, negative or
                // unparsable rate keeps the full unit price.
                if(discount.compareTo(BigDecimal.ZERO) == 1){
                    discountUnitPrice = discountUnitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                }
                BigDecimal totalAmount = discountUnitPrice.multiply(quantity);

                BigDecimal itemDiscount = unitAmount.subtract(totalAmount);
                discountAmount = discountAmount.add(itemDiscount);

                productAmount = productAmount.add(totalAmount);

                // Only one tax kind is filled in per item. The rates of the kind not charged are
                // sent as "0", with zero amounts.
                String cgst = "0", sgst = "0", igst = "0";
                BigDecimal igstAmount = BigDecimal.ZERO, cgstAmount = BigDecimal.ZERO, sgstAmount = BigDecimal.ZERO;
                // An address state of Maharashtra, in any case, splits the tax into CGST and SGST.
                // Every other state gets IGST.
                if(address.getState().equalsIgnoreCase("Maharashtra")){
                    cgst = cart.getCgst_rate();
                    sgst = cart.getSgst_rate();

                    BigDecimal cgstRate;
                    try {
                        cgstRate = new BigDecimal(cart.getCgst_rate());
                    } catch (Exception e){
                        cgstRate = BigDecimal.ZERO;
                    }
                    BigDecimal sgstRate;
                    try {
                        sgstRate = new BigDecimal(cart.getSgst_rate());
                    } catch (Exception e){
                        sgstRate = BigDecimal.ZERO;
                    }

                    // Prices include tax, so the base is taken out of the line total. Example:
                    // total 510 with CGST 9 and SGST 9 divides 51000 by 118, which gives 432.20.
                    // CGST is then 9 × 432.20 / 100 = 38.898, which rounds to 38.90, and SGST is
                    // the same.
                    BigDecimal totalGSTRate = new BigDecimal(100).add(cgstRate).add(sgstRate);

                    BigDecimal gstBasePrice = totalAmount.multiply(new BigDecimal(100))
                            .divide(totalGSTRate, 2, RoundingMode.HALF_UP)
                            .setScale(2, RoundingMode.HALF_UP);

                    if (cgstRate.compareTo(BigDecimal.ZERO) == 1) {
                        cgstAmount = cgstRate.multiply(gstBasePrice).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                    if (sgstRate.compareTo(BigDecimal.ZERO) == 1) {
                        sgstAmount = sgstRate.multiply(gstBasePrice).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                } else {
                    igst = cart.getIgst_rate();

                    BigDecimal igstRate;
                    try {
                        igstRate = new BigDecimal(cart.getIgst_rate());
                    } catch (Exception e){
                        igstRate = BigDecimal.ZERO;
                    }

                    BigDecimal totalIGSTRate = new BigDecimal(100).add(igstRate);

                    // Same tax-inclusive split as above, using the single rate. Example: total 510
                    // at IGST 18 gives a base of 432.20 and an IGST of 77.796, which rounds to
                    // 77.80.
                    BigDecimal igstBasePrice = totalAmount.multiply(new BigDecimal(100))
                            .divide(totalIGSTRate, 2, RoundingMode.HALF_UP)
                            .setScale(2, RoundingMode.HALF_UP);

                    if (igstRate.compareTo(BigDecimal.ZERO) == 1) {
                        igstAmount = igstRate.multiply(igstBasePrice).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // Trailing zeros are stripped and plain notation is used, so 90 is sent as "90"
                // and not in exponent form.
                jsonObject.put("discount_amount", itemDiscount.stripTrailingZeros().toPlainString());
                jsonObject.put("cgst_rate", cgst);
                jsonObject.put("sgst_rate", sgst);
                jsonObject.put("igst_rate", igst);
                jsonObject.put("igst_amount", igstAmount.toPlainString());
                jsonObject.put("cgst_amount", cgstAmount.toPlainString());
                jsonObject.put("sgst_amount", sgstAmount.toPlainString());
                jsonObject.put("total_amount", totalAmount.toPlainString());
                jsonArray.put(jsonObject);
            } catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
        data.put("total_product_amount", AppHelper.encryptString(productAmount.toPlainString()));
        data.put("total_discount", AppHelper.encryptString(discountAmount.toPlainString()));
        data.put("order_details_list", AppHelper.encryptString(jsonArray.toString()));

        // The result string comes back in onResponse, because this activity is passed as the
        // listener.
        new ApiRequest(this, this, ApiUrls.PLACE_ORDER, data, this, true).execute();
    }

    // Razorpay Starts
    @Override
    public final void onOrderCreated(String orderId, String paymentId) {
        // Stored so that the next placeOrder sends it as payment_id. The total is converted to
        // paise because checkout expects the smallest currency unit. Example: "499.50" becomes
        // 49950, and "500" becomes 50000, since toPlainString undoes the exponent that
        // stripTrailingZeros gives.
        this.paymentId = paymentId;
        BigDecimal orderTotal;
        try {
            orderTotal = new BigDecimal(this.orderTotal);
        } catch (Exception e){
            orderTotal = BigDecimal.ZERO;
        }
        String amountInPaise = orderTotal.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();

        new RazorpayCheckout(this, this, amountInPaise, orderId, true, true, true, true).open();
    }

    /**
     * The order id, payment id and signature from checkout are packed as JSON into
     * razorpay_payment_details for placeOrder. A PAYMENT_VERIFICATION_FAILED reply is then shown
     * by onResponse. If building the JSON fails, nothing is placed.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            String razorpayOrderId = paymentData.getOrderId();
            String razorpayPaymentId = paymentData.getPaymentId();
            String razorpaySignature = paymentData.getSignature();

            JSONObject verificationJson = new JSONObject();
            verificationJson.put("razorpay_order_id", razorpayOrderId);
            verificationJson.put("razorpay_payment_id", razorpayPaymentId);
            verificationJson.put("razorpay_signature", razorpaySignature);

            placeOrder(PaymentType.PREPAID.toString(), TabCodes.PENDING.toString(), verificationJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // The message starts with the generic error text, and a reason may be appended depending
        // on the error code i.
        String message = getResources().getString(R.string.error) + ": ";

        if (i == 0){
            message = message + getResources().getString(R.string.network_error);
        } else if (i == 0){
            message = message + getResources().getString(R.string.invalid_options);
        } else if (i == 0){
            message = message + getResources().getString(R.string.payment_cancelled);
        } else if (i == 0){
            message = message + getResources().getString(R.string.tls_error);
        }

        // A toast is shown for every checkout error, whatever the code. The screen stays open, so
        // the user can try again.
        AppHelper.showToast(this, message);
    }
    // Razorpay Ends

    @Override
    public final void onResponse(String s, boolean isError) {
        // Failed requests are ignored, and so is any status not listed below. In
        // those cases nothing is shown and the screen stays open.
        if(!isError){
            // Only ORDER_PLACED closes the screen: it sets RESULT_OK with an intent that names
            // BillingInformation as its target, then finishes. Every other listed status shows its
            // own toast.
            if(s.equals(ResponseStatus.ORDER_PLACED.toString())){
                setResult(RESULT_OK, new Intent(PaymentActivity.this, BillingInformation.class));
                finish();
            } else if(s.equals(ResponseStatus.ORDER_FAILED.toString())){
                AppHelper.showToast(this, getResources().getString(R.string.failed_to_place_order));
            } else if(s.equals(ResponseStatus.INSUFFICIENT_WALLET_BALANCE.toString())){
                AppHelper.showToast(this, getResources().getString(R.string.insufficient_balance_in_wallet));
            } else if(s.equals(ResponseStatus.RAZORPAY_DETAILS_EMPTY.toString())){
                AppHelper.showToast(this, getResources().getString(R.string.razorpay_api_details_empty));
            } else if(s.equals(ResponseStatus.PAYMENT_VERIFICATION_FAILED.toString())){
                AppHelper.showToast(this, getResources().getString(R.string.payment_verification_failed));
            } else if(s.equals(ResponseStatus.PAYMENT_MODE_NOT_FOUND.toString())){
                AppHelper.showToast(this, getResources().getString(R.string.payment_mode_not_found));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up arrow goes through the same Back handling, so it leaves this screen without
        // setting a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
