// Stand-in server (replaces the app's HTTP API server): AEPS wallet and Eko offline transfer endpoints.
package server;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AEPS transactions live in the table "aeps_transactions" and Eko offline bank transfers in
 * "eko_offline_transfers"; each row keeps its customer id and its time (yyyy-MM-dd HH:mm:ss), and
 * the reports list a user's rows, newest first, within the dates asked for (yyyy-MM-dd, inclusive).
 */
public final class AEPSRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("AEPS_TRANSACTION_HISTORY", AEPSRoutes::history);
        routes.put("AEPS_CHECK_STATUS", AEPSRoutes::checkStatus);
        routes.put("OFFLINE_BANK_TRANSFER_REPORT", AEPSRoutes::offlineReport);
        routes.put("AEPS_BANK_LIST", AEPSRoutes::aepsBanks);
        routes.put("TELDEVIK_AEPS_BANK_LIST", AEPSRoutes::aepsBanks);
        routes.put("TRANSACTION", AEPSRoutes::transaction);
        routes.put("AADHAAR_PAY", AEPSRoutes::transaction);
        routes.put("walletSummaryUrl", AEPSRoutes::walletSummary);
        routes.put("settlementTransferUrl", AEPSRoutes::settlement);
        routes.put("aepsTransferUrl", AEPSRoutes::bankTransfer);
        routes.put("AEPS_BENEFICIARIES", AEPSRoutes::beneficiaries);
        routes.put("ADD_AEPS_BENEFICIARY", AEPSRoutes::saveBeneficiary);
        routes.put("UPDATE_AEPS_BENEFICIARY", AEPSRoutes::saveBeneficiary);
        routes.put("DELETE_AEPS_BENEFICIARY", AEPSRoutes::deleteBeneficiary);
        routes.put("TELDEVIK_AEPS_BANKS", AEPSRoutes::settlementBanks);
        routes.put("TELDEVIK_AEPS_BENEFICIARIES", AEPSRoutes::teldevikBeneficiaries);
        routes.put("TELDEVIK_AEPS_ADD_BENEFICIARY", AEPSRoutes::teldevikAdd);
        routes.put("teldevikAepsUploadDocuments", AEPSRoutes::teldevikDocuments);
        routes.put("TELDEVIK_AEPS_SETTLEMENT", AEPSRoutes::teldevikSettlement);
        routes.put("GET_BANK_LIST", AEPSRoutes::userBanks);
        routes.put("OFFLINE_BANK_TRANSFER", AEPSRoutes::offlineTransfer);
        // Eko AEPS asks GET_BENEFICIARIES without a sender for its bank list and adds with BankID
        Handler dmtList = routes.get("GET_BENEFICIARIES"), dmtAdd = routes.get("ADD_BENEFICIARY");
        routes.put("GET_BENEFICIARIES", r -> r.params.containsKey("mobile_number") ? dmtList.handle(r) : ekoBanks(r));
        routes.put("ADD_BENEFICIARY", r -> r.params.containsKey("BankID") ? ekoAdd(r) : dmtAdd.handle(r));
        routes.put("fetchInfoUrl", r -> new JSONObject().put("aeps_otp_auth", r.state.settings.getOrDefault("aeps_otp_auth", "0")));
        routes.put("sendOtpUrl", r -> {
            r.state.sendOtp(r.user().mobile);
            return new JSONObject().put("status", "1").put("message", "OTP sent to your mobile number");
        });
        routes.put("transferUrl", AEPSRoutes::settleToBank);
        routes.put("matmUrl", r -> new JSONObject().put("partnerId", "PARTNER1")
                .put("jwt", "jwt-" + r.user().customerId).put("customer_display_id", r.user().customerId));
        routes.put("MATM_CALLBACK", AEPSRoutes::matmCallback);
        routes.put("aepsMoneyTransferUrl", r -> !aepsActive(r, r.user()) ? "1" : new JSONObject()
                .put("merchant", new JSONObject().put("mobile", r.user().mobile).put("customer_display_id", r.user().customerId))
                .put("config", new JSONObject().put("Authcode", "AUTH" + r.user().customerId).put("Mpin", r.user().pin)));
        routes.put("aepsFetchMobileUrl", r -> {
            State.User m = r.state.byMobile(r.p("mobile_number"));
            return m != null && m == r.user() && aepsActive(r, m) ? new JSONObject().put("status", "1").put("message", "Access code found")
                    : new JSONObject().put("status", "0").put("message", "No access code for this mobile number");
        });
    }

    /** A user set up for AEPS: the AePS service on and an AEPS activation request on file (as HOME_DETAILS' aeps_status). */
    static boolean aepsActive(Request r, State.User u) {
        return u != null && u.services.contains("AePS") && ActivationRoutes.filed(r, u, "2");
    }

    /**
     * The micro-ATM provider's report of a transaction its device made (the request the app handed
     * the device, partnerId and apiKey from matmUrl, and the device's answer): recorded as a MATM
     * transaction of the key's user, by the customer's mobile, with the rrn, card, bank and type the
     * device read. A successful cash withdrawal credits the AEPS wallet as an AEPS one does (amount plus 0.5%).
     */
    static Object matmCallback(Request r) throws Exception {
        String key = r.p("apiKey");
        State.User u = key.startsWith("jwt-") && r.p("partnerId").equals("PARTNER1") ? r.state.byId(key.substring(4)) : null;
        if (u == null) return new JSONObject().put("status", "0").put("message", "Unknown partner");
        String type = r.p("transType").isEmpty() ? r.p("transactionType") : r.p("transType");
        State.Txn t = r.state.record(u, "MATM", type.endsWith("BE") ? "Balance Enquiry" : "Cash Withdrawal", r.p("mobileNumber"),
                r.params.containsKey("transAmount") ? r.num("transAmount") : r.num("amount"), "true".equals(r.p("status")) ? "SUCCESS" : "FAILED");
        t.extra.put("txn_id", r.p("txnid").isEmpty() ? t.id : r.p("txnid"));
        t.extra.put("rrn", r.p("bankRrn"));
        t.extra.put("card_number", r.p("cardNumber"));
        t.extra.put("card_type", r.p("cardType"));
        t.extra.put("bank_name", r.p("bankName"));
        t.extra.put("api_txn_type", type);
        t.extra.put("description", r.p("message"));
        t.extra.put("debit_amount", "0.00");
        if (t.status.equals("SUCCESS") && !type.endsWith("BE") && t.amount > 0) {
            u.aepsBalance += t.amount + t.amount * 0.005;
            ledger(r, u, "MATM_TRANSACTION", t.amount + t.amount * 0.005, 0);
        }
        return new JSONObject().put("status", "1").put("message", "Recorded");
    }

    /** The AEPS banks (data/banks.json), under the names both AEPS screens read. */
    static Object aepsBanks(Request r) throws Exception {
        JSONArray banks = Data.array("banks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            out.put(new JSONObject().put("bank_name", b.getString("name")).put("bank_iin", b.getString("iin")).put("branch_ifsc", b.getString("ifsc"))
                    .put("id", b.getString("id")).put("bankName", b.getString("name"))
                    .put("iinno", b.getString("iin")).put("activeFlag", "1"));
        }
        return new JSONObject().put("status", "1").put("data", out).put("banklist", out);
    }

    /** A customer's bank balance by Aadhaar number: 10000.00 until a withdrawal changes it. */
    static double bankBalance(Request r, String aadhaar) {
        Object b = r.state.settings.get("aeps_bank_" + aadhaar);
        return b == null ? 10000 : Double.parseDouble(b.toString());
    }

    /** One line of the user's AEPS wallet ledger (table "aeps_wallet"); its type is a TransactionTypes name. */
    static void ledger(Request r, State.User u, String type, double credit, double debit) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("customer", u.customerId);
        row.put("time", WalletRoutes.now());
        row.put("credit_amount", money(credit));
        row.put("debit_amount", money(debit));
        row.put("balance", money(u.aepsBalance));
        row.put("transaction_type", type);
        r.state.table("aeps_wallet").add(0, row);
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /**
     * An AEPS transaction from a fingerprint capture (service 1 balance, 2 withdrawal, 3 mini
     * statement; AADHAAR_PAY without a service is a payment like a withdrawal). A capture without
     * PID data fails; a withdrawal above the bank balance fails; a withdrawal credits the user's
     * AEPS wallet with the amount plus 0.5% commission and is recorded in "aeps_transactions"; with
     * the setting aeps_bank_pending "1" the bank leaves it pending (3, nothing moved) for AEPS_CHECK_STATUS.
     */
    static Object transaction(Request r) throws Exception {
        State.User u = r.user();
        String aadhaar = r.any("aadhaar_uid", "aadhaar_number"), pid = r.any("pidData", "piddata");
        String service = "AADHAAR_PAY".equals(r.endpoint) ? "4" : r.p("service");
        if (aadhaar.length() != 12 || pid.isEmpty()) {
            return new JSONObject().put("status", "2").put("message", "Biometric data not received");
        }
        double balance = bankBalance(r, aadhaar), amount = r.num("amount");
        String account = "XXXXXXXX" + aadhaar.substring(8);
        JSONObject data = new JSONObject().put("account_no", account).put("balance", money(balance))
                .put("balanceamount", money(balance));
        if ("1".equals(service)) {
            return new JSONObject().put("status", "1").put("message", "Success").put("data", data);
        }
        if ("3".equals(service)) {
            // The account's last 5 entries, newest first: its successful withdrawals and payments.
            JSONArray st = new JSONArray();
            for (Map<String, Object> row : r.state.table("aeps_transactions")) {
                if (st.length() == 5) break;
                if (!aadhaar.equals(row.get("aadhaar_uid")) || !"1".equals(row.get("status"))) continue;
                String day = String.valueOf(row.get("time"));
                st.put(new JSONObject().put("date", day.substring(8, 10) + "/" + day.substring(5, 7)).put("txnType", "DR")
                        .put("amount", row.get("amount")).put("narration", "AEPS " + row.get("operator_name")));
            }
            data.put("mini_statement", st).put("ministatement", st);
            return new JSONObject().put("status", "1").put("message", "Success").put("data", data);
        }
        String txnId = r.state.newId("AEPS"), rrn = r.state.newId("4123");
        boolean ok = amount > 0 && amount <= balance, pending = ok && "1".equals(r.state.settings.get("aeps_bank_pending"));
        if (ok && !pending) balance = withdraw(r, u, aadhaar, amount, "4".equals(service));
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("customer", u.customerId);
        row.put("id", txnId.substring(4));
        row.put("rrn", rrn);
        row.put("txn_id", txnId);
        row.put("operator_id", "1");
        row.put("operator_name", "4".equals(service) ? "Aadhaar Pay" : "Cash Withdrawal");
        row.put("amount", money(amount));
        row.put("bank_name", r.p("bank_name"));
        row.put("status", pending ? "3" : ok ? "1" : "2");
        row.put("surcharge", "0");
        row.put("commission", money(ok ? amount * 0.005 : 0));
        row.put("description", pending ? "Transaction pending at the bank" : ok ? "Transaction successful" : "Insufficient balance");
        row.put("aadhaar_uid", aadhaar);
        row.put("time", WalletRoutes.now());
        r.state.table("aeps_transactions").add(0, row);
        data.put("amount", money(amount)).put("opr_id", rrn).put("bankrrn", rrn).put("txn_id", txnId)
                .put("clientrefno", txnId).put("balance", money(balance)).put("balanceamount", money(balance));
        return new JSONObject().put("status", row.get("status")).put("message", row.get("description")).put("data", data);
    }

    /** The bank pays a withdrawal (or Aadhaar payment) out of the Aadhaar account: its new balance; the AEPS wallet credited with the amount plus 0.5%. */
    static double withdraw(Request r, State.User u, String aadhaar, double amount, boolean aadhaarPay) {
        double balance = bankBalance(r, aadhaar) - amount;
        r.state.settings.put("aeps_bank_" + aadhaar, String.valueOf(balance));
        u.aepsBalance += amount + amount * 0.005;
        ledger(r, u, aadhaarPay ? "AEPS_CREDIT" : "CASH_WITHDRAWAL", amount + amount * 0.005, 0);
        return balance;
    }

    /** The user's AEPS wallet ledger within from_date..to_date, newest first. */
    static Object walletSummary(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, Object> row : r.state.table("aeps_wallet")) {
            if (!mine(r, row)) continue;
            JSONObject o = new JSONObject(row);
            o.remove("customer");
            o.put("created_at", o.remove("time"));
            out.put(o);
        }
        return out;
    }

    /** Moves AEPS wallet money to the main wallet (transfer_type 1, RECHARGE_WALLET). */
    static Object settlement(Request r) throws Exception {
        State.User u = r.user();
        double amount = r.num("amount");
        if (amount <= 0 || amount > u.aepsBalance) {
            return new JSONObject().put("status", "2").put("message", "Insufficient AEPS wallet balance");
        }
        u.aepsBalance -= amount;
        u.balance += amount;
        ledger(r, u, "SETTLEMENT", 0, amount);
        return new JSONObject().put("status", "1").put("message", "Rs. " + money(amount) + " moved to your wallet");
    }

    /**
     * Instant Pay settlement of AEPS wallet money to a bank account (credit_account, ifsc_code,
     * bene_name); with the setting aeps_otp_auth "1" it needs the OTP last sent to the user.
     */
    static Object settleToBank(Request r) throws Exception {
        State.User u = r.user();
        double amount = r.num("amount");
        if ("1".equals(r.state.settings.get("aeps_otp_auth")) && !r.state.checkOtp(u.mobile, r.p("otp"))) {
            return new JSONObject().put("status", "2").put("message", "Invalid OTP");
        }
        if (r.p("credit_account").isEmpty() || r.p("ifsc_code").length() != 11) {
            return new JSONObject().put("status", "2").put("message", "Invalid bank details");
        }
        return payOut(r, u, "SETTLEMENT", amount, amount, " settled to " + r.p("bene_name"));
    }

    /** Sends AEPS wallet money to a saved beneficiary's bank account (charge 5.00). */
    static Object bankTransfer(Request r) throws Exception {
        State.User u = r.user();
        double amount = r.num("amount"), total = amount + 5;
        Map<String, Object> b = null;
        for (Map<String, Object> row : r.state.table("aeps_beneficiaries")) {
            if (row.get("BeneficiaryCode").equals(r.p("beneficiary_code"))) b = row;
        }
        if (b == null) return new JSONObject().put("status", "2").put("message", "Beneficiary not found");
        return payOut(r, u, "FUND_TRANSFER", amount, total, " sent to " + b.get("BeneficiaryName"));
    }

    /** Takes total (amount and charge) from the AEPS wallet: status "1" and "Rs. amount" + to, or "2" when it is short. */
    private static JSONObject payOut(Request r, State.User u, String type, double amount, double total, String to) throws Exception {
        if (amount <= 0 || total > u.aepsBalance) {
            return new JSONObject().put("status", "2").put("message", "Insufficient AEPS wallet balance");
        }
        u.aepsBalance -= total;
        ledger(r, u, type, 0, total);
        return new JSONObject().put("status", "1").put("message", "Rs. " + money(amount) + to);
    }

    static Object beneficiaries(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, Object> row : r.state.table("aeps_beneficiaries")) {
            if (r.p("mobile_number").equals(row.get("mobile"))) {
                JSONObject o = new JSONObject(row);
                o.remove("mobile");
                out.put(o);
            }
        }
        return new JSONObject().put("status", "1").put("message", out);
    }

    /** Adds a beneficiary ("1"), or with an id updates it ("1", "2" when there is none). */
    static Object saveBeneficiary(Request r) {
        Map<String, Object> b = null;
        for (Map<String, Object> row : r.state.table("aeps_beneficiaries")) {
            if (row.get("BeneficiaryCode").equals(r.p("id"))) b = row;
        }
        if (!r.p("id").isEmpty() && b == null) return "2";
        if (b == null) {
            b = new java.util.LinkedHashMap<>();
            b.put("BeneficiaryCode", r.state.newId("AB"));
            b.put("mobile", r.p("mobile_number"));
            r.state.table("aeps_beneficiaries").add(b);
        }
        b.put("BeneficiaryName", r.p("bene_name"));
        b.put("AccountNumber", r.p("account_number"));
        b.put("IFSC", r.p("ifsc"));
        b.put("Bankname", r.p("bank_name"));
        return "1";
    }

    static Object deleteBeneficiary(Request r) {
        boolean gone = r.state.table("aeps_beneficiaries").removeIf(row -> row.get("BeneficiaryCode").equals(r.any("beneficiary_id", "id", "beneficiary_code")));
        return gone ? "1" : "2";
    }

    /** True when the row belongs to the caller and falls within from_date..to_date (either may be empty). */
    static boolean mine(Request r, Map<String, Object> row) {
        State.User u = r.user();
        if (u == null || !u.customerId.equals(row.get("customer"))) return false;
        String day = String.valueOf(row.get("time")).substring(0, 10);
        String from = r.p("from_date"), to = r.p("to_date");
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    static Object history(Request r) throws Exception {
        String id = r.p("transaction_id").trim();
        JSONArray out = new JSONArray();
        for (Map<String, Object> row : r.state.table("aeps_transactions")) {
            if (!mine(r, row) || (!id.isEmpty() && !id.equals(row.get("txn_id")))) continue;
            JSONObject o = new JSONObject(row);
            o.remove("customer");
            o.put("created_at", row.get("time"));
            o.remove("time");
            out.put(o);
        }
        return out;
    }

    /** A transaction's status by id or txn_id; a pending (3) one is settled first: paid out if the account still holds the amount (1), else failed (2). */
    static Object checkStatus(Request r) throws Exception {
        for (Map<String, Object> row : r.state.table("aeps_transactions")) {
            if (String.valueOf(row.get("id")).equals(r.p("id")) || String.valueOf(row.get("txn_id")).equals(r.p("txn_id"))) {
                if ("3".equals(row.get("status")) && mine(r, row)) {
                    double amount = Double.parseDouble((String) row.get("amount"));
                    boolean ok = amount <= bankBalance(r, (String) row.get("aadhaar_uid"));
                    if (ok) withdraw(r, r.user(), (String) row.get("aadhaar_uid"), amount, "Aadhaar Pay".equals(row.get("operator_name")));
                    row.put("status", ok ? "1" : "2");
                    row.put("commission", money(ok ? amount * 0.005 : 0));
                    row.put("description", ok ? "Transaction successful" : "Insufficient balance");
                }
                return new JSONObject().put("status", row.get("status")).put("message", "Transaction " + row.get("status"));
            }
        }
        return new JSONObject().put("status", "FAILED").put("message", "Transaction not found");
    }

    static Object offlineReport(Request r) throws Exception {
        JSONArray out = new JSONArray();
        List<Map<String, Object>> rows = r.state.table("eko_offline_transfers");
        for (Map<String, Object> row : rows) {
            if (!mine(r, row)) continue;
            out.put(new JSONObject().put("amount", row.get("amount")).put("status", row.get("status"))
                    .put("txn_id", row.get("txn_id")).put("created_at", row.get("time"))
                    .put("account_number", row.get("account_number")).put("ifsc", row.get("ifsc"))
                    .put("ac_holder_name", row.get("ac_holder_name")).put("name", row.get("bank_name")));
        }
        return out;
    }

    /** Banks a settlement account can be in (data/banks.json) as Teldevik lists them. */
    static Object settlementBanks(Request r) throws Exception {
        JSONArray banks = Data.array("banks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            out.put(new JSONObject().put("BANKID", b.getString("id")).put("BANKNAME", b.getString("name")));
        }
        return out;
    }

    static JSONObject bank(String id) throws Exception {
        JSONArray banks = Data.array("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("id").equals(id)) return banks.getJSONObject(i);
        }
        return null;
    }

    /** The caller's Teldevik settlement accounts: status "0" until documents come, then "1". */
    static Object teldevikBeneficiaries(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, Object> row : r.state.table("teldevik_aeps_beneficiaries")) {
            if (!r.user().customerId.equals(row.get("customer"))) continue;
            JSONObject o = new JSONObject(row);
            o.remove("customer");
            out.put(o);
        }
        return new JSONObject().put("status", "1").put("message", "").put("data", out);
    }

    static Object teldevikAdd(Request r) throws Exception {
        JSONObject bank = bank(r.p("bank_id"));
        if (bank == null || r.p("account_number").isEmpty()) {
            return new JSONObject().put("status", "2").put("message", "Invalid bank details");
        }
        Map<String, Object> b = new java.util.LinkedHashMap<>();
        b.put("customer", r.user().customerId);
        b.put("beneid", r.state.newId("TB"));
        b.put("bankname", bank.getString("name"));
        b.put("account", r.p("account_number"));
        b.put("ifsc", r.p("ifsc"));
        b.put("name", r.p("bene_name"));
        b.put("account_type", "Savings");
        b.put("verified", "0");
        b.put("status", "0");
        b.put("merchantcode", "M" + r.user().customerId);
        r.state.table("teldevik_aeps_beneficiaries").add(b);
        return new JSONObject().put("status", "1").put("message", "Beneficiary added, upload its documents");
    }

    /** A settlement account's documents (multipart): PAN or both Aadhaar sides, and the passbook; with them it is approved (reply encrypted). */
    static Object teldevikDocuments(Request r) throws Exception {
        return Crypto.encrypt(documents(r).toString());
    }

    static JSONObject documents(Request r) throws Exception {
        JSONObject data = new JSONObject(r.p("data").isEmpty() ? "{}" : r.p("data"));
        boolean identity = upload(r, "pan") || (upload(r, "front_image") && upload(r, "back_image"));
        if (!identity || !upload(r, "passbook")) {
            return new JSONObject().put("status", "2").put("message", "Upload PAN or both sides of Aadhaar, and the passbook");
        }
        for (Map<String, Object> row : r.state.table("teldevik_aeps_beneficiaries")) {
            if (row.get("beneid").equals(data.optString("bene_id"))) {
                row.put("status", "1");
                row.put("verified", "1");
                return new JSONObject().put("status", "1").put("message", "Documents uploaded");
            }
        }
        return new JSONObject().put("status", "2").put("message", "Beneficiary not found");
    }

    /** An uploaded file whose part name or file name ("panimage_1.jpg" for pan_file) starts with the prefix. */
    static boolean upload(Request r, String prefix) {
        for (String k : r.files.keySet()) {
            if (k.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Sends AEPS wallet money to an approved settlement account. */
    static Object teldevikSettlement(Request r) throws Exception {
        State.User u = r.user();
        double amount = r.num("amount");
        for (Map<String, Object> row : r.state.table("teldevik_aeps_beneficiaries")) {
            if (!row.get("beneid").equals(r.p("beneid"))) continue;
            if (!"1".equals(row.get("status"))) return new JSONObject().put("status", "2").put("message", "Account not approved");
            if (amount <= 0 || amount > u.aepsBalance) {
                return new JSONObject().put("status", "2").put("message", "Insufficient AEPS wallet balance");
            }
            u.aepsBalance -= amount;
            ledger(r, u, "SETTLEMENT", 0, amount);
            return new JSONObject().put("status", "1").put("message", "Rs. " + money(amount) + " settled to " + row.get("name"));
        }
        return new JSONObject().put("status", "2").put("message", "Beneficiary not found");
    }

    /** The caller's own bank accounts (table "customer_banks", which ADD_BANK writes: customer_id, id, name). */
    static Object userBanks(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, Object> row : r.state.table("customer_banks")) {
            if (r.user().customerId.equals(row.get("customer_id"))) {
                out.put(new JSONObject().put("id", row.get("id")).put("name", row.get("name")));
            }
        }
        return out;
    }

    /** An offline transfer to one of the caller's banks, recorded PROCESSING for the report. */
    static Object offlineTransfer(Request r) throws Exception {
        Map<String, Object> bank = null;
        for (Map<String, Object> row : r.state.table("customer_banks")) {
            if (r.user().customerId.equals(row.get("customer_id")) && row.get("id").equals(r.p("bank_id"))) bank = row;
        }
        double amount = r.num("amount");
        if (bank == null || amount <= 0) return new JSONObject().put("status", "2").put("message", "Invalid transfer");
        Map<String, Object> t = new java.util.LinkedHashMap<>();
        t.put("customer", r.user().customerId);
        t.put("txn_id", r.state.newId("EKO"));
        t.put("amount", money(amount));
        t.put("status", "PROCESSING");
        t.put("account_number", bank.getOrDefault("account_number", ""));
        t.put("ifsc", bank.getOrDefault("ifsc", ""));
        t.put("ac_holder_name", bank.getOrDefault("ac_holder_name", ""));
        t.put("bank_name", bank.get("name"));
        t.put("time", WalletRoutes.now());
        r.state.table("eko_offline_transfers").add(0, t);
        return new JSONObject().put("status", "1").put("message", "Transfer request of Rs. " + money(amount) + " sent");
    }

    /** Eko's bank list for a beneficiary. */
    static Object ekoBanks(Request r) throws Exception {
        JSONArray banks = Data.array("banks"), out = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            out.put(new JSONObject().put("BankID", b.getString("id")).put("BANK_NAME", b.getString("name"))
                    .put("ShortCode", b.getString("bank_code")).put("IMPS_Status", "1").put("NEFT_Status", "1")
                    .put("IsVerficationAvailable", b.getString("ac_verification")));
        }
        return out;
    }

    /** Adds an Eko AEPS settlement account (bank id, account number, IFSC). */
    static Object ekoAdd(Request r) throws Exception {
        JSONObject bank = bank(r.p("BankID"));
        if (bank == null || r.p("account_number").isEmpty() || r.p("ifsc").length() != 11) {
            return new JSONObject().put("status", "2").put("message", "Invalid bank details");
        }
        Map<String, Object> b = new java.util.LinkedHashMap<>();
        b.put("customer", r.user().customerId);
        b.put("bank", bank.getString("name"));
        b.put("account_number", r.p("account_number"));
        b.put("ifsc", r.p("ifsc"));
        r.state.table("eko_aeps_beneficiaries").add(b);
        return new JSONObject().put("status", "1").put("message", "Beneficiary added");
    }
}
