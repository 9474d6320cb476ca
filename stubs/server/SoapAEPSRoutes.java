// Stand-in server (replaces the app's HTTP API server): the SOAP AEPS service of com.prisavan (Util.SOAP_URL_AEPS).
package server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One endpoint, SOAP_URL_AEPS, answers the SOAP calls of com.prisavan.CallWebService (the method is
 * the body's call element): GenerateSdkSessionIDNew opens a session for a retailer (customer id)
 * with his PIN; BankMaster lists the banks (data/banks.json; the flags say "False" where the service
 * is open, as SearchBankActivity reads them: Punjab National Bank has no cash withdrawal, State
 * Bank of India no balance inquiry); DoSDkAepsTxnNew by product: 160 cash withdrawal takes the
 * amount from the customer's account (table "prisavan_accounts", opened with 10000.00 per Aadhaar)
 * and credits the retailer's wallet, 159 balance inquiry moves no money and answers the balance,
 * 161 mini statement answers the balance and the account's last 5 entries (its cash withdrawals,
 * then the opening deposit), newest first; each records its row (with the product) in
 * "prisavan_aeps"; GetTxnreport lists the session retailer's rows of the day asked for
 * (dd/MM/yyyy), newest first, RechType by product. Replies are the JSON text the app reads, in the
 * result element.
 */
public final class SoapAEPSRoutes {

    private static final Map<String, String> PRODUCTS = Map.of("159", "Balance Inquiry", "160", "Cash Withdrawal", "161", "Mini Statement");

    public static void add(Map<String, Handler> routes) {
        routes.put("SOAP_URL_AEPS", SoapAEPSRoutes::call);
    }

    static Object call(Request r) throws Exception {
        Matcher m = Pattern.compile("<soap:Body><(\\w+)[^>]*>(.*)</\\1></soap:Body>", Pattern.DOTALL).matcher(r.body);
        if (!m.find()) return envelope("Unknown", "");
        String method = m.group(1);
        Map<String, String> p = new HashMap<>();
        Matcher f = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(m.group(2));
        while (f.find()) p.put(f.group(1), f.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
        Object out;
        switch (method) {
            case "GenerateSdkSessionIDNew": out = session(r.state, p); break;
            case "BankMaster": out = banks(r.state, p); break;
            case "DoSDkAepsTxnNew": out = transaction(r.state, p); break;
            case "GetTxnreport": out = report(r.state, p); break;
            default: out = new JSONObject().put("Status", 0).put("errormessage", "Unknown method " + method);
        }
        return envelope(method, out.toString());
    }

    private static String envelope(String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response><" + method + "Result>" + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static State.User retailerOf(State state, String session) {
        for (Map<String, Object> s : state.table("prisavan_sessions")) {
            if (s.get("session").equals(session)) return state.byId((String) s.get("retailer"));
        }
        return null;
    }

    static Object session(State state, Map<String, String> p) throws Exception {
        State.User u = state.byId(p.getOrDefault("Retailerid", ""));
        if (u == null || !u.pin.equals(p.get("Mpin"))) {
            return new JSONObject().put("Status", 0).put("errormessage", "Invalid Retailer ID or MPIN");
        }
        String session = state.newId("SDK");
        Map<String, Object> row = new HashMap<>();
        row.put("session", session);
        row.put("retailer", u.customerId);
        state.table("prisavan_sessions").add(row);
        return new JSONObject().put("Status", 1).put("errormessage", "Success")
                .put("ExtraInfo", new JSONArray().put(new JSONObject().put("SessionID", session)));
    }

    static Object banks(State state, Map<String, String> p) throws Exception {
        if (retailerOf(state, p.getOrDefault("_Token", "")) == null) {
            return new JSONArray().put(new JSONObject().put("Status", 0).put("errormessage", "Session expired"));
        }
        JSONArray banks = Data.array("banks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            out.put(new JSONObject().put("bankName", b.getString("name")).put("bankCode", b.getString("iin"))
                    .put("balance", "SBIN".equals(b.getString("bank_code")) ? "True" : "False").put("mini", "False")
                    .put("cash", "PUNB".equals(b.getString("bank_code")) ? "True" : "False"));
        }
        return new JSONArray().put(new JSONObject().put("Status", 1).put("BankDetails", out));
    }

