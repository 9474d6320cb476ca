/*
 * Sends app API requests and routes each JSON reply to the screen or callback that asked for it,
 * or, in mode 0, holds one barcode scan result for display. A caller builds the object with the
 * seven-argument constructor and calls execute, which hands the stored context, activity, request
 * string, parameter map and Boolean to ApiRequest with this object as listener. The reply returns
 * to onResponse, which switches on the same mode. It either parses inline and calls the payload
 * callback, or hands list-shaped replies to parseResponse, which builds product, category or QR
 * lists and fills fragment views. The mode must match the payload's type, because every branch
 * casts payload to its own interface or fragment class.
 */
package app.response;

import app.click.InputHelper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.ui.listeners.DealsGridLayoutListener;
import app.ui.listeners.FeaturedProductsClickListener;
import app.ui.listeners.WeeklyBestSellersClickListener;

import com.fennotro.data.QRCollection;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.payment_gateway.payumoney.GetPaymentParamsListener;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.ui.EcommerceFragmentNew;
import com.fennotro.ui.HomeFragment;
import com.sr_plus.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.TokenView;
import app.core.AppHelper;
import app.core.CustomerCallback;
import app.core.QrReportView;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ApiRequest;
import app.core.SettingsMarker;
import app.core.SevenStringListener;
import app.store.BestSellersListener;
import app.store.CategoryListCallback;
import app.store.FeaturedProductsListener;
import app.store.OrdersView;
import app.store.ProductAdapter;
import app.store.ProductsListView;
import app.ui.HomeFragmentHolder;
import app.payment.OrderView;

/**
 * One object plays two roles chosen by mode. Mode 0 holds a barcode scan result built by the
 * six-argument constructor. Every other mode is an API call whose reply comes back to onResponse
 * on this same object. The generic fields mean different things per role, so check the
 * constructors before reading any cast.
 */
public final class ResponseHandler implements ResponseListener {
    /**
     * Selects the branch taken in toString, execute, onResponse and parseResponse. Zero marks a
     * scan result, 1 to 12 pick the reply handlers, and any other value falls to the default
     * branches.
     */
    public int mode;
    /**
     * Decoded scan text in mode 0; in API modes it is the request string handed to ApiRequest as
     * its third argument.
     */
    public String contents;
    /**
     * Orientation Integer in mode 0; in API modes the Boolean that execute passes as ApiRequest's
     * last argument.
     */
    public Object flag;
    /**
     * Format name String in mode 0; in API modes the Context used for ApiRequest, toasts and
     * string resources.
     */
    public Object format;
    /**
     * Error correction level String in mode 0; in API modes the Activity handed to ApiRequest.
     */
    public Object host;
    /**
     * Declared Serializable so it can hold either the barcode image String of mode 0 or the
     * HashMap of request parameters.
     */
    public Serializable image;
    /**
     * Raw scan bytes in mode 0; in API modes the callback object that each reply branch casts to
     * the type its mode expects.
     */
    public Object payload;

    /**
     * In API modes this returns the request string rather than scan text, since both roles share
     * the field.
     */
    public final String getContents() {
        return this.contents;
    }

    /**
     * Only mode 0 gets a readable dump; it reads the fields as scan data, so the casts match only
     * the six-argument constructor's types.
     */
    @Override
    public final String toString() {
        int rawByteCount;
        switch (this.mode) {
            case 0:
                byte[] rawBytes = (byte[]) this.payload;
                // A null byte array counts as zero, so a result built by the no-argument
                // constructor prints "Raw bytes: (0 bytes)" instead of throwing.
                if (rawBytes == null) {
                    rawByteCount = 0;
                } else {
                    rawByteCount = rawBytes.length;
                }
                // Labels are supplied in the order Format, Contents, Raw bytes, Orientation, EC
                // level, Barcode image, one field after another.
                StringBuilder sb = InputHelper.buildStringBuilder("Format: ");
                InputHelper.appendWithSeparator(sb, (String) this.format, '\n', "Contents: ");
                // A null contents value is appended as the text "null" by StringBuilder.
                sb.append(this.contents);
                sb.append('\n');
                sb.append("Raw bytes: (");
                // Only the byte count is shown, never the bytes themselves.
                sb.append(rawByteCount);
                sb.append(" bytes)\n");
                sb.append("Orientation: ");
                // A null orientation appends "null", since the Integer goes through
                // StringBuilder's Object overload.
                sb.append((Integer) this.flag);
                sb.append('\n');
                sb.append("EC level: ");
                InputHelper.appendWithSeparator(sb, (String) this.host, '\n', "Barcode image: ");
                sb.append((String) this.image);
                sb.append('\n');
                return sb.toString();
            default:
                // Every API mode falls back to Object.toString, the class name plus hash code.
                return super.toString();
        }
    }

