// Stand-in server (replaces the app's HTTP API server): money transfer (DMT) endpoints.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Senders, beneficiaries, charges and transfers of the DMT screens. Senders live in the table
 * "dmt_senders" (mobile, name, verified, used), beneficiaries in "dmt_beneficiaries", transfers in
 * "dmt_transfers"; a transfer takes amount + charge from the user's main wallet. History rows carry the
 * app's transaction status numbers (1 success).
 */
public final class DMTRoutes {

    /** Monthly limit of a sender, in rupees. */
    static final double LIMIT = 25000;

    public static void add(Map<String, Handler> routes) {
        routes.put("VERIFY_SENDER", DMTRoutes::verifySender);
        routes.put("DMT_SENDER_REGISTRATION", DMTRoutes::registerSender);
        routes.put("DMT_VERIFY_OTP", DMTRoutes::verifyOtp);
        routes.put("DMT_RESEND_OTP", DMTRoutes::resendOtp);
        routes.put("GET_BENEFICIARIES", DMTRoutes::beneficiaries);
        routes.put("ADD_BENEFICIARY", DMTRoutes::addBeneficiary);
        routes.put("DELETE_BENEFICIARY", DMTRoutes::deleteBeneficiary);
        routes.put("BANK_LIST", r -> Data.array("banks"));
        routes.put("GET_DMT_OPERATORS", r -> Data.array("dmt_modes"));
        routes.put("DMT_CHARGES", DMTRoutes::charges);
        routes.put("DMT_TRANSFER", DMTRoutes::transfer);
        routes.put("DMT_TRANSACTION_HISTORY", DMTRoutes::history);
        routes.put("DMT_TRANSACTION_COUNT", r -> new JSONObject().put("count", String.valueOf(transfersOf(r).size())));
        routes.put("DMT_WALLET_SUMMARY", DMTRoutes::walletSummary);
        routes.put("DMT_MY_EARNING", DMTRoutes::myEarning);
        routes.put("DMT_HOME", r -> r.user() == null ? "ERROR" : new JSONObject().put("slider", sliders()).put("dmt_balance", money(r.user().balance)));
        Handler balance = routes.get("WALLET_BALANCE");
        routes.put("WALLET_BALANCE", r -> withBankingFields(r, balance.handle(r)));
        routes.put("TRANSFER_CHARGES", r -> new JSONObject().put("internal_transfer", "0.00"));
        // The retailer-to-retailer transfer shares this endpoint (it sends retailer_id, no wallets).
        Handler otherTransfer = routes.get("INTERNAL_TRANSFER");
        routes.put("INTERNAL_TRANSFER", r -> r.params.containsKey("from_wallet") || otherTransfer == null ? internalTransfer(r) : otherTransfer.handle(r));
        routes.put("BENEFICIARY_NAME", DMTRoutes::accountName);
    }

    static JSONArray sliders() throws Exception {
        return new JSONArray().put(new JSONObject().put("slider_image", "slider1.png")).put(new JSONObject().put("slider_image", "slider2.png"));
    }

    /**
     * The banking screens read the same balance reply under their own names: main_balance the main
     * wallet, dmt_balance the DMT wallet, aeps_balance the AEPS wallet, and the slider.
     */
    static Object withBankingFields(Request r, Object reply) throws Exception {
        if (!(reply instanceof JSONObject) || r.user() == null) return reply;
        State.User u = r.user();
        return ((JSONObject) reply).put("main_balance", money(u.balance)).put("dmt_balance", money(u.dmtBalance))
                .put("aeps_balance", money(u.aepsBalance)).put("slider", sliders());
    }

    /**
     * Moves an amount between two wallets (1 recharge, the main wallet; 2 DMT; 3 AEPS). Status "1"
     * when moved, "0" with the reason.
     */
    static Object internalTransfer(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return new JSONObject().put("status", "0").put("message", "Session expired");
        String from = Crypto.decrypt(r.p("from_wallet")), to = Crypto.decrypt(r.p("to_wallet"));
        double amount = r.num("amount");
        synchronized (r.state) {
            if (from.equals(to) || !from.matches("[123]") || !to.matches("[123]")) return new JSONObject().put("status", "0").put("message", "Choose two different wallets");
            if (amount <= 0 || amount > wallet(u, from, 0)) {
                return new JSONObject().put("status", "0").put("message", "Insufficient wallet balance");
            }
            wallet(u, from, -amount);
            wallet(u, to, amount);
        }
        return new JSONObject().put("status", "1").put("message", "Amount transferred successfully");
    }

