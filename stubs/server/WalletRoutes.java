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
        routes.put("CUSTOMER_SUPPORT", r -> new JSONObject().put("customer_support", Data.object("support").getString("customer_support")));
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