    static Object transaction(State state, Map<String, String> p) throws Exception {
        State.User u = retailerOf(state, p.getOrDefault("_Token", ""));
        JSONArray details = new JSONArray();
        if (u == null) return new JSONObject().put("Status", 0).put("errormessage", "Session expired").put("ExtraDetails", details);
        String aadhaar = p.getOrDefault("_Aadharno", ""), rrn = state.newId("RRN"), product = p.getOrDefault("_Productid", "");
        String now = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date());
        boolean enquiry = "159".equals(product) || "161".equals(product);
        double amount;
        try {
            amount = enquiry ? 0 : Double.parseDouble(p.getOrDefault("_amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        Map<String, Object> account = null;
        List<Map<String, Object>> accounts = state.table("prisavan_accounts");
        for (Map<String, Object> a : accounts) if (a.get("aadhaar").equals(aadhaar)) account = a;
        if (account == null) {
            account = new HashMap<>();
            account.put("aadhaar", aadhaar);
            account.put("balance", 10000.0);
            account.put("opened", now);
            accounts.add(account);
        }
        double balance = (Double) account.get("balance");
        JSONObject detail = new JSONObject().put("RequestId", p.getOrDefault("_requestid", "")).put("Mobile", p.getOrDefault("_mobileno", ""))
                .put("OprefID", rrn).put("Amount", String.format("%.2f", amount)).put("Userid", u.customerId);
        String status;
        int code;
        String message;
        if (p.getOrDefault("_piddata", "").isEmpty() || aadhaar.length() != 12) {
            code = 0; status = "FAILED"; message = "Biometric data did not match";
        } else if (enquiry) {
            if ("161".equals(product)) detail.put("MiniStatement", statement(state, account));
            code = 1; status = "SUCCESS"; message = "Transaction Successful";
        } else if (!"160".equals(product) || amount <= 0 || amount > balance) {
            code = 0; status = "FAILED"; message = amount > balance ? "Insufficient balance in account" : "Invalid transaction";
        } else {
            balance -= amount;
            account.put("balance", balance);
            state.credit(u, "AEPS", p.getOrDefault("_bankname", ""), aadhaar, amount);
            code = 1; status = "SUCCESS"; message = "Transaction Successful";
        }
        details.put(detail.put("Balance", String.format("%.2f", balance)));
        Map<String, Object> row = new HashMap<>();
        row.put("retailer", u.customerId);
        row.put("rrn", rrn);
        row.put("aadhaar", aadhaar);
        row.put("bank", p.getOrDefault("_bankname", ""));
        row.put("amount", amount);
        row.put("status", status);
        row.put("request_id", p.getOrDefault("_requestid", ""));
        row.put("time", now);
        row.put("product", product);
        state.table("prisavan_aeps").add(row);
        return new JSONObject().put("Status", code).put("errormessage", message).put("ExtraDetails", details);
    }

    /** The account's last 5 entries, newest first: its successful cash withdrawals, then its opening deposit. */
    private static JSONArray statement(State state, Map<String, Object> account) throws Exception {
        JSONArray out = new JSONArray();
        List<Map<String, Object>> rows = state.table("prisavan_aeps");
        for (int i = rows.size() - 1; i >= 0 && out.length() < 5; i--) {
            Map<String, Object> row = rows.get(i);
            if (!row.get("aadhaar").equals(account.get("aadhaar")) || !"SUCCESS".equals(row.get("status"))
                    || !"160".equals(row.getOrDefault("product", "160"))) continue;
            out.put(entry(row.get("time"), "AEPS Cash Withdrawal", "Dr", (Double) row.get("amount")));
        }
        if (out.length() < 5) out.put(entry(account.get("opened"), "Opening Deposit", "Cr", 10000.0));
        return out;
    }

    private static JSONObject entry(Object time, String narration, String type, double amount) throws Exception {
        return new JSONObject().put("Date", time.toString().substring(0, 10)).put("Narration", narration).put("Type", type)
                .put("Amount", String.format("%.2f", amount));
    }

    static Object report(State state, Map<String, String> p) throws Exception {
        State.User u = retailerOf(state, p.getOrDefault("Token", ""));
        if (u == null) return new JSONObject().put("Status", 0).put("ErrorMessage", "Session expired");
        JSONArray out = new JSONArray();
        List<Map<String, Object>> rows = state.table("prisavan_aeps");
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> row = rows.get(i);
            if (!row.get("retailer").equals(u.customerId) || !row.get("time").toString().startsWith(p.getOrDefault("_Date", ""))) continue;
            String aadhaar = row.get("aadhaar").toString();
            out.put(new JSONObject().put("TransDate", row.get("time")).put("RefundDate", "").put("Name", u.firstName + " " + u.lastName)
                    .put("UserID", u.customerId).put("Subscriber", aadhaar).put("Operator", row.get("bank")).put("TransID", row.get("rrn"))
                    .put("RechType", PRODUCTS.getOrDefault(row.getOrDefault("product", "160").toString(), "AEPS"))
                    .put("OpRefno", row.get("rrn")).put("ReqID", row.get("request_id"))
                    .put("Status", "SUCCESS".equals(row.get("status")) ? "Success" : "Failed").put("Amount", row.get("amount").toString())
                    .put("Bankname", row.get("bank")).put("RefNo", "XXXXXXXX" + aadhaar.substring(Math.max(0, aadhaar.length() - 4))));
        }
        return new JSONObject().put("Status", 1).put("Report", out);
    }
}
