/*
 * Shows the checkout summary for a cart (shipping address, delivery option and order total), then
 * hands everything to the payment screen. onCreate reads the cart list and total from the intent
 * and asks the server for the delivery charge on that amount. It also separately requests the
 * default address through ApiResponseHandler. The charge reply reaches onResponse, which adds it
 * to the displayed total. The address can be replaced by picking one from DeliveryAddressList
 * (request 1234), and a successful payment (request 2222) closes this screen with RESULT_OK as
 * well.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.click.InputHelper;
import app.store.BillingView;

public class BillingInformation extends AppCompatActivity implements BillingView, ResponseListener {

    /**
     * These defaults stay when the intent lacks the cart extras, so the pay step then sends an
     * empty list and a zero charge.
     */
    public ArrayList<Cart> cartItems = new ArrayList<>();
    public String cartTotal = "0";
    /**
     * Holds the last parsed delivery charge as plain text; it stays "0" until the charges reply
     * arrives.
     */
    public String deliveryCharges = "0";
    /**
     * Null until showAddress or an address pick sets it; it is passed to payment as it stands.
     */
    public Address selectedAddress;

    public TextView nameView, mobileView, shippingAddressView, totalAmountView;
    public RoundRectView editAddressView, payView;
    public RadioButton homeDeliveryRadio;

    /**
     * Records the address as the one to ship to and renders it as "address, city, district -
     * pincode"; the state is not shown.
     */
    public final void showAddress(Address address) {
        selectedAddress = address;
        nameView.setText(address.getName());
        mobileView.setText(address.getMobileNumber());
        shippingAddressView.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_information);

        getSupportActionBar().setTitle(R.string.billing_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameView = (TextView) findViewById(R.id.tvName);
        mobileView = (TextView) findViewById(R.id.tvMobileNumber);
        shippingAddressView = (TextView) findViewById(R.id.tvShippingAddress);
        editAddressView = (RoundRectView) findViewById(R.id.editView);
        RadioButton storePickupRadio = (RadioButton) findViewById(R.id.rbStorePickup);
        homeDeliveryRadio = (RadioButton) findViewById(R.id.rbHomeDelivery);
        payView = (RoundRectView) findViewById(R.id.payView);
        totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);

        Intent intent = getIntent();
        // Both extras are needed; otherwise no delivery charge is requested and the total view
        // keeps its layout text.
        if (intent.hasExtra("CartList") && intent.hasExtra("CartTotal")) {
            cartItems = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            cartTotal = intent.getStringExtra("CartTotal");
            totalAmountView.setText(cartTotal);

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("amount", AppHelper.encryptString(cartTotal));
            new ApiRequest(BillingInformation.this, BillingInformation.this, ApiUrls.DELIVERY_CHARGES, data, BillingInformation.this, true).execute();
        }

        editAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, DeliveryAddressList.class);
                intent.putExtra("isBillingView", true);
                startActivityForResult(intent, 1234);
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(BillingInformation.this, PaymentActivity.class);
                intent.putExtra("CartList", cartItems);
                intent.putExtra("DeliveryCharges", deliveryCharges);
                // OrderTotal is read from the displayed text. It includes the delivery charge once
                // onResponse has updated the view, and is the bare cart total before that.
                InputHelper.putTextExtra(totalAmountView, intent, "OrderTotal");
                intent.putExtra("Address", selectedAddress);
                startActivityForResult(intent, 2222);
            }
        });

        // Shows a zero charge until the delivery charges reply replaces the label.
        homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + "0)");

        new ApiResponseHandler(BillingInformation.this, BillingInformation.this, ApiUrls.DEFAULT_ADDRESS, new HashMap<String, String>(), BillingInformation.this, true, 2).execute();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            // "2" means the delivery charges could not be fetched
            if (response.equals("2")) {
                AppHelper.showToast(BillingInformation.this, getResources().getString(R.string.failed_to_get_delivery_charges));
            } else {
                // Both values start at zero, so an unparseable reply or cart total counts as zero
                // instead of failing.
                BigDecimal bigCharge = BigDecimal.ZERO, bigTotalPrice = BigDecimal.ZERO;

                try {
                    bigCharge = new BigDecimal(response);
                } catch (Exception e) {
                }

                try {
                    bigTotalPrice = new BigDecimal(cartTotal);
                } catch (Exception e) {
                }

                // For example, a reply of "40.00" with a cart total of "250" gives a charge of 40
                // and a total of 290.00, shown as "40" and "290". toPlainString avoids the
                // exponent form that stripTrailingZeros gives such values.
                bigTotalPrice = bigTotalPrice.add(bigCharge);
                deliveryCharges = bigCharge.stripTrailingZeros().toPlainString();
                homeDeliveryRadio.setText(getResources().getString(R.string.home_delivery) + " (" + getResources().getString(R.string.rupee) + deliveryCharges + ")");
                totalAmountView.setText(bigTotalPrice.stripTrailingZeros().toPlainString());
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Payment succeeded, so this screen passes RESULT_OK back to its own caller and closes.
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent(BillingInformation.this, CartActivity.class));
            finish();
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            // Renders the picked address in the same format as showAddress, but directly rather
            // than by calling it.
            if (data != null) {
                selectedAddress = (Address) data.getSerializableExtra("address");
                nameView.setText(selectedAddress.getName());
                mobileView.setText(selectedAddress.getMobileNumber());
                shippingAddressView.setText(selectedAddress.getAddress() + ", " + selectedAddress.getCity() + ", " + selectedAddress.getDistrict() + " - " + selectedAddress.getPincode());
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
