// Stand-in server (replaces the app's HTTP API server): report endpoints (transactions, earnings, team, fund requests).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the report screens and the wallet's history screens. Every list is computed
 * from what the state recorded: the caller's transactions (a transaction's extra fields, such as
 * commission, remark or transaction_type, are answered as they are), the fund requests, and the
 * members whose extra field upline_id names the caller. Dates come as yyyy-MM-dd; an empty date
 * leaves that side of the range open.
 */
public final class ReportRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("WALLET_SUMMARY", ReportRoutes::ledger);
        routes.put("TRANSACTION_REPORT", ReportRoutes::ledger);
        routes.put("TRANSACTION_HISTORY", ReportRoutes::transactionHistory);
        routes.put("MY_EARNING", ReportRoutes::earnings);
        routes.put("MEMBER_PROFIT_REPORT", ReportRoutes::memberProfit);
        routes.put("COMMISSION_REPORT", ReportRoutes::commissionReport);
        routes.put("GET_TODAYS_SALES_REPORT", ReportRoutes::salesReport);
        routes.put("FUND_REQUEST_SUMMARY", ReportRoutes::fundRequestSummary);
        routes.put("DEPOSIT_HISTORY_COUNT", ReportRoutes::depositCount);
        routes.put("DEPOSIT_HISTORY", ReportRoutes::depositHistory);
        routes.put("WALLET_TOPUP_REPORT", ReportRoutes::walletTopup);
        routes.put("INTERNAL_PAYMENT_TRANSFER_REPORT", ReportRoutes::internalTransfers);
        routes.put("MEMBER_CREDIT_DEBIT", r -> creditDebit(r, false));
        routes.put("MEMBER_CREDIT_DEBIT_SELF", r -> creditDebit(r, true));
        routes.put("DOWNLINE_SEARCH", ReportRoutes::downlineSearch);
        routes.put("MEMBER_SEARCH", ReportRoutes::downlineSearch);
        routes.put("TOTAL_TEAM_MEMBERS", ReportRoutes::teamMembers);
        routes.put("MEMBER_LIST", ReportRoutes::memberList);
        routes.put("MEMBER_DETAILS", ReportRoutes::memberDetails);
        routes.put("MEMBER_TRANSACTION_HISTORY", ReportRoutes::memberTransactions);
        routes.put("RECHARGE_SUMMARY", ReportRoutes::rechargeSummary);
        routes.put("UPLINE_CUSTOMERS", ReportRoutes::uplineCustomers);
        routes.put("QR_COLLECTION_COUNT", r -> new JSONObject().put("count", String.valueOf(qrCollections(r).size())));
        routes.put("qrCollectionReport", ReportRoutes::qrCollectionPage);
        routes.put("qrCollectionChart", ReportRoutes::qrCollectionChart);
    }

    /** The members directly under the upline_id sent (the downline tree opens one level at a time). */
    static Object uplineCustomers(Request r) throws Exception {
        State.User upline = r.state.byId(r.p("upline_id"));
        JSONArray out = new JSONArray();
        if (upline != null) for (State.User m : downline(r.state, upline)) out.put(member(m));
        return out;
    }

    /** Recharge totals (amount, r_count) of today, yesterday, this month and last month, and the commission they earned. */
    static Object rechargeSummary(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        java.time.LocalDate today = java.time.LocalDate.now();
        String[] keys = {"todays_recharge", "yesterdays_recharge", "current_month_recharge", "last_month_recharge"};
        String[] prefixes = {today.toString(), today.minusDays(1).toString(), today.toString().substring(0, 7),
                today.minusMonths(1).toString().substring(0, 7)};
        double[] amounts = new double[4];
        int[] counts = new int[4];
        double commission = 0;
        for (State.Txn t : r.state.transactionsOf(u)) {
            if (!type(t).equals("RECHARGE") || t.credit || !t.status.equals("SUCCESS")) continue;
            commission += num(t.extra.get("commission"));
            for (int i = 0; i < 4; i++) {
                if (t.time.startsWith(prefixes[i])) {
                    amounts[i] += t.amount;
                    counts[i]++;
                }
            }
        }
        JSONObject o = new JSONObject().put("commission", money(commission));
        for (int i = 0; i < 4; i++) o.put(keys[i], new JSONObject().put("amount", money(amounts[i])).put("r_count", String.valueOf(counts[i])));
        return o;
    }

    /** The UPI QR payments the caller received (table qr_collections, by customer_id), newest first. */
    static List<Map<String, Object>> qrCollections(Request r) {
        State.User u = r.user();
        List<Map<String, Object>> out = new ArrayList<>();
        if (u == null) return out;
        synchronized (r.state) {
            for (Map<String, Object> q : r.state.table("qr_collections")) {
                if (u.customerId.equals(q.get("customer_id"))) out.add(0, q);
            }
        }
        return out;
    }

    /** One page of ten QR collections from offset; "1" when there are none. */
    static Object qrCollectionPage(Request r) throws Exception {
        List<Map<String, Object>> all = qrCollections(r);
        if (all.isEmpty()) return "1";
        int offset = (int) r.num("offset");
        JSONArray out = new JSONArray();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + 10; i++) out.put(new JSONObject(all.get(i)));
        return out;
    }

    /** The QR collections' total a day (yyyy-MM-dd -> amount), oldest day first. */
    static Object qrCollectionChart(Request r) throws Exception {
        java.util.TreeMap<String, Double> days = new java.util.TreeMap<>();
        for (Map<String, Object> q : qrCollections(r)) {
            days.merge(String.valueOf(q.get("created_at")).substring(0, 10), num(q.get("amount")), Double::sum);
        }
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Double> d : days.entrySet()) o.put(d.getKey(), money(d.getValue()));
        return o;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double num(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the time (yyyy-MM-dd HH:mm:ss) is inside the request's from_date..to_date. */
    static boolean inRange(Request r, String time) {
        String day = time == null || time.length() < 10 ? "" : time.substring(0, 10);
        String from = r.p("from_date").trim(), to = r.p("to_date").trim();
        if (!from.isEmpty() && day.compareTo(from) < 0) return false;
        return to.isEmpty() || day.compareTo(to) <= 0;
    }

    /** The transaction type a row names: its extra transaction_type, else its service. */
    static String type(State.Txn t) {
        String type = t.extra.get("transaction_type");
        return type == null ? t.service : type;
    }

    /** A transaction status as the rows carry it: its code (TransactionStatus), 1 SUCCESS .. 5 REQUEST. */
    static String statusCode(String status) {
        switch (status) {
            case "SUCCESS": return "1";
            case "FAILED": return "2";
            case "PENDING": return "3";
            case "REFUND": return "4";
            case "REQUEST": return "5";
            default: return status;
        }
    }

    /** One ledger row of a transaction, with every field the report screens read. */
    static JSONObject row(State.Txn t) throws Exception {
        JSONObject o = new JSONObject();
        o.put("wallet_id", t.id);
        o.put("txn_id", t.id);
        o.put("credit_amount", money(t.credit ? t.amount : 0));
        o.put("debit_amount", money(t.credit ? 0 : t.amount));
        o.put("wallet_balance", money(t.balanceAfter));
        o.put("transaction_type", type(t));
        o.put("service", t.service);
        o.put("remark", t.service);
        o.put("created_at", t.time);
        o.put("recharge_id", type(t).equals("RECHARGE") ? t.id : "");
        o.put("fund_request_id", "");
        o.put("fund_transfer_id", "");
        o.put("commission", "0");
        o.put("surcharge", "0");
        o.put("operator_id", t.operator);
        o.put("operator_name", t.operator);
        o.put("number", t.number);
        o.put("recharge_amount", money(t.amount));
        o.put("recharge_date", t.time);
        o.put("recharge_status", statusCode(t.status));
        o.put("status", statusCode(t.status));
        o.put("api_message", "");
        o.put("operator_reference", "");
        o.put("circle_id", "");
        o.put("circle_name", "");
        o.put("icon", "");
        o.put("customer_name", "");
        o.put("request_date", t.time);
        o.put("request_amount", money(t.amount));
        o.put("utr_number", "");
        o.put("request_status", "");
        o.put("transfer_date", t.time);
        o.put("transfer_amount", money(t.amount));
        o.put("transfer_status", t.credit ? "CREDIT" : "DEBIT");
        o.put("downline_id", "");
        o.put("member_name", "");
        o.put("name", "");
        for (Map.Entry<String, String> e : t.extra.entrySet()) {
            o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    /** The caller's transactions in the date range, filtered by number and recharge id when sent. */
    static List<State.Txn> transactions(Request r, State.User u) {
        List<State.Txn> out = new ArrayList<>();
        String number = r.p("number").trim(), rechargeId = r.p("recharge_id").trim();
        for (State.Txn t : r.state.transactionsOf(u)) {
            if (!rechargeId.isEmpty()) {
                if (t.id.equals(rechargeId)) out.add(t);
                continue;
            }
            if (!number.isEmpty() && !t.number.contains(number)) continue;
            if (inRange(r, t.time)) out.add(t);
        }
        return out;
    }

    /** Wallet summary and transaction report: every wallet movement of the caller. */
    static Object ledger(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        JSONArray out = new JSONArray();
        for (State.Txn t : transactions(r, u)) out.put(row(t));
        return out;
    }

    /**
     * Transaction history: the caller's recharges, bill payments and micro-ATM transactions (rows
     * that have a number), whose txn_id holds the txn_id sent; each row also carries amount and the
     * micro-ATM fields (rrn, bank_name, card_number, card_type, api_txn_type, description), "" where
     * the transaction has none.
     */
    static Object transactionHistory(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        String txnId = r.p("txn_id").trim();
        JSONArray out = new JSONArray();
        for (State.Txn t : transactions(r, u)) {
            if (t.number.isEmpty() || t.credit) continue;
            JSONObject o = row(t);
            if (!o.has("amount")) o.put("amount", money(t.amount));
            for (String k : new String[]{"rrn", "bank_name", "card_number", "card_type", "api_txn_type", "description"}) {
                if (!o.has(k)) o.put(k, "");
            }
            if (o.getString("txn_id").contains(txnId)) out.put(o);
        }
        return out;
    }

    /** My earning: the caller's transactions that earned a commission; credit_amount is that commission. */
    static Object earnings(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        JSONArray out = new JSONArray();
        for (State.Txn t : transactions(r, u)) {
            String commission = t.extra.get("commission");
            if (commission == null) continue;
            JSONObject o = row(t);
            o.put("credit_amount", commission);
            o.put("name", u.name());
            out.put(o);
        }
        return out;
    }

    /**
     * Member profit: what one downline member's transactions (id: the member's customer id) earned
     * the caller, the session's user (extra upline_commission); with no member named, all members'.
     */
    static Object memberProfit(Request r) throws Exception {
        State.User u = r.state.session;
        if (u == null) return "ERROR";
        State.User only = r.state.byId(r.p("id"));
        JSONArray out = new JSONArray();
        for (State.User m : downline(r.state, u)) {
            if (only != null && only != m) continue;
            for (State.Txn t : transactions(r, m)) {
                String commission = t.extra.get("upline_commission");
                if (commission == null) continue;
                JSONObject o = row(t);
                o.put("credit_amount", commission);
                o.put("name", m.name());
                out.put(o);
            }
        }
        return out;
    }

    /** Commission report: one row a service, with its count, commission, credits and debits. */
    static Object commissionReport(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        Map<String, double[]> byService = new LinkedHashMap<>();
        for (State.Txn t : transactions(r, u)) {
            String commission = t.extra.get("commission");
            if (commission == null) continue;
            String name = t.extra.containsKey("operator_name") ? t.extra.get("operator_name") : t.operator;
            double[] s = byService.computeIfAbsent(name, k -> new double[4]);
            s[0]++;
            s[1] += num(commission);
            s[2] += t.credit ? t.amount : 0;
            s[3] += t.credit ? 0 : t.amount;
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, double[]> e : byService.entrySet()) {
            double[] s = e.getValue();
            out.put(new JSONObject().put("name", e.getKey()).put("recharge_count", String.valueOf((int) s[0]))
                    .put("commission", money(s[1])).put("total_credit", money(s[2])).put("total_debit", money(s[3])));
        }
        return out;
    }

    /** Sales report of a day range: opening and closing balance, recharges, additions, transfers, refunds, commission, surcharge. */
    static Object salesReport(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        List<State.Txn> txns = transactions(r, u);
        double recharge = 0, added = 0, transfer = 0, refund = 0, commission = 0, surcharge = 0;
        for (State.Txn t : txns) {
            String type = type(t);
            if (type.equals("RECHARGE") && !t.credit) recharge += t.amount;
            else if (type.equals("FUND_TRANSFER") && !t.credit) transfer += t.amount;
            else if (type.startsWith("REFUND") || type.equals("REVERSE_RECHARGE")) refund += t.amount;
            else if (t.credit) added += t.amount;
            commission += num(t.extra.get("commission"));
            surcharge += num(t.extra.get("surcharge"));
        }
        double closing = txns.isEmpty() ? u.balance : txns.get(0).balanceAfter;
        double opening = u.balance;
        if (!txns.isEmpty()) {
            State.Txn first = txns.get(txns.size() - 1);
            opening = first.balanceAfter + (first.credit ? -first.amount : first.amount);
        }
        return new JSONObject().put("opening_balance", money(opening)).put("closing_balance", money(closing))
                .put("total_recharge", money(recharge)).put("add_balance", money(added))
                .put("transfer_amt", money(transfer)).put("refund_amt", money(refund))
                .put("commission", money(commission)).put("surcharge", money(surcharge));
    }

    /** The caller's fund requests, newest first, as the fund request and deposit screens read them. */
    static List<Map<String, Object>> fundRequestsOf(Request r, State.User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (r.state) {
            for (Map<String, Object> f : r.state.fundRequests) {
                if (u.customerId.equals(f.get("customer_id")) && inRange(r, String.valueOf(f.get("request_date")))) {
                    out.add(0, f);
                }
            }
        }
        return out;
    }

    static Object fundRequestSummary(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        String utr = r.p("txn_id").trim();
        JSONArray out = new JSONArray();
        for (Map<String, Object> f : fundRequestsOf(r, u)) {
            if (utr.isEmpty() || String.valueOf(f.get("utr_number")).contains(utr)) out.put(new JSONObject(f));
        }
        return out;
    }

    static Object depositCount(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        return new JSONObject().put("count", String.valueOf(fundRequestsOf(r, u).size()));
    }

    /** One page of ten deposits from offset. */
    static Object depositHistory(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        List<Map<String, Object>> all = fundRequestsOf(r, u);
        int offset = (int) r.num("offset");
        JSONArray out = new JSONArray();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + 10; i++) out.put(new JSONObject(all.get(i)));
        return out;
    }

    /** Wallet top-ups: fund requests and fund transfers of the caller, or of the downline member sent. */
    static Object walletTopup(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        State.User of = r.p("downline_id").isEmpty() ? u : r.state.byId(r.p("downline_id"));
        if (of == null) return new JSONArray();
        JSONArray out = new JSONArray();
        for (State.Txn t : transactions(r, of)) {
            String type = type(t);
            if (!type.equals("FUND_REQUEST") && !type.equals("FUND_TRANSFER")) continue;
            JSONObject o = row(t);
            for (String k : new String[]{"downline_customer", "transferer_id", "transferer", "payment_mode", "upi_txn_id",
                    "upi_app_name", "from_bank_id", "from_bank", "to_bank"}) {
                if (!o.has(k)) o.put(k, "");
            }
            out.put(o);
        }
        return out;
    }

    /** Internal payment transfers the caller made or received (table internal_transfers; parties by customer id or mobile). */
    static Object internalTransfers(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        JSONArray out = new JSONArray();
        for (Map<String, Object> t : r.state.table("internal_transfers")) {
            boolean mine = false;
            for (Object party : new Object[]{t.get("transferer_id"), t.get("downline_id")}) {
                mine |= u.customerId.equals(party) || u.mobile.equals(party);
            }
            if (mine && inRange(r, String.valueOf(t.get("transfer_date")))) out.put(new JSONObject(t));
        }
        return out;
    }

    /** Credits and debits between the caller and its members (table member_transfers); self: those made to the caller, named by who made them. */
    static Object creditDebit(Request r, boolean self) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        JSONArray out = new JSONArray();
        for (Map<String, Object> t : r.state.table("member_transfers")) {
            Object party = self ? t.get("downline_id") : t.get("transferer_id");
            if (!u.customerId.equals(party) || !inRange(r, String.valueOf(t.get("transfer_date")))) continue;
            out.put(self ? new JSONObject(t).put("transferer_name", t.get("transferer")).put("customer_display_id", t.get("transferer_display_id")) : new JSONObject(t));
        }
        return out;
    }

    /** The members whose upline is the user, in the order they joined. */
    static List<State.User> downline(State s, State.User u) {
        List<State.User> out = new ArrayList<>();
        synchronized (s) {
            for (State.User m : s.users.values()) {
                if (u.customerId.equals(m.extra.get("upline_id"))) out.add(m);
            }
        }
        return out;
    }

    static JSONObject member(State.User m) throws Exception {
        return new JSONObject().put("customer_id", m.customerId).put("customer_display_id", m.displayId())
                .put("first_name", m.firstName).put("last_name", m.lastName).put("mobile", m.mobile)
                .put("business_name", m.extra.containsKey("business_name") ? m.extra.get("business_name") : "")
                .put("upline_id", m.extra.containsKey("upline_id") ? m.extra.get("upline_id") : "");
    }

    /** Members of the caller's downline whose name, mobile or id contains the search string. */
    static Object downlineSearch(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        String q = r.p("string").trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (State.User m : downline(r.state, u)) {
            String text = (m.name() + " " + m.mobile + " " + m.displayId()).toLowerCase(Locale.ROOT);
            if (text.contains(q)) out.put(member(m));
        }
        return out;
    }

    /** The caller's members with their wallet balances, and the commission set for a member (extra commission_type, commission, is_percent). */
    static Object memberList(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        JSONArray out = new JSONArray();
        for (State.User m : downline(r.state, u)) out.put(member(m).put("wallet_balance", money(m.balance))
                .put("commission_type", m.extra.get("commission_type")).put("commission", m.extra.get("commission")).put("is_percent", m.extra.get("is_percent")));
        return out;
    }

    /** Team size by the month members joined (extra joined_at, yyyy-MM-dd), newest month first. */
    static Object teamMembers(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        Map<String, Integer> byMonth = new LinkedHashMap<>();
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM", Locale.ROOT), out = new SimpleDateFormat("MMM yyyy", Locale.ROOT);
        for (State.User m : downline(r.state, u)) {
            String joined = m.extra.containsKey("joined_at") ? m.extra.get("joined_at")
                    : new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date());
            byMonth.merge(joined.substring(0, 7), 1, Integer::sum);
        }
        List<String> months = new ArrayList<>(byMonth.keySet());
        months.sort(java.util.Collections.reverseOrder());
        JSONArray list = new JSONArray();
        for (String month : months) {
            list.put(new JSONObject().put("month_year", out.format(in.parse(month))).put("customer_count", String.valueOf(byMonth.get(month))));
        }
        return list;
    }

    /** One member of the caller's downline, with the profile fields the details screen shows. */
    static Object memberDetails(Request r) throws Exception {
        State.User u = r.user();
        State.User m = r.state.byId(r.p("downline_customer"));
        if (u == null || m == null || !u.customerId.equals(m.extra.get("upline_id"))) return "ERROR";
        JSONObject o = member(m).put("email", m.email).put("wallet_balance", money(m.balance))
                .put("upline", u.name()).put("kyc_status", "PENDING").put("photo_file", "");
        for (String k : new String[]{"middle_name", "date_of_birth", "gender", "marital_status", "occupation", "nominee_name",
                "nominee_relation", "address", "landmark", "village", "taluka", "district", "state", "pincode",
                "aadhaar_number", "pan_number"}) {
            o.put(k, m.extra.containsKey(k) ? m.extra.get(k) : "");
        }
        for (Map.Entry<String, String> e : m.extra.entrySet()) {
            if (o.has(e.getKey())) o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    /** A downline member's recharges (id: that member's customer id); the caller is the session's user. */
    static Object memberTransactions(Request r) throws Exception {
        State.User u = r.state.session;
        State.User m = r.state.byId(r.p("id"));
        if (u == null || m == null || !u.customerId.equals(m.extra.get("upline_id"))) return new JSONArray();
        JSONArray out = new JSONArray();
        for (State.Txn t : transactions(r, m)) {
            if (!t.number.isEmpty()) out.put(row(t));
        }
        return out;
    }
}
