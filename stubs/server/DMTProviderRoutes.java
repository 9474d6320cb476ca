// Stand-in server (replaces the app's HTTP API server): the DMT providers' endpoints (Teldevik, Instant Pay, ...).
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each provider keeps its remitters in "PROVIDER_remitters" (mobile, name, registered, used) and
 * beneficiaries in "PROVIDER_beneficiaries" (id, sender, name, account, ifsc, bank id and name,
 * verified); a transfer takes amount + charge (DMTRoutes.ccf) from the user's main wallet within the
 * remitter's monthly limit and is kept in "PROVIDER_transfers". The generic beneficiary endpoints
 * (ADD_BENEFICIARY, DELETE_BENEFICIARY) are shared with the DMT screens: a provider's request is
 * told apart by the fields only it sends, other requests go on to the DMT handler.
 */
public final class DMTProviderRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("TELDEVIK_MOBILE_VERIFICATION", DMTProviderRoutes::teldevikCheck);
        routes.put("TELDEVIK_REMITTER_REGISTRATION", DMTProviderRoutes::teldevikRegister);
        routes.put("TELDEVIK_BENEFICIARIES", DMTProviderRoutes::teldevikBeneficiaries);
        routes.put("TELDEVIK_BANKS", DMTProviderRoutes::teldevikBanks);
        routes.put("TELDEVIK_VERIFY_BENEFICIARY", DMTProviderRoutes::teldevikVerify);
        routes.put("TELDEVIK_CHARGES", r -> charges(r, "mode"));
        routes.put("TELDEVIK_TRANSFER", DMTProviderRoutes::teldevikTransfer);
        Handler add = routes.get("ADD_BENEFICIARY"), delete = routes.get("DELETE_BENEFICIARY");
        routes.put("ADD_BENEFICIARY", r -> r.params.containsKey("dob") ? teldevikAdd(r) : add.handle(r));
        routes.put("DELETE_BENEFICIARY", r -> r.params.containsKey("bene_id") ? teldevikDelete(r) : delete.handle(r));

        routes.put("INSTPAY_CHECK_REMITTER", DMTProviderRoutes::instpayCheck);
        routes.put("INSTPAY_REGISTER_REMITTER", DMTProviderRoutes::instpayRegister);
        routes.put("INSTPAY_VERIFY_REMITTER", DMTProviderRoutes::instpayVerify);
        routes.put("INST_PAY_BENEFICIARIES", DMTProviderRoutes::instpayBeneficiaries);
        routes.put("INST_PAY_DELETE_BENEFICIARY", DMTProviderRoutes::instpayDelete);
        routes.put("bankListUrl", DMTProviderRoutes::instpayBanks);
        routes.put("addBeneficiaryUrl", DMTProviderRoutes::instpayAdd);
        routes.put("chargesUrl", r -> charges(r, "mode"));
        // initUrl and transferUrl also serve the AEPS settlement screen: only the DMT transfer sends credit_account.
        Handler init = routes.get("initUrl"), settle = routes.get("transferUrl");
        routes.put("initUrl", init != null ? init : r -> new JSONObject().put("aeps_otp_auth", "0"));
        routes.put("transferUrl", r -> r.params.containsKey("credit_account") || settle == null ? instpayTransfer(r) : settle.handle(r));
    }

    static JSONObject reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    static Map<String, Object> remitter(Request r, String provider, String mobile) {
        return DMTRoutes.find(r.state.table(provider + "_remitters"), "mobile", mobile);
    }

    static Map<String, Object> registered(Request r, String provider, String mobile) {
        Map<String, Object> s = remitter(r, provider, mobile);
        return s != null && "1".equals(s.get("registered")) ? s : null;
    }

    static Map<String, Object> newRow(List<Map<String, Object>> table) {
        Map<String, Object> row = new LinkedHashMap<>();
        table.add(row);
        return row;
    }

    /** The beneficiary of this sender with that id, or null. */
    static Map<String, Object> beneficiary(Request r, String provider, String sender, String id) {
        Map<String, Object> b = DMTRoutes.find(r.state.table(provider + "_beneficiaries"), "id", id);
        return b != null && sender.equals(b.get("sender")) ? b : null;
    }

    /** Adds a beneficiary; null when the bank is unknown or the account is already listed. */
    static Map<String, Object> addBeneficiary(Request r, String provider, String sender, String name, String account, String ifsc, String bankId) throws Exception {
        JSONObject bank = DMTRoutes.bank(bankId);
        if (bank == null || name.isEmpty() || account.isEmpty()) return null;
        List<Map<String, Object>> table = r.state.table(provider + "_beneficiaries");
        for (Map<String, Object> b : table) {
            if (sender.equals(b.get("sender")) && account.equals(b.get("account"))) return null;
        }
        Map<String, Object> b = newRow(table);
        b.put("id", r.state.newId("BEN"));
        b.put("sender", sender);
        b.put("name", name);
        b.put("account", account);
        b.put("ifsc", ifsc.isEmpty() ? bank.getString("ifsc") : ifsc);
        b.put("bank_id", bankId);
        b.put("bank", bank.getString("name"));
        b.put("verified", "0");
        return b;
    }

    /** Charges for an amount: status "1" with message {amount, charges}. */
    static Object charges(Request r, String modeKey) throws Exception {
        double amount = r.num("amount");
        if (amount <= 0 || r.p(modeKey).isEmpty()) return reply("2", "Invalid amount or mode");
        return new JSONObject().put("status", "1").put("message", new JSONObject()
                .put("amount", DMTRoutes.money(amount)).put("charges", DMTRoutes.money(DMTRoutes.ccf(amount))));
    }

    /**
     * Takes amount + charge from the caller's wallet for a beneficiary of a registered remitter;
     * the transfer row, or an error message.
     */
    static Object transfer(Request r, String provider, Map<String, Object> s, Map<String, Object> b, double amount, String mode) throws Exception {
        State.User u = r.user();
        if (u == null || s == null || b == null || amount <= 0 || mode.isEmpty()) return "Invalid transfer details";
        if ((Double) s.get("used") + amount > DMTRoutes.LIMIT) return "Remitter limit exceeded";
        State.Txn t = r.state.debit(u, "DMT", provider, (String) b.get("account"), amount + DMTRoutes.ccf(amount));
        if (t == null) return "Insufficient wallet balance";
        s.put("used", (Double) s.get("used") + amount);
        Map<String, Object> row = newRow(r.state.table(provider + "_transfers"));
        row.put("txn_id", t.id);
        row.put("rrn", String.valueOf(100000000000L + r.state.transactions.size()));
        row.put("sender", s.get("mobile"));
        row.put("beneficiary", b.get("id"));
        row.put("amount", amount);
        row.put("mode", mode);
        return row;
    }

    // ---- Teldevik ----

    /** Status "1" with the remitter under data.data; "3" with a stateresp token and an OTP sent. */
    static Object teldevikCheck(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}")) return reply("0", "Invalid mobile number");
        Map<String, Object> s = registered(r, "teldevik", mobile);
        if (s != null) {
            return reply("1", "Remitter found").put("data", new JSONObject().put("data", new JSONObject()
                    .put("fname", s.get("fname")).put("lname", s.get("lname")).put("mobile", mobile)
                    .put("bank1_limit", DMTRoutes.money(DMTRoutes.LIMIT - (Double) s.get("used")))));
        }
        s = remitter(r, "teldevik", mobile);
        if (s == null) s = newRow(r.state.table("teldevik_remitters"));
        s.put("mobile", mobile);
        s.put("registered", "0");
        s.put("stateresp", r.state.newId("ST"));
        r.state.sendOtp("teldevik:" + mobile);
        return reply("3", "Remitter not registered, OTP sent to " + mobile).put("data", new JSONObject().put("stateresp", s.get("stateresp")));
    }

    static Object teldevikRegister(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Map<String, Object> s = remitter(r, "teldevik", mobile);
        if (s == null || !r.p("stateresp").equals(s.get("stateresp"))) return reply("0", "Verify the mobile number first");
        if (r.p("fname").trim().isEmpty() || r.p("lname").trim().isEmpty() || !r.p("pincode").matches("[0-9]{6}")) {
            return reply("0", "Invalid remitter details");
        }
        if (!r.state.checkOtp("teldevik:" + mobile, r.p("otp"))) return reply("0", "Invalid OTP");
        s.put("fname", r.p("fname").trim());
        s.put("lname", r.p("lname").trim());
        s.put("address", r.p("address"));
        s.put("pincode", r.p("pincode"));
        s.put("registered", "1");
        s.put("used", 0.0);
        return reply("1", "Remitter registered successfully");
    }

    static Object teldevikBeneficiaries(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (registered(r, "teldevik", mobile) == null) return reply("0", "Remitter not registered");
        JSONArray list = new JSONArray();
        for (Map<String, Object> b : r.state.table("teldevik_beneficiaries")) {
            if (!mobile.equals(b.get("sender"))) continue;
            list.put(new JSONObject().put("bene_id", b.get("id")).put("bankid", b.get("bank_id")).put("bankname", b.get("bank"))
                    .put("name", b.get("name")).put("accno", b.get("account")).put("ifsc", b.get("ifsc")).put("verified", b.get("verified")));
        }
        return reply("1", "Beneficiaries").put("data", list);
    }

    static Object teldevikBanks(Request r) throws Exception {
        JSONArray banks = Data.array("banks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            out.put(new JSONObject().put("BANKID", banks.getJSONObject(i).getString("id")).put("BANKNAME", banks.getJSONObject(i).getString("name")));
        }
        return out;
    }

    static Object teldevikAdd(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (registered(r, "teldevik", mobile) == null) return reply("0", "Remitter not registered");
        if (r.p("dob").isEmpty() || !r.p("pincode").matches("[0-9]{6}")) return reply("0", "Invalid beneficiary details");
        Map<String, Object> b = addBeneficiary(r, "teldevik", mobile, r.p("bene_name").trim(), r.p("account_number").trim(), r.p("ifsc").trim(), r.p("bank_id"));
        return b == null ? reply("0", "Beneficiary not added") : reply("1", "Beneficiary added successfully");
    }

    static Object teldevikDelete(Request r) throws Exception {
        Map<String, Object> b = beneficiary(r, "teldevik", r.p("mobile_number"), r.p("bene_id"));
        if (b == null) return reply("0", "Beneficiary not found");
        r.state.table("teldevik_beneficiaries").remove(b);
        return reply("1", "Beneficiary deleted successfully");
    }

    /** The account check needs the remitter's birth date, address and pincode. */
    static Object teldevikVerify(Request r) throws Exception {
        Map<String, Object> b = beneficiary(r, "teldevik", r.p("mobile_number"), r.p("bene_id"));
        if (b == null) return reply("0", "Beneficiary not found");
        if (r.p("dob").isEmpty() || r.p("address").trim().isEmpty() || !r.p("pincode").matches("[0-9]{6}")) {
            return reply("0", "Invalid remitter details");
        }
        b.put("verified", "1");
        return reply("1", "Account verified: " + b.get("name"));
    }

    /** Status "1" with rrn and txn_id, or "0" with the reason. */
    static Object teldevikTransfer(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Map<String, Object> s = registered(r, "teldevik", mobile);
        Object t = transfer(r, "teldevik", s, beneficiary(r, "teldevik", mobile, r.p("bene_id")), r.num("amount"), r.p("mode"));
        if (t instanceof String) return reply("0", (String) t);
        @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) t;
        return reply("1", "Transaction successful").put("rrn", row.get("rrn")).put("txn_id", row.get("txn_id"));
    }

    // ---- Instant Pay ----

    static JSONObject instpayRemitter(Map<String, Object> s) throws Exception {
        return new JSONObject().put("id", s.get("id")).put("name", s.get("name") + " " + s.get("surname"))
                .put("mobile", s.get("mobile")).put("is_verified", s.get("registered"));
    }

    /** Status "1" with the remitter, its beneficiaries and limits (verified or not); "2" when unknown. */
    static Object instpayCheck(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}")) return reply("0", "Invalid mobile number");
        Map<String, Object> s = remitter(r, "instpay", mobile);
        if (s == null) return reply("2", "Remitter not registered");
        JSONArray list = new JSONArray();
        for (Map<String, Object> b : r.state.table("instpay_beneficiaries")) {
            if (!mobile.equals(b.get("sender"))) continue;
            list.put(new JSONObject().put("id", b.get("id")).put("name", b.get("name")).put("mobile", b.get("mobile"))
                    .put("account", b.get("account")).put("bank", b.get("bank")).put("status", "1").put("ifsc", b.get("ifsc")));
        }
        double used = (Double) s.get("used");
        JSONObject limit = new JSONObject().put("total", DMTRoutes.money(DMTRoutes.LIMIT)).put("consumed", DMTRoutes.money(used))
                .put("remaining", DMTRoutes.money(DMTRoutes.LIMIT - used));
        return reply("1", "Remitter found").put("data", new JSONObject().put("remitter", instpayRemitter(s)).put("beneficiary", list)
                .put("remitter_limit", new JSONArray().put(new JSONObject().put("mode", new JSONObject().put("imps", "1").put("neft", "1")).put("limit", limit))));
    }

    /** Keeps the remitter unverified and sends an OTP to its mobile number. */
    static Object instpayRegister(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}") || r.p("name").trim().isEmpty() || r.p("surname").trim().isEmpty() || !r.p("pincode").matches("[0-9]{6}")) {
            return reply("0", "Invalid remitter details");
        }
        Map<String, Object> s = remitter(r, "instpay", mobile);
        if (s != null && "1".equals(s.get("registered"))) return reply("0", "Remitter already registered");
        if (s == null) {
            s = newRow(r.state.table("instpay_remitters"));
            s.put("id", r.state.newId("R"));
        }
        s.put("mobile", mobile);
        s.put("name", r.p("name").trim());
        s.put("surname", r.p("surname").trim());
        s.put("pincode", r.p("pincode"));
        s.put("registered", "0");
        s.put("used", 0.0);
        r.state.sendOtp("instpay:" + s.get("id"));
        return reply("1", "OTP sent to " + mobile).put("data", new JSONObject().put("remitter", instpayRemitter(s)));
    }

    static Object instpayVerify(Request r) throws Exception {
        Map<String, Object> s = DMTRoutes.find(r.state.table("instpay_remitters"), "id", r.p("remitterid"));
        if (s == null) return reply("0", "Unknown remitter");
        if (!r.state.checkOtp("instpay:" + s.get("id"), r.p("otp"))) return reply("0", "Invalid OTP");
        s.put("registered", "1");
        return reply("1", "Remitter verified successfully").put("data", new JSONObject().put("remitter", instpayRemitter(s)));
    }

    static Object instpayBeneficiaries(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Map<String, Object> s = registered(r, "instpay", mobile);
        JSONArray list = new JSONArray();
        for (Map<String, Object> b : r.state.table("instpay_beneficiaries")) {
            if (s == null || !mobile.equals(b.get("sender"))) continue;
            list.put(new JSONObject().put("id", b.get("id")).put("customer_id", s.get("id")).put("bene_name", b.get("name"))
                    .put("account_number", b.get("account")).put("ifsc", b.get("ifsc")).put("bank", b.get("bank"))
                    .put("customer_mobile", b.get("mobile")).put("sender_mobile", mobile).put("status", "1"));
        }
        return list;
    }

    static Object instpayDelete(Request r) throws Exception {
        Map<String, Object> b = DMTRoutes.find(r.state.table("instpay_beneficiaries"), "id", r.p("id"));
        if (b == null) return "2";
        r.state.table("instpay_beneficiaries").remove(b);
        return "1";
    }

    static Object instpayBanks(Request r) throws Exception {
        JSONArray banks = Data.array("banks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            out.put(new JSONObject().put("bank_name", banks.getJSONObject(i).getString("name")).put("branch_ifsc", banks.getJSONObject(i).getString("ifsc")));
        }
        return reply("1", "Banks").put("data", out);
    }

    /** "1" when added, "2" when not: a bank account (bank named) or a UPI id (no bank, an "@" in it). */
    static Object instpayAdd(Request r) throws Exception {
        String sender = r.p("sender_mobile"), name = r.p("bene_name").trim(), account = r.p("account_number").trim();
        if (registered(r, "instpay", sender) == null || name.isEmpty() || account.isEmpty()) return "2";
        String bank = r.p("bank").trim();
        JSONArray banks = Data.array("banks");
        boolean known = false;
        for (int i = 0; i < banks.length(); i++) known |= banks.getJSONObject(i).getString("name").equals(bank);
        if (r.params.containsKey("bank") ? !known || r.p("ifsc").trim().length() != 11 : !account.contains("@")) return "2";
        List<Map<String, Object>> table = r.state.table("instpay_beneficiaries");
        for (Map<String, Object> b : table) {
            if (sender.equals(b.get("sender")) && account.equals(b.get("account"))) return "2";
        }
        Map<String, Object> b = newRow(table);
        b.put("id", r.state.newId("BEN"));
        b.put("sender", sender);
        b.put("name", name);
        b.put("account", account);
        b.put("ifsc", r.p("ifsc").trim());
        b.put("bank", bank);
        b.put("mobile", r.p("customer_mobile"));
        return "1";
    }

    /** Status SUCCESS with rrn and txn_id, or FAILED with the reason. */
    static Object instpayTransfer(Request r) throws Exception {
        String mobile = r.p("mobile_number"), account = r.p("credit_account");
        Map<String, Object> b = null;
        for (Map<String, Object> x : r.state.table("instpay_beneficiaries")) {
            if (mobile.equals(x.get("sender")) && account.equals(x.get("account"))) b = x;
        }
        String[] modes = {"", "IMPS", "NEFT", "UPI"};
        int mode = (int) r.num("mode");
        Object t = transfer(r, "instpay", registered(r, "instpay", mobile), b, r.num("amount"), mode > 0 && mode < 4 ? modes[mode] : "");
        if (t instanceof String) return reply("FAILED", (String) t);
        @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) t;
        return reply("SUCCESS", "Transaction successful").put("rrn", row.get("rrn")).put("txn_id", row.get("txn_id"));
    }
}
