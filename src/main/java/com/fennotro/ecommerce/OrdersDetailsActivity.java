/*
 * Screen for a single order: onCreate binds the views and, when the launching intent carries
 * "OrderID", stores it in onOrderAction and calls loadOrderDetails. Responses arrive in
 * onResponse, so requestType is set before each request and onResponse branches on it: code 1
 * renders the order header and one inflated row per product, code 2 opens the tracking sheet. The
 * details branch also stores orderDate and expectedDeliveryDate, which the tracking branch passes
 * on, so the sheet has them only after details have loaded. Cancelling goes through
 * confirmCancelOrder, whose confirm button posts the order id to the cancel URL.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.response.ResponseHandler;
import app.store.ActionCodeHolder;
import app.store.DetailsListener;
import store.OrderActionListener;
import app.store.OrderStatus;
import app.store.OrdersView;
import app.store.TabCodes;
import app.ui.OrderProductClickListener;
import app.ui.ReturnClickListener;
import app.ui.ReviewBottomSheet;
import app.ui.ReviewClickListener;
import app.ui.TrackOrderSheet;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogmodel.DialogButton;

import formatting.UnitFormatter;

public class OrdersDetailsActivity extends AppCompatActivity implements ResponseListener, DetailsListener, OrdersView, OrderActionListener {

    /**
     * onOrderAction holds the order id from the "OrderID" extra and is encrypted into the order_id
     * of the details, track and cancel requests; orderStatus, orderDate and expectedDeliveryDate
     * are filled by the details response and read later by the row logic and the tracking sheet.
     */
    public String onOrderAction = "", orderStatus = "", orderDate = "", expectedDeliveryDate = "";
    // Tells which request the next response in onResponse belongs to
    public Integer requestType = -1;
    /**
     * Set by loadOrderDetails, so it selects the order-rendering branch of onResponse.
     */
    public final Integer cancelRequestCode = 1;
    /**
     * Set by onTrackOrderClick; selects the branch that parses the response as a tracking array.
     */
    public final Integer trackRequestCode = 2;
    public TextView statusText, orderIdText, orderDateText, nameText, addressText, mobileText, amountText, deliveryChargesText, discountText, paymentModeText, paymentStatusText, totalPayableText;
    public LinearLayout productsLayout;
    public AppCompatButton cancelOrderButton, trackOrderButton;

    /**
     * orderNumber only fills the %s placeholder of the prompt; the cancel request itself sends the
     * encrypted onOrderAction.
     */
    public final void confirmCancelOrder(String orderNumber) {
        String msg = String.format(getResources().getString(R.string.are_you_sure_you_want_to_cancel_order), orderNumber);
        String title = getResources().getString(R.string.cancel_order);
        String yes = getResources().getString(R.string.yes);
        // Confirm action closes the dialog before posting to the cancel URL; requestType is left
        // as it was, so it is not switched by this request.
        ActionDialog.DialogActionListener yesAction = dialog -> {
            ((ActionDialog) dialog).dismiss();

            HashMap<String, String> postData = new HashMap<>();
            postData.put("order_id", AppHelper.encryptString(onOrderAction));

            new ResponseHandler(this, OrdersDetailsActivity.this, ApiUrls.cancelOrderUrl, postData, OrdersDetailsActivity.this, true, 5).execute();
        };
        DialogButton buttonYes = new DialogButton(yes, R.drawable.ic_baseline_check_24, yesAction);

        String no = getResources().getString(R.string.no);
        // Declining only closes the dialog, so no request is sent.
        ActionDialog.DialogActionListener noAction = new DismissListener();
        DialogButton buttonNo = new DialogButton(no, R.drawable.ic_baseline_close_24, noAction);

        ConfirmDialog confirmDialog = new ConfirmDialog(this, title, msg, false, buttonYes, buttonNo);
        confirmDialog.show();
    }

    @Override
    public final void onResponse(String httpResponse, boolean isJSONArray) {
        // Only non-array responses are handled; when isJSONArray is true nothing is rendered, and
        // the tracking branch below parses the raw string as an array on its own.
        if (!isJSONArray) {
            if (requestType.compareTo(cancelRequestCode) == 0) {
                // Any JSON or resource failure in this block is caught at the end and only logged,
                // leaving whatever views were already set before the failure.
                try {
                    JSONObject jsonObj = new JSONObject(httpResponse);

                    JSONObject order = jsonObj.getJSONObject("order");
                    String orderId = order.getString("order_id");
                    String orderNumber = order.getString("order_number");
                    orderDate = order.getString("order_date");
                    expectedDeliveryDate = order.getString("expected_delivery_date");
                    String paymentType = order.getString("payment_type");
                    // The value is discarded, but getString still throws if the key is missing,
                    // which abandons the whole render; the same holds for every discarded
                    // getString below.
                    order.getString("order_type");

                    orderStatus = order.getString("order_status");

                    order.getString("total_product_amount");
                    String deliveryCharges = order.getString("delivery_charges");
                    String totalAmount = order.getString("total_amount");
                    String paymentStatus = order.getString("payment_status");
                    String totalDiscount = order.getString("total_discount");
                    String name = order.getString("name");
                    String mobileNumber = order.getString("mobile_number");
                    String address = order.getString("address");
                    String city = order.getString("city");
                    String district = order.getString("district");
                    order.getString("state");
                    String pincode = order.getString("pincode");

                    // Cancel is offered only while the order is pending.
                    if (orderStatus.equals(OrderStatus.PENDING.toString()))
                        cancelOrderButton.setVisibility(View.VISIBLE);
                    else
                        cancelOrderButton.setVisibility(View.GONE);

                    // Tracking is hidden once the order is delivered, cancelled or returned, and
                    // shown for every other status.
                    if (orderStatus.equals(OrderStatus.DELIVERED.toString()) || orderStatus.equals(OrderStatus.CANCELLED.toString()) || orderStatus.equals(OrderStatus.RETURNED.toString()))
                        trackOrderButton.setVisibility(View.GONE);
                    else
                        trackOrderButton.setVisibility(View.VISIBLE);

                    statusText.setText(OrderStatus.getStatusText(this, orderStatus));
                    orderIdText.setText(orderNumber);

                    String formattedOrderDate;
                    try {
                        // Reformats the server's yyyy-MM-dd date as dd-MM-yyyy; text that cannot
                        // be parsed leaves the date view empty instead of aborting the render.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date convertedDate = sdf1.parse(orderDate);

                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                        formattedOrderDate = sdf2.format(convertedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        formattedOrderDate = "";
                    }
                    orderDateText.setText(formattedOrderDate);

                    nameText.setText(name);
                    // Joined as "address, city, district - pincode"; the state value is not shown.
                    addressText.setText(address + ", " + city + ", " + district + " - " + pincode);
                    mobileText.setText(mobileNumber);
                    deliveryChargesText.setText(deliveryCharges);
                    discountText.setText(totalDiscount);
                    // TabCodes values are compared with the payment type: PENDING shows online,
                    // DELIVERED wallet, CANCELLED cash on delivery; any other value passes -1,
                    // which getString rejects with an exception, caught below so the remaining
                    // fields and product rows stay unfilled.
                    paymentModeText.setText(getResources().getString(paymentType.equals(TabCodes.PENDING.toString()) ? R.string.online : (paymentType.equals(TabCodes.DELIVERED.toString()) ? R.string.wallet : (paymentType.equals(TabCodes.CANCELLED.toString()) ? R.string.cod : -1))));
                    // Paid only when the value equals ActionCodeHolder.VALUE_ONE; any other value
                    // shows pending.
                    paymentStatusText.setText(getResources().getString(paymentStatus.equals(ActionCodeHolder.VALUE_ONE.toString()) ? R.string.paid : R.string.pending));
                    totalPayableText.setText(totalAmount);

                    // Item subtotal: the sum of unit price times quantity over all rows, with no
                    // discount or delivery charge applied; the server's total_amount is shown
                    // separately as the payable figure.
                    BigDecimal totalOrderAmount = BigDecimal.ZERO;

                    // Clears rows from an earlier render so a repeated details load does not
                    // duplicate products.
                    productsLayout.removeAllViews();
                    JSONArray orderDetails = jsonObj.getJSONArray("order_details");
                    for (int i = 0; i < orderDetails.length(); i++) {
                        JSONObject productDetails = orderDetails.getJSONObject(i);

                        String productName = productDetails.getString("product_name");
                        productDetails.getString("order_details_id");
                        String productDetailsId = productDetails.getString("product_details_id");
                        String quantity = productDetails.getString("quantity");
                        String unitPrice = productDetails.getString("unit_price");
                        productDetails.getString("discount_rate");
                        String discountAmount = productDetails.getString("discount_amount");
                        productDetails.getString("cgst_rate");
                        productDetails.getString("cgst_amount");
                        productDetails.getString("sgst_rate");
                        productDetails.getString("sgst_amount");
                        productDetails.getString("igst_rate");
                        productDetails.getString("igst_amount");
                        String totalAmountValue = productDetails.getString("total_amount");
                        String size = productDetails.getString("size");
                        productDetails.getString("measurement_unit");
                        String unitName = productDetails.getString("unit_name");
                        String productId = productDetails.getString("product_id");
                        String productImage = productDetails.getString("image");
                        String isProductReturnable = productDetails.getString("is_product_returnable");
                        String isReturned = productDetails.getString("is_returned");

                        BigDecimal unitPriceBigNumber, quantityBigNumber, discountAmountBigNumber;

                        // Each number falls back to zero when unparseable, so one bad field zeroes
                        // that row's contribution instead of failing the order.
                        try {
                            unitPriceBigNumber = new BigDecimal(unitPrice);
                        } catch (Exception e) {
                            unitPriceBigNumber = BigDecimal.ZERO;
                        }
                        try {
                            quantityBigNumber = new BigDecimal(quantity);
                        } catch (Exception e) {
                            quantityBigNumber = BigDecimal.ZERO;
                        }
                        try {
                            discountAmountBigNumber = new BigDecimal(discountAmount);
                        } catch (Exception e) {
                            discountAmountBigNumber = BigDecimal.ZERO;
                        }

                        // Example: two rows, 49.50 x 2 and 10 x 1, give 99.00 + 10 = 109.00.
                        totalOrderAmount = totalOrderAmount.add(unitPriceBigNumber.multiply(quantityBigNumber));

                        String unitNameWithVariant;
                        BigDecimal sizeBigNumber;
                        try {
                            sizeBigNumber = new BigDecimal(size);
                        } catch (Exception e) {
                            sizeBigNumber = BigDecimal.ZERO;
                        }
                        // Example: size "500.00" shows as "500" followed by the formatted unit
                        // name; an unparseable size shows "0".
                        unitNameWithVariant = sizeBigNumber.stripTrailingZeros().toPlainString() + " " + UnitFormatter.format(unitName);

                        View productView = LayoutInflater.from(this).inflate(R.layout.order_product_view, null);
                        RoundRectView returnView = productView.findViewById(R.id.return_view);
                        RoundRectView reviewView = productView.findViewById(R.id.review_view);
                        RoundRectView discountView = productView.findViewById(R.id.discount_view);
                        TextView discountPercentage = productView.findViewById(R.id.tvDiscountAmount);
                        ImageView product_image = productView.findViewById(R.id.ivProductImage);
                        TextView product_name = productView.findViewById(R.id.tvProductName);
                        TextView product_variant = productView.findViewById(R.id.tvProductVariant);
                        TextView unit_price = productView.findViewById(R.id.tvUnitPrice);
                        TextView quantity_view = productView.findViewById(R.id.tvQuantity);

                        // Review is offered for every item of a delivered order; return only when
                        // the item is returnable ("1") and not already returned.
                        if (orderStatus.equals(OrderStatus.DELIVERED.toString())) {
                            reviewView.setVisibility(View.VISIBLE);

                            if (isProductReturnable.equals("1") && !isReturned.equals("1"))
                                returnView.setVisibility(View.VISIBLE);
                            else
                                returnView.setVisibility(View.GONE);
                        } else {
                            reviewView.setVisibility(View.GONE);
                            returnView.setVisibility(View.GONE);
                        }

                        // compareTo returns 1 only when the discount is above zero; for "20.00"
                        // the badge reads the rupee sign followed by "20 OFF".
                        if (discountAmountBigNumber.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            discountPercentage.setText(getResources().getString(R.string.rupee) + discountAmountBigNumber.stripTrailingZeros().toPlainString() + " OFF");
                        } else {
                            discountView.setVisibility(View.GONE);
                        }

                        // Each row gets its own image, texts and click listeners built from that
                        // row's values.
                        AppHelper.loadPlaceholderImage(this, product_image, productImage);
                        product_name.setText(productName);
                        product_variant.setText(unitNameWithVariant);
                        unit_price.setText(unitPrice);
                        quantity_view.setText(quantityBigNumber.stripTrailingZeros().toPlainString());

                        reviewView.setOnClickListener(new ReviewClickListener(OrdersDetailsActivity.this, productId));
                        // The listener receives this row's variant and quantity views as well as
                        // its ids, amount and image.
                        returnView.setOnClickListener(new ReturnClickListener(OrdersDetailsActivity.this, orderId, productDetailsId, productImage, productName, product_variant, quantity_view, totalAmountValue));
                        productView.setOnClickListener(new OrderProductClickListener(OrdersDetailsActivity.this, productId));
                        // Rows are appended in the order of the order_details array.
                        productsLayout.addView(productView);
                    }

                    // Rounded half-up to two places, so 109 shows as "109.00" and 12.345 as
                    // "12.35".
                    amountText.setText(totalOrderAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(trackRequestCode) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(httpResponse);
                    // Uses the dates stored by the last details response; both are still empty if
                    // no details response has been rendered.
                    new TrackOrderSheet(this, orderDate, expectedDeliveryDate, jsonArray).showTrackingSheet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onDetailsChanged(String reviewID, String productId, String ratingValue, String reviewMessage) {
        // An empty reviewID opens the sheet for a new review; any other id opens it in edit mode
        // with the given rating and message.
        Boolean isEdit = !reviewID.equals("");
        new ReviewBottomSheet(this, this, isEdit, productId, ratingValue, reviewMessage, reviewID).showDialog();
    }

    public final void loadOrderDetails() {
        // Must be set before execute so the response is routed to the order-rendering branch.
        requestType = cancelRequestCode;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("order_id", AppHelper.encryptString(onOrderAction));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.orderDetailsUrl, postData, this, true);
        apiRequest.execute();
    }

    /**
     * Does nothing when doFinish is false; a null argument throws on unboxing. Otherwise it
     * returns RESULT_OK to the caller and closes the screen.
     */
    public final void finishWithResult(Boolean doFinish) {
        if (doFinish) {
            setResult(RESULT_OK, new Intent(this, OrdersActivity.class));
            finish();
        }
    }

    /**
     * Does not show the confirmation dialog itself; it only starts an OperatorListRequest with
     * this activity and leaves requestType unchanged.
     */
    public void onCancelOrderClick(View view) {
        OperatorListRequest operatorListRequest = new OperatorListRequest(this, this, this, true, 8);
        operatorListRequest.execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);
        // getSupportActionBar returns null when the theme has no action bar, so these calls need
        // one.
        getSupportActionBar().setTitle(R.string.order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // All views are bound before any request starts, since onResponse writes to them.
        statusText = findViewById(R.id.tvStatus);
        orderIdText = findViewById(R.id.tvOrderID);
        orderDateText = findViewById(R.id.tvOrderDate);
        nameText = findViewById(R.id.tvName);
        addressText = findViewById(R.id.tvAddress);
        mobileText = findViewById(R.id.tvMobileNumber);
        amountText = findViewById(R.id.tvOrderAmount);
        deliveryChargesText = findViewById(R.id.tvDeliveryCharges);
        discountText = findViewById(R.id.tvDiscount);
        paymentModeText = findViewById(R.id.tvPaymentMode);
        paymentStatusText = findViewById(R.id.tvPaymentStatus);
        productsLayout = findViewById(R.id.products_layout);
        totalPayableText = findViewById(R.id.tvTotalPayable);
        cancelOrderButton = findViewById(R.id.btnCancelOrder);
        trackOrderButton = findViewById(R.id.btnTrackOrder);

        Intent intent = getIntent();
        // Without the extra no request is made and the views keep their layout defaults.
        if (intent.hasExtra("OrderID")) {
            onOrderAction = intent.getStringExtra("OrderID");
            loadOrderDetails();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTrackOrderClick(View view) {
        // Must be set before execute so onResponse treats the reply as a tracking array.
        requestType = trackRequestCode;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("order_id", AppHelper.encryptString(onOrderAction));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.trackOrderUrl, postData, this, true);
        apiRequest.execute();
    }
}
