// Stand-in server (replaces the app's HTTP API server): wallet endpoints (fund requests, UPI apps, add money orders).
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fund requests: the caller's own banks (table customer_banks: customer_id, bank_id, name), the
 * company's banks to pay into (data file company_banks), the minimum amount (setting
 * fund_request_lock, 100 unless set), and the request itself, recorded in the state's fund
 * requests as PROCESSING.
 */
public final class WalletRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("TO_BANKS", r -> Data.array("company_banks"));
        routes.put("FROM_BANKS", WalletRoutes::fromBanks);
        routes.put("FUND_REQUEST_LOCK", WalletRoutes::fundRequestLock);
        routes.put("FUND_REQUEST_LOCK_URL", WalletRoutes::fundRequestLock);
        routes.put("SEND_FUND_REQUEST", WalletRoutes::sendFundRequest);
        routes.put("RAZORPAY_KEY", r -> new JSONObject().put("status", "1").put("razor_key", RAZORPAY_KEY));
        routes.put("RAZORPAY_CREATE_ORDER", WalletRoutes::createGatewayOrder);
        routes.put("RAZORPAY_PAYMENT_OPTIONS", WalletRoutes::paymentOptions);
        routes.put("RAZORPAY_ADD_MONEY", WalletRoutes::gatewayAddMoney);
        routes.put("COLLECT_PAY_URL", WalletRoutes::collectPay);
        routes.put("FETCH_ADD_MONEY_MENU", WalletRoutes::addMoneyMenu);
        routes.put("FUND_REQUEST_LIMIT", WalletRoutes::paymentLimits);
        routes.put("PAYMENT_MODE_SETTINGS", WalletRoutes::cashfreeModes);
        routes.put("PAYTM_PAYMENT_MODES", WalletRoutes::paytmModes);
        routes.put("FETCH_FUND_LOCK_URL", WalletRoutes::fundRequestLock);
        routes.put("UPI_INTENT_REQUEST", WalletRoutes::upiIntent);
        routes.put("CUSTOMER_SUPPORT", r -> new JSONObject().put("customer_support", Data.object("support").getString("customer_support")));
    }

    /** The merchant key the stand-in hands out; a payment's signature is checked with it. */
    static final String RAZORPAY_KEY = "rzp_test_standin";

    /** A gateway order for an amount (at least the fund request lock): status "1", txn_id (the order id) and p_id. */
    static Object createGatewayOrder(Request r) throws Exception {
        State.User u = r.user();
        double amount = r.num("amount");
        if (u == null || amount <= 0) return new JSONObject().put("status", "0").put("message", "Invalid amount");
        if (amount < Double.parseDouble(lock(r.state))) {
            return new JSONObject().put("status", "0").put("message", "Minimum amount is " + lock(r.state));
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("order_id", "order_" + r.state.newId("RZP"));
        o.put("p_id", r.state.newId("PG"));
        o.put("customer_id", u.customerId);
        o.put("amount", amount);
        o.put("txn_type", r.p("txn_type"));
        o.put("status", "created");
        r.state.table("pg_orders").add(o);
        return new JSONObject().put("status", "1").put("txn_id", o.get("order_id")).put("p_id", o.get("p_id"));
    }

    static Map<String, Object> order(Request r, String orderId) {
        for (Map<String, Object> o : r.state.table("pg_orders")) {
            if (o.get("order_id").equals(orderId)) return o;
        }
        return null;
    }

    /** The payment methods allowed: every one (setting pg_methods "0" turns them all off). */
    static Object paymentOptions(Request r) throws Exception {
        if (!r.p("order_id").isEmpty() && order(r, r.p("order_id")) == null) {
            return new JSONObject().put("status", "0").put("message", "Order not found");
        }
        String on = "0".equals(r.state.settings.get("pg_methods")) ? "0" : "1";
        return new JSONObject().put("status", "1").put("card", on).put("netbanking", on).put("wallet", on)
                .put("upi", on).put("credit_card", on).put("wallets", "Paytm,PhonePe");
    }

    /**
     * A paid gateway order: its signature (HMAC-SHA256 of "order_id|payment_id" with the key) must
     * match and the order must be the caller's and unpaid; then the wallet is credited and
     * status "1" answered. Anything else: status "0" with a message, the wallet untouched.
     */
    static Object gatewayAddMoney(Request r) throws Exception {
        State.User u = r.user();
        String orderId = r.p("razorpay_order_id"), paymentId = r.p("razorpay_payment_id");
        Map<String, Object> o = order(r, orderId);
        if (u == null || o == null || !u.customerId.equals(o.get("customer_id"))) {
            return new JSONObject().put("status", "0").put("message", "Order not found");
        }
        if (paymentId.isEmpty() || !hmac(orderId + "|" + paymentId, RAZORPAY_KEY).equals(r.p("razorpay_signature"))) {
            return new JSONObject().put("status", "0").put("message", "Payment verification failed");
        }
        synchronized (r.state) {
            if (!"created".equals(o.get("status"))) {
                return new JSONObject().put("status", "0").put("message", "Payment already added");
            }
            o.put("status", "paid");
            State.Txn t = r.state.credit(u, "ONLINE_PAYMENT", "Razorpay", "", (Double) o.get("amount"));
            t.extra.put("remark", "Razorpay " + paymentId);
            t.extra.put("utr_number", paymentId);
        }
        return new JSONObject().put("status", "1").put("message", "Amount added successfully");
    }

    static String hmac(String text, String key) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder out = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) out.append(String.format("%02x", b));
        return out.toString();
    }

    /**
     * A collect-pay request to a UPI ID (name@handle) for at least the lock: recorded (table
     * collect_requests, PENDING) and answered with status "1" and the UPI app of the handle that
     * will ask the payer; a malformed UPI ID or a smaller amount: status "0".
     */
    static Object collectPay(Request r) throws Exception {
        State.User u = r.user();
        String upi = r.p("upi").trim();
        double amount = r.num("amount");
        if (u == null || !upi.matches("[A-Za-z0-9.\\-_]{2,}@[A-Za-z]{2,}") || amount <= 0 || amount < Double.parseDouble(lock(r.state))) {
            return new JSONObject().put("status", "0").put("message", "Collect request not sent");
        }
        String handle = upi.substring(upi.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        String app = handle.equals("ybl") ? "PhonePe" : handle.startsWith("ok") ? "Google Pay" : handle.equals("paytm") ? "Paytm" : "BHIM";
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", r.state.newId("CP"));
        c.put("customer_id", u.customerId);
        c.put("upi", upi);
        c.put("amount", ReportRoutes.money(amount));
        c.put("app", app);
        c.put("fund_request_type", r.p("fund_request_type").isEmpty() ? "1" : r.p("fund_request_type"));
        c.put("status", "PENDING");
        c.put("request_date", now());
        r.state.table("collect_requests").add(c);
        return new JSONObject().put("status", "1").put("app", new JSONObject().put("app", app).put("img", ""));
    }

    /**
     * A UPI payment link for an amount (at least the lock) to the company's collection UPI ID: the
     * pending payment is recorded (table upi_intents) under the link's reference, tr. Status "1"
     * with intent and deep_link "1"; a smaller amount: status "0".
     */
    static Object upiIntent(Request r) throws Exception {
        State.User u = r.user();
        double amount = r.num("amount");
        if (u == null || amount <= 0 || amount < Double.parseDouble(lock(r.state))) {
            return new JSONObject().put("status", "0").put("message", "Minimum amount is " + lock(r.state));
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("ref", r.state.newId("UPI"));
        p.put("customer_id", u.customerId);
        p.put("amount", ReportRoutes.money(amount));
        p.put("fund_request_type", r.p("fund_request_type").isEmpty() ? "1" : r.p("fund_request_type"));
        p.put("status", "PENDING");
        r.state.table("upi_intents").add(p);
        String link = "upi://pay?pa=collect.standin@icici&pn=SR%20Plus&tr=" + p.get("ref") + "&am=" + p.get("amount") + "&cu=INR";
        return new JSONObject().put("status", "1").put("deep_link", "1").put("intent", link);
    }

    /** Which add-money ways are on: every one, unless a test's setting add_money_off names it. */
    static Object addMoneyMenu(Request r) throws Exception {
        String off = r.state.settings.containsKey("add_money_off") ? r.state.settings.get("add_money_off") : "";
        JSONObject o = new JSONObject();
        for (String k : new String[]{"upi", "upi_apps", "paytm", "cashfree_status", "cashfree_vpa"}) {
            o.put(k, off.contains(k) ? "0" : "1");
        }
        return o.put("upi_msg", "Pay by any UPI app").put("upi_app_msg", "Pay from your saved UPI app")
                .put("paytm_message", "Cards, net banking, UPI and wallets").put("cashfree_msg", "Cards, net banking, UPI and wallets")
                .put("cashfree_vpa_msg", "Send money to your own UPI ID").put("vpa", "");
    }

    /** The amount limits of each payment mode (1..12): the lock to 200000. */
    static Object paymentLimits(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (int mode = 1; mode <= 12; mode++) {
            out.put(new JSONObject().put("payment_mode", String.valueOf(mode)).put("min_amount", lock(r.state)).put("max_amount", "200000"));
        }
        return out;
    }

    static Object cashfreeModes(Request r) throws Exception {
        JSONObject o = new JSONObject().put("fund_request_lock", lock(r.state));
        for (String k : new String[]{"netbanking", "debit_card", "upi", "wallet", "credit_card"}) o.put("cashfree_" + k, "1");
        for (String k : new String[]{"nb", "cc", "dc", "upi", "wallet"}) o.put("cashfree_" + k + "_message", "No charges");
        return o;
    }

    static Object paytmModes(Request r) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"nb", "dc", "upi", "wallet", "cc"}) o.put("paytm_" + k, "1");
        for (String k : new String[]{"nb", "cc", "dc", "upi", "wallet"}) o.put("pytm_" + k + "_msg", "No charges");
        return o.put("pytm_wallet_message", "No charges").put("paytm_charges_msg", "No charges");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String lock(State s) {
        String lock = s.settings.get("fund_request_lock");
        return lock == null ? "100" : lock;
    }

    static Object fromBanks(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        JSONArray out = new JSONArray();
        for (Map<String, Object> b : r.state.table("customer_banks")) {
            if (u.customerId.equals(b.get("customer_id"))) {
                out.put(new JSONObject().put("bank_id", b.get("bank_id")).put("name", b.get("name")));
            }
        }
        return out;
    }

    static Object fundRequestLock(Request r) throws Exception {
        return new JSONObject().put("fund_request_lock", lock(r.state)).put("status", "1");
    }

    static String bankName(JSONArray banks, String id, String key) throws Exception {
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            if (b.optString(key).equals(id)) return b.getString("name");
        }
        return "";
    }

    /**
     * A fund request: FUND_REQUEST_FAILED when a bank is unknown or the amount is under the lock,
     * FUND_REQUEST_EXISTS when its UTR number was sent before, else recorded and FUND_REQUEST_SENT.
     */
    static Object sendFundRequest(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "FUND_REQUEST_FAILED";
        String from = bankName((JSONArray) fromBanks(r), r.p("from_bank"), "bank_id");
        String to = bankName(Data.array("company_banks"), r.p("to_bank"), "id");
        double amount = r.num("amount");
        if (from.isEmpty() || to.isEmpty() || amount <= 0 || amount < Double.parseDouble(lock(r.state))) {
            return "FUND_REQUEST_FAILED";
        }
        String utr = r.p("utr_number").trim();
        synchronized (r.state) {
            List<Map<String, Object>> all = r.state.fundRequests;
            for (Map<String, Object> f : all) {
                if (utr.equals(f.get("utr_number"))) return "FUND_REQUEST_EXISTS";
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", r.state.newId("FR"));
            f.put("customer_id", u.customerId);
            f.put("from_bank", from);
            f.put("to_bank", to);
            f.put("amount", ReportRoutes.money(amount));
            f.put("payment_mode", r.p("payment_mode"));
            f.put("utr_number", utr);
            f.put("payment_date", r.p("payment_date"));
            f.put("remark", r.p("remark"));
            f.put("fund_request_type", r.p("fund_request_type").isEmpty() ? "1" : r.p("fund_request_type"));
            f.put("status", "PROCESSING");
            f.put("request_date", now());
            f.put("process_date", "");
            all.add(f);
        }
        return "FUND_REQUEST_SENT";
    }
}