    /** Adds the change to wallet 1, 2 or 3 of the user and answers its balance. */
    static double wallet(State.User u, String wallet, double change) {
        if (wallet.equals("1")) return u.balance += change;
        if (wallet.equals("2")) return u.dmtBalance += change;
        return u.aepsBalance += change;
    }

    static Map<String, Object> find(List<Map<String, Object>> table, String key, String value) {
        for (Map<String, Object> row : table) {
            if (value.equals(row.get(key))) return row;
        }
        return null;
    }

    static Map<String, Object> sender(Request r, String mobile) {
        Map<String, Object> s = find(r.state.table("dmt_senders"), "mobile", mobile);
        return s != null && "1".equals(s.get("verified")) ? s : null;
    }

    static Object verifySender(Request r) throws Exception {
        Map<String, Object> s = sender(r, r.p("mobile_number"));
        if (s == null) {
            return new JSONObject().put("status", "FAILURE").put("message", "Sender not registered");
        }
        return new JSONObject().put("status", "SUCCESS").put("message", "Sender verified").put("name", s.get("name"));
    }

    /** Keeps the sender unverified and sends an OTP under the reference number it answers. */
    static Object registerSender(Request r) throws Exception {
        String mobile = r.p("mobile_number"), name = r.p("name").trim();
        if (mobile.length() != 10 || name.isEmpty()) {
            return new JSONObject().put("status", "FAILURE").put("message", "Invalid sender details");
        }
        if (sender(r, mobile) != null) {
            return new JSONObject().put("status", "FAILURE").put("message", "Sender already registered");
        }
        List<Map<String, Object>> senders = r.state.table("dmt_senders");
        Map<String, Object> s = find(senders, "mobile", mobile);
        if (s == null) {
            s = new java.util.LinkedHashMap<>();
            senders.add(s);
        }
        String ref = r.state.newId("REF");
        s.put("mobile", mobile);
        s.put("name", name);
        s.put("verified", "0");
        s.put("used", 0.0);
        s.put("ref", ref);
        r.state.sendOtp("dmt:" + ref);
        return new JSONObject().put("status", "SUCCESS").put("message", "OTP sent to " + mobile).put("ref_no", ref);
    }

    static Object verifyOtp(Request r) throws Exception {
        String ref = r.p("reference_number");
        Map<String, Object> s = find(r.state.table("dmt_senders"), "ref", ref);
        if (s == null) return new JSONObject().put("status", "VERIFY_ERROR").put("message", "Unknown reference number");
        if (!r.state.checkOtp("dmt:" + ref, r.p("otp"))) {
            return new JSONObject().put("status", "VERIFY_FAILED").put("message", "Invalid OTP");
        }
        s.put("verified", "1");
        return new JSONObject().put("status", "VERIFY_SUCCESS").put("message", "Sender registered successfully");
    }

    static Object resendOtp(Request r) throws Exception {
        String ref = r.p("ref_id");
        if (find(r.state.table("dmt_senders"), "ref", ref) == null) {
            return new JSONObject().put("status", "RESEND_FAILED").put("message", "Unknown reference number");
        }
        r.state.sendOtp("dmt:" + ref);
        return new JSONObject().put("status", "RESEND_SUCCESS").put("message", "OTP sent again");
    }

    static Object beneficiaries(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Map<String, Object> s = sender(r, mobile);
        double used = s == null ? 0 : (Double) s.get("used");
        JSONArray list = new JSONArray();
        for (Map<String, Object> b : r.state.table("dmt_beneficiaries")) {
            if (!mobile.equals(b.get("sender"))) continue;
            list.put(new JSONObject().put("BeneficiaryCode", b.get("code")).put("BeneficiaryName", b.get("name"))
                    .put("AccountNumber", b.get("account")).put("AccountType", "Savings")
                    .put("IFSC", b.get("ifsc")).put("Bankname", b.get("bank")));
        }
        return new JSONObject()
                .put("sender", new JSONObject().put("balance", money(LIMIT - used)).put("max_limit", money(LIMIT)))
                .put("beneficiary", new JSONObject().put("Beneficiary", list));
    }

