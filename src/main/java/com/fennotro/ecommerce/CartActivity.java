/*
 * Shows the user's cart. fetchCart puts up a loading placeholder and issues the cart request.
 * populateCart turns the JSON reply into Cart objects, one inflated row per item, and a total of
 * shown price times quantity. Each row's buttons get listener objects that hold the row's count
 * and id views, and when onCartUpdated reports success the whole cart is fetched and redrawn.
 * Checkout sends cartList to the billing screen under request code 1111, and a matching OK result
 * in onActivityResult shows a dialog that leads to the orders screen.
 */
package com.fennotro.ecommerce;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Cart;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.store.CartListener;
import store.ListResponseListener;
import formatting.UnitFormatter;
import app.ui.CartAddListener;
import app.ui.CartDeleteListener;
import app.ui.CartRemoveListener;
import app.ui.ProductClickListener;

public class CartActivity extends AppCompatActivity implements ResponseListener, CartListener, ListResponseListener {

    /**
     * These view references are bound in onCreate, and populateCart, fetchCart and the checkout
     * click all read them, so they depend on onCreate having run first.
     */
    public LinearLayout cartContainer;
    public TextView totalAmount;
    public RoundRectView checkoutView;
    public ShimmerFrameLayout shimmerView;
    public ScrollView scrollView;
    public RelativeLayout emptyView;

    /**
     * This list starts empty and is replaced by each successful populateCart. The checkout click
     * sends it whole to the billing screen.
     */
    public ArrayList<Cart> cartList;

    public CartActivity() {
        cartList = new ArrayList<>();
    }