    /**
     * Precondition: the object must have been built with the seven-argument constructor, since
     * format, host, image and flag are cast to Context, Activity, HashMap and Boolean. On a scan
     * result with a non-null format String the Context cast throws ClassCastException.
     */
    public final void execute() {
        // Each case, default included, sends an identical request; the mode only matters once the
        // reply arrives in onResponse.
        switch (this.mode) {
            case 1:
                // Passing this as the listener is what routes the reply back to onResponse on this
                // same object with its mode and payload intact.
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 2:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 3:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 4:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 5:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 6:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 7:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 8:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 9:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 10:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 11:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            case 12:
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
            default:
                // Mode 0 and any mode above 12 also send the request here; their reply lands in
                // onResponse's default branch.
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
        }
    }

    /**
     * Modes 3, 6, 7, 8 and 9 delegate parsing to parseResponse; every other mode parses inline. In
     * the inline branches any parse failure or missing key is caught and printed, so the callback
     * is skipped and the user sees nothing.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        // The reply is handled only when isError is false. When it is true, every mode returns without
        // touching the UI or the payload callback.
        switch (this.mode) {
            // A bare "1" reply means the merchant is inactive and only a toast is shown; any other
            // reply must be a JSON object with merchant and config sections.
            case 1:
                if (!isError) {
                    try {
                        // The string check runs before JSON parsing, so the plain "1" reply never
                        // reaches the JSONObject constructor.
                        if (response.equals("1")) {
                            AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.merchant_is_not_active));
                        } else {
                            JSONObject reply = new JSONObject(response);
                            JSONObject merchant = reply.getJSONObject("merchant");
                            String mobile = merchant.getString("mobile");
                            String customerDisplayId = merchant.getString("customer_display_id");
                            // The mobile number and display ID from merchant and the Authcode and
                            // Mpin from config are handed to the SettingsMarker payload to open
                            // the next screen.
                            JSONObject config = reply.getJSONObject("config");
                            ((SettingsMarker) this.payload).launchAepsNewActivity(mobile, customerDisplayId, config.getString("Authcode"), config.getString("Mpin"));
                        }
                    } catch (Exception e) {
                        // A missing merchant or config key lands here, so no screen opens and no
                        // message is shown.
                        e.printStackTrace();
                    }
                }
                return;
            // The reply must hold a merchant object with usercode, a secret_keys object with
            // secret_key and timestamp, and a config object with developer_key, initiator_id,
            // callback and Logo.
            case 2:
                if (!isError) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        String userCode = reply.getJSONObject("merchant").getString("usercode");
                        JSONObject secretKeys = reply.getJSONObject("secret_keys");
                        String secretKey = secretKeys.getString("secret_key");
                        String timestamp = secretKeys.getString("timestamp");
                        // The user code is read first but passed sixth; the argument order is
                        // secret key, timestamp, developer key, initiator id, callback, user code,
                        // logo.
                        JSONObject config = reply.getJSONObject("config");
                        ((SevenStringListener) this.payload).onResult(secretKey, timestamp, config.getString("developer_key"), config.getString("initiator_id"), config.getString("callback"), userCode, config.getString("Logo"));
                    } catch (Exception e) {
                        // Any one missing key aborts the whole branch, so the SevenStringListener
                        // is never called with partial values.
                        e.printStackTrace();
                    }
                }
                return;
            // A bare "1" reply means no records: the QR report receives an empty list directly,
            // skipping JSON parsing.
            case 3:
                if (!isError) {
                    if (response.equals("1")) {
                        ((QRCollectionReport) ((QrReportView) this.payload)).displayReports(new ArrayList<QRCollection>());
                    } else {
                        // Any other reply is treated as a JSON array of QR rows and parsed in
                        // parseResponse.
                        parseResponse(response);
                    }
                }
                return;
            // The reply carries status, message and, on success, a data object describing the
            // customer.
            case 4:
                if (!isError) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        String status = reply.getString("status");
                        // The message is read before status is checked, so a reply with status "1"
                        // but no message key still throws and never reaches the callback.
                        String message = reply.getString("message");
                        // Only the exact string "1" counts as found; any other status shows the
                        // server's message as a toast.
                        if (status.equals("1")) {
                            JSONObject data = reply.getJSONObject("data");
                            String customerId = data.getString("customer_id");
                            // First and last names are joined with one space, so first_name "A"
                            // and last_name "B" become "A B".
                            String displayName = data.getString("first_name") + " " + data.getString("last_name");
                            String customerDisplayId = data.getString("customer_display_id");
                            String businessName = data.getString("business_name");
                            ((CustomerCallback) this.payload).onCustomerFound(customerId, displayName, customerDisplayId, businessName, data.getString("photo_file"));
                        } else {
                            AppHelper.showToast((Context) this.format, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            // The reply is a bare status string compared against ResponseStatus values, plus the
            // literal "3" for a low wallet balance.
            case 5:
                if (!isError) {
                    // Only a successful cancellation finishes the orders screen with TRUE; the
                    // failure and low-balance cases finish it with FALSE.
                    if (response.equals(ResponseStatus.CANCEL_SUCCESS.toString())) {
                        AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.order_cancelled_successfully));
                        ((OrdersDetailsActivity) ((OrdersView) this.payload)).finishWithResult(Boolean.TRUE);
                    } else if (response.equals(ResponseStatus.CANCEL_FAILED.toString())) {
                        AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.failed_to_cancel_order));
                        ((OrdersDetailsActivity) ((OrdersView) this.payload)).finishWithResult(Boolean.FALSE);
                    } else if (response.equals("3")) {
                        AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.your_wallet_balance_is_low));
                        ((OrdersDetailsActivity) ((OrdersView) this.payload)).finishWithResult(Boolean.FALSE);
                    }
                }
                return;
            // Modes 6 to 9 run no try block here, because parseResponse catches its own JSON
            // errors and still delivers whatever it parsed.
            case 6:
                if (!isError) {
                    parseResponse(response);
                }
                return;
            case 7:
                if (!isError) {
                    parseResponse(response);
                }
                return;
            case 8:
                if (!isError) {
                    parseResponse(response);
                }
                return;
            // Mode 9 reaches the default branch of parseResponse, which expects a top-level JSON
            // array of products.
            case 9:
                if (!isError) {
                    parseResponse(response);
                }
                return;
            // On status "1" the token goes to the TokenView payload; otherwise the message is read
            // and toasted.
            case 10:
                if (!isError) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        // Unlike mode 4, message is read only on the failure path, so a success
                        // reply needs only status and token.
                        if (reply.getString("status").equals("1")) {
                            ((TokenView) this.payload).setToken(reply.getString("token"));
                        } else {
                            String message = reply.getString("message");
                            AppHelper.showToast((Context) this.format, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            // A status of "1" delivers the payment parameters to the GetPaymentParamsListener
            // payload; any other status toasts the message.
            case 11:
                if (!isError) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        if (reply.getString("status").equals("1")) {
                            String key = reply.getString("key");
                            // Only env equal to "test" selects the test environment; any other
                            // value, including an empty string, makes isProduction true.
                            Boolean isProduction = Boolean.valueOf(!reply.getString("env").equals("test"));
                            String txnId = reply.getString("txn_id");
                            String success = reply.getString("success");
                            String hash = reply.getString("hash");
                            // Mobile, first name and email come from the nested customer object,
                            // so a reply without it fails the whole branch.
                            JSONObject customer = reply.getJSONObject("customer");
                            String mobile = customer.getString("mobile");
                            String firstName = customer.getString("first_name");
                            String email = customer.getString("email");
                            String productInfo = reply.getString("product_info");
                            String salt = reply.getString("salt");
                            ((GetPaymentParamsListener) this.payload).onPaymentParamsListener(key, isProduction, txnId, success, success, hash, mobile, firstName, email, productInfo, salt);
                        } else {
                            String message = reply.getString("message");
                            AppHelper.showToast((Context) this.format, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            // On status "1" the r_order_id value is passed to the OrderView payload; otherwise the
            // server message is toasted.
            case 12:
                if (!isError) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        if (reply.getString("status").equals("1")) {
                            ((OrderView) this.payload).onOrderPlaced(reply.getString("r_order_id"));
                        } else {
                            String message = reply.getString("message");
                            AppHelper.showToast((Context) this.format, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            // Mode 0 and any mode above 12 land here; the payload must be a HomeFragment, and only
            // JSONException is caught.
            default:
                if (!isError) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        // Each flag is true only for the exact string "1"; any other value, "0" or
                        // "true" included, counts as off.
                        Boolean qrOn = Boolean.valueOf(reply.getString("qr").equals("1"));
                        Boolean razorQrOn = Boolean.valueOf(reply.getString("razor_qr").equals("1"));
                        HomeFragment homeFragment = (HomeFragment) ((HomeFragmentHolder) this.payload);
                        // When qrLayout is null the flags are parsed and then dropped without
                        // touching any view.
                        if (homeFragment.qrLayout != null) {
                            // The QR layout is shown if either flag is on, so qr "0" with razor_qr
                            // "1" still makes it visible.
                            if (qrOn.booleanValue() || razorQrOn.booleanValue()) {
                                homeFragment.qrLayout.setVisibility(View.VISIBLE);
                            } else {
                                homeFragment.qrLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
        }
    }

    /**
     * Branches by mode: 3 reads an array of QR rows, 6 and 8 read an object whose products array
     * fills fragment sections, 7 reads an array of categories, and any other mode reads a plain
     * array of products. Each branch fills its list inside a try, so items parsed before a failure
     * are kept. For example, if the third item lacks a key, the first two are still delivered.
     */
    public final void parseResponse(String response) {
        switch (this.mode) {
            case 3:
                ArrayList<QRCollection> qrList = new ArrayList<>();
                try {
                    // The QR reply is a top-level JSON array, unlike the best sellers and featured
                    // replies, which wrap products in an object.
                    JSONArray qrArray = new JSONArray(response);
                    for (int i = 0; i < qrArray.length(); i++) {
                        JSONObject qrObject = qrArray.getJSONObject(i);
                        String customerName = qrObject.getString("customerName");
                        String createdAt = qrObject.getString("created_at");
                        String upiTxnId = qrObject.getString("upi_txn_id");
                        String utrNumber = qrObject.getString("utr_number");
                        String businessName = qrObject.getString("business_name");
                        String customerDisplayId = qrObject.getString("customer_display_id");
                        // Amount stays as the raw string from the reply; no number parsing is done
                        // on it.
                        String amount = qrObject.getString("amount");
                        // The first word is kept whole and each later word is cut to its initial.
                        // For example "Ravi Kumar Sharma" becomes "Ravi K S". Two spaces in a row
                        // create an empty word, which is skipped.
                        String[] words = customerName.split(" ");
                        String shortName = "";
                        for (int w = 0; w < words.length; w++) {
                            if (w == 0) {
                                // The first word is taken as is, even if empty: " Ravi Kumar"
                                // splits to "", "Ravi", "Kumar" and becomes " R K". An empty name
                                // yields an empty short name.
                                shortName = shortName + words[0];
                            } else if (!words[w].isEmpty()) {
                                // substring(0, 1) keeps just the first character, which is safe
                                // because empty words were skipped.
                                shortName = shortName + " " + words[w].substring(0, 1);
                            }
                        }
                        qrList.add(new QRCollection(shortName, createdAt, upiTxnId, utrNumber, businessName, customerDisplayId, amount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((QRCollectionReport) ((QrReportView) this.payload)).displayReports(qrList);
                return;
            // Best sellers reply is a JSON object whose products array holds items with nested
            // variant arrays.
            case 6:
                ArrayList<Product> bestSellers = new ArrayList<>();
                try {
                    JSONArray productArray = new JSONObject(response).getJSONArray("products");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject productObject = productArray.getJSONObject(i);
                        String productId = productObject.getString("product_id");
                        String productName = productObject.getString("product_name");
                        String description = productObject.getString("description");
                        String brandId = productObject.getString("brand_id");
                        String brandName = productObject.getString("brand_name");
                        String image = productObject.getString("image");
                        // Any value other than "0" counts as wishlisted, so "1", "2" or "yes" all
                        // give true.
                        Boolean inWishlist = Boolean.valueOf(!productObject.getString("in_wishlist").equals("0"));
                        String rating = productObject.getString("rating");
                        BigDecimal ratingValue;
                        try {
                            // A rating that BigDecimal cannot parse, such as an empty string,
                            // falls back to zero instead of dropping the product.
                            ratingValue = new BigDecimal(rating);
                        } catch (Exception unused) {
                            ratingValue = BigDecimal.ZERO;
                        }
                        // Rounds to one decimal half up and then drops trailing zeros: "4.25"
                        // becomes "4.3", "4.0" becomes "4", and "3.96" becomes "4.0" and then "4".
                        String ratingText = ratingValue.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        ArrayList<ProductDetails> variants = new ArrayList<>();
                        // A product without this array throws and stops the loop, so it and all
                        // later products are lost.
                        JSONArray variantArray = productObject.getJSONArray("varients");
                        for (int j = 0; j < variantArray.length(); j++) {
                            JSONObject variant = variantArray.getJSONObject(j);
                            String productDetailsId = variant.getString("product_details_id");
                            String size = variant.getString("size");
                            BigDecimal sizeValue;
                            try {
                                sizeValue = new BigDecimal(size);
                            } catch (Exception unused) {
                                sizeValue = BigDecimal.ZERO;
                            }
                            // toPlainString keeps the output free of exponents: "50.00" strips to
                            // 5E+1, which prints as "50".
                            String sizeText = sizeValue.stripTrailingZeros().toPlainString();
                            String measurementUnit = variant.getString("measurement_unit");
                            String unitName = variant.getString("unit_name");
                            // Unit price and discount are passed through as raw strings without
                            // numeric parsing.
                            String unitPrice = variant.getString("unit_price");
                            String discount = variant.getString("discount");
                            String cartQuantity = variant.getString("cart_quantity");
                            BigDecimal cartQuantityValue;
                            try {
                                cartQuantityValue = new BigDecimal(cartQuantity);
                            } catch (Exception unused) {
                                cartQuantityValue = BigDecimal.ZERO;
                            }
                            // Cart quantity is normalised the same way as size, so "2.0" becomes
                            // "2" and an unparseable value becomes zero.
                            variants.add(new ProductDetails(productDetailsId, sizeText, measurementUnit, unitName, unitPrice, discount, cartQuantityValue.stripTrailingZeros().toPlainString()));
                        }
                        bestSellers.add(new Product(productId, productName, description, brandId, brandName, image, ratingText, inWishlist, variants));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The payload must be the EcommerceFragmentNew instance, because its view fields
                // are read directly below.
                EcommerceFragmentNew bestSellersFragment = (EcommerceFragmentNew) ((BestSellersListener) this.payload);
                // A null attachedContext means the fragment has been detached, so the parsed list
                // is dropped without touching any views.
                if (bestSellersFragment.attachedContext != null) {
                    if (bestSellers.size() > 0) {
                        // At most four best sellers are laid out. The full list still goes to
                        // the view-all listener.
                        int count = bestSellers.size() < 4 ? bestSellers.size() : 4;
                        new ProductAdapter(bestSellersFragment.requireContext(), bestSellersFragment.requireActivity(), bestSellersFragment.bestSellersContainer, R.layout.product_view_3, count, bestSellers)
                                .populate();
                        // The view-all button receives the whole list, including any items beyond
                        // the four shown.
                        bestSellersFragment.bestSellersViewAll.setOnClickListener(new WeeklyBestSellersClickListener(bestSellersFragment, bestSellers));
                    } else {
                        // With no products, the whole best sellers section is hidden. The progress
                        // indicator is hidden in both cases.
                        bestSellersFragment.bestSellersLayout.setVisibility(View.GONE);
                    }
                    // These two lines run whether or not products were found, so the shimmer never
                    // stays on after a reply.
                    bestSellersFragment.bestSellersShimmer.setVisibility(View.GONE);
                    bestSellersFragment.bestSellersContainer.setVisibility(View.VISIBLE);
                }
                return;
            // Categories arrive as a top-level array of objects with id, name and image; the
            // callback runs even when the list is empty.
            case 7:
                ArrayList<Category> categories = new ArrayList<>();
                try {
                    JSONArray categoryArray = new JSONArray(response);
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject categoryObject = categoryArray.getJSONObject(i);
                        String categoryId = categoryObject.getString("category_id");
                        String categoryName = categoryObject.getString("category_name");
                        categories.add(new Category(categoryId, categoryName, categoryObject.getString("category_img")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((CategoryListCallback) this.payload).onCategoriesLoaded(categories);
                return;
            // Parsing matches the best sellers branch field for field; only the target views and
            // the layout count rule differ.
            case 8:
                ArrayList<Product> featuredProducts = new ArrayList<>();
                try {
                    JSONArray productArray = new JSONObject(response).getJSONArray("products");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject productObject = productArray.getJSONObject(i);
                        String productId = productObject.getString("product_id");
                        String productName = productObject.getString("product_name");
                        String description = productObject.getString("description");
                        String brandId = productObject.getString("brand_id");
                        String brandName = productObject.getString("brand_name");
                        String image = productObject.getString("image");
                        Boolean inWishlist = Boolean.valueOf(!productObject.getString("in_wishlist").equals("0"));
                        String rating = productObject.getString("rating");
                        BigDecimal ratingValue;
                        try {
                            ratingValue = new BigDecimal(rating);
                        } catch (Exception unused) {
                            ratingValue = BigDecimal.ZERO;
                        }
                        String ratingText = ratingValue.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        ArrayList<ProductDetails> variants = new ArrayList<>();
                        JSONArray variantArray = productObject.getJSONArray("varients");
                        for (int j = 0; j < variantArray.length(); j++) {
                            JSONObject variant = variantArray.getJSONObject(j);
                            String productDetailsId = variant.getString("product_details_id");
                            String size = variant.getString("size");
                            BigDecimal sizeValue;
                            try {
                                sizeValue = new BigDecimal(size);
                            } catch (Exception unused) {
                                sizeValue = BigDecimal.ZERO;
                            }
                            String sizeText = sizeValue.stripTrailingZeros().toPlainString();
                            String measurementUnit = variant.getString("measurement_unit");
                            String unitName = variant.getString("unit_name");
                            String unitPrice = variant.getString("unit_price");
                            String discount = variant.getString("discount");
                            String cartQuantity = variant.getString("cart_quantity");
                            BigDecimal cartQuantityValue;
                            try {
                                cartQuantityValue = new BigDecimal(cartQuantity);
                            } catch (Exception unused) {
                                cartQuantityValue = BigDecimal.ZERO;
                            }
                            variants.add(new ProductDetails(productDetailsId, sizeText, measurementUnit, unitName, unitPrice, discount, cartQuantityValue.stripTrailingZeros().toPlainString()));
                        }
                        featuredProducts.add(new Product(productId, productName, description, brandId, brandName, image, ratingText, inWishlist, variants));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EcommerceFragmentNew featuredFragment = (EcommerceFragmentNew) ((FeaturedProductsListener) this.payload);
                // A detached fragment, marked by null attachedContext, gets no view updates and
                // the parsed list is dropped.
                if (featuredFragment.attachedContext != null) {
                    if (featuredProducts.size() > 0) {
                        int size;
                        // Fewer than four featured products are padded with nulls to an even count so
                        // the two-column grid has no half row. For example 3 items become 4 with
                        // one null, and 1 becomes 2. Four or more are capped at 4 with no padding.
                        if (featuredProducts.size() < 4) {
                            size = featuredProducts.size();
                            int remainder = size % 2;
                            // Pad to an even count with empty slots
                            if (remainder != 0) {
                                // With a remainder of 1 the padding is always one null, giving the
                                // next even count.
                                int padding = 2 - remainder;
                                for (int k = 0; k < padding; k++) {
                                    featuredProducts.add(null);
                                }
                                // The size is recomputed from the padded list, so the adapter
                                // count includes the null slots.
                                size = featuredProducts.size();
                            }
                        } else {
                            // Only the count is capped; the list itself keeps every product for
                            // the view-all listener.
                            size = 4;
                        }
                        new ProductAdapter(featuredFragment.requireContext(), featuredFragment.requireActivity(), featuredFragment.featuredGrid, R.layout.product_view_2, size,
                                featuredProducts).populate();
                        // The layout listener is attached after the grid is populated, so it
                        // observes the filled grid.
                        featuredFragment.featuredGrid.getViewTreeObserver().addOnGlobalLayoutListener(new DealsGridLayoutListener(featuredFragment));
                        // The view-all listener receives the padded list, so three products reach
                        // it as four entries with a trailing null.
                        featuredFragment.featuredViewAll.setOnClickListener(new FeaturedProductsClickListener(featuredFragment, featuredProducts));
                    } else {
                        featuredFragment.featuredLayout.setVisibility(View.GONE);
                    }
                    // Shimmer is hidden and the grid shown in both outcomes, mirroring the best
                    // sellers branch.
                    featuredFragment.featuredShimmer.setVisibility(View.GONE);
                    featuredFragment.featuredGrid.setVisibility(View.VISIBLE);
                }
                return;
            // Mode 9 arrives here through onResponse; its reply must be a top-level array of
            // products with the same fields as modes 6 and 8.
            default:
                ArrayList<Product> products = new ArrayList<>();
                try {
                    JSONArray productArray = new JSONArray(response);
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject productObject = productArray.getJSONObject(i);
                        String productId = productObject.getString("product_id");
                        String productName = productObject.getString("product_name");
                        String description = productObject.getString("description");
                        String brandId = productObject.getString("brand_id");
                        String brandName = productObject.getString("brand_name");
                        String image = productObject.getString("image");
                        Boolean inWishlist = Boolean.valueOf(!productObject.getString("in_wishlist").equals("0"));
                        String rating = productObject.getString("rating");
                        BigDecimal ratingValue;
                        try {
                            ratingValue = new BigDecimal(rating);
                        } catch (Exception unused) {
                            ratingValue = BigDecimal.ZERO;
                        }
                        // Ratings use the same one-decimal rounding as the other product branches,
                        // so all lists display ratings alike.
                        String ratingText = ratingValue.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        ArrayList<ProductDetails> variants = new ArrayList<>();
                        JSONArray variantArray = productObject.getJSONArray("varients");
                        for (int j = 0; j < variantArray.length(); j++) {
                            JSONObject variant = variantArray.getJSONObject(j);
                            String productDetailsId = variant.getString("product_details_id");
                            String size = variant.getString("size");
                            BigDecimal sizeValue;
                            try {
                                sizeValue = new BigDecimal(size);
                            } catch (Exception unused) {
                                sizeValue = BigDecimal.ZERO;
                            }
                            String sizeText = sizeValue.stripTrailingZeros().toPlainString();
                            String measurementUnit = variant.getString("measurement_unit");
                            String unitName = variant.getString("unit_name");
                            String unitPrice = variant.getString("unit_price");
                            String discount = variant.getString("discount");
                            String cartQuantity = variant.getString("cart_quantity");
                            BigDecimal cartQuantityValue;
                            try {
                                cartQuantityValue = new BigDecimal(cartQuantity);
                            } catch (Exception unused) {
                                cartQuantityValue = BigDecimal.ZERO;
                            }
                            variants.add(new ProductDetails(productDetailsId, sizeText, measurementUnit, unitName, unitPrice, discount, cartQuantityValue.stripTrailingZeros().toPlainString()));
                        }
                        products.add(new Product(productId, productName, description, brandId, brandName, image, ratingText, inWishlist, variants));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((ProductsListView) this.payload).showProducts(products);
                return;
        }
    }

    /**
     * Field mapping for API modes: format is the Context, host the Activity, contents the request
     * string, image the parameter map, flag the Boolean passed to ApiRequest, and payload the
     * callback target that onResponse and parseResponse cast.
     */
    public ResponseHandler(Context context, Activity activity, String url, HashMap params, Object listener, Boolean showProgress, int mode) {
        // Mode must agree with the listener's type: mode 4 needs a CustomerCallback, mode 10 a
        // TokenView, mode 12 an OrderView.
        this.mode = mode;
        this.format = context;
        // The URL goes into contents, the field getContents returns.
        this.contents = url;
        this.image = params;
        this.payload = listener;
        // Stored in flag as a Boolean so execute can pass it on unchanged to ApiRequest.
        this.flag = showProgress;
        this.host = activity;
    }

    /**
     * Builds a scan result for toString; no request is made. Fields are reused: format holds the
     * format name, payload the raw bytes, flag the orientation, host the EC level and image the
     * image path.
     */
    public ResponseHandler(String contents, String format, byte[] rawBytes, Integer orientation, String ecLevel, String barcodeImage) {
        this.mode = 0;
        this.contents = contents;
        this.format = format;
        this.payload = rawBytes;
        this.flag = orientation;
        this.host = ecLevel;
        this.image = barcodeImage;
    }

    /**
     * Produces an empty scan result: toString then prints "null" for the text fields and "(0
     * bytes)" for the raw byte count.
     */
    public ResponseHandler() {
        this(null, null, null, null, null, null);
        this.mode = 0;
    }
}
