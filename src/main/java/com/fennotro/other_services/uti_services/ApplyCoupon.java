/*
 * Lets the user buy coupons: on open it fetches the per-coupon charge and the allowed quantities,
 * fills a dropdown, and computes the price when a quantity is picked. onPurchaseClick checks the
 * inputs and sends the purchase request. Both requests report back through the one onResponse, and
 * currentState decides which parser runs. A successful purchase returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class ApplyCoupon extends AppCompatActivity implements ResponseListener {

    public TextInputEditText txtPSAId, txtPrice;
    public AutoCompleteTextView spinnerQuantity;
    public Button btnPurchase;
    public TextView tvPricePerCoupon;

    // Tells which request the current response belongs to
    public Integer currentState = 0, successState = 1, purchaseState = 2;
    /**
     * Holds the per-coupon charge from the COUPON_CHARGES reply; the item-click listener
     * multiplies it by the chosen quantity.
     */
    public BigDecimal amount = BigDecimal.ZERO;

    @Override
    public final void onResponse(String result, boolean error) {
        if(!error) {
            // currentState is set just before each request starts, so a reply is treated as
            // belonging to whichever request was started last.
            if (currentState.compareTo(successState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String charges = jsonObject.getString("charges");
                    tvPricePerCoupon.setText(charges);

                    try {
                        // A charge that is not a number makes amount zero, so every quantity
                        // picked afterwards fills in a price of 0.
                        amount = new BigDecimal(charges);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    JSONArray quantityArray = jsonObject.getJSONArray("quantity");
                    ArrayList<String> quantity = new ArrayList<>();
                    for(int i = 0; i < quantityArray.length(); i++) {
                        // Each array element is converted with toString, so both numeric and
                        // string quantities become dropdown labels.
                        quantity.add(quantityArray.get(i).toString());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(ApplyCoupon.this, R.layout.list_item, R.id.txt, quantity);
                    spinnerQuantity.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentState.compareTo(purchaseState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if(status.equals(ResponseStatus.SUCCESS.toString())) {
                        AppHelper.showToast(ApplyCoupon.this, message);
                        // RESULT_OK tells the caller the purchase went through; the intent carries
                        // no extras.
                        setResult(RESULT_OK, new Intent(ApplyCoupon.this, UTIServices.class));
                        ApplyCoupon.this.finish();
                    } else {
                        AppHelper.showToast(ApplyCoupon.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onPurchaseClick(View view) {
        BigDecimal price;
        try {
            // An empty or non-numeric price parses as zero.
            price = new BigDecimal(txtPrice.getText().toString().trim());
        } catch (Exception e) {
            price = BigDecimal.ZERO;
        }

        // The quantity is checked before the price, so when both are missing only the quantity
        // toast appears.
        if (InputHelper.textEquals(spinnerQuantity, "")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_coupon_quantity));
        } else if (price.compareTo(BigDecimal.ZERO) == 0) {
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_charges));
        } else {
            HashMap<String, String>  data = new HashMap<>();
            // Only the quantity is encrypted here; the price goes in under the key "charges"
            // through FormUtils.putFieldText.
            data.put("quantity", AppHelper.encryptString(spinnerQuantity.getText().toString().trim()));
            FormUtils.putFieldText(txtPrice, data, "charges");

            currentState = purchaseState;
            ApiRequest apiRequest = new ApiRequest(ApplyCoupon.this, ApplyCoupon.this, ApiUrls.PURCHASE_COUPON, data, ApplyCoupon.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);

        getSupportActionBar().setTitle(R.string.apply_coupon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtPSAId = findViewById(R.id.txtPSAId);
        spinnerQuantity = findViewById(R.id.txtCouponQuantity);
        txtPrice = findViewById(R.id.txtPrice);
        btnPurchase = findViewById(R.id.btnPurchase);
        tvPricePerCoupon = findViewById(R.id.tvUnitPrice);

        Intent intent = getIntent();
        if (intent.hasExtra("psa_id")) {
            txtPSAId.setText(intent.getStringExtra("psa_id"));
        }

        ViewUtils.styleButtons(btnPurchase);

        // The state is set before the request starts so that its reply is parsed as the charge and
        // the quantity list.
        currentState = successState;
        HashMap<String, String> data1 = new HashMap<>();
        ApiRequest apiRequest1 = new ApiRequest(ApplyCoupon.this, ApplyCoupon.this, ApiUrls.COUPON_CHARGES, data1, ApplyCoupon.this, true);
        apiRequest1.execute();

        // Tapping the field opens its dropdown so it behaves like a spinner.
        spinnerQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerQuantity.showDropDown();
            }
        });

        spinnerQuantity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String value = spinnerQuantity.getAdapter().getItem(i).toString();
                BigDecimal v = BigDecimal.ZERO;
                try {
                    v = new BigDecimal(value);
                } catch (Exception e) {
                    v = BigDecimal.ZERO;
                }

                // Price equals quantity times charge. For example, 3 × "10.50" gives 31.50, which
                // shows as "31.5". 5 × "20" gives 100; stripTrailingZeros alone would make that
                // 1E+2, and toPlainString turns it back into "100". A non-numeric quantity counts
                // as 0.
                BigDecimal coupon_price = v.multiply(amount);
                txtPrice.setText(coupon_price.stripTrailingZeros().toPlainString());
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