    /**
     * populateCart is called with the raw cart reply. On success it rebuilds cartList and every
     * row from scratch; on error it only lifts the placeholder and shows a toast.
     */
    @Override
    public void populateCart(String response, boolean isError) {
        if (!isError){
            // A fresh list per reply keeps items from piling up across refetches.
            cartList = new ArrayList<>();
            try {
                // Each getString throws if its key is missing, which ends the loop. The catch
                // below then keeps the items parsed so far, so a bad entry drops itself and every
                // entry after it.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i<jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // The product_details_id value becomes the Cart's first field, and rows use it
                    // as their detail id.
                    String cartID = jsonObject.getString("product_details_id");
                    String quantity = jsonObject.getString("quantity");
                    String productID = jsonObject.getString("product_id");
                    String productName = jsonObject.getString("product_name");
                    String image = jsonObject.getString("image");
                    String size = jsonObject.getString("size");
                    String sizeUnitID = jsonObject.getString("measurement_unit");
                    String sizeUnitName = jsonObject.getString("unit_name");
                    String unitPrice = jsonObject.getString("unit_price");
                    String discount = jsonObject.getString("discount");
                    String igst = jsonObject.getString("igst_rate");
                    String cgst = jsonObject.getString("cgst_rate");
                    String sgst = jsonObject.getString("sgst_rate");

                    // Size is normalised for display: "500.00" becomes "500", "1.50" becomes
                    // "1.5", and an unparseable size shows as "0".
                    BigDecimal sizeNumber;
                    try {
                        sizeNumber = new BigDecimal(size);
                    } catch (Exception e) {
                        sizeNumber = BigDecimal.ZERO;
                    }
                    String sizeAmount = sizeNumber.stripTrailingZeros().toPlainString();

                    Cart cart = new Cart(cartID, quantity, productID, productName, image, sizeAmount, sizeUnitID, sizeUnitName, unitPrice, discount, igst, cgst, sgst);
                    cartList.add(cart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Cart> newCartList = cartList;

            // Old rows are cleared first, so a refetch replaces the rows rather than appending to
            // them.
            cartContainer.removeAllViews();
            for (int i = 0; i < newCartList.size(); i++) {
                View itemView = LayoutInflater.from(CartActivity.this).inflate(R.layout.cart_view, null);

                ImageView ivRemoveProduct = itemView.findViewById(R.id.ivRemoveProduct);
                ImageView ivProduct = itemView.findViewById(R.id.ivProductImage);
                TextView tvProductName = itemView.findViewById(R.id.tvProductName);
                TextView tvProductVariant = itemView.findViewById(R.id.tvProductVariant);
                TextView tvAmount = itemView.findViewById(R.id.tvAmount);
                TextView tvQuantity = itemView.findViewById(R.id.tvQuantity);
                ImageView ivRemove = itemView.findViewById(R.id.ivRemove);
                TextView tvCount = itemView.findViewById(R.id.tvCount);
                ImageView ivAdd = itemView.findViewById(R.id.ivAdd);
                View divider = itemView.findViewById(R.id.divider);
                // These two text views carry the row's ids, and the listeners below receive the
                // views rather than the strings.
                TextView tvProductDetailsID = itemView.findViewById(R.id.tvProductDetailsID);
                TextView tvProductID = itemView.findViewById(R.id.tvProductID);

                Cart cart = newCartList.get(i);

                tvProductID.setText(cart.getProduct_id());
                tvProductDetailsID.setText(cart.getProduct_details_id());
                AppHelper.loadPlaceholderImage(CartActivity.this, ivProduct, cart.getImage());
                tvProductName.setText(cart.getProduct_name());
                tvProductVariant.setText(cart.getSize() + " " + UnitFormatter.formatUnit(cart.getUnit_name()));

                BigDecimal unitPriceNumber;
                try {
                    unitPriceNumber = new BigDecimal(cart.getUnit_price());
                } catch (Exception e) {
                    unitPriceNumber = BigDecimal.ZERO;
                }

                BigDecimal discountNumber;
                try {
                    discountNumber = new BigDecimal(cart.getDiscount());
                } catch (Exception e) {
                    discountNumber = BigDecimal.ZERO;
                }

                // compareTo returns 1 only for a positive discount, so a zero, negative or
                // unparseable discount shows the plain price. The discount is a percentage: price
                // 250 with discount 10 gives 250 - 25 = 225, and price 199 with 15 gives 169.15,
                // which rounds half-up to 169. Dividing by 100 always terminates, so divide
                // without a rounding mode cannot throw here.
                if (discountNumber.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal discountAmountNumber = unitPriceNumber.subtract(discountNumber.multiply(unitPriceNumber).divide(new BigDecimal(100)));
                    discountAmountNumber = discountAmountNumber.setScale(0, RoundingMode.HALF_UP);
                    tvAmount.setText(discountAmountNumber.toPlainString());
                } else {
                    // Without a discount the price keeps its decimals, minus trailing zeros, so
                    // "120.50" shows as "120.5".
                    tvAmount.setText(unitPriceNumber.stripTrailingZeros().toPlainString());
                }

                Integer count;
                try {
                    // intValue drops any fraction, so "2.7" counts as 2, and an unparseable
                    // quantity shows as 0.
                    count = new BigDecimal(cart.getQuantity()).intValue();
                } catch (Exception e) {
                    count = 0;
                }
                tvCount.setText(count.toString());
                tvQuantity.setText(count.toString());

                // Add and remove get the row's count view along with both id views. Delete needs
                // only the detail id view, and the row itself gets a listener holding the product
                // id view.
                ivAdd.setOnClickListener(new CartAddListener(CartActivity.this, tvCount, tvProductID, tvProductDetailsID));
                ivRemove.setOnClickListener(new CartRemoveListener(CartActivity.this, tvCount, tvProductID, tvProductDetailsID));
                ivRemoveProduct.setOnClickListener(new CartDeleteListener(CartActivity.this, tvProductDetailsID));
                itemView.setOnClickListener(new ProductClickListener(CartActivity.this, tvProductID));

                // Only the last row loses its divider.
                if(i == newCartList.size() - 1) {
                    divider.setVisibility(View.GONE);
                }

                cartContainer.addView(itemView);
            }

            // The total is read back from the rows' text rather than from cartList, so it uses the
            // rounded price shown. For example, rows of 225 × 2 and 80 × 1 give 530, and a row
            // whose text fails to parse adds 0.
            BigDecimal totalPrice = BigDecimal.ZERO;
            for(int i = 0; i < cartContainer.getChildCount(); i++) {
                View view = cartContainer.getChildAt(i);
                TextView tvCount = view.findViewById(R.id.tvCount);
                TextView tvProductDiscountAmount = view.findViewById(R.id.tvAmount);

                BigDecimal quantity;
                try {
                    quantity = new BigDecimal(tvCount.getText().toString().trim());
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }

                BigDecimal productDiscountAmount;
                try {
                    productDiscountAmount = new BigDecimal(tvProductDiscountAmount.getText().toString().trim());
                } catch (Exception e) {
                    productDiscountAmount = BigDecimal.ZERO;
                }

                totalPrice = totalPrice.add(productDiscountAmount.multiply(quantity));
            }

            totalAmount.setText(totalPrice.stripTrailingZeros().toPlainString());

            shimmerView.setVisibility(View.GONE);
            cartContainer.setVisibility(View.VISIBLE);

            // With no rows, the scroll area is swapped for the empty view; this also happens when
            // nothing in the reply parsed.
            if(cartContainer.getChildCount() == 0) {
                scrollView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // On error the container is shown again with whatever rows it held before.
            shimmerView.setVisibility(View.GONE);
            cartContainer.setVisibility(View.VISIBLE);
            AppHelper.showToast(CartActivity.this, getResources().getString(R.string.unable_to_execute_request));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the code the checkout click uses, so only an OK return from the billing screen
        // brings up the dialog.
        if(requestCode == 1111 && resultCode == RESULT_OK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
            // setCancelable(false) stops back presses and outside taps from dismissing the dialog,
            // so the button below is its only control.
            builder.setCancelable(false);

            View orderPlacedView = LayoutInflater.from(CartActivity.this).inflate(R.layout.order_placed_dialog, null);

            Button btnViewOrders = orderPlacedView.findViewById(R.id.btnViewOrders);

            builder.setView(orderPlacedView);
            Dialog orderPlacedDialog = builder.create();
            // A transparent window background lets the inflated layout's own shape show instead of
            // the dialog's default background.
            orderPlacedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            orderPlacedDialog.show();

            btnViewOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CartActivity.this, OrdersActivity.class);
                    // finish takes the cart off the back stack, so going back from the orders
                    // screen does not return here.
                    startActivity(intent); finish();
                }
            });
        }
    }