    static Object addBeneficiary(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        String name = r.p("bene_name").trim(), account = r.p("account_number").trim(), ifsc = r.p("ifsc").trim();
        JSONObject bank = bank(r.p("bank_id"));
        if (sender(r, mobile) == null || name.isEmpty() || account.isEmpty() || bank == null) {
            return new JSONObject().put("status", "BENEFICIARY_NOT_ADDED").put("message", "Beneficiary not added");
        }
        for (Map<String, Object> b : r.state.table("dmt_beneficiaries")) {
            if (mobile.equals(b.get("sender")) && account.equals(b.get("account"))) {
                return new JSONObject().put("status", "BENEFICIARY_NOT_ADDED").put("message", "Beneficiary already exists");
            }
        }
        Map<String, Object> b = new java.util.LinkedHashMap<>();
        b.put("code", r.state.newId("B"));
        b.put("sender", mobile);
        b.put("name", name);
        b.put("account", account);
        b.put("ifsc", ifsc.isEmpty() ? bank.getString("ifsc") : ifsc);
        b.put("bank", bank.getString("name"));
        b.put("mobile", r.p("bene_mobile"));
        r.state.table("dmt_beneficiaries").add(b);
        return new JSONObject().put("status", "BENEFICIARY_ADDED").put("message", "Beneficiary added successfully");
    }

