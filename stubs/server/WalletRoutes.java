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
        routes.put("FUND_REQUEST_LIMIT", WalletRoutes::fundRequestLock);
        routes.put("PAYMENT_LIMITS", WalletRoutes::paymentLimits);
        routes.put("PAYMENT_SETTINGS", WalletRoutes::paymentSettings);
        routes.put("UPI_APPS", WalletRoutes::upiApps);
        routes.put("BALANCE", r -> r.user() == null ? "ERROR" : new JSONObject().put("balance", ReportRoutes.money(r.user().balance)));
        routes.put("getBalanceLimits", WalletRoutes::fundRequestLock);
        routes.put("getPaymentVPA", r -> r.user() == null ? new JSONObject().put("status", "0").put("message", "VPA not found")
                : new JSONObject().put("status", "1").put("vpa", vpa(r.user())));
        routes.put("PAYTM_CREATE_ORDER", WalletRoutes::paytmOrder);
        routes.put("PAYTM_TOKEN", WalletRoutes::paytmOrder);
        routes.put("RAZORPAY_ORDER", r -> {
            JSONObject o = (JSONObject) createGatewayOrder(r);
            return "1".equals(o.getString("status")) ? o.put("r_order_id", o.getString("txn_id")) : o;
        });
        routes.put("RAZORPAY_VERIFY", WalletRoutes::gatewayAddMoney);
        routes.put("PAYMENT_GATEWAY_OPTIONS", WalletRoutes::paymentOptions);
        routes.put("CASHFREE_ORDER", WalletRoutes::cashfreeOrder);
        routes.put("CASHFREE_RESPONSE", WalletRoutes::cashfreeResponse);
        routes.put("CREATE_ORDER", WalletRoutes::createOrder);
        routes.put("ADD_MONEY", WalletRoutes::gatewayAddMoney);
        routes.put("ORDER_PAYMENT_OPTIONS", WalletRoutes::paymentOptions);
        routes.put("PAYMENT_MODES", WalletRoutes::paymentSettings);
        routes.put("FUND_LOCK_URL", WalletRoutes::fundRequestLock);
        routes.put("SUPPORT_URL", r -> new JSONObject().put("customer_support", Data.object("support").getString("customer_support")));
        routes.put("TOKEN_URL", r -> r.user() == null ? new JSONObject().put("status", "0").put("message", "Session expired")
                : new JSONObject().put("status", "1").put("token", "cftoken_" + r.state.newId("T")));
        routes.put("VPA_URL", r -> r.user() == null ? new JSONObject().put("status", "0").put("message", "VPA not found")
                : new JSONObject().put("status", "1").put("vpa", vpa(r.user())));
        routes.put("QR_URL", r -> r.user() == null ? new JSONObject().put("status", "0").put("message", "QR not found")
                : new JSONObject().put("status", "1").put("qr", "data:image/png;base64," + qrPng(upiLink(r.user()))));
        routes.put("generateRazorpayQR", WalletRoutes::qrImage);
        routes.put("QR_CODE", WalletRoutes::qrImage);
        routes.put("PAYU_PAYMENT_PARAMS", WalletRoutes::payuParams);
        routes.put("PAYU_SUCCESS", WalletRoutes::payuSuccess);
        routes.put("VERIFY_PAYMENT", WalletRoutes::cashfreeResponse);
        routes.put("PAYMENT_MODE_SETTINGS", WalletRoutes::cashfreeModes);
        routes.put("PAYTM_PAYMENT_MODES", WalletRoutes::paytmModes);
        routes.put("FETCH_FUND_LOCK_URL", WalletRoutes::fundRequestLock);
        routes.put("UPI_INTENT_REQUEST", WalletRoutes::upiIntent);
        routes.put("PAYEE_DETAILS", r -> new JSONObject().put("id", "1").put("name", "State Bank of India")
                .put("ac_holder_name", "SR PLUS SERVICES").put("upi_id", PAYEE_UPI));
        routes.put("UPI_REMARK", r -> r.user() == null ? "ERROR" : r.state.newId(""));
        routes.put("UPI_FUND_REQUEST", WalletRoutes::upiFundRequest);
        routes.put("UPI_GATEWAY_ORDER", WalletRoutes::upiGatewayOrder);
        routes.put("CUSTOMER_SUPPORT", r -> new JSONObject().put("customer_support", Data.object("support").getString("customer_support")));
        routes.put("UPI_CALLBACK", WalletRoutes::upiCallback);
        routes.put("UPI_GATEWAY_CALLBACK", WalletRoutes::upiGatewayCallback);
        routes.put("PAYTM_CALLBACK", WalletRoutes::paytmCallback);
        routes.put("CASHFREE_CALLBACK", WalletRoutes::cashfreeCallback);
        routes.put("QR_IMAGE", WalletRoutes::qrImageFile);
        routes.put("TXN_REMARK", r -> r.user() == null ? "ERROR" : r.state.newId(""));
        routes.put("ADD_MONEY_UPI", r -> "FAILED".equals(upiFundRequest(r)) ? "FAILURE" : "SUCCESS");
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
        String link = "upi://pay?pa=" + COLLECT_UPI + "&pn=SR%20Plus&tr=" + p.get("ref") + "&am=" + p.get("amount") + "&cu=INR";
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
                .put("cashfree_vpa_msg", "Send money to your own UPI ID").put("vpa", r.user() == null ? "" : vpa(r.user()));
    }

    /** The gateway keys that PAYMENT_SETTINGS hands out; the limits of gateway modes are per key (api_id). */
    static final String[] GATEWAY_KEYS = {"paytm_standin", "payu_standin", RAZORPAY_KEY};

    /**
     * The amount limits of each payment mode (1..12): the lock to 200000; the gateway modes (7..12)
     * once per gateway key, a gateway's UPI (9) from 200.
     */
    static Object paymentLimits(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (int mode = 1; mode <= 12; mode++) {
            for (String key : mode >= 7 ? GATEWAY_KEYS : new String[]{""}) {
                String min = mode == 9 ? "200" : lock(r.state);
                out.put(new JSONObject().put("payment_mode", String.valueOf(mode)).put("api_id", key).put("min_amount", min).put("max_amount", "200000"));
            }
        }
        return out;
    }

    /** Which add-money options are on (every one unless the setting add_money_off names its flag), with their messages and gateway keys. */
    static Object paymentSettings(Request r) throws Exception {
        String off = r.state.settings.containsKey("add_money_off") ? r.state.settings.get("add_money_off") : "";
        JSONObject o = new JSONObject();
        for (String k : new String[]{"upi", "upi_apps", "icici_bank", "collect_pay", "qr", "pgw_status", "pgw_netbanking", "pgw_card",
                "pgw_upi", "pgw_wallet", "pgw_credit_card", "paytm", "paytm_nb", "paytm_dc", "paytm_upi", "paytm_wallet", "paytm_cc",
                "razor_gateway", "razor_nb", "razor_cc", "razor_dc", "razor_upi", "razor_wallet", "vpa"}) {
            o.put(k, off.matches("(.*,)?" + k + "(,.*)?") ? "0" : "1");
        }
        for (String k : new String[]{"pgw_msg", "upi_msg", "upi_app_msg", "icici_bank_msg", "pgw_nb_msg", "pgw_wallet_msg", "pgw_upi_msg",
                "pgw_cc_msg", "pgw_dc_msg", "paytm_message", "pytm_nb_msg", "pytm_cc_msg", "pytm_dc_msg", "pytm_upi_msg", "razor_nb_msg",
                "razor_cc_msg", "razor_dc_msg", "razor_upi_msg", "razor_wallet_msg", "vpa_msg"}) {
            o.put(k, "No charges");
        }
        return o.put("paytm_api", GATEWAY_KEYS[0]).put("payu_api", GATEWAY_KEYS[1]).put("razorpay_api", GATEWAY_KEYS[2]);
    }

    /** The UPI apps that pay into the company's UPI ID. */
    static Object upiApps(Request r) throws Exception {
        JSONArray out = new JSONArray();
        String[][] apps = {{"1", "PhonePe", "com.phonepe.app"}, {"2", "Google Pay", "com.google.android.apps.nbu.paisa.user"}};
        for (String[] a : apps) {
            out.put(new JSONObject().put("id", a[0]).put("app_name", a[1]).put("app_logo", "").put("app_package_name", a[2])
                    .put("upi_id", PAYEE_UPI).put("customer_bank_id", "1").put("ac_holder_name", "SR PLUS SERVICES").put("name", "State Bank of India"));
        }
        return out;
    }

    /** A Paytm order (a gateway order, txn_type paytm) with the merchant id, transaction token and callback the SDK is started with. */
    static Object paytmOrder(Request r) throws Exception {
        JSONObject o = (JSONObject) createGatewayOrder(r);
        if (!"1".equals(o.getString("status"))) return o;
        order(r, o.getString("txn_id")).put("txn_type", "paytm");
        return new JSONObject().put("status", "1").put("order_id", o.getString("txn_id")).put("merchant_id", "STANDIN00000000000000")
                .put("token", "txn_" + o.getString("p_id")).put("callback", "PAYTM_CALLBACK").put("url", "");
    }

    /** The caller's own UPI ID (a virtual account): payments to it are the caller's deposits. */
    static String vpa(State.User u) {
        return "srplus." + u.customerId.toLowerCase(Locale.ROOT) + "@icici";
    }

    /** The UPI address of the caller's own UPI ID, which the caller's QR code holds. */
    static String upiLink(State.User u) {
        return "upi://pay?pa=" + vpa(u) + "&pn=SR%20Plus";
    }

    /** A QR code of the text, as a base64 PNG. */
    static String qrPng(String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The caller's QR: status "1" and the URL of its picture (QR_IMAGE serves it). */
    static Object qrImage(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return new JSONObject().put("status", "0").put("message", "QR not found");
        return new JSONObject().put("status", "1").put("img_url", "http://" + r.headers.get("host") + "/QR_IMAGE/" + u.customerId + ".png");
    }

    /** The picture of a QR_IMAGE/<customer id>.png address: a QR code of that customer's UPI address. */
    static Object qrImageFile(Request r) throws Exception {
        State.User u = r.state.byId(r.rest.replaceFirst("\\.png$", ""));
        return u == null ? "NOT_FOUND" : java.util.Base64.getDecoder().decode(qrPng(upiLink(u)));
    }

    /** An order for CREATE_ORDER, read by both Razorpay's screens (r_order_id) and Cashfree's (data). */
    static Object createOrder(Request r) throws Exception {
        JSONObject o = (JSONObject) cashfreeOrder(r);
        if (!"1".equals(o.getString("status"))) return o;
        order(r, o.getJSONObject("data").getString("order_id")).put("txn_type", "");
        return o.put("r_order_id", o.getJSONObject("data").getString("order_id"));
    }

    /**
     * A Cashfree order (a gateway order, txn_type cashfree): data with app_id, orderId (and order_id), token (the
     * payment session), callback, env. The order keeps its token and env, which Cashfree's checkout checks.
     */
    static Object cashfreeOrder(Request r) throws Exception {
        JSONObject o = (JSONObject) createGatewayOrder(r);
        if (!"1".equals(o.getString("status"))) return o;
        Map<String, Object> order = order(r, o.getString("txn_id"));
        order.put("txn_type", "cashfree");
        order.put("token", "cftoken_" + o.getString("p_id"));
        order.put("env", "test");
        return new JSONObject().put("status", "1").put("data", new JSONObject().put("app_id", "standin_cashfree")
                .put("orderId", o.getString("txn_id")).put("order_id", o.getString("txn_id")).put("token", order.get("token")).put("callback", "CASHFREE_CALLBACK").put("env", order.get("env")));
    }

    static final String PAYU_KEY = "payu_standin", PAYU_SALT = "standin_salt";

    /**
     * A PayU order (a gateway order, txn_type payu) and what the checkout is opened with: key, env,
     * txn_id, the success URL PayU posts a paid transaction to (this server's PAYU_SUCCESS), the
     * payment hash (SHA-512 of key|txnid|amount|productinfo|firstname|email|||||||||||salt), the
     * customer, product info and salt.
     */
    static Object payuParams(Request r) throws Exception {
        JSONObject o = (JSONObject) createGatewayOrder(r);
        if (!"1".equals(o.getString("status"))) return o;
        State.User u = r.user();
        String txnId = o.getString("txn_id"), amount = ReportRoutes.money(r.num("amount")), info = "Add Money to Wallet";
        order(r, txnId).put("txn_type", "payu");
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-512");
        StringBuilder hash = new StringBuilder();
        for (byte b : sha.digest(String.join("|", PAYU_KEY, txnId, amount, info, u.firstName, u.email, "", "", "", "", "", "", "", "", "", "", PAYU_SALT)
                .getBytes(java.nio.charset.StandardCharsets.UTF_8))) hash.append(String.format("%02x", b));
        return new JSONObject().put("status", "1").put("key", PAYU_KEY).put("env", "test").put("txn_id", txnId)
                .put("success", "http://" + r.headers.get("host") + "/PAYU_SUCCESS").put("hash", hash.toString())
                .put("customer", new JSONObject().put("mobile", u.mobile).put("first_name", u.firstName).put("email", u.email))
                .put("product_info", info).put("salt", PAYU_SALT);
    }

    /** PayU's post for a paid transaction: an unpaid PayU order of that amount credits its customer's wallet. */
    static Object payuSuccess(Request r) throws Exception {
        Map<String, Object> o = order(r, r.p("txnid"));
        if (o == null || !"payu".equals(o.get("txn_type")) || !"success".equals(r.p("status")) || r.p("mihpayid").isEmpty()
                || Math.abs(r.num("amount") - (Double) o.get("amount")) > 0.001) {
            return new JSONObject().put("status", "0").put("message", "Payment not accepted");
        }
        return payOrder(r, o, "PayU", r.p("mihpayid"));
    }

    /** Pays an unpaid gateway order once: its customer's wallet credited, the gateway's payment id kept as the UTR. */
    static JSONObject payOrder(Request r, Map<String, Object> o, String gateway, String utr) throws Exception {
        synchronized (r.state) {
            if (!"created".equals(o.get("status"))) return new JSONObject().put("status", "0").put("message", "Payment already added");
            o.put("status", "paid");
            r.state.credit(r.state.byId((String) o.get("customer_id")), "ONLINE_PAYMENT", gateway, "", (Double) o.get("amount")).extra.put("utr_number", utr);
        }
        return new JSONObject().put("status", "1").put("message", "Amount added successfully");
    }

    /**
     * Cashfree's answer for an order, as the app hands it on: status "1" when it is a SUCCESS whose
     * reference id is the one Cashfree's notice paid the caller's order with; anything else: status "0".
     */
    static Object cashfreeResponse(Request r) throws Exception {
        State.User u = r.user();
        Map<String, Object> o = order(r, r.p("orderId"));
        if (u == null || o == null || !u.customerId.equals(o.get("customer_id")) || !("cashfree".equals(o.get("txn_type")) || "".equals(o.get("txn_type")))) {
            return new JSONObject().put("status", "0").put("message", "Order not found");
        }
        if (!"SUCCESS".equals(r.p("txStatus")) || r.p("referenceId").isEmpty() || !r.p("referenceId").equals(o.get("reference_id"))) {
            return new JSONObject().put("status", "0").put("message", "Payment not received");
        }
        return new JSONObject().put("status", "1").put("message", "Amount added successfully");
    }

    /** Cashfree's notice of a paid order (orderId, referenceId, txStatus SUCCESS): an unpaid Cashfree order credits its customer's wallet. */
    static Object cashfreeCallback(Request r) throws Exception {
        Map<String, Object> o = order(r, r.p("orderId"));
        if (o == null || !("cashfree".equals(o.get("txn_type")) || "".equals(o.get("txn_type"))) || !"SUCCESS".equals(r.p("txStatus")) || r.p("referenceId").isEmpty()) {
            return new JSONObject().put("status", "0").put("message", "Payment not accepted");
        }
        JSONObject out = payOrder(r, o, "Cashfree", r.p("referenceId"));
        if ("1".equals(out.get("status"))) o.put("reference_id", r.p("referenceId"));
        return out;
    }

    /** Paytm's notice of a transaction (ORDERID, TXNID, TXNAMOUNT, STATUS): a TXN_SUCCESS of an unpaid Paytm order's amount credits its customer's wallet. */
    static Object paytmCallback(Request r) throws Exception {
        Map<String, Object> o = order(r, r.p("ORDERID"));
        if (o == null || !"paytm".equals(o.get("txn_type")) || !"TXN_SUCCESS".equals(r.p("STATUS")) || r.p("TXNID").isEmpty()
                || Math.abs(r.num("TXNAMOUNT") - (Double) o.get("amount")) > 0.001) {
            return new JSONObject().put("status", "0").put("message", "Payment not accepted");
        }
        return payOrder(r, o, "Paytm", r.p("TXNID"));
    }

    static Object cashfreeModes(Request r) throws Exception {
        JSONObject o = new JSONObject().put("fund_request_lock", lock(r.state));
        for (String k : new String[]{"netbanking", "debit_card", "upi", "wallet", "credit_card"}) o.put("cashfree_" + k, "1");
        for (String k : new String[]{"nb", "cc", "dc", "upi", "wallet"}) o.put("cashfree_" + k + "_message", "No charges").put("pg_" + k + "_message", "No charges");
        // AddMoneyCashfreeNew reads the same modes under pgw_* (and pg_*_message)
        for (String k : new String[]{"netbanking", "debit_card", "upi", "wallet", "credit_card"}) o.put("pgw_" + k, "1");
        return o;
    }

    static Object paytmModes(Request r) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"nb", "dc", "upi", "wallet", "cc"}) o.put("paytm_" + k, "1");
        for (String k : new String[]{"nb", "cc", "dc", "upi", "wallet"}) o.put("pytm_" + k + "_msg", "No charges");
        return o.put("pytm_wallet_message", "No charges").put("paytm_charges_msg", "No charges");
    }

    /** The company's UPI ID that the app's own UPI payment (AddMoney) pays into; its collection UPI ID for payment links. */
    static final String PAYEE_UPI = "srplus@sbi", COLLECT_UPI = "collect.standin@icici";

    /**
     * A bank's notice of a UPI payment received (payee UPI ID, amount, the link's txnRef, the UTR,
     * status SUCCESS), taken once per UTR: to the collection UPI ID it pays the pending payment link
     * of that reference and amount, to a customer's own UPI ID that customer's wallet (paid by
     * another, named payer: also his QR collection, table qr_collections); to the
     * company's UPI ID it is kept (table upi_credits) for the fund request of that UTR and amount.
     */
    static Object upiCallback(Request r) throws Exception {
        String payee = r.p("payee"), utr = r.p("utr"), amount = ReportRoutes.money(r.num("amount"));
        if (!"SUCCESS".equals(r.p("status")) || utr.isEmpty() || r.num("amount") <= 0) return "FAILED";
        synchronized (r.state) {
            for (Map<String, Object> c : r.state.table("upi_credits")) {
                if (utr.equals(c.get("utr"))) return "FAILED";
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("utr", utr);
            c.put("payee", payee);
            c.put("amount", amount);
            r.state.table("upi_credits").add(c);
            State.User to = null;
            for (Map<String, Object> p : r.state.table("upi_intents")) {
                if (payee.equals(COLLECT_UPI) && r.p("txnRef").equals(p.get("ref")) && amount.equals(p.get("amount")) && "PENDING".equals(p.get("status"))) {
                    p.put("status", "SUCCESS");
                    to = r.state.byId((String) p.get("customer_id"));
                }
            }
            for (State.User u : r.state.users.values()) {
                if (payee.equals(vpa(u))) to = u;
            }
            if (to != null && payee.equals(vpa(to)) && !r.p("payer").isEmpty()) {
                Map<String, Object> q = new LinkedHashMap<>();
                q.put("customer_id", to.customerId);
                q.put("customerName", r.p("payer"));
                q.put("created_at", now());
                q.put("upi_txn_id", r.p("txnId"));
                q.put("utr_number", utr);
                q.put("business_name", to.extra.getOrDefault("business_name", ""));
                q.put("customer_display_id", to.displayId());
                q.put("amount", amount);
                r.state.table("qr_collections").add(q);
            }
            if (to != null) r.state.credit(to, "ONLINE_PAYMENT", "UPI", "", r.num("amount")).extra.put("utr_number", utr);
            claimUpiCredit(r.state, utr);
        }
        return "SUCCESS";
    }

    /** A payment to the company's UPI ID whose bank notice and fund request (same UTR and amount) are both in: the request SUCCESS, the wallet credited. */
    static void claimUpiCredit(State s, String utr) {
        for (Map<String, Object> c : s.table("upi_credits")) {
            for (Map<String, Object> f : s.fundRequests) {
                if (PAYEE_UPI.equals(c.get("payee")) && utr.equals(c.get("utr")) && utr.equals(f.get("utr_number"))
                        && c.get("amount").equals(f.get("amount")) && "PROCESSING".equals(f.get("status"))) {
                    f.put("status", "SUCCESS");
                    f.put("process_date", now());
                    s.credit(s.byId((String) f.get("customer_id")), "ONLINE_PAYMENT", "UPI", "", Double.parseDouble((String) f.get("amount"))).extra.put("utr_number", utr);
                }
            }
        }
    }

    /** The UPI gateway's notice of its order (order_id, status success, utr): an unpaid order credits its customer's wallet with its amount. */
    static Object upiGatewayCallback(Request r) throws Exception {
        synchronized (r.state) {
            for (Map<String, Object> o : r.state.table("upi_gateway_orders")) {
                if (o.get("order_id").equals(r.p("order_id")) && "created".equals(o.get("status")) && "success".equals(r.p("status")) && !r.p("utr").isEmpty()) {
                    o.put("status", "paid");
                    r.state.credit(r.state.byId((String) o.get("customer_id")), "ONLINE_PAYMENT", "UPI Gateway", "", Double.parseDouble((String) o.get("amount")))
                            .extra.put("utr_number", r.p("utr"));
                    return new JSONObject().put("status", "1");
                }
            }
        }
        return new JSONObject().put("status", "0").put("message", "Order not found");
    }

    /**
     * What a UPI app answered for a payment to the company's UPI ID: txn_status 1 (success), 2
     * (submitted) or 3 (failed). A success or a submitted payment is recorded as a fund request
     * (PROCESSING until the bank's notice of that UTR and amount credits the wallet), a failed one
     * as FAILED; SUCCESS answered, FAILED when the amount, bank or status is wrong, the UTR was sent
     * before, or a success the bank has not paid.
     */
    static Object upiFundRequest(Request r) throws Exception {
        State.User u = r.user();
        String status = r.p("txn_status"), utr = r.p("utr_number").trim();
        String bank = bankName(Data.array("company_banks"), r.p("to_bank"), "id");
        if (u == null || r.num("amount") <= 0 || bank.isEmpty() || utr.isEmpty() || !status.matches("[123]")) return "FAILED";
        synchronized (r.state) {
            for (Map<String, Object> f : r.state.fundRequests) {
                if (utr.equals(f.get("utr_number"))) return "FAILED";
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", r.state.newId("FR"));
            f.put("customer_id", u.customerId);
            f.put("from_bank", r.p("upi_app_name"));
            f.put("to_bank", bank);
            f.put("amount", ReportRoutes.money(r.num("amount")));
            f.put("payment_mode", "1");
            f.put("utr_number", utr);
            f.put("upi_txn_id", r.p("upi_txn_id"));
            f.put("remark", r.p("remark"));
            f.put("fund_request_type", r.p("fund_request_type").isEmpty() ? "1" : r.p("fund_request_type"));
            f.put("status", status.equals("3") ? "FAILED" : "PROCESSING");
            f.put("request_date", now());
            f.put("process_date", "");
            r.state.fundRequests.add(f);
            claimUpiCredit(r.state, utr);
            return status.equals("1") && !"SUCCESS".equals(f.get("status")) ? "FAILED" : "SUCCESS";
        }
    }

    /**
     * A UPI gateway order for an amount of at least the lock: recorded (table upi_gateway_orders,
     * created) and answered with status "1" and the url of the gateway's payment page; else status "0".
     */
    static Object upiGatewayOrder(Request r) throws Exception {
        State.User u = r.user();
        double amount = r.num("amount");
        if (u == null || amount <= 0 || amount < Double.parseDouble(lock(r.state))) {
            return new JSONObject().put("status", "0").put("message", "Minimum amount is " + lock(r.state));
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("order_id", r.state.newId("UPG"));
        o.put("customer_id", u.customerId);
        o.put("amount", ReportRoutes.money(amount));
        o.put("status", "created");
        r.state.table("upi_gateway_orders").add(o);
        return new JSONObject().put("status", "1").put("url", "https://upigateway.example/pay/" + o.get("order_id"));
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