    /**
     * The loading placeholder is shown while the request runs; populateCart hides it again when
     * the response arrives, whether or not it is an error.
     */
    public void fetchCart() {
        shimmerView.setVisibility(View.VISIBLE);
        cartContainer.setVisibility(View.GONE);

        // The cart request sends no query parameters, and the activity passes itself in all three
        // of its own argument positions.
        HashMap<String, String> queryParams = new HashMap<>();

        new ApiRequest(
                CartActivity.this,
                CartActivity.this,
                ApiUrls.GET_CART,
                queryParams,
                CartActivity.this,
                false
        ).execute();
    }

    @Override
    public void onCartUpdated(Boolean status, String productID, String cartID, String quantity) {
        // A failed update changes nothing on screen. A successful one triggers a full refetch
        // rather than patching one row, so the total is recomputed too.
        if(status) {
            fetchCart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        // Show Back Button
        getSupportActionBar().setTitle(R.string.my_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        cartContainer = findViewById(R.id.llCart);
        totalAmount = findViewById(R.id.tvTotalAmount);
        checkoutView = findViewById(R.id.checkoutView);
        shimmerView = findViewById(R.id.shimmer_cart_view);
        scrollView = findViewById(R.id.scrollView);
        emptyView = findViewById(R.id.empty_view);

        checkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal grandTotal;
                try {
                    // The total is parsed back from the displayed text, and only a positive value
                    // opens billing. A zero total or unparseable text makes the tap do nothing.
                    grandTotal = new BigDecimal(totalAmount.getText().toString().trim());
                } catch (Exception e) {
                    grandTotal = BigDecimal.ZERO;
                }
                if (grandTotal.compareTo(BigDecimal.ZERO) == 1) {
                    Intent intent = new Intent(CartActivity.this, BillingInformation.class);
                    intent.putExtra("CartList", cartList);

                    FormUtils.addTransitionExtra(totalAmount, intent, "CartTotal");

                    // Starting the screen for a result lets onActivityResult react to request code
                    // 1111.
                    startActivityForResult(intent, 1111);
                }
            }
        });

        // The first load happens here, after all the view fields are bound.
        fetchCart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