    /** Account verification: the holder's name from data/dmt_accounts.json, by account and the IFSC's bank code. */
    static Object accountName(Request r) throws Exception {
        String account = r.p("account_number").trim(), ifsc = r.p("bank_code").trim().toUpperCase(Locale.ROOT);
        JSONArray accounts = Data.array("dmt_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("account").equals(account) && ifsc.startsWith(a.getString("bank_code"))) {
                return new JSONObject().put("status", "SUCCESS").put("message", "Account verified").put("name", a.getString("name"));
            }
        }
        return new JSONObject().put("status", "FAILURE").put("message", "Account not found at this bank");
    }

    static Object deleteBeneficiary(Request r) throws Exception {
        Map<String, Object> b = find(r.state.table("dmt_beneficiaries"), "code", r.p("code"));
        if (b == null) return new JSONObject().put("status", "BENEFICIARY_NOT_DELETED").put("message", "Beneficiary not found");
        r.state.table("dmt_beneficiaries").remove(b);
        return new JSONObject().put("status", "BENEFICIARY_DELETED").put("message", "Beneficiary deleted successfully");
    }

    static JSONObject bank(String id) throws Exception {
        JSONArray banks = Data.array("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("id").equals(id)) return banks.getJSONObject(i);
        }
        return null;
    }

    /** The charge for an amount: 1% with a minimum of 10; the retailer earns 40% of it. */
    static double ccf(double amount) {
        return Math.max(10, Math.round(amount) / 100.0);
    }

    static JSONObject breakdown(double amount, String mode) throws Exception {
        double ccf = ccf(amount);
        double charges = Math.round(ccf / 1.18 * 100) / 100.0;
        double commissionWithGst = Math.round(ccf * 40) / 100.0;
        double commission = Math.round(commissionWithGst / 1.18 * 100) / 100.0;
        double tds = Math.round(commission * 5) / 100.0;
        return new JSONObject().put("amount", money(amount)).put("mode", mode).put("ccf", money(ccf))
                .put("ezypay_charges", money(charges)).put("charges_gst", money(ccf - charges))
                .put("gst", money(ccf - charges)).put("commission_with_gst", money(commissionWithGst))
                .put("commission_without_gst", money(commission)).put("commission_gst", money(commissionWithGst - commission))
                .put("tds", money(tds));
    }

    /**
     * With an operator id (the transfer screen): one breakdown under "message". Without (the
     * charges screen): the slab list for the amount given, or for sample amounts.
     */
    static Object charges(Request r) throws Exception {
        if (r.params.containsKey("operator_id")) {
            double amount = r.num("amount");
            String mode = modeName(r.p("operator_id"));
            if (amount <= 0 || mode == null) return new JSONObject().put("status", "FAILED").put("message", "Invalid amount or mode");
            return new JSONObject().put("status", "SUCCESS").put("message", breakdown(amount, mode));
        }
        JSONArray out = new JSONArray();
        double[] amounts = r.num("amount") > 0 ? new double[]{r.num("amount")} : new double[]{1000, 5000};
        JSONArray modes = Data.array("dmt_modes");
        for (double a : amounts) {
            for (int i = 0; i < modes.length(); i++) out.put(breakdown(a, modes.getJSONObject(i).getString("operator_name")));
        }
        return out;
    }

    static String modeName(String id) throws Exception {
        JSONArray modes = Data.array("dmt_modes");
        for (int i = 0; i < modes.length(); i++) {
            if (modes.getJSONObject(i).getString("operator_id").equals(id)) return modes.getJSONObject(i).getString("operator_name");
        }
        return null;
    }

    /** Takes amount + charge from the wallet, within the sender's remaining limit. */
    static Object transfer(Request r) throws Exception {
        State.User u = r.user();
        String mobile = r.p("mobile_number");
        Map<String, Object> s = sender(r, mobile);
        Map<String, Object> b = find(r.state.table("dmt_beneficiaries"), "code", r.p("bene_code"));
        double amount = r.num("amount");
        String mode = modeName(r.p("operator_id"));
        if (u == null || s == null || b == null || mode == null || amount <= 0) {
            return new JSONObject().put("status", "TRANSACTION_FAILED").put("message", "Invalid transfer details");
        }
        if ((Double) s.get("used") + amount > LIMIT) {
            return new JSONObject().put("status", "TRANSACTION_FAILED").put("message", "Sender limit exceeded");
        }
        double ccf = ccf(amount);
        State.Txn t = r.state.debit(u, "DMT", mode, (String) b.get("account"), amount + ccf);
        if (t == null) {
            return new JSONObject().put("status", "TRANSACTION_FAILED").put("message", "Insufficient wallet balance");
        }
        s.put("used", (Double) s.get("used") + amount);
        String ref = String.valueOf(100000000000L + r.state.transactions.size());
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("customer", u.customerId);
        row.put("sender", mobile);
        row.put("beneficiary", b);
        row.put("mode", mode);
        row.put("amount", amount);
        row.put("ccf", ccf);
        row.put("ref_no", ref);
        row.put("txn_id", t.id);
        row.put("time", t.time);
        row.put("balance", u.balance);
        r.state.table("dmt_transfers").add(0, row);
        return new JSONObject().put("status", "TRANSACTION_SUCCESSFUL")
                .put("details", new JSONObject().put("ref_no", ref).put("txn_id", t.id))
                .put("success", money(amount)).put("failed", "0").put("errors", new JSONArray());
    }

    static List<Map<String, Object>> transfersOf(Request r) {
        State.User u = r.user();
        String id = r.p("transaction_id").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : r.state.table("dmt_transfers")) {
            if (u == null || !u.customerId.equals(row.get("customer"))) continue;
            if (!id.isEmpty() && !id.equals(row.get("txn_id"))) continue;
            String day = String.valueOf(row.get("time")).substring(0, 10);
            if (!r.p("from_date").isEmpty() && day.compareTo(r.p("from_date")) < 0) continue;
            if (!r.p("to_date").isEmpty() && day.compareTo(r.p("to_date")) > 0) continue;
            out.add(row);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Object history(Request r) throws Exception {
        JSONArray out = new JSONArray();
        List<Map<String, Object>> rows = transfersOf(r);
        int from = (int) r.num("offset");
        for (int i = Math.max(0, from); i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            Map<String, Object> b = (Map<String, Object>) row.get("beneficiary");
            double ccf = (Double) row.get("ccf");
            out.put(new JSONObject().put("sender", row.get("sender")).put("account_number", b.get("account"))
                    .put("amount", money((Double) row.get("amount"))).put("gst", money(ccf - ccf / 1.18))
                    .put("status", "1").put("ref_no", row.get("ref_no")).put("txn_id", row.get("txn_id"))
                    .put("description", "Transaction successful").put("banking_name", b.get("name"))
                    .put("created_at", row.get("time")).put("operator_name", row.get("mode"))
                    .put("customer_fee", money(ccf)).put("charges", money(ccf)).put("tds", "0.00")
                    .put("bank_name", b.get("bank")));
        }
        return out;
    }

    static Object walletSummary(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, Object> row : transfersOf(r)) {
            double total = (Double) row.get("amount") + (Double) row.get("ccf");
            out.put(new JSONObject().put("created_at", row.get("time")).put("credit_amount", "0.00")
                    .put("debit_amount", money(total)).put("wallet_balance", money((Double) row.get("balance")))
                    .put("txn_id", row.get("txn_id")).put("transaction_type", "DMT"));
        }
        return out;
    }

    static Object myEarning(Request r) throws Exception {
        State.User u = r.user();
        JSONArray out = new JSONArray();
        for (Map<String, Object> row : transfersOf(r)) {
            JSONObject b = breakdown((Double) row.get("amount"), (String) row.get("mode"));
            out.put(new JSONObject().put("credit_amount", b.getString("commission_without_gst"))
                    .put("amount", money((Double) row.get("amount"))).put("txn_id", row.get("txn_id"))
                    .put("customer_display_id", u.customerId).put("first_name", u.firstName)
                    .put("last_name", u.lastName).put("created_at", row.get("time")));
        }
        return out;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
