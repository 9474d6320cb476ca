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
        routes.put("NETLINK_BANK_LIST", r -> {
            JSONArray list = new JSONArray(), banks = Data.array("banks");
            for (int i = 0; i < banks.length(); i++) {
                JSONObject b = banks.getJSONObject(i);
                list.put(new JSONObject().put("name", b.getString("name")).put("bankID", b.getString("id")).put("defaultIFSC", b.getString("ifsc")));
            }
            return reply("1", "").put("list", list);
        });
        routes.put("ADD_BENEFICIARY", r -> r.params.containsKey("dob") ? teldevikAdd(r) : r.params.containsKey("sender_id") ? netlinkAdd(r)
                : r.params.containsKey("bank") ? gpAdd(r) : add.handle(r));
        routes.put("DELETE_BENEFICIARY", r -> r.params.containsKey("bene_id") ? deleteByBeneId(r) : delete.handle(r));
        Handler dmtCharges = routes.get("DMT_CHARGES");
        routes.put("DMT_CHARGES", r -> r.params.containsKey("dmt2") ? netlinkCharges(r) : dmtCharges.handle(r));
        routes.put("NETLINK_VERIFY_MOBILE", DMTProviderRoutes::netlinkCheck);
        routes.put("NETLINK_REGISTER_SENDER", DMTProviderRoutes::netlinkRegister);
        routes.put("BENEFICIARY_LIST", DMTProviderRoutes::netlinkBeneficiaries);
        routes.put("NETLINK_TRANSFER", DMTProviderRoutes::netlinkTransfer);
        // Account checks of Netlink, Instant Pay and Eko: status "1" with the holder's name.
        routes.put("VERIFY_ACCOUNT", DMTProviderRoutes::verifyAccount);
        routes.put("verifyAccountUrl", DMTProviderRoutes::verifyAccount);
        routes.put("VERIFY_BENEFICIARY_URL", DMTProviderRoutes::verifyAccount);

        routes.put("CHECK_MOBILE_URL", DMTProviderRoutes::ekoCheck);
        routes.put("REGISTER_CUSTOMER_URL", DMTProviderRoutes::ekoRegister);
        routes.put("EKO_VERIFY_OTP", DMTProviderRoutes::ekoVerifyOtp);
        routes.put("EKO_RESEND_OTP", DMTProviderRoutes::ekoResendOtp);
        routes.put("EKO_RECIPIENTS", DMTProviderRoutes::ekoRecipients);
        routes.put("BANK_LIST_URL", DMTProviderRoutes::ekoBanks);
        routes.put("ADD_BENEFICIARY_URL", DMTProviderRoutes::ekoAdd);
        routes.put("EKO_CHARGES", DMTProviderRoutes::netlinkCharges);
        routes.put("EKO_TRANSFER", DMTProviderRoutes::ekoTransfer);

        routes.put("INSTPAY_CHECK_REMITTER", DMTProviderRoutes::instpayCheck);
        routes.put("INSTPAY_REGISTER_REMITTER", DMTProviderRoutes::instpayRegister);
        routes.put("INSTPAY_VERIFY_REMITTER", DMTProviderRoutes::instpayVerify);
        routes.put("INST_PAY_BENEFICIARIES", DMTProviderRoutes::instpayBeneficiaries);
        routes.put("INST_PAY_DELETE_BENEFICIARY", DMTProviderRoutes::instpayDelete);
        routes.put("bankListUrl", DMTProviderRoutes::instpayBanks);
        routes.put("addBeneficiaryUrl", DMTProviderRoutes::instpayAdd);
        routes.put("chargesUrl", r -> charges(r, "mode"));
        // initUrl and transferUrl also serve the AEPS settlement screen: only the DMT transfer sends mobile_number.
        Handler init = routes.get("initUrl"), settle = routes.get("transferUrl");
        routes.put("initUrl", init != null ? init : r -> new JSONObject().put("aeps_otp_auth", "0"));
        routes.put("GP_SENDER_MOBILE_VERIFY", DMTProviderRoutes::gpCheck);
        routes.put("GP_SENDER_REGISTRATION", DMTProviderRoutes::gpRegister);
        routes.put("GP_VERIFY_CUSTOMER_OTP", DMTProviderRoutes::gpLogin);
        routes.put("GP_BENEFICIARY_LIST", DMTProviderRoutes::gpList);
        routes.put("GP_BENEFICIARY_OTP_VERIFY", DMTProviderRoutes::gpListOtp);
        routes.put("GP_BENEFICIARY_OTP_RESEND", DMTProviderRoutes::gpResend);
        routes.put("GP_RESEND_OTP", DMTProviderRoutes::gpResend);
        routes.put("GP_VERIFY_BENEFICIARY_OTP", DMTProviderRoutes::gpConfirmVerify);
        routes.put("GP_VERIFY_TRANSFER_OTP", DMTProviderRoutes::gpConfirmTransfer);
        Handler verifyBeneficiary = routes.get("VERIFY_BENEFICIARY");
        routes.put("VERIFY_BENEFICIARY", r -> r.params.containsKey("trans_id") || verifyBeneficiary == null ? gpConfirmAdd(r) : verifyBeneficiary.handle(r));
        routes.put("GP_VERIFY_BENEFICIARY", DMTProviderRoutes::gpVerifyAccount);
        routes.put("GP_BENEFICIARY_STATUS", DMTProviderRoutes::gpStatus);
        routes.put("GP_TRANSFER_MODES", r -> new JSONObject().put("1", "IMPS").put("2", "NEFT"));
        routes.put("GP_TRANSFER_CHARGES", DMTProviderRoutes::gpCharges);
        routes.put("GP_MONEY_TRANSFER", DMTProviderRoutes::gpTransfer);
        if (!routes.containsKey("STATE_LIST")) routes.put("STATE_LIST", DMTProviderRoutes::states); // the recharge list also carries state_code/state_name
        routes.put("transferUrl", r -> r.params.containsKey("mobile_number") || settle == null ? instpayTransfer(r) : settle.handle(r));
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

    /** The holder of an account (data/dmt_accounts.json, by number and the IFSC's bank code), or null. */
    static String holder(String account, String ifsc) throws Exception {
        // The account holder is looked up only in the local data/dmt_accounts.json table, not
        // checked with the bank as a real account verification is. An account number that is not
        // in that file, or whose IFSC does not start with the listed bank code, is reported as not
        // found.
        JSONArray accounts = Data.array("dmt_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("account").equals(account.trim()) && ifsc.trim().toUpperCase(java.util.Locale.ROOT).startsWith(a.getString("bank_code"))) {
                return a.getString("name");
            }
        }
        return null;
    }

    static Object verifyAccount(Request r) throws Exception {
        String name = holder(r.p("account_number"), r.any("ifsc", "ifsc_code"));
        return name == null ? reply("2", "Account not found at this bank") : reply("1", "Account verified").put("name", name);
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
        // The transfer ends with this wallet debit and a stored row, and no money moves to a bank
        // account. A result is returned at once: success, or pending only when the
        // instpay_bank_pending setting is on. It never reports a later bank-side failure.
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

    /** Teldevik and Netlink delete alike: the sender's mobile and the beneficiary id. */
    static Object deleteByBeneId(Request r) throws Exception {
        for (String provider : new String[]{"teldevik", "netlink"}) {
            Map<String, Object> b = beneficiary(r, provider, r.p("mobile_number"), r.p("bene_id"));
            if (b == null) continue;
            r.state.table(provider + "_beneficiaries").remove(b);
            return reply("1", "Beneficiary deleted successfully");
        }
        return reply("0", "Beneficiary not found");
    }

    /** The account check needs the remitter's birth date, address and pincode. */
    static Object teldevikVerify(Request r) throws Exception {
        Map<String, Object> b = beneficiary(r, "teldevik", r.p("mobile_number"), r.p("bene_id"));
        if (b == null) return reply("0", "Beneficiary not found");
        if (r.p("dob").isEmpty() || r.p("address").trim().isEmpty() || !r.p("pincode").matches("[0-9]{6}")) {
            return reply("0", "Invalid remitter details");
        }
        String name = holder((String) b.get("account"), (String) b.get("ifsc"));
        if (name == null) return reply("0", "Account not found at this bank");
        b.put("verified", "1");
        return reply("1", "Account verified: " + name);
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

    /** Status SUCCESS with rrn and txn_id (PENDING with them under the setting instpay_bank_pending "1"), or FAILED with the reason. */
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
        if ("1".equals(r.state.settings.get("instpay_bank_pending"))) return reply("PENDING", "Transaction pending at the bank").put("rrn", row.get("rrn")).put("txn_id", row.get("txn_id"));
        return reply("SUCCESS", "Transaction successful").put("rrn", row.get("rrn")).put("txn_id", row.get("txn_id"));
    }

    // ---- Go Processing ----

    /** States as both the circle list (id, name) and the GP sender form (state_code, state_name) read them. */
    static Object states(Request r) throws Exception {
        // The state list is a fixed set of three states, while India has many more. Both the
        // circle list and the GP sender form offer only these three.
        String[][] states = {{"MH", "Maharashtra"}, {"KA", "Karnataka"}, {"GJ", "Gujarat"}};
        JSONArray out = new JSONArray();
        for (String[] st : states) {
            out.put(new JSONObject().put("id", st[0]).put("name", st[1]).put("state_code", st[0]).put("state_name", st[1]));
        }
        return out;
    }

    /**
     * A known sender (SENDER_EXISTS) signing in for the first time gets an OTP under a new trans_id
     * (otp "1"); one who signed in before goes to the list (otp "0"); else SENDER_NOT_REGISTERED.
     */
    static Object gpCheck(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}")) return reply("SENDER_CHECK_NOTICE", "Invalid mobile number");
        Map<String, Object> s = registered(r, "gp", mobile);
        if (s == null) return reply("SENDER_NOT_REGISTERED", "Sender not registered");
        if ("1".equals(s.get("verified"))) return reply("SENDER_EXISTS", "Sender found").put("otp", "0");
        return reply("SENDER_EXISTS", "Sender found, OTP sent to " + mobile).put("otp", "1").put("trans_id", gpOtp(r, s));
    }

    /** Sends the sender an OTP under a new trans_id, kept on the sender's row. */
    static String gpOtp(Request r, Map<String, Object> s) {
        String trans = r.state.newId("GPT");
        s.put("trans_id", trans);
        r.state.sendOtp("gp:" + trans);
        return trans;
    }

    /** True when the OTP is the one sent under the sender's trans_id. */
    static boolean gpOtpMatches(Request r, Map<String, Object> s) {
        return s != null && r.p("trans_id").equals(s.get("trans_id")) && r.state.checkOtp("gp:" + r.p("trans_id"), r.p("otp"));
    }

    static Object gpRegister(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}") || r.p("name").trim().isEmpty() || r.p("state").isEmpty() || !r.p("pincode").matches("[0-9]{6}")) {
            return reply("GP_SENDER_REGISTRATION_FAILED", "Invalid sender details");
        }
        if (registered(r, "gp", mobile) != null) return reply("GP_SENDER_REGISTRATION_FAILED", "Sender already registered");
        Map<String, Object> s = newRow(r.state.table("gp_remitters"));
        s.put("mobile", mobile);
        s.put("name", r.p("name").trim());
        s.put("registered", "1");
        s.put("used", 0.0);
        return reply("GP_SENDER_REGISTERED", "Sender registered successfully");
    }

    /** The sender's name, limits and beneficiaries under the given status. */
    static Object gpSender(Request r, String status, String message, Map<String, Object> s) throws Exception {
        if (s == null) return reply("2", "Sender not registered");
        JSONArray list = new JSONArray();
        for (Map<String, Object> b : r.state.table("gp_beneficiaries")) {
            if (!s.get("mobile").equals(b.get("sender")) || !"1".equals(b.get("active"))) continue;
            boolean off = "1".equals(b.get("disabled"));
            list.put(gpBeneficiary(b).put("beneficiary_type", "Bank").put("is_active", off ? "0" : "1").put("is_verified", b.get("verified"))
                    .put("verified_on", "1".equals(b.get("verified")) ? "Verified" : "").put("verification_available", "1".equals(b.get("verified")) ? "0" : "1")
                    .put("delete_available", "1").put("disabled_available", off ? "0" : "1").put("enable_available", off ? "1" : "0"));
        }
        double used = (Double) s.get("used");
        return reply(status, message).put("otp_status", "0").put("user_name", s.get("name"))
                .put("remaining_limit", DMTRoutes.money(DMTRoutes.LIMIT - used)).put("total_limit", DMTRoutes.money(DMTRoutes.LIMIT))
                .put("consume_limit", DMTRoutes.money(used)).put("beneficiary", list);
    }

    static JSONObject gpBeneficiary(Map<String, Object> b) throws Exception {
        return new JSONObject().put("beneficiary_id", b.get("id")).put("beneficiary_name", b.get("name"))
                .put("beneficiary_account_no", b.get("account")).put("beneficiary_ifsc_code", b.get("ifsc"))
                .put("beneficiary_bank_name", b.get("bank")).put("beneficiary_bank_code", b.get("bank_code"));
    }

    /** The sign-in OTP: verifies the sender for this login session of the retailer (his token). */
    static Object gpLogin(Request r) throws Exception {
        Map<String, Object> s = registered(r, "gp", r.p("mobile_number"));
        if (!gpOtpMatches(r, s)) return reply("FAILED", "Invalid OTP");
        s.put("verified", "1");
        s.put("session", r.user().token);
        return gpSender(r, "SUCCESS", "OTP verified", s);
    }

    /** The list, once the sender is verified in this login session; before that an OTP (otp_status "1"). */
    static Object gpList(Request r) throws Exception {
        Map<String, Object> s = registered(r, "gp", r.p("mobile_number"));
        if (s == null || r.user().token.equals(s.get("session"))) return gpSender(r, "1", "Beneficiaries", s);
        return reply("1", "Verify the sender").put("otp_status", "1").put("remarks", "OTP sent to " + s.get("mobile")).put("trans_id", gpOtp(r, s));
    }

    /** The list's OTP: OTP_VERIFIED with the sender's limits and beneficiaries, or OTP_INVALID. */
    static Object gpListOtp(Request r) throws Exception {
        Map<String, Object> s = registered(r, "gp", r.p("mobile_number"));
        if (!gpOtpMatches(r, s)) return reply("OTP_INVALID", "Invalid OTP");
        s.put("session", r.user().token);
        return gpSender(r, "OTP_VERIFIED", "OTP verified", s);
    }

    /** Sends the sender's pending OTP again under a new trans_id: OTP_RESENT, or OTP_RESEND_FAILED. */
    static Object gpResend(Request r) throws Exception {
        Map<String, Object> s = registered(r, "gp", r.p("mobile_number"));
        if (s == null || !r.p("trans_id").equals(s.get("trans_id")) || !r.state.otps.containsKey("gp:" + r.p("trans_id"))) {
            return reply("OTP_RESEND_FAILED", "No OTP is pending");
        }
        r.state.otps.remove("gp:" + r.p("trans_id"));
        return reply("OTP_RESENT", "OTP sent again").put("trans_id", gpOtp(r, s)).put("remarks", "OTP sent again to " + s.get("mobile"));
    }

    /** Keeps the beneficiary inactive and sends an OTP under a trans_id; VERIFY_BENEFICIARY activates it. */
    static Object gpAdd(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        String bankId = "";
        JSONArray banks = Data.array("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bank_code").equals(r.p("bank"))) bankId = banks.getJSONObject(i).getString("id");
        }
        Map<String, Object> b = registered(r, "gp", mobile) == null || r.p("ifsc").trim().length() != 11 ? null
                : addBeneficiary(r, "gp", mobile, r.p("bene_name").trim(), r.p("account_number").trim(), r.p("ifsc").trim(), bankId);
        if (b == null) return reply("ADD_BENEFICIARY_FAILED", "Beneficiary not added");
        String trans = r.state.newId("GPT");
        b.put("bank_code", r.p("bank"));
        b.put("active", "0");
        b.put("trans_id", trans);
        r.state.sendOtp("gp:" + trans);
        return reply("ADD_BENEFICIARY_SUCCESS", "Beneficiary added").put("otp_status", "1").put("trans_id", trans)
                .put("remarks", "OTP sent to " + mobile);
    }

    static Object gpConfirmAdd(Request r) throws Exception {
        Map<String, Object> b = DMTRoutes.find(r.state.table("gp_beneficiaries"), "trans_id", r.p("trans_id"));
        if (b == null || !r.p("mobile_number").equals(b.get("sender")) || !r.state.checkOtp("gp:" + r.p("trans_id"), r.p("otp"))) {
            return reply("VERIFY_BENEFICIARY_FAILED", "Invalid OTP");
        }
        b.put("active", "1");
        return reply("VERIFY_BENEFICIARY_SUCCESS", "Beneficiary verified").put("remarks", "Beneficiary added successfully");
    }

    /** type delete, enable or disable: SUCCESS (no OTP step) or FAILURE. */
    static Object gpStatus(Request r) throws Exception {
        Map<String, Object> b = beneficiary(r, "gp", r.p("mobile_number"), r.p("beneficiary_id"));
        String type = r.p("type");
        if (b == null || !type.matches("delete|enable|disable")) return reply("FAILURE", "Beneficiary not found");
        if (type.equals("delete")) r.state.table("gp_beneficiaries").remove(b);
        else b.put("disabled", type.equals("disable") ? "1" : "0");
        return reply("SUCCESS", "Done").put("otp_status", "0").put("remarks", "Beneficiary " + type + "d");
    }

    /** Checks the account: status "1" with an OTP to confirm it (otp_status "1" under "response"), or "2". */
    static Object gpVerifyAccount(Request r) throws Exception {
        Map<String, Object> s = registered(r, "gp", r.p("mobile_number"));
        Map<String, Object> b = beneficiary(r, "gp", r.p("mobile_number"), r.p("beneficiary_id"));
        String name = b == null ? null : holder((String) b.get("account"), (String) b.get("ifsc"));
        if (name == null || s == null) return reply("2", b == null ? "Beneficiary not found" : "Account not found at this bank");
        s.put("verifying", b.get("id"));
        return reply("1", "OTP sent").put("response", new JSONObject().put("otp_status", "1")
                .put("remarks", "OTP sent to " + s.get("mobile")).put("trans_id", gpOtp(r, s)));
    }

    /** The verification's OTP: SUCCESS with the account holder's details under "response", or FAILED. */
    static Object gpConfirmVerify(Request r) throws Exception {
        Map<String, Object> s = registered(r, "gp", r.p("mobile_number"));
        if (!gpOtpMatches(r, s)) return reply("FAILED", "Invalid OTP");
        Map<String, Object> b = beneficiary(r, "gp", r.p("mobile_number"), String.valueOf(s.get("verifying")));
        if (b == null) return reply("FAILED", "Beneficiary not found");
        b.put("verified", "1");
        return reply("SUCCESS", "Account verified").put("response", gpBeneficiary(b).put("beneficiary_name", holder((String) b.get("account"), (String) b.get("ifsc"))));
    }

    static Object gpCharges(Request r) throws Exception {
        double amount = r.num("amount");
        if (amount <= 0 || r.p("operator_id").isEmpty()) return reply("GP_CHARGES_FAILED", "Invalid amount or mode");
        double fee = DMTRoutes.ccf(amount), charges = Math.round(fee / 1.18 * 100) / 100.0;
        return new JSONObject().put("status", "GP_CHARGES_SUCCESS").put("message", new JSONObject().put("amount", DMTRoutes.money(amount))
                .put("customer_fee", DMTRoutes.money(fee)).put("charges", DMTRoutes.money(charges)).put("gst", DMTRoutes.money(fee - charges))
                .put("service_charge", DMTRoutes.money(charges)).put("commission", DMTRoutes.money(Math.round(fee * 40) / 100.0)));
    }

    /** GP_TRANSFER_SUCCESS with an OTP and the request to confirm (otp_status "1" under "response"), or GP_TRANSFER_FAILED. */
    static Object gpTransfer(Request r) throws Exception {
        Map<String, Object> s = registered(r, "gp", r.p("mobile_number"));
        Map<String, Object> b = s == null ? null : beneficiary(r, "gp", r.p("mobile_number"), r.p("beneficiary_id"));
        if (b == null || !"1".equals(b.get("active"))) return reply("GP_TRANSFER_FAILED", "Beneficiary not found");
        JSONObject request = new JSONObject().put("beneficiary_id", b.get("id")).put("operator_id", r.p("operator_id")).put("amount", r.p("amount"));
        return reply("GP_TRANSFER_SUCCESS", "OTP sent").put("response", new JSONObject().put("otp_status", "1")
                .put("remarks", "OTP sent to " + s.get("mobile")).put("trans_id", gpOtp(r, s)).put("request", request));
    }

    /** The transfer's OTP with the request it confirms: SUCCESS with the receipt, or FAILED with the reason. */
    static Object gpConfirmTransfer(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Map<String, Object> s = registered(r, "gp", mobile);
        if (!gpOtpMatches(r, s)) return reply("FAILED", "Invalid OTP");
        JSONObject request = new JSONObject(r.p("request"));
        Map<String, Object> b = beneficiary(r, "gp", mobile, request.optString("beneficiary_id"));
        String mode = request.optString("operator_id").equals("1") ? "IMPS" : request.optString("operator_id").equals("2") ? "NEFT" : "";
        double amount = request.optDouble("amount", 0);
        Object t = transfer(r, "gp", s, b != null && "1".equals(b.get("active")) ? b : null, amount, mode);
        if (t instanceof String) return reply("FAILED", (String) t);
        @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) t;
        State.Txn txn = r.state.transactions.get(0);
        JSONObject receipt = gpBeneficiary(b).put("transfer_type", mode).put("amount", DMTRoutes.money(amount)).put("bank_trans_id", row.get("rrn"))
                .put("client_trans_id", row.get("txn_id")).put("datetime", txn.time).put("customer_fee", DMTRoutes.money(DMTRoutes.ccf(amount)));
        return receipt.put("status", "SUCCESS").put("message", "Transaction successful");
    }

    // ---- Netlink ----

    static Object netlinkCheck(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}")) return reply("0", "Invalid mobile number");
        Map<String, Object> s = registered(r, "netlink", mobile);
        if (s == null) return reply("2", "Sender not registered");
        double used = (Double) s.get("used");
        return reply("1", "Sender found").put("name", s.get("name")).put("mobile", mobile).put("senderID", s.get("id"))
                .put("remainingLimit", DMTRoutes.money(DMTRoutes.LIMIT - used)).put("consumed", DMTRoutes.money(used));
    }

    static Object netlinkRegister(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}") || r.p("name").trim().isEmpty()) return reply("0", "Invalid sender details");
        if (registered(r, "netlink", mobile) != null) return reply("0", "Sender already registered");
        Map<String, Object> s = newRow(r.state.table("netlink_remitters"));
        s.put("id", r.state.newId("S"));
        s.put("mobile", mobile);
        s.put("name", r.p("name").trim());
        s.put("registered", "1");
        s.put("used", 0.0);
        return reply("1", "Sender registered successfully");
    }

    static Object netlinkBeneficiaries(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Map<String, Object> s = registered(r, "netlink", mobile);
        if (s == null) return reply("0", "Sender not registered");
        JSONArray list = new JSONArray();
        for (Map<String, Object> b : r.state.table("netlink_beneficiaries")) {
            if (!mobile.equals(b.get("sender"))) continue;
            list.put(new JSONObject().put("name", b.get("name")).put("mobile", mobile).put("bankName", b.get("bank"))
                    .put("accountNo", b.get("account")).put("ifsc", b.get("ifsc")).put("beneficiaryID", b.get("id")).put("senderID", s.get("id")));
        }
        return reply("1", "Beneficiaries").put("list", list);
    }

    /** The bank comes as its id (the list's bankID). */
    static Object netlinkAdd(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Map<String, Object> s = registered(r, "netlink", mobile);
        Map<String, Object> b = s == null || !r.p("sender_id").equals(s.get("id")) ? null
                : addBeneficiary(r, "netlink", mobile, r.p("bene_name").trim(), r.p("account_number").trim(), r.p("ifsc").trim(), r.p("bank"));
        return b == null ? reply("0", "Beneficiary not added") : reply("1", "Beneficiary added successfully");
    }

    static Object netlinkCharges(Request r) throws Exception {
        double amount = r.num("amount");
        if (amount <= 0) return reply("CHARGES_FAILED", "Invalid amount");
        return new JSONObject().put("status", "CHARGES_SUCCESS").put("message", new JSONObject()
                .put("amount", DMTRoutes.money(amount)).put("charges", DMTRoutes.money(DMTRoutes.ccf(amount))));
    }

    static Object netlinkTransfer(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        Object t = transfer(r, "netlink", registered(r, "netlink", mobile), beneficiary(r, "netlink", mobile, r.p("beneficiary_id")), r.num("amount"), "IMPS");
        if (t instanceof String) return reply("TRANSFER_FAILED", (String) t);
        @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) t;
        return reply("TRANSFER_SUCCESS", "Transaction successful").put("res", new JSONObject().put("ref_no", row.get("rrn")).put("txn_id", row.get("txn_id")));
    }

    // ---- Eko: status "2" is success, "1" the other answer the screen expects ----

    /** "2" with the customer's limits; "1" unknown (register); "3" registered but the OTP is still due. */
    static Object ekoCheck(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}")) return reply("0", "Invalid mobile number");
        Map<String, Object> s = remitter(r, "eko", mobile);
        if (s == null) return reply("1", "Customer not registered");
        if (!"1".equals(s.get("registered"))) {
            return reply("3", "Verify the OTP sent to " + mobile).put("data", new JSONObject().put("otp_ref_id", ekoOtp(r, s)));
        }
        double used = (Double) s.get("used");
        return reply("2", "Customer found").put("data", new JSONObject().put("mobile", mobile).put("name", s.get("name"))
                .put("used_limit", DMTRoutes.money(used)).put("total_limit", DMTRoutes.money(DMTRoutes.LIMIT))
                .put("available_limit", DMTRoutes.money(DMTRoutes.LIMIT - used)));
    }

    static String ekoOtp(Request r, Map<String, Object> s) {
        String ref = r.state.newId("EREF");
        s.put("ref", ref);
        r.state.sendOtp("eko:" + ref);
        return ref;
    }

    static Object ekoRegister(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!mobile.matches("[0-9]{10}") || r.p("name").trim().isEmpty() || r.p("dob").isEmpty()) return reply("2", "Invalid customer details");
        Map<String, Object> s = remitter(r, "eko", mobile);
        if (s != null && "1".equals(s.get("registered"))) return reply("2", "Customer already registered");
        if (s == null) s = newRow(r.state.table("eko_remitters"));
        s.put("mobile", mobile);
        s.put("name", r.p("name").trim());
        s.put("registered", "0");
        s.put("used", 0.0);
        return reply("1", "OTP sent to " + mobile).put("data", new JSONObject().put("otp_ref_id", ekoOtp(r, s)));
    }

    static Object ekoVerifyOtp(Request r) throws Exception {
        Map<String, Object> s = remitter(r, "eko", r.p("mobile_number"));
        if (s == null || !r.p("ref_no").equals(s.get("ref")) || !r.state.checkOtp("eko:" + r.p("ref_no"), r.p("otp"))) {
            return reply("1", "Invalid OTP");
        }
        s.put("registered", "1");
        return reply("2", "Customer verified successfully");
    }

    static Object ekoResendOtp(Request r) throws Exception {
        Map<String, Object> s = remitter(r, "eko", r.p("mobile_number"));
        if (s == null) return reply("3", "Customer not found");
        if ("1".equals(s.get("registered"))) return reply("1", "Customer already verified");
        return reply("2", "OTP sent again").put("data", new JSONObject().put("otp_ref_id", ekoOtp(r, s)));
    }

    static Object ekoRecipients(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (registered(r, "eko", mobile) == null) return reply("3", "Customer not registered");
        JSONArray list = new JSONArray();
        for (Map<String, Object> b : r.state.table("eko_beneficiaries")) {
            if (!mobile.equals(b.get("sender"))) continue;
            list.put(new JSONObject().put("recipient_id", b.get("id")).put("bank", b.get("bank")).put("recipient_mobile", b.get("mobile"))
                    .put("recipient_name", b.get("name")).put("ifsc", b.get("ifsc")).put("account", b.get("account")));
        }
        return reply("2", "Recipients").put("data", new JSONObject().put("recipient_list", list));
    }

    /** The bank list with each bank's default IFSC as its short code. */
    static Object ekoBanks(Request r) throws Exception {
        JSONArray banks = Data.array("banks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            out.put(new JSONObject().put("BankID", b.getString("id")).put("BANK_NAME", b.getString("name")).put("ShortCode", b.getString("ifsc"))
                    .put("IMPS_Status", "1").put("NEFT_Status", "1").put("IsVerficationAvailable", b.getString("ac_verification")));
        }
        return out;
    }

    static Object ekoAdd(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        if (!r.p("bene_mobile").matches("[0-9]{10}")) return reply("1", "Invalid recipient mobile number");
        Map<String, Object> b = registered(r, "eko", mobile) == null ? null
                : addBeneficiary(r, "eko", mobile, r.p("bene_name").trim(), r.p("account_number").trim(), r.p("ifsc").trim(), r.p("bank"));
        if (b == null) return reply("1", "Recipient not added");
        b.put("mobile", r.p("bene_mobile"));
        return reply("2", "Recipient added successfully");
    }

    static Object ekoTransfer(Request r) throws Exception {
        String mobile = r.p("mobile_number");
        String mode = r.p("mode").equals("1") ? "IMPS" : r.p("mode").equals("2") ? "NEFT" : "";
        Object t = transfer(r, "eko", registered(r, "eko", mobile), beneficiary(r, "eko", mobile, r.p("recipient_id")), r.num("amount"), mode);
        if (t instanceof String) return reply("TRANSFER_FAILED", (String) t);
        @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) t;
        return reply("TRANSFER_SUCCESS", "Transaction successful").put("res", new JSONObject().put("ref_no", row.get("rrn")).put("txn_id", row.get("txn_id")));
    }
}
