// Stand-in server (replaces the app's HTTP API server): shop endpoints (catalogue, cart, wallet checkout, orders).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop. The catalogue is data/shop.json; each user's cart (variant id ->
 * quantity) and orders are in the state. Prices: unit price less its percent discount, rounded to
 * whole rupees when discounted (as the cart screen shows them).
 */
public final class ShopRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("GET_CATEGORIES", r -> Data.object("shop").getJSONArray("categories"));
        routes.put("CATEGORIES_URL", r -> Data.object("shop").getJSONArray("categories"));
        routes.put("GET_SUB_CATEGORIES", ShopRoutes::subCategories);
        routes.put("PRODUCT_COUNT", r -> new JSONObject().put("count", String.valueOf(products(r).length())));
        for (String name : new String[]{"GET_PRODUCTS", "PRODUCTS", "PRODUCTS_URL", "PRODUCT_LIST_URL"}) {
            routes.put(name, ShopRoutes::productPage);
        }
        routes.put("CART_URL", ShopRoutes::setQuantity);
        routes.put("UPDATE_CART_URL", ShopRoutes::setQuantity);
        routes.put("GET_CART", ShopRoutes::cart);
        routes.put("CART_COUNT", r -> new JSONObject().put("count", String.valueOf(cartOf(r).size())));
        routes.put("PLACE_ORDER", ShopRoutes::placeOrder);
        routes.put("ORDER_COUNT", r -> new JSONObject().put("count", String.valueOf(ordersOf(r, r.p("status")).size())));
        routes.put("ORDER_LIST", ShopRoutes::orderList);
        routes.put("SLIDER_URL", r -> new JSONArray().put(new JSONObject().put("slider_image", "")).put(new JSONObject().put("slider_image", "")));
        routes.put("DELIVERY_CHARGES", r -> r.num("amount") >= 500 ? "0" : "40");
        routes.put("DEFAULT_ADDRESS", r -> r.user() == null ? "FAILURE" : new JSONObject().put("default_address", defaultAddress(r.user())));
        routes.put("ADDRESS_LIST", ShopRoutes::addressList);
        routes.put("ADD_ADDRESS", r -> saveAddress(r, null));
        routes.put("UPDATE_ADDRESS", r -> saveAddress(r, r.p("address_id")));
        routes.put("DELETE_ADDRESS", r -> rows(r, "addresses").removeIf(a -> a.get("address_id").equals(r.p("address_id"))) ? "SUCCESS" : "FAILURE");
        routes.put("orderDetailsUrl", ShopRoutes::orderDetails);
        routes.put("SUB_CATEGORY_URL", ShopRoutes::brandsOfSubCategory);
        routes.put("WISHLIST_URL", r -> r.params.containsKey("type") ? setWishlist(r) : wishlist(r));
        routes.put("UPDATE_WISHLIST_URL", ShopRoutes::setWishlist);
        routes.put("ORDER_CHARGES", r -> "1");
        routes.put("cancelOrderUrl", ShopRoutes::cancelOrder);
        routes.put("REVIEWS_URL", ShopRoutes::reviews);
        routes.put("submitReview", ShopRoutes::submitReview);
        routes.put("SEARCH_URL", ShopRoutes::search);
        routes.put("CREATE_RAZORPAY_ORDER", ShopRoutes::razorpayOrder);
        routes.put("trackOrderUrl", ShopRoutes::trackOrder);
        routes.put("RETURN_ORDER", ShopRoutes::returnOrder);
        routes.put("PRODUCT_BY_ID_URL", r -> "1");
        routes.put("CUSTOMER_NAME", r -> r.user() == null ? "FAILURE" : new JSONObject().put("first_name", r.user().firstName)
                .put("last_name", r.user().lastName).put("photo_file", ""));
    }

    /** A page of 10 of the product's reviews from offset (those written here, newest first, then data/shop.json's), or "1" when there are none. */
    static Object reviews(Request r) throws Exception {
        JSONArray all = new JSONArray(), out = new JSONArray(), given = Data.object("shop").getJSONArray("reviews");
        synchronized (r.state) {
            for (Map<String, Object> w : r.state.table("reviews")) all.put(new JSONObject(w));
        }
        for (int i = 0; i < given.length(); i++) all.put(given.getJSONObject(i));
        int offset = (int) r.num("offset");
        for (int i = 0, n = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("product_id").equals(r.p("product_id")) && n++ >= offset && out.length() < 10) out.put(all.getJSONObject(i));
        }
        return out.length() == 0 ? "1" : out;
    }

    /** Writes the caller's review of a product, or rewrites the caller's review that rating_id names: SUCCESS, or FAILURE (no such product, no rating, no text). */
    static Object submitReview(Request r) throws Exception {
        State.User u = r.user();
        if (u == null || productById(r.p("product_id")) == null || r.num("rating") <= 0 || r.p("review").trim().isEmpty()) return "FAILURE";
        synchronized (r.state) {
            Map<String, Object> w = null;
            for (Map<String, Object> row : rows(r, "reviews")) if (row.get("rating_id").equals(r.p("rating_id"))) w = row;
            if (w == null) {
                w = new LinkedHashMap<>();
                w.put("rating_id", r.state.newId("RV"));
                w.put("customer_id", u.customerId);
                w.put("product_id", r.p("product_id"));
                r.state.table("reviews").add(0, w);
            }
            w.put("first_name", u.firstName);
            w.put("last_name", u.lastName);
            w.put("updated_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
            w.put("rating", r.p("rating"));
            w.put("review", r.p("review").trim());
        }
        return "SUCCESS";
    }

    /** The categories, sub-categories, brands and products whose name holds the string, each once, as {id, name, type}. */
    static Object search(Request r) throws Exception {
        String q = r.p("string").trim().toLowerCase(Locale.ROOT);
        JSONObject shop = Data.object("shop");
        JSONArray out = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String[] kind : new String[][]{{"categories", "category", "CATEGORY"}, {"sub_categories", "sub_category", "SUBCATEGORY"},
                {"products", "brand", "BRAND"}, {"products", "product", "PRODUCT"}}) {
            JSONArray all = shop.getJSONArray(kind[0]);
            for (int i = 0; i < all.length(); i++) {
                String id = all.getJSONObject(i).getString(kind[1] + "_id"), name = all.getJSONObject(i).getString(kind[1] + "_name");
                if (!q.isEmpty() && name.toLowerCase(Locale.ROOT).contains(q) && seen.add(kind[2] + id)) {
                    out.put(new JSONObject().put("id", id).put("name", name).put("type", kind[2]));
                }
            }
        }
        return out;
    }

    /** A Razorpay order for paying the caller's cart (table shop_pg_orders): status "1", txn_id (the order id) and p_id. */
    static Object razorpayOrder(Request r) throws Exception {
        double amount = r.num("amount");
        if (r.user() == null || cartOf(r).isEmpty() || amount <= 0) return new JSONObject().put("status", "0").put("message", "Cart is empty");
        Map<String, Object> o = new LinkedHashMap<>();
        // The order id is made here in Razorpay's "order_" form and kept only in the
        // shop_pg_orders table. Razorpay's Orders API is never called, so the payment details that
        // paidOnline later checks must be signed with WalletRoutes.RAZORPAY_KEY to match it.
        o.put("order_id", "order_" + r.state.newId("RZP"));
        o.put("p_id", r.state.newId("PG"));
        o.put("customer_id", r.user().customerId);
        o.put("amount", amount);
        o.put("status", "created");
        r.state.table("shop_pg_orders").add(o);
        return new JSONObject().put("status", "1").put("txn_id", o.get("order_id")).put("p_id", o.get("p_id"));
    }

    /**
     * True when razorpay_payment_details is a payment of the caller's unpaid Razorpay order for the
     * total, signed as Razorpay signs (HMAC-SHA256 of "order_id|payment_id" with the key); that
     * order is then paid.
     */
    static boolean paidOnline(Request r, double total) throws Exception {
        JSONObject pay = new JSONObject(r.p("razorpay_payment_details"));
        for (Map<String, Object> o : rows(r, "shop_pg_orders")) {
            if (!o.get("order_id").equals(pay.optString("razorpay_order_id")) || !"created".equals(o.get("status"))) continue;
            String signature = WalletRoutes.hmac(o.get("order_id") + "|" + pay.optString("razorpay_payment_id"), WalletRoutes.RAZORPAY_KEY);
            if (Math.abs((Double) o.get("amount") - total) > 0.01 || !signature.equals(pay.optString("razorpay_signature"))) return false;
            o.put("status", "paid");
            return true;
        }
        return false;
    }

    /** The status changes of the caller's order (table order_status_history: order_id, order_status, status_date), oldest first; FAILURE for another's order. */
    static Object trackOrder(Request r) throws Exception {
        if (rows(r, "orders").stream().noneMatch(o -> o.get("order_id").equals(r.p("order_id")))) return "FAILURE";
        JSONArray out = new JSONArray();
        synchronized (r.state) {
            for (Map<String, Object> h : r.state.table("order_status_history")) if (h.get("order_id").equals(r.p("order_id"))) out.put(new JSONObject(h));
        }
        return out;
    }

    /** True when the line of the order (a variant id) was asked back (table order_returns). */
    static boolean returned(State s, Object orderId, String detailsId) {
        synchronized (s) {
            return s.table("order_returns").stream().anyMatch(x -> x.get("order_id").equals(orderId) && x.get("product_details_id").equals(detailsId));
        }
    }

    /** Asks to take back a line of the caller's delivered order whose product is returnable (shop.json is_returnable "1") and not asked back yet: SUCCESS, or FAILURE. */
    static Object returnOrder(Request r) throws Exception {
        String detailsId = r.p("product_details_id");
        JSONObject[] pv = variant(detailsId);
        for (Map<String, Object> o : rows(r, "orders")) {
            if (!o.get("order_id").equals(r.p("order_id")) || !"DELIVERED".equals(o.get("order_status")) || pv == null) continue;
            if (!((Map<?, ?>) o.get("items")).containsKey(detailsId) || !"1".equals(pv[0].optString("is_returnable")) || returned(r.state, o.get("order_id"), detailsId)) break;
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("order_id", o.get("order_id"));
            x.put("product_details_id", detailsId);
            x.put("quantity", r.p("quantity"));
            r.state.table("order_returns").add(x);
            return "SUCCESS";
        }
        return "FAILURE";
    }

    static Object subCategories(Request r) throws Exception {
        JSONArray all = Data.object("shop").getJSONArray("sub_categories"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("category_id").equals(r.p("category_id"))) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /** The catalogue's products that type and id select (CATEGORY, SUBCATEGORY, BRAND, PRODUCT or DETAILS; any other type: all). */
    static JSONArray products(Request r) throws Exception {
        JSONArray all = Data.object("shop").getJSONArray("products"), out = new JSONArray();
        String type = r.p("type"), id = r.p("id");
        String key = type.equals("CATEGORY") ? "category_id" : type.equals("SUBCATEGORY") ? "sub_category_id"
                : type.equals("BRAND") ? "brand_id" : type.equals("PRODUCT") || type.equals("DETAILS") ? "product_id" : null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (key == null || p.getString(key).equals(id)
                    || (type.equals("PRODUCT") && p.getString("category_id").equals(id))) out.put(p);
        }
        return out;
    }

    /** A page of 10 products from offset, each variant with the caller's cart quantity. */
    static Object productPage(Request r) throws Exception {
        JSONArray sel = products(r), out = new JSONArray();
        // the shop home's sections (FLASH_SALE, TOP_PRODUCTS, BEST_SELLERS, FEATURED): every product, as {products}
        boolean section = r.p("type").matches("FLASH_SALE|TOP_PRODUCTS|BEST_SELLERS|FEATURED");
        Map<String, Object> cart = cartOf(r);
        int from = (int) r.num("offset");
        for (int i = from; i < sel.length() && i < from + 10; i++) {
            JSONObject p = new JSONObject(sel.getJSONObject(i).toString());
            p.put("in_wishlist", rows(r, "wishlist").stream().anyMatch(w -> w.get("product_id").equals(p.optString("product_id"))) ? "1" : "0");
            JSONArray v = p.getJSONArray("varients");
            for (int j = 0; j < v.length(); j++) {
                Object q = cart.get(v.getJSONObject(j).getString("product_details_id"));
                v.getJSONObject(j).put("cart_quantity", q == null ? "0" : q.toString());
            }
            out.put(p);
        }
        return section ? new JSONObject().put("products", out) : out;
    }

    /** The caller's cart: variant id -> quantity (a state table row per user). */
    static Map<String, Object> cartOf(Request r) {
        State.User u = r.user();
        if (u == null) return new LinkedHashMap<>();
        synchronized (r.state) {
            List<Map<String, Object>> carts = r.state.table("carts");
            for (Map<String, Object> c : carts) {
                if (u.customerId.equals(c.get("customer_id"))) {
                    @SuppressWarnings("unchecked") Map<String, Object> items = (Map<String, Object>) c.get("items");
                    return items;
                }
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("customer_id", u.customerId);
            c.put("items", new LinkedHashMap<String, Object>());
            carts.add(c);
            @SuppressWarnings("unchecked") Map<String, Object> items = (Map<String, Object>) c.get("items");
            return items;
        }
    }

    /** The catalogue product and variant of a variant id, or null. */
    static JSONObject[] variant(String detailsId) throws Exception {
        JSONArray all = Data.object("shop").getJSONArray("products");
        for (int i = 0; i < all.length(); i++) {
            JSONArray v = all.getJSONObject(i).getJSONArray("varients");
            for (int j = 0; j < v.length(); j++) {
                if (v.getJSONObject(j).getString("product_details_id").equals(detailsId)) {
                    return new JSONObject[]{all.getJSONObject(i), v.getJSONObject(j)};
                }
            }
        }
        return null;
    }

    /** Sets a variant's quantity in the caller's cart (0 takes it out): SUCCESS, or FAILURE. */
    static Object setQuantity(Request r) throws Exception {
        int quantity = (int) r.num("quantity");
        if (r.user() == null || variant(r.p("product_details_id")) == null || quantity < 0) return "FAILURE";
        Map<String, Object> cart = cartOf(r);
        synchronized (r.state) {
            if (quantity == 0) cart.remove(r.p("product_details_id"));
            else cart.put(r.p("product_details_id"), String.valueOf(quantity));
        }
        return "SUCCESS";
    }

    static Object cart(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Object> e : new ArrayList<>(cartOf(r).entrySet())) {
            JSONObject[] pv = variant(e.getKey());
            JSONObject p = pv[0], v = pv[1];
            out.put(new JSONObject().put("product_details_id", e.getKey()).put("quantity", e.getValue().toString())
                    .put("product_id", p.getString("product_id")).put("product_name", p.getString("product_name"))
                    .put("image", p.getString("image")).put("size", v.getString("size"))
                    .put("measurement_unit", v.getString("measurement_unit")).put("unit_name", v.getString("unit_name"))
                    .put("unit_price", v.getString("unit_price")).put("discount", v.getString("discount"))
                    .put("igst_rate", p.getString("igst_rate")).put("cgst_rate", p.getString("cgst_rate"))
                    .put("sgst_rate", p.getString("sgst_rate")));
        }
        return out;
    }

    /** What the cart costs: each line's rounded discounted price times its quantity. */
    static double cartTotal(Map<String, Object> cart) throws Exception {
        double total = 0;
        for (Map.Entry<String, Object> e : cart.entrySet()) {
            JSONObject v = variant(e.getKey())[1];
            double price = v.getDouble("unit_price"), discount = v.getDouble("discount");
            if (discount > 0) price = Math.round(price - price * discount / 100);
            total += price * Integer.parseInt(e.getValue().toString());
        }
        return total;
    }

    /**
     * Places the caller's cart as an order: PREPAID takes total_amount (the cart plus delivery
     * charges) from the wallet, or with razorpay_payment_details is paid online (see paidOnline);
     * ORDER_PLACED, INSUFFICIENT_WALLET_BALANCE, PAYMENT_VERIFICATION_FAILED, ORDER_FAILED (empty
     * cart, a total that is not the cart's), PAYMENT_MODE_NOT_FOUND.
     */
    static Object placeOrder(Request r) throws Exception {
        State.User u = r.user();
        Map<String, Object> cart = cartOf(r);
        if (u == null || cart.isEmpty()) return "ORDER_FAILED";
        double total = r.num("total_amount");
        if (Math.abs(total - cartTotal(cart) - r.num("delivery_charges")) > 0.01) return "ORDER_FAILED";
        String type = r.p("order_type");
        if (!type.equals("PREPAID") && !type.equals("CASH_ON_DELIVERY")) return "PAYMENT_MODE_NOT_FOUND";
        synchronized (r.state) {
            String orderId = r.state.newId("ORD");
            if (type.equals("PREPAID") && !r.p("razorpay_payment_details").isEmpty()) {
                if (!paidOnline(r, total)) return "PAYMENT_VERIFICATION_FAILED";
            } else if (type.equals("PREPAID")) {
                State.Txn t = r.state.debit(u, "SHOPPING", "", orderId, total);
                if (t == null) return "INSUFFICIENT_WALLET_BALANCE";
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("order_id", orderId);
            o.put("order_number", "#" + orderId);
            o.put("customer_id", u.customerId);
            o.put("order_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
            o.put("order_status", "PENDING");
            o.put("total_amount", String.format(Locale.ROOT, "%.2f", total));
            o.put("items", new LinkedHashMap<>(cart));
            o.put("expected_delivery_date", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date(System.currentTimeMillis() + 5 * 86400000L)));
            for (String k : new String[]{"payment_type", "order_type", "total_product_amount", "delivery_charges", "total_discount",
                    "name", "mobile_number", "address", "city", "district", "state", "pincode"}) o.put(k, r.p(k));
            o.put("payment_status", type.equals("PREPAID") ? "1" : "0");
            o.put("order_details_list", r.p("order_details_list").isEmpty() ? "[]" : r.p("order_details_list"));
            r.state.table("orders").add(0, o);
            cart.clear();
        }
        return "ORDER_PLACED";
    }

    /** The caller's orders with a status code (1 pending, 2 delivered, 3 cancelled), newest first. */
    static List<Map<String, Object>> ordersOf(Request r, String status) {
        String word = status.equals("2") ? "DELIVERED" : status.equals("3") ? "CANCELLED" : "PENDING";
        List<Map<String, Object>> out = new ArrayList<>();
        State.User u = r.user();
        if (u == null) return out;
        synchronized (r.state) {
            for (Map<String, Object> o : r.state.table("orders")) {
                if (u.customerId.equals(o.get("customer_id")) && word.equals(o.get("order_status"))) out.add(o);
            }
        }
        return out;
    }

    /** The brands of a sub-category's products, each once. */
    static Object brandsOfSubCategory(Request r) throws Exception {
        JSONArray all = Data.object("shop").getJSONArray("products"), out = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("sub_category_id").equals(r.p("sub_category_id")) && seen.add(p.getString("brand_id"))) {
                out.put(new JSONObject().put("brand_id", p.getString("brand_id")).put("brand_name", p.getString("brand_name")).put("brand_img", ""));
            }
        }
        return out;
    }

    /** Adds (type 1) or removes (type 2) a product from the caller's wishlist: SUCCESS, "3" already in it, "4" another type, FAILURE. */
    static Object setWishlist(Request r) throws Exception {
        if (r.user() == null || productById(r.p("product_id")) == null) return "FAILURE";
        synchronized (r.state) {
            boolean in = rows(r, "wishlist").stream().anyMatch(w -> w.get("product_id").equals(r.p("product_id")));
            if (r.p("type").equals("1")) {
                if (in) return "3";
                Map<String, Object> w = new LinkedHashMap<>();
                w.put("customer_id", r.user().customerId);
                w.put("product_id", r.p("product_id"));
                r.state.table("wishlist").add(w);
                return "SUCCESS";
            }
            if (!r.p("type").equals("2")) return "4";
            return rows(r, "wishlist").removeIf(w -> w.get("product_id").equals(r.p("product_id"))) ? "SUCCESS" : "FAILURE";
        }
    }

    static JSONObject productById(String id) throws Exception {
        JSONArray all = Data.object("shop").getJSONArray("products");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("product_id").equals(id)) return all.getJSONObject(i);
        return null;
    }

    /** The caller's wishlist as a product list. */
    static Object wishlist(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, Object> w : rows(r, "wishlist")) {
            JSONObject p = new JSONObject(productById(w.get("product_id").toString()).toString()).put("in_wishlist", "1");
            JSONArray v = p.getJSONArray("varients");
            for (int j = 0; j < v.length(); j++) v.getJSONObject(j).put("cart_quantity", "0");
            out.put(p);
        }
        return out;
    }

    /** The registered address of a user, as DEFAULT_ADDRESS and ADDRESS_LIST answer it. */
    static JSONObject defaultAddress(State.User u) throws Exception {
        JSONObject a = new JSONObject().put("first_name", u.firstName).put("last_name", u.lastName).put("mobile", u.mobile);
        for (String k : new String[]{"address", "village", "taluka", "district", "state", "pincode"}) {
            a.put(k, u.extra.getOrDefault(k, ""));
        }
        return a;
    }

    /** The caller's rows of a state table (rows carry customer_id). */
    static List<Map<String, Object>> rows(Request r, String table) {
        List<Map<String, Object>> all = r.state.table(table);
        State.User u = r.user();
        if (u == null) return new ArrayList<>();
        synchronized (r.state) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : all) if (u.customerId.equals(row.get("customer_id"))) out.add(row);
            return new java.util.AbstractList<Map<String, Object>>() {
                public Map<String, Object> get(int i) { return out.get(i); }
                public int size() { return out.size(); }
                public Map<String, Object> remove(int i) { all.remove(out.get(i)); return out.remove(i); }
            };
        }
    }

    static Object addressList(Request r) throws Exception {
        if (r.user() == null) return "FAILURE";
        JSONArray list = new JSONArray();
        for (Map<String, Object> a : rows(r, "addresses")) list.put(new JSONObject(a));
        return new JSONObject().put("default_address", defaultAddress(r.user())).put("address", list);
    }

    /** Adds a delivery address (id null) or updates the caller's address of that id: SUCCESS or FAILURE. */
    static Object saveAddress(Request r, String id) {
        if (r.user() == null || r.p("name").isEmpty()) return "FAILURE";
        Map<String, Object> a = null;
        if (id == null) {
            a = new LinkedHashMap<>();
            a.put("address_id", r.state.newId("ADR"));
            a.put("customer_id", r.user().customerId);
            r.state.table("addresses").add(a);
        } else {
            for (Map<String, Object> row : rows(r, "addresses")) if (row.get("address_id").equals(id)) a = row;
            if (a == null) return "FAILURE";
        }
        for (String k : new String[]{"name", "mobile_number", "address", "city", "district", "state", "pincode"}) a.put(k, r.p(k));
        return "SUCCESS";
    }

    /** Cancels the caller's pending order (no cancellation charges): a prepaid total goes back to the wallet. */
    static Object cancelOrder(Request r) {
        for (Map<String, Object> o : rows(r, "orders")) {
            if (!o.get("order_id").equals(r.p("order_id"))) continue;
            if (!"PENDING".equals(o.get("order_status"))) return "CANCEL_FAILED";
            synchronized (r.state) {
                o.put("order_status", "CANCELLED");
                if ("PREPAID".equals(o.get("order_type"))) {
                    r.state.credit(r.user(), "SHOPPING REFUND", "", o.get("order_id").toString(), Double.parseDouble(o.get("total_amount").toString()));
                }
            }
            return "CANCEL_SUCCESS";
        }
        return "CANCEL_FAILED";
    }

    /** One of the caller's orders with its lines, as the order details screen reads it. */
    static Object orderDetails(Request r) throws Exception {
        for (Map<String, Object> o : rows(r, "orders")) {
            if (!o.get("order_id").equals(r.p("order_id"))) continue;
            JSONObject order = new JSONObject();
            for (Map.Entry<String, Object> e : o.entrySet()) if (!(e.getValue() instanceof Map)) order.put(e.getKey(), e.getValue());
            JSONArray lines = new JSONArray(o.get("order_details_list").toString()), out = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject[] pv = variant(l.getString("product_details_id"));
                l.put("order_details_id", order.getString("order_id") + "-" + (i + 1)).put("product_name", pv[0].getString("product_name"))
                        .put("product_id", pv[0].getString("product_id")).put("image", pv[0].getString("image"))
                        .put("size", pv[1].getString("size")).put("measurement_unit", pv[1].getString("measurement_unit"))
                        .put("unit_name", pv[1].getString("unit_name")).put("is_product_returnable", pv[0].optString("is_returnable", "0"))
                        .put("is_returned", returned(r.state, o.get("order_id"), l.getString("product_details_id")) ? "1" : "0");
                out.put(l);
            }
            return new JSONObject().put("order", order).put("order_details", out);
        }
        return "FAILURE";
    }

    static Object orderList(Request r) {
        JSONArray out = new JSONArray();
        List<Map<String, Object>> orders = ordersOf(r, r.p("status"));
        for (int i = (int) r.num("offset"); i < orders.size() && out.length() < 10; i++) {
            Map<String, Object> o = orders.get(i);
            JSONObject row = new JSONObject();
            for (String k : new String[]{"order_id", "order_number", "order_date", "order_status", "total_amount"}) {
                try {
                    row.put(k, o.get(k));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            out.put(row);
        }
        return out;
    }
}
