/*
 * Runs one HTTP call per instance and routes its reply by the integer type fixed at construction.
 * execute sends the request through HttpRequest with this object as the listener. onResponse then
 * branches on the same type: it parses bank lists, customer details and payment starts itself, and
 * delegates address, rating, review and product replies to handleResponse. payload carries the
 * request input and target receives the parsed result, each cast to the class its branch expects,
 * so the caller must pair type, payload and target consistently. Parse failures are printed and
 * swallowed.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.bank.BankBeneficiary;
import app.bank.BankListCallback;
import gateway.PaymentGatewayView;
import onboarding.CustomerView;
import payment.PaymentView;
import app.store.BillingView;
import app.store.DetailsListener;
import app.store.EcommerceView;
import app.store.ProductAdapter;
import app.store.Review;
import app.store.ReviewsListView;
import app.ui.listeners.ProductGridLayoutListener;
import app.ui.listeners.TopProductsClickListener;
import com.fennotro.ecommerce.BillingInformation;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ui.EcommerceFragmentNew;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseHandler implements ResponseListener {
    public Activity activity;
    public Context context;
    /**
     * Request input: for most types a HashMap of parameters, but for type 3 a product id String
     * that execute encodes and handleResponse hands back to the listener.
     */
    public Object payload;
    /**
     * Passed unchanged to every HttpRequest; this class never reads it itself.
     */
    public Boolean showProgress;
    /**
     * Receiver of the parsed result; each branch casts it to a different interface or view, so a
     * mismatched target fails at that cast when the reply is handled.
     */
    public Object target;
    public String targetUrl;
    /**
     * Selects both the request execute builds and the parser onResponse and handleResponse use; it
     * cannot change after construction.
     */
    public final int type;

    /**
     * onResponse calls this for types 2 to 5; type 5, like any type other than 2 to 4, lands in
     * the product-list branch.
     */
    public final void handleResponse(String response) {
        switch (this.type) {
            case 2:
                try {
                    // The name is first and last name joined by a space, and the street line is
                    // address plus village, so A and V give "A, V". Any missing key throws before
                    // showAddress, which is then not called.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("default_address");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String addressLine = jsonObject.getString("address");
                    String village = jsonObject.getString("village");
                    String taluka = jsonObject.getString("taluka");
                    String district = jsonObject.getString("district");
                    String state = jsonObject.getString("state");
                    String pincode = jsonObject.getString("pincode");
                    String mobile = jsonObject.getString("mobile");
                    Address address = new Address("", firstName + " " + lastName, mobile, addressLine + ", " + village,
                            taluka, district, state, pincode);
                    ((BillingInformation) (BillingView) this.target).showAddress(address);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return;
            case 3:
                // A bare "1" reply means no rating exists: the listener gets an empty id and
                // review with rating "0", plus the product id taken from payload.
                if (response.equals("1")) {
                    ((DetailsListener) this.target).onDetailsChanged("", "0", "", (String) this.payload);
                } else {
                    try {
                        // Otherwise the reply holds the existing rating; a parse failure leaves
                        // the listener uncalled.
                        JSONObject jsonObject = new JSONObject(response);
                        String rating = jsonObject.getString("rating");
                        String review = jsonObject.getString("review");
                        String ratingId = jsonObject.getString("rating_id");
                        ((DetailsListener) this.target).onDetailsChanged(ratingId, rating, review, (String) this.payload);
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                    }
                }
                return;
            case 4:
                {
                    // Entries parsed before a malformed one are kept, because the catch sits
                    // outside the loop and setReviews runs after it regardless; a reply that is
                    // not an array yields an empty list.
                    ArrayList<Review> reviews = new ArrayList<>();
                    try {
                        JSONArray jSONArray = new JSONArray(response);
                        for (int i = 0; i < jSONArray.length(); ++i) {
                            JSONObject jsonObject = jSONArray.getJSONObject(i);
                            // The reviewer name is first and last name joined by a space.
                            String name = jsonObject.getString("first_name") + " " + jsonObject.getString("last_name");
                            String updatedAt = jsonObject.getString("updated_at");
                            String rating = jsonObject.getString("rating");
                            String review = jsonObject.getString("review");
                            reviews.add(new Review(name, updatedAt, rating, review));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    ((ReviewsListView) this.target).setReviews(reviews);
                    return;
                }
            default:
                {
                    // As with reviews, products parsed before a failure are kept and still shown.
                    ArrayList<Product> products = new ArrayList<>();
                    try {
                        JSONArray jSONArray = new JSONObject(response).getJSONArray("products");
                        for (int i = 0; i < jSONArray.length(); ++i) {
                            JSONObject object = jSONArray.getJSONObject(i);
                            String productId = object.getString("product_id");
                            String productName = object.getString("product_name");
                            String description = object.getString("description");
                            String brandId = object.getString("brand_id");
                            String brandName = object.getString("brand_name");
                            String image = object.getString("image");
                            // Any in_wishlist value other than the exact string "0" counts as
                            // wishlisted, including "" or "false".
                            Boolean bl = !object.getString("in_wishlist").equals("0");
                            String ratingText = object.getString("rating");
                            BigDecimal rating;
                            try {
                                // An unparseable rating falls back to zero instead of dropping the
                                // product.
                                rating = new BigDecimal(ratingText);
                            } catch (Exception exception) {
                                rating = BigDecimal.ZERO;
                            }
                            // Rounds to one decimal half-up, then drops trailing zeros: "4.25"
                            // becomes "4.3", and "3.96" and "4.00" both become "4".
                            String ratingValue = rating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                            ArrayList<ProductDetails> details = new ArrayList<>();
                            // Variants are read from the "varients" key; a product lacking it
                            // throws and stops the loop, so only earlier products remain.
                            JSONArray variants = object.getJSONArray("varients");
                            for (int j = 0; j < variants.length(); ++j) {
                                JSONObject variant = variants.getJSONObject(j);
                                String productDetailsId = variant.getString("product_details_id");
                                String sizeText = variant.getString("size");
                                BigDecimal size;
                                try {
                                    size = new BigDecimal(sizeText);
                                } catch (Exception exception) {
                                    size = BigDecimal.ZERO;
                                }
                                // Size and cart quantity are shown without trailing zeros, so
                                // "500.00" gives "500" and "2.50" gives "2.5"; unparseable values
                                // become "0".
                                String sizeValue = size.stripTrailingZeros().toPlainString();
                                String measurementUnit = variant.getString("measurement_unit");
                                String unitName = variant.getString("unit_name");
                                String unitPrice = variant.getString("unit_price");
                                String discount = variant.getString("discount");
                                String quantityText = variant.getString("cart_quantity");
                                BigDecimal quantity;
                                try {
                                    quantity = new BigDecimal(quantityText);
                                } catch (Exception exception) {
                                    quantity = BigDecimal.ZERO;
                                }
                                String cartQuantity = quantity.stripTrailingZeros().toPlainString();
                                details.add(new ProductDetails(productDetailsId, sizeValue, measurementUnit, unitName, unitPrice, discount, cartQuantity));
                            }
                            products.add(new Product(productId, productName, description, brandId, brandName, image, ratingValue, bl, details));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // The target is cast to the fragment itself; without an attached context the
                    // parsed list is discarded and no view changes, the shimmer included.
                    EcommerceFragmentNew fragment = (EcommerceFragmentNew) (EcommerceView) this.target;
                    if (fragment.attachedContext != null) {
                        if (products.size() > 0) {
                            // At most six products are shown. With fewer, the count is made even
                            // by null padding, so 1 gives 2 slots, 3 gives 4 and 5 gives 6, while
                            // 7 or more stay at 6 with no padding.
                            int n = 6;
                            if (products.size() < 6) {
                                n = products.size();
                                int remainder = n % 2;
                                if (remainder != 0) {
                                    // pad to an even count so the two-column grid is filled
                                    int padding = 2 - remainder;
                                    for (int i = 0; i < padding; ++i) {
                                        products.add(null);
                                    }
                                    n = products.size();
                                }
                            }
                            new ProductAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.topProductsGrid,
                                    R.layout.product_view_2, n, products).display();
                            fragment.topProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ProductGridLayoutListener(fragment));
                            // The view-all listener gets this same list, including any null
                            // padding added above.
                            fragment.topProductsViewAll.setOnClickListener(new TopProductsClickListener(fragment, products));
                        } else {
                            // An empty result hides the whole top-products section.
                            fragment.topProductsLayout.setVisibility(View.GONE);
                        }
                        // Runs whether or not products were found, replacing the loading shimmer
                        // with the grid.
                        fragment.topProductsShimmer.setVisibility(View.GONE);
                        fragment.topProductsGrid.setVisibility(View.VISIBLE);
                    }
                    return;
                }
        }
    }

    /**
     * Every type sends one HttpRequest to targetUrl, with this object as the listener and
     * showProgress passed through; only type 3 builds its own parameters, and the rest cast
     * payload to a HashMap.
     */
    public final void execute() {
        switch (this.type) {
            case 2:
                new HttpRequest(this.context, this.activity, this.targetUrl, (HashMap) this.payload, this, this.showProgress).send();
                return;
            case 3:
                {
                    HashMap<String, String> map = new HashMap<>();
                    // Type 3 wraps the product id in a one-entry map under product_id, encoded
                    // through AppHelper.encode.
                    map.put("product_id", AppHelper.encode((String) this.payload));
                    new HttpRequest(this.context, this.activity, this.targetUrl, map, this, this.showProgress).send();
                    return;
                }
            case 4:
                new HttpRequest(this.context, this.activity, this.targetUrl, (HashMap) this.payload, this, this.showProgress).send();
                return;
            case 5:
                new HttpRequest(this.context, this.activity, this.targetUrl, (HashMap) this.payload, this, this.showProgress).send();
                return;
            case 6:
                new HttpRequest(this.context, this.activity, this.targetUrl, (HashMap) this.payload, this, this.showProgress).send();
                return;
            case 7:
                new HttpRequest(this.context, this.activity, this.targetUrl, (HashMap) this.payload, this, this.showProgress).send();
                return;
            case 8:
                new HttpRequest(this.context, this.activity, this.targetUrl, (HashMap) this.payload, this, this.showProgress).send();
                return;
            default:
                new HttpRequest(this.context, this.activity, this.targetUrl, (HashMap) this.payload, this, this.showProgress).send();
                return;
        }
    }

    @Override
    public final void onResponse(String response, boolean bl) {
        switch (this.type) {
            case 2:
                if (!bl) {
                    this.handleResponse(response);
                }
                return;
            case 3:
                if (!bl) {
                    this.handleResponse(response);
                }
                return;
            case 4:
                if (!bl) {
                    // A bare "1" means no reviews, and the list is cleared instead of parsed.
                    if (response.equals("1")) {
                        ((ReviewsListView) this.target).setReviews(new ArrayList<Review>());
                    } else {
                        this.handleResponse(response);
                    }
                }
                return;
            case 5:
                if (!bl) {
                    this.handleResponse(response);
                }
                return;
            case 6:
                {
                    // Each entry must also carry IMPS_Status, NEFT_Status and
                    // IsVerficationAvailable, which are read but unused. A missing one throws and
                    // ends the loop, and onBanksLoaded still receives the banks added so far,
                    // possibly none.
                    ArrayList<BankBeneficiary> banks = new ArrayList<>();
                    try {
                        JSONArray jSONArray = new JSONArray(response);
                        for (int i = 0; i < jSONArray.length(); ++i) {
                            JSONObject jsonObject = jSONArray.getJSONObject(i);
                            String bankId = jsonObject.getString("BankID");
                            String bankName = jsonObject.getString("BANK_NAME");
                            String shortCode = jsonObject.getString("ShortCode");
                            jsonObject.getString("IMPS_Status");
                            jsonObject.getString("NEFT_Status");
                            jsonObject.getString("IsVerficationAvailable");
                            banks.add(new BankBeneficiary(bankId, bankName, shortCode));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    ((BankListCallback) this.target).onBanksLoaded(banks);
                    return;
                }
            case 7:
                if (!bl) {
                    try {
                        // partnerId, jwt and customer_display_id go to the customer view together;
                        // if any is missing, nothing is delivered.
                        JSONObject object = new JSONObject(response);
                        String partnerId = object.getString("partnerId");
                        String jwt = object.getString("jwt");
                        String customerDisplayId = object.getString("customer_display_id");
                        ((CustomerView) this.target).setCustomerDetails(partnerId, jwt, customerDisplayId);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return;
            case 8:
                if (!bl) {
                    try {
                        JSONObject jSONObject = new JSONObject(response);
                        // Status "1" means the order data is present; any other status shows the
                        // server's message as a toast.
                        if (jSONObject.getString("status").equals("1")) {
                            JSONObject data = jSONObject.getJSONObject("data");
                            String appId = data.getString("app_id");
                            String orderId = data.getString("orderId");
                            String callbackUrl = "https://" + this.context.getResources().getString(R.string.website_url) + "/"
                                    + data.getString("callback");
                            // A missing key throws and payment does not start.
                            String token = data.getString("token");
                            String env = data.getString("env");
                            PaymentView paymentView = (PaymentView) this.target;
                            // env is upper-cased before use, so "production" is passed as
                            // "PRODUCTION".
                            String stage = env.toUpperCase();
                            paymentView.startPayment(appId, orderId, callbackUrl, token, stage);
                        } else {
                            String message = jSONObject.getString("message");
                            AppHelper.showToast(this.context, message);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return;
            default:
                if (!bl) {
                    try {
                        JSONObject jSONObject = new JSONObject(response);
                        // The gateway branch reads order_id, merchant_id, token and callback from
                        // the top level; url must be present, though its value is unused.
                        if (jSONObject.getString("status").equals("1")) {
                            String orderId = jSONObject.getString("order_id");
                            String merchantId = jSONObject.getString("merchant_id");
                            String token = jSONObject.getString("token");
                            String callback = jSONObject.getString("callback");
                            jSONObject.getString("url");
                            ((PaymentGatewayView) this.target).startPaytmPayment(orderId, merchantId, token, callback);
                        } else {
                            String message = jSONObject.getString("message");
                            AppHelper.showToast(this.context, message);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return;
        }
    }

    /**
     * Arguments are stored as given. The last is the type and the one before it the progress flag;
     * payload and target are both plain Objects, so swapping them still compiles and only fails
     * when the reply is handled.
     */
    public ApiResponseHandler(Context context, Activity activity, String targetUrl, Object object, Object object2, Boolean bl, int n) {
        this.type = n;
        this.context = context;
        this.activity = activity;
        this.targetUrl = targetUrl;
        this.payload = object;
        this.target = object2;
        this.showProgress = bl;
    }
}
