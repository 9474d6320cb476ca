package app.response;

import app.click.InputHelper;

import android.app.Activity;
import android.content.Context;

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
import app.core.ResultCodes;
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
    public int mode;
    public String contents;
    public Object flag;
    public Object format;
    public Object host;
    public Serializable image;
    public Object payload;

    public final String getContents() {
        return this.contents;
    }

    @Override
    public final String toString() {
        // Only mode 0 has a custom text form. Any other mode falls back to Object.toString,
        // because its fields hold a Context, an Activity and a map rather than strings.
        int i4;
        switch (this.mode) {
            case 0:
                byte[] bArr = (byte[]) this.payload;
                // A missing byte array is reported as 0 bytes instead of throwing.
                if (bArr == null) {
                    i4 = 0;
                } else {
                    i4 = bArr.length;
                }
                StringBuilder sb = InputHelper.buildStringBuilder("Format: ");
                InputHelper.appendWithSeparator(sb, (String) this.format, '\n', "Contents: ");
                sb.append(this.contents);
                sb.append('\n');
                sb.append("Raw bytes: (");
                sb.append(i4);
                sb.append(" bytes)\n");
                sb.append("Orientation: ");
                sb.append((Integer) this.flag);
                sb.append('\n');
                sb.append("EC level: ");
                InputHelper.appendWithSeparator(sb, (String) this.host, '\n', "Barcode image: ");
                sb.append((String) this.image);
                sb.append('\n');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Every branch builds the same ApiRequest, so the mode only affects how the reply is handled.
     * This object is passed as the listener, so mode must be set before execute is called. Calling
     * it in mode 0 fails on the Context cast of a String format.
     */
    public final void execute() {
        switch (this.mode) {
            case 1:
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
                new ApiRequest((Context) this.format, (Activity) this.host, this.contents, (HashMap) this.image, this, (Boolean) this.flag).execute();
                return;
        }
    }

    @Override
    public final void onResponse(String str, boolean z) {
        // The reply is handled only when z is false. When z is true, every mode returns without
        // touching the UI or the payload callback.
        switch (this.mode) {
            case 1:
                if (!z) {
                    try {
                        // A bare "1" body means the merchant is inactive. Any other body must be
                        // JSON holding "merchant" and "config" objects. A missing key is caught
                        // and only logged, so the user sees nothing.
                        if (str.equals("1")) {
                            Integer code = ResultCodes.warningCode;
                            AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.merchant_is_not_active));
                        } else {
                            JSONObject jSONObject2 = new JSONObject(str);
                            JSONObject jSONObject3 = jSONObject2.getJSONObject("merchant");
                            String string9 = jSONObject3.getString("mobile");
                            String string10 = jSONObject3.getString("customer_display_id");
                            JSONObject jSONObject4 = jSONObject2.getJSONObject("config");
                            ((SettingsMarker) this.payload).launchAepsNewActivity(string9, string10, jSONObject4.getString("Authcode"), jSONObject4.getString("Mpin"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            // All seven values must be present. One missing key skips the callback entirely, with
            // no toast.
            case 2:
                if (!z) {
                    try {
                        JSONObject jSONObject5 = new JSONObject(str);
                        String string11 = jSONObject5.getJSONObject("merchant").getString("usercode");
                        JSONObject jSONObject6 = jSONObject5.getJSONObject("secret_keys");
                        String string12 = jSONObject6.getString("secret_key");
                        String string13 = jSONObject6.getString("timestamp");
                        JSONObject jSONObject7 = jSONObject5.getJSONObject("config");
                        ((SevenStringListener) this.payload).onResult(string12, string13, jSONObject7.getString("developer_key"), jSONObject7.getString("initiator_id"), jSONObject7.getString("callback"), string11, jSONObject7.getString("Logo"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return;
            case 3:
                if (!z) {
                    // A bare "1" body means no records. The report is still given an empty list so
                    // it can leave its loading state.
                    if (str.equals("1")) {
                        QRCollectionReport qRCollectionReport = (QRCollectionReport) ((QrReportView) this.payload);
                        ArrayList<QRCollection> arrayList = new ArrayList<>();
                        qRCollectionReport.displayReports(arrayList);
                    } else {
                        parseResponse(str);
                    }
                }
                return;
            case 4:
                if (!z) {
                    try {
                        JSONObject jSONObject9 = new JSONObject(str);
                        String string21 = jSONObject9.getString("status");
                        String string22 = jSONObject9.getString("message");
                        // The status field is compared as a string, so only "1" counts as success.
                        // Any other value shows the server's message as an error toast.
                        if (string21.equals("1")) {
                            JSONObject jSONObject10 = jSONObject9.getJSONObject("data");
                            String string23 = jSONObject10.getString("customer_id");
                            // The display name is first and last name joined by one space, for
                            // example "Asha" and "Rao" give "Asha Rao".
                            String str29 = jSONObject10.getString("first_name") + " " + jSONObject10.getString("last_name");
                            String string24 = jSONObject10.getString("customer_display_id");
                            String string25 = jSONObject10.getString("business_name");
                            ((CustomerCallback) this.payload).onCustomerFound(string23, str29, string24, string25, jSONObject10.getString("photo_file"));
                        } else {
                            Integer code = ResultCodes.errorCode;
                            AppHelper.showToast((Context) this.format, string22);
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                return;
            case 5:
                if (!z) {
                    // Only three results are recognised: cancel success, cancel failed and "3" for
                    // low wallet balance. Any other body shows nothing and leaves the activity
                    // open.
                    if (str.equals(ResponseStatus.CANCEL_SUCCESS.toString())) {
                        Integer code = ResultCodes.successCode;
                        AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.order_cancelled_successfully));
                        ((OrdersDetailsActivity) ((OrdersView) this.payload)).finishWithResult(Boolean.TRUE);
                    } else if (str.equals(ResponseStatus.CANCEL_FAILED.toString())) {
                        Integer code = ResultCodes.errorCode;
                        AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.failed_to_cancel_order));
                        ((OrdersDetailsActivity) ((OrdersView) this.payload)).finishWithResult(Boolean.FALSE);
                    } else if (str.equals("3")) {
                        Integer code = ResultCodes.errorCode;
                        AppHelper.showToast((Context) this.format, ((Context) this.format).getResources().getString(R.string.your_wallet_balance_is_low));
                        ((OrdersDetailsActivity) ((OrdersView) this.payload)).finishWithResult(Boolean.FALSE);
                    }
                }
                return;
            case 6:
                if (!z) {
                    parseResponse(str);
                }
                return;
            // Modes 6 to 9 hand the raw body to parseResponse, which switches on the same mode
            // field.
            case 7:
                if (!z) {
                    parseResponse(str);
                }
                return;
            case 8:
                if (!z) {
                    parseResponse(str);
                }
                return;
            case 9:
                if (!z) {
                    parseResponse(str);
                }
                return;
            case 10:
                if (!z) {
                    try {
                        JSONObject jSONObject11 = new JSONObject(str);
                        // The token is handed over only on status "1". Otherwise the server
                        // message is shown and setToken is never called.
                        if (jSONObject11.getString("status").equals("1")) {
                            ((TokenView) this.payload).setToken(jSONObject11.getString("token"));
                        } else {
                            String message = jSONObject11.getString("message");
                            Integer code = ResultCodes.errorCode;
                            AppHelper.showToast((Context) this.format, message);
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
                return;
            case 11:
                if (!z) {
                    try {
                        JSONObject jSONObject12 = new JSONObject(str);
                        if (jSONObject12.getString("status").equals("1")) {
                            String string26 = jSONObject12.getString("key");
                            // Any env value other than "test" gives true, including an unexpected
                            // or misspelled value.
                            Boolean valueOf = Boolean.valueOf(!jSONObject12.getString("env").equals("test"));
                            String string27 = jSONObject12.getString("txn_id");
                            String string28 = jSONObject12.getString("success");
                            String string29 = jSONObject12.getString("hash");
                            JSONObject jSONObject13 = jSONObject12.getJSONObject("customer");
                            String string30 = jSONObject13.getString("mobile");
                            String string31 = jSONObject13.getString("first_name");
                            String string32 = jSONObject13.getString("email");
                            String string33 = jSONObject12.getString("product_info");
                            String string34 = jSONObject12.getString("salt");
                            ((GetPaymentParamsListener) this.payload).onPaymentParamsListener(string26, valueOf, string27, string28, string28, string29, string30, string31, string32, string33, string34);
                        } else {
                            String message = jSONObject12.getString("message");
                            Integer code = ResultCodes.errorCode;
                            AppHelper.showToast((Context) this.format, message);
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
                return;
            case 12:
                if (!z) {
                    try {
                        JSONObject jSONObject14 = new JSONObject(str);
                        if (jSONObject14.getString("status").equals("1")) {
                            ((OrderView) this.payload).onOrderPlaced(jSONObject14.getString("r_order_id"));
                        } else {
                            String message = jSONObject14.getString("message");
                            Integer code = ResultCodes.errorCode;
                            AppHelper.showToast((Context) this.format, message);
                        }
                    } catch (Exception e7) {
                        e7.printStackTrace();
                    }
                }
                return;
            default:
                if (!z) {
                    try {
                        JSONObject jSONObject15 = new JSONObject(str);
                        // Each flag counts as on only when it equals the string "1".
                        Boolean valueOf2 = Boolean.valueOf(jSONObject15.getString("qr").equals("1"));
                        Boolean valueOf3 = Boolean.valueOf(jSONObject15.getString("razor_qr").equals("1"));
                        HomeFragment homeFragment = (HomeFragment) ((HomeFragmentHolder) this.payload);
                        // A null qrLayout means the fragment's view is gone, so visibility is left
                        // alone. The catch covers only JSONException, so any other failure here is
                        // not caught.
                        if (homeFragment.qrLayout != null) {
                            if (valueOf2.booleanValue() || valueOf3.booleanValue()) {
                                homeFragment.qrLayout.setVisibility(0);
                            } else {
                                homeFragment.qrLayout.setVisibility(8);
                            }
                        }
                    } catch (JSONException e8) {
                        e8.printStackTrace();
                    }
                }
                return;
        }
    }

    public final void parseResponse(String str) {
        switch (this.mode) {
            case 3:
                // The list is created outside the try. A malformed body or entry stops parsing,
                // but the entries read so far are still displayed.
                ArrayList<QRCollection> qrList = new ArrayList<>();
                try {
                    JSONArray qrArray = new JSONArray(str);
                    for (int i4 = 0; i4 < qrArray.length(); i4++) {
                        JSONObject qrObject = qrArray.getJSONObject(i4);
                        String customerName = qrObject.getString("customerName");
                        String createdAt = qrObject.getString("created_at");
                        String upiTxnId = qrObject.getString("upi_txn_id");
                        String utrNumber = qrObject.getString("utr_number");
                        String businessName = qrObject.getString("business_name");
                        String customerDisplayId = qrObject.getString("customer_display_id");
                        String amount = qrObject.getString("amount");
                        // The first word is kept whole and each later word is cut to its initial.
                        // For example "Ravi Kumar Sharma" becomes "Ravi K S". Two spaces in a row
                        // create an empty word, which is skipped.
                        String[] split = customerName.split(" ");
                        String shortName = "";
                        for (int i5 = 0; i5 < split.length; i5++) {
                            if (i5 == 0) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(shortName);
                                sb.append(split[0]);
                                shortName = sb.toString();
                            } else if (!split[i5].isEmpty()) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(shortName);
                                sb2.append(" ");
                                sb2.append(split[i5].substring(0, 1));
                                shortName = sb2.toString();
                            }
                        }
                        qrList.add(new QRCollection(shortName, createdAt, upiTxnId, utrNumber, businessName, customerDisplayId, amount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((QRCollectionReport) ((QrReportView) this.payload)).displayReports(qrList);
                return;
            case 6:
                // The same product-parsing steps repeat in modes 8 and default. Only the top-level
                // shape differs: an object with "products" here and in mode 8, a bare array in
                // default. Change them together.
                ArrayList<Product> arrayList = new ArrayList<>();
                try {
                    JSONArray jSONArray = new JSONObject(str).getJSONArray("products");
                    for (int i4 = 0; i4 < jSONArray.length(); i4++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i4);
                        String string = jSONObject.getString("product_id");
                        String string2 = jSONObject.getString("product_name");
                        String string3 = jSONObject.getString("description");
                        String string4 = jSONObject.getString("brand_id");
                        String string5 = jSONObject.getString("brand_name");
                        String string6 = jSONObject.getString("image");
                        // Any in_wishlist value other than "0" counts as in the wishlist,
                        // including an empty string.
                        Boolean valueOf = Boolean.valueOf(!jSONObject.getString("in_wishlist").equals("0"));
                        String string7 = jSONObject.getString("rating");
                        BigDecimal bigDecimal;
                        try {
                            bigDecimal = new BigDecimal(string7);
                        } catch (Exception unused) {
                            bigDecimal = BigDecimal.ZERO;
                        }
                        // The rating is rounded to one decimal, then trailing zeros are removed.
                        // For example "4.25" gives "4.3", "4.0" gives "4", and an unparsable value
                        // gives "0".
                        String plainString = bigDecimal.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        ArrayList<ProductDetails> arrayList2 = new ArrayList<>();
                        JSONArray jSONArray2 = jSONObject.getJSONArray("varients");
                        for (int i5 = 0; i5 < jSONArray2.length(); i5++) {
                            JSONObject jSONObject2 = jSONArray2.getJSONObject(i5);
                            String string8 = jSONObject2.getString("product_details_id");
                            String string9 = jSONObject2.getString("size");
                            BigDecimal bigDecimal2;
                            try {
                                bigDecimal2 = new BigDecimal(string9);
                            } catch (Exception unused2) {
                                bigDecimal2 = BigDecimal.ZERO;
                            }
                            // The size keeps its full precision and only loses trailing zeros, for
                            // example "500.00" gives "500" and "1.50" gives "1.5".
                            String plainString2 = bigDecimal2.stripTrailingZeros().toPlainString();
                            String string10 = jSONObject2.getString("measurement_unit");
                            String string11 = jSONObject2.getString("unit_name");
                            String string12 = jSONObject2.getString("unit_price");
                            String string13 = jSONObject2.getString("discount");
                            String string14 = jSONObject2.getString("cart_quantity");
                            BigDecimal bigDecimal5;
                            try {
                                bigDecimal5 = new BigDecimal(string14);
                            } catch (Exception unused3) {
                                bigDecimal5 = BigDecimal.ZERO;
                            }
                            // Cart quantity is normalised the same way, with non-numeric values
                            // becoming "0". Unit price and discount are passed through as raw
                            // strings.
                            arrayList2.add(new ProductDetails(string8, plainString2, string10, string11, string12, string13, bigDecimal5.stripTrailingZeros().toPlainString()));
                        }
                        arrayList.add(new Product(string, string2, string3, string4, string5, string6, plainString, valueOf, arrayList2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EcommerceFragmentNew bestSellersFragment = (EcommerceFragmentNew) ((BestSellersListener) this.payload);
                // A null attachedContext means the fragment has been detached, so the parsed list
                // is dropped without touching any views.
                if (bestSellersFragment.attachedContext != null) {
                    if (arrayList.size() > 0) {
                        // At most four best sellers are laid out. The full list still goes to
                        // the view-all listener.
                        int count = arrayList.size() < 4 ? arrayList.size() : 4;
                        new ProductAdapter(bestSellersFragment.requireContext(), bestSellersFragment.requireActivity(), bestSellersFragment.bestSellersContainer, R.layout.product_view_3, count, arrayList)
                                .populate();
                        bestSellersFragment.bestSellersViewAll.setOnClickListener(new WeeklyBestSellersClickListener(bestSellersFragment, arrayList));
                    } else {
                        // With no products, the whole best sellers section is hidden. The progress
                        // indicator is hidden in both cases.
                        bestSellersFragment.bestSellersLayout.setVisibility(8);
                    }
                    bestSellersFragment.bestSellersShimmer.setVisibility(8);
                    bestSellersFragment.bestSellersContainer.setVisibility(0);
                }
                return;
            case 7:
                ArrayList<Category> arrayList3 = new ArrayList<>();
                try {
                    JSONArray jSONArray3 = new JSONArray(str);
                    for (int i6 = 0; i6 < jSONArray3.length(); i6++) {
                        JSONObject jSONObject3 = jSONArray3.getJSONObject(i6);
                        String string15 = jSONObject3.getString("category_id");
                        String string16 = jSONObject3.getString("category_name");
                        arrayList3.add(new Category(string15, string16, jSONObject3.getString("category_img")));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                ((CategoryListCallback) this.payload).onCategoriesLoaded(arrayList3);
                return;
            case 8:
                ArrayList<Product> arrayList4 = new ArrayList<>();
                try {
                    JSONArray jSONArray4 = new JSONObject(str).getJSONArray("products");
                    for (int i7 = 0; i7 < jSONArray4.length(); i7++) {
                        JSONObject jSONObject4 = jSONArray4.getJSONObject(i7);
                        String string17 = jSONObject4.getString("product_id");
                        String string18 = jSONObject4.getString("product_name");
                        String string19 = jSONObject4.getString("description");
                        String string20 = jSONObject4.getString("brand_id");
                        String string21 = jSONObject4.getString("brand_name");
                        String string22 = jSONObject4.getString("image");
                        Boolean valueOf2 = Boolean.valueOf(!jSONObject4.getString("in_wishlist").equals("0"));
                        String string23 = jSONObject4.getString("rating");
                        BigDecimal bigDecimal7;
                        try {
                            bigDecimal7 = new BigDecimal(string23);
                        } catch (Exception unused4) {
                            bigDecimal7 = BigDecimal.ZERO;
                        }
                        String plainString3 = bigDecimal7.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        ArrayList<ProductDetails> arrayList5 = new ArrayList<>();
                        JSONArray jSONArray5 = jSONObject4.getJSONArray("varients");
                        for (int i8 = 0; i8 < jSONArray5.length(); i8++) {
                            JSONObject jSONObject5 = jSONArray5.getJSONObject(i8);
                            String string24 = jSONObject5.getString("product_details_id");
                            String string25 = jSONObject5.getString("size");
                            BigDecimal bigDecimal9;
                            try {
                                bigDecimal9 = new BigDecimal(string25);
                            } catch (Exception unused5) {
                                bigDecimal9 = BigDecimal.ZERO;
                            }
                            String plainString4 = bigDecimal9.stripTrailingZeros().toPlainString();
                            String string26 = jSONObject5.getString("measurement_unit");
                            String string27 = jSONObject5.getString("unit_name");
                            String string28 = jSONObject5.getString("unit_price");
                            String string29 = jSONObject5.getString("discount");
                            String string30 = jSONObject5.getString("cart_quantity");
                            BigDecimal bigDecimal11;
                            try {
                                bigDecimal11 = new BigDecimal(string30);
                            } catch (Exception unused6) {
                                bigDecimal11 = BigDecimal.ZERO;
                            }
                            arrayList5.add(new ProductDetails(string24, plainString4, string26, string27, string28, string29, bigDecimal11.stripTrailingZeros().toPlainString()));
                        }
                        arrayList4.add(new Product(string17, string18, string19, string20, string21, string22, plainString3, valueOf2, arrayList5));
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                EcommerceFragmentNew featuredFragment = (EcommerceFragmentNew) ((FeaturedProductsListener) this.payload);
                if (featuredFragment.attachedContext != null) {
                    if (arrayList4.size() > 0) {
                        int size;
                        // Fewer than four featured products are padded with nulls to an even count so
                        // the two-column grid has no half row. For example 3 items become 4 with
                        // one null, and 1 becomes 2. Four or more are capped at 4 with no padding.
                        if (arrayList4.size() < 4) {
                            size = arrayList4.size();
                            int remainder = size % 2;
                            // Pad to an even count with empty slots
                            if (remainder != 0) {
                                int padding = 2 - remainder;
                                for (int i13 = 0; i13 < padding; i13++) {
                                    // The nulls are added to the same list given to the adapter
                                    // and to the view-all listener. Both must accept null slots.
                                    arrayList4.add(null);
                                }
                                size = arrayList4.size();
                            }
                        } else {
                            size = 4;
                        }
                        new ProductAdapter(featuredFragment.requireContext(), featuredFragment.requireActivity(), featuredFragment.featuredGrid, R.layout.product_view_2, size,
                                arrayList4).populate();
                        // The layout listener is added only when there are products to show.
                        featuredFragment.featuredGrid.getViewTreeObserver().addOnGlobalLayoutListener(new DealsGridLayoutListener(featuredFragment));
                        featuredFragment.featuredViewAll.setOnClickListener(new FeaturedProductsClickListener(featuredFragment, arrayList4));
                    } else {
                        featuredFragment.featuredLayout.setVisibility(8);
                    }
                    featuredFragment.featuredShimmer.setVisibility(8);
                    featuredFragment.featuredGrid.setVisibility(0);
                }
                return;
            default:
                // The default mode expects a bare JSON array of products, unlike the "products"
                // object used in modes 6 and 8.
                ArrayList<Product> arrayList8 = new ArrayList<>();
                try {
                    JSONArray jSONArray8 = new JSONArray(str);
                    for (int i11 = 0; i11 < jSONArray8.length(); i11++) {
                        JSONObject jSONObject8 = jSONArray8.getJSONObject(i11);
                        String string45 = jSONObject8.getString("product_id");
                        String string46 = jSONObject8.getString("product_name");
                        String string47 = jSONObject8.getString("description");
                        String string48 = jSONObject8.getString("brand_id");
                        String string49 = jSONObject8.getString("brand_name");
                        String string50 = jSONObject8.getString("image");
                        Boolean valueOf4 = Boolean.valueOf(!jSONObject8.getString("in_wishlist").equals("0"));
                        String string51 = jSONObject8.getString("rating");
                        BigDecimal bigDecimal19;
                        try {
                            bigDecimal19 = new BigDecimal(string51);
                        } catch (Exception unused10) {
                            bigDecimal19 = BigDecimal.ZERO;
                        }
                        String plainString7 = bigDecimal19.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                        ArrayList<ProductDetails> arrayList9 = new ArrayList<>();
                        JSONArray jSONArray9 = jSONObject8.getJSONArray("varients");
                        for (int i12 = 0; i12 < jSONArray9.length(); i12++) {
                            JSONObject jSONObject9 = jSONArray9.getJSONObject(i12);
                            String string52 = jSONObject9.getString("product_details_id");
                            String string53 = jSONObject9.getString("size");
                            BigDecimal bigDecimal21;
                            try {
                                bigDecimal21 = new BigDecimal(string53);
                            } catch (Exception unused11) {
                                bigDecimal21 = BigDecimal.ZERO;
                            }
                            String plainString8 = bigDecimal21.stripTrailingZeros().toPlainString();
                            String string54 = jSONObject9.getString("measurement_unit");
                            String string55 = jSONObject9.getString("unit_name");
                            String string56 = jSONObject9.getString("unit_price");
                            String string57 = jSONObject9.getString("discount");
                            String string58 = jSONObject9.getString("cart_quantity");
                            BigDecimal bigDecimal23;
                            try {
                                bigDecimal23 = new BigDecimal(string58);
                            } catch (Exception unused12) {
                                bigDecimal23 = BigDecimal.ZERO;
                            }
                            arrayList9.add(new ProductDetails(string52, plainString8, string54, string55, string56, string57, bigDecimal23.stripTrailingZeros().toPlainString()));
                        }
                        arrayList8.add(new Product(string45, string46, string47, string48, string49, string50, plainString7, valueOf4, arrayList9));
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                ((ProductsListView) this.payload).showProducts(arrayList8);
                return;
        }
    }

    /**
     * Field mapping for API modes: format is the Context, host the Activity, contents the request
     * string, image the parameter map, flag the Boolean passed to ApiRequest, and payload the
     * callback target that onResponse and parseResponse cast.
     */
    public ResponseHandler(Context context, Activity activity, String str, HashMap hashMap, Object obj, Boolean bool, int i) {
        this.mode = i;
        this.format = context;
        this.contents = str;
        this.image = hashMap;
        this.payload = obj;
        this.flag = bool;
        this.host = activity;
    }

    /**
     * Field mapping for a scan result: contents is the decoded text, format the format name,
     * payload the raw bytes, flag the orientation, host the EC level, and image the barcode image
     * string.
     */
    public ResponseHandler(String str, String str2, byte[] bArr, Integer num, String str3, String str4) {
        this.mode = 0;
        this.contents = str;
        this.format = str2;
        this.payload = bArr;
        this.flag = num;
        this.host = str3;
        this.image = str4;
    }

    /**
     * Produces an empty mode 0 result. toString then prints "null" for the text fields and 0 raw
     * bytes.
     */
    public ResponseHandler() {
        this(null, null, null, null, null, null);
        this.mode = 0;
    }
}
