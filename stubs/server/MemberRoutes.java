// Stand-in server (replaces the app's HTTP API server): member services endpoints (verify a new member's mobile and email, packages, registration under the caller).
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The endpoints of the member screens (other_services). */
public final class MemberRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("SEND_OTP", r -> r.state.byMobile(r.p("mobile")) == null ? "MOBILE_NOT_REGISTERED" : "MOBILE_REGISTERED");
        routes.put("RESEND_MOBILE_OTP", r -> r.p("mobile").length() != 10 ? "1" : r.state.sendOtp(r.p("mobile")));
        routes.put("CHECK_EMAIL_EXISTS", r -> AccountRoutes.byEmail(r.state, r.p("email").trim()) == null ? "EMAIL_AVAILABLE" : "EMAIL_ALREADY_EXISTS");
        routes.put("packagesByType", r -> packagesOf(r.state, r.p("type")));
        routes.put("PACKAGE_LIST", MemberRoutes::packageList);
        routes.put("CREATE_PACKAGE", MemberRoutes::createPackage);
        routes.put("CHECK_DISPUTE_TRANSACTION", r -> txnOf(r) == null ? "TRANSACTION_NOT_FOUND" : "TRANSACTION_FOUND");
        routes.put("RAISE_DISPUTE", MemberRoutes::raiseDispute);
        routes.put("DISPUTE_LIST", MemberRoutes::disputes);
        routes.put("FUND_TRANSFER", r -> fundTransfer(r, false));
        routes.put("DMT_FUND_TRANSFER", r -> fundTransfer(r, true));
        routes.put("DMT_MEMBER_LIST", MemberRoutes::dmtMembers);
        routes.put("DTH_CUSTOMER_CARE", r -> Data.array("customer_care"));
        routes.put("BANK_DETAILS", r -> Data.array("company_bank_details"));
        routes.put("REWARDS", MemberRoutes::rewards);
        routes.put("COMMISSION_LIST", MemberRoutes::commissionList);
        routes.put("PACKAGE_DETAILS", MemberRoutes::packageDetails);
        routes.put("UPDATE_PACKAGE", MemberRoutes::updatePackage);
        routes.put("pincodeDetails", r -> found(AccountRoutes.pincode(r), "NOT_FOUND"));
        routes.put("PINCODE_LOOKUP", AccountRoutes::pincode);
        routes.put("memberRegistration", r -> register(r, "ALREADY_EXISTS"));
        routes.put("MEMBER_REGISTER", r -> register(r, "EMAIL_EXISTS"));
        routes.put("CUSTOMER_BANKS", MemberRoutes::customerBanks);
        routes.put("ADD_BANK", MemberRoutes::addBank);
        routes.put("MEMBER_DETAILS", MemberRoutes::memberDetails);
        routes.put("UPDATE_MEMBER", MemberRoutes::updateMember);
        routes.put("RETAILER_BY_MOBILE", MemberRoutes::retailerByMobile);
        routes.put("ACCESS_CODES", MemberRoutes::accessCodes);
        routes.put("UTI_REGISTRATION", MemberRoutes::utiRegister);
        routes.put("UTI_REGISTRATION_STATUS", MemberRoutes::utiStatus);
        routes.put("UTI_COUPON_COUNT", r -> new JSONObject().put("count", String.valueOf(couponsOf(r).size())));
        routes.put("UTI_COUPON_HISTORY", r -> { List<Map<String, Object>> c = couponsOf(r); int from = Math.min((int) r.num("offset"), c.size());
            return new JSONArray(c.subList(from, Math.min(from + 20, c.size()))); });
        routes.put("COUPON_CHARGES", r -> new JSONObject().put("charges", COUPON_PRICE).put("quantity", new JSONArray().put("1").put("2").put("5").put("10")));
        routes.put("PURCHASE_COUPON", MemberRoutes::purchaseCoupons);
        Handler otherTransfer = routes.get("INTERNAL_TRANSFER");
        routes.put("INTERNAL_TRANSFER", r -> r.params.containsKey("retailer_id") || otherTransfer == null ? retailerTransfer(r) : otherTransfer.handle(r));
    }

    /** Price of one UTI PAN coupon, in rupees. */
    static final String COUPON_PRICE = "107";

    /** Buys quantity coupons at COUPON_PRICE from the wallet of an approved ("2") UTI registration. */
    static Object purchaseCoupons(Request r) throws Exception {
        State.User u = r.user();
        Map<String, Object> uti = u == null ? null : utiOf(r);
        int quantity = (int) r.num("quantity");
        double total = quantity * Double.parseDouble(COUPON_PRICE);
        if (uti == null || !"2".equals(uti.get("status"))) return new JSONObject().put("status", "FAILURE").put("message", "UTI registration is not approved");
        if (quantity <= 0) return new JSONObject().put("status", "FAILURE").put("message", "Invalid quantity");
        if (u.balance < total) return new JSONObject().put("status", "FAILURE").put("message", "Insufficient wallet balance");
        State.Txn t = r.state.debit(u, "UTI Coupon", "UTI", String.valueOf(uti.get("psa_id")), total);
        Map<String, Object> row = new java.util.HashMap<>();
        row.put("customer_id", u.customerId);
        row.put("quantity", String.valueOf(quantity));
        row.put("charges", String.valueOf(total));
        row.put("remark", r.p("remark"));
        row.put("created_at", t.time);
        r.state.table("uti_coupons").add(0, row);
        return new JSONObject().put("status", "SUCCESS").put("message", quantity + " coupons purchased");
    }

    /** The caller's UTI registration (table uti_registrations), or null. */
    static Map<String, Object> utiOf(Request r) {
        for (Map<String, Object> u : r.state.table("uti_registrations")) {
            if (r.user().customerId.equals(u.get("customer_id"))) return u;
        }
        return null;
    }

    /** The caller's UTI coupon purchases (table uti_coupons: quantity, charges, remark, created_at), newest first. */
    static List<Map<String, Object>> couponsOf(Request r) {
        List<Map<String, Object>> out = new java.util.ArrayList<>();
        for (Map<String, Object> c : r.state.table("uti_coupons")) {
            if (r.user() != null && r.user().customerId.equals(c.get("customer_id"))) out.add(c);
        }
        return out;
    }

    /** Files the caller's UTI (PAN) registration request as submitted ("1"); a pending or approved one is not filed again, a rejected one ("3") is. */
    static Object utiRegister(Request r) throws Exception {
        if (r.user() == null) return new JSONObject().put("status", "FAILURE").put("message", "Login required");
        synchronized (r.state) {
            Map<String, Object> u = utiOf(r);
            if (u != null && !"3".equals(u.get("status"))) return new JSONObject().put("status", "FAILURE").put("message", "UTI registration request is already submitted");
            if (u == null) {
                u = new LinkedHashMap<>();
                u.put("customer_id", r.user().customerId);
                u.put("psa_id", "");
                u.put("hard_copy_pending", "0");
                u.put("hard_copy_submitted", "0");
                r.state.table("uti_registrations").add(u);
            }
            u.put("status", "1");
        }
        return new JSONObject().put("status", "SUCCESS").put("message", "UTI registration request submitted");
    }

    /** The caller's UTI registration: status "0" (none), "1" submitted, "2" registered (with its PSA id), "3" rejected, and hard-copy counts. */
    static Object utiStatus(Request r) throws Exception {
        Map<String, Object> u = r.user() == null ? null : utiOf(r);
        if (u == null) return new JSONObject().put("status", "0").put("psa_id", "").put("hard_copy_pending", "0").put("hard_copy_submitted", "0");
        return new JSONObject(u);
    }

    /** The caller's own bank accounts (settlement banks), each with its bank's name from data/banks.json. */
    static Object customerBanks(Request r) throws Exception {
        JSONArray out = new JSONArray();
        if (r.user() == null) return out;
        for (Map<String, Object> b : r.state.table("customer_banks")) {
            if (r.user().customerId.equals(b.get("customer_id"))) out.put(new JSONObject(b));
        }
        return out;
    }

    /** Adds a bank account, or updates the caller's account of that id: SUCCESS, or FAILURE (unknown bank or account). */
    static Object addBank(Request r) throws Exception {
        JSONArray banks = Data.array("banks");
        String name = null;
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("id").equals(r.p("bank_id"))) name = banks.getJSONObject(i).getString("name");
        }
        if (r.user() == null || name == null) return "FAILURE";
        synchronized (r.state) {
            Map<String, Object> b = null;
            for (Map<String, Object> row : r.state.table("customer_banks")) {
                if (row.get("id").equals(r.p("id")) && r.user().customerId.equals(row.get("customer_id"))) b = row;
            }
            if (b == null && !r.p("id").isEmpty()) return "FAILURE";
            if (b == null) {
                b = new LinkedHashMap<>();
                b.put("id", r.state.newId("BNK"));
                b.put("customer_id", r.user().customerId);
                r.state.table("customer_banks").add(b);
            }
            b.put("name", name);
            for (String k : new String[]{"bank_id", "ac_holder_name", "ac_type", "account_number", "ifsc", "branch", "mobile_number"}) b.put(k, r.p(k));
        }
        return "SUCCESS";
    }

    /** The reports' member details, with what the edit-member form reads besides (package, locks, KYC files). */
    static Object memberDetails(Request r) throws Exception {
        Object o = ReportRoutes.memberDetails(r);
        if (!(o instanceof JSONObject)) return o;
        JSONObject d = (JSONObject) o;
        State.User m = r.state.byId(r.p("downline_customer"));
        d.put("customer_type", m.extra.getOrDefault("customer_type", "1"));
        for (String k : new String[]{"package_id", "package_name", "gst_number", "recharge_wallet_lock", "fund_request_lock",
                "money_transfer_wallet_lock", "aadhaar_file", "pan_file", "aadhaar_back_file", "dmt_activated"}) {
            d.put(k, m.extra.getOrDefault(k, k.endsWith("_lock") || k.equals("dmt_activated") ? "0" : ""));
        }
        return d;
    }

    /**
     * The edit-member upload (multipart; its field names are encrypted too): updates a member under
     * the caller; the reply is encrypted, {status, error}.
     */
    static Object updateMember(Request r) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) p.put(Crypto.decrypt(e.getKey()), e.getValue());
        State.User u = r.state.byId(p.getOrDefault("customer_id", "")), m = r.state.byId(p.getOrDefault("downline_customer", ""));
        String status = "FAILED";
        if (u != null && m != null && u.customerId.equals(m.extra.get("upline_id")) && !p.getOrDefault("first_name", "").isEmpty()) {
            synchronized (r.state) {
                m.firstName = p.get("first_name");
                m.lastName = p.getOrDefault("last_name", m.lastName);
                m.email = p.getOrDefault("email", m.email);
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().matches("password|customer_id|downline_customer|securityToken|comman_token")) {
                        m.extra.put(e.getKey(), e.getValue());
                    }
                }
            }
            status = "SUCCESS";
        }
        return Crypto.encrypt(new JSONObject().put("status", status).put("error", new JSONArray()).toString());
    }

    /** The caller's members with their DMT (money transfer) wallet balances, User.dmtBalance. */
    static Object dmtMembers(Request r) throws Exception {
        Object list = ReportRoutes.memberList(r);
        for (int i = 0; list instanceof JSONArray && i < ((JSONArray) list).length(); i++) {
            JSONObject m = ((JSONArray) list).getJSONObject(i);
            m.put("money_transfer_wallet_balance", ReportRoutes.money(r.state.byId(m.getString("customer_id")).dmtBalance));
        }
        return list;
    }

    /** The caller's access codes (member services a distributor may use), each as {access_code}. */
    static Object accessCodes(Request r) throws Exception {
        JSONArray out = new JSONArray();
        if (r.user() != null) for (String c : r.user().accessCodes) out.put(new JSONObject().put("access_code", c));
        return out;
    }

    /** Another retailer found by mobile for the internal transfer: {status "1", message, data}, or status "0". */
    static Object retailerByMobile(Request r) throws Exception {
        State.User m = r.state.byMobile(r.p("retailer_mobile_number").trim());
        if (m == null || r.user() == null || m == r.user()) return new JSONObject().put("status", "0").put("message", "Retailer not found");
        return new JSONObject().put("status", "1").put("message", "Retailer found").put("data", new JSONObject()
                .put("customer_id", m.customerId).put("first_name", m.firstName).put("last_name", m.lastName)
                .put("customer_display_id", m.displayId()).put("business_name", m.extra.getOrDefault("business_name", ""))
                .put("photo_file", ""));
    }

    /** Wallet to wallet between two retailers: the amount leaves the caller's wallet and reaches retailer_id's (a customer id, or the display id a QR holds; recorded in table internal_transfers). */
    static Object retailerTransfer(Request r) throws Exception {
        State.User u = r.user(), to = r.state.byId(r.p("retailer_id"));
        for (State.User m : r.state.users.values()) if (m.displayId().equals(r.p("retailer_id"))) to = m;
        double amount = r.num("amount");
        if (u == null || to == null || to == u || amount <= 0) return new JSONObject().put("status", "0").put("message", "Transfer failed");
        synchronized (r.state) {
            if (r.state.debit(u, "Internal Transfer", "", to.mobile, amount) == null) {
                return new JSONObject().put("status", "0").put("message", "Insufficient balance");
            }
            State.Txn t = r.state.credit(to, "Internal Transfer", "", u.mobile, amount);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("transfer_date", t.time);
            row.put("txn_id", t.id);
            row.put("transferer_id", u.customerId);
            row.put("transferer", u.name());
            row.put("downline_id", to.customerId);
            row.put("receiver", to.name());
            row.put("amount", ReportRoutes.money(amount));
            row.put("status", "1");
            r.state.table("internal_transfers").add(0, row);
        }
        return new JSONObject().put("status", "1").put("message", "Transfer successful");
    }

    static Object found(Object reply, String missing) {
        return reply instanceof String ? missing : reply;
    }

    /** Every package: those of data/packages.json (copied into the state on first use), then the ones created here. */
    static JSONArray packages(State s) throws Exception {
        JSONArray all = new JSONArray();
        synchronized (s) {
            List<Map<String, Object>> table = s.table("packages");
            if (s.settings.put("packages_seeded", "1") == null) {
                JSONArray seed = Data.array("packages");
                for (int i = 0; i < seed.length(); i++) {
                    JSONObject o = seed.getJSONObject(i);
                    Map<String, Object> p = new LinkedHashMap<>();
                    for (java.util.Iterator<String> k = o.keys(); k.hasNext(); ) {
                        String key = k.next();
                        p.put(key, o.getString(key));
                    }
                    table.add(p);
                }
            }
            for (Map<String, Object> p : table) all.put(new JSONObject(p));
        }
        return all;
    }

    /**
     * Creates a package (name, customer type), or renames the one package_id names: SUCCESS,
     * FAILED (no name, no type, unknown package), PACKAGE_LIMIT_EXCEEDED past the limit.
     */
    static Object createPackage(Request r) throws Exception {
        String name = r.p("package_name").trim(), type = r.p("customer_type");
        if (name.isEmpty() || !type.matches("[456]")) return "FAILED";
        packages(r.state);
        synchronized (r.state) {
            List<Map<String, Object>> table = r.state.table("packages");
            if (r.params.containsKey("package_id")) {
                for (Map<String, Object> p : table) {
                    if (p.get("package_id").equals(r.p("package_id"))) {
                        p.put("package_name", name);
                        return "SUCCESS";
                    }
                }
                return "FAILED";
            }
            if (table.size() >= PACKAGE_LIMIT) return "PACKAGE_LIMIT_EXCEEDED";
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("package_id", String.valueOf(table.size() + 1));
            p.put("package_name", name);
            p.put("customer_type", type);
            table.add(p);
        }
        return "SUCCESS";
    }

    static final int PACKAGE_LIMIT = 10;

    /** The packages for one account type (customer 6, retailer 5, distributor 4). */
    static JSONArray packagesOf(State s, String type) throws Exception {
        JSONArray all = packages(s), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("customer_type").equals(type)) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /** With a type: that type's packages; without: all of them with the creation limit. */
    static Object packageList(Request r) throws Exception {
        if (r.params.containsKey("type")) return packagesOf(r.state, r.p("type"));
        JSONArray all = packages(r.state);
        return new JSONObject().put("packages", all)
                .put("limit", new JSONObject().put("package_limit", String.valueOf(PACKAGE_LIMIT)).put("package_count", String.valueOf(all.length())));
    }

    /**
     * A downline member under the caller: SUCCESS; the email taken (emailTaken: the word the
     * screen reads), "4" the mobile taken, FAILED for a bad mobile, a missing name or package.
     */
    static Object register(Request r, String emailTaken) {
        String mobile = r.p("mobile").trim(), email = r.p("email").trim();
        if (!email.isEmpty() && AccountRoutes.byEmail(r.state, email) != null) return emailTaken;
        if (r.state.byMobile(mobile) != null) return "4";
        if (!mobile.matches("[0-9]{10}") || r.p("first_name").trim().isEmpty() || r.p("package_id").matches("|0")) return "FAILED";
        State.User u = r.state.addUser(mobile, r.state.newToken().substring(0, 10), null);
        u.firstName = r.p("first_name");
        u.lastName = r.p("last_name");
        u.email = email;
        String type = r.p("customer_type");
        u.customerType = State.accountType(type);
        for (Map.Entry<String, String> e : r.params.entrySet()) u.extra.put(e.getKey(), e.getValue());
        State.User upline = r.user();
        if (upline != null) u.extra.put("upline_id", upline.customerId);
        return "SUCCESS";
    }

    /** The caller's transaction that txn_id names, or null. */
    static State.Txn txnOf(Request r) {
        State.User u = r.user();
        if (u == null) return null;
        for (State.Txn t : r.state.transactionsOf(u)) {
            if (t.id.equalsIgnoreCase(r.p("txn_id").trim())) return t;
        }
        return null;
    }

    /** A dispute on one of the caller's transactions: DISPUTE_RAISED, DISPUTE_ALREADY_RAISED, or DISPUTE_NOT_RAISED (no such transaction, no message). */
    static Object raiseDispute(Request r) {
        State.Txn t = txnOf(r);
        if (t == null || r.p("msg").trim().isEmpty()) return "DISPUTE_NOT_RAISED";
        synchronized (r.state) {
            List<Map<String, Object>> table = r.state.table("disputes");
            for (Map<String, Object> d : table) {
                if (d.get("txn_id").equals(t.id)) return "DISPUTE_ALREADY_RAISED";
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("dispute_id", r.state.newId("D"));
            d.put("customer_id", t.customerId);
            d.put("txn_id", t.id);
            d.put("dispute_type", r.params.containsKey("dispute_type") ? r.p("dispute_type") : "1");
            d.put("dispute_message", r.p("msg").trim());
            d.put("status", "PENDING");
            d.put("admin_remark", "");
            d.put("dispute_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date()));
            table.add(0, d);
        }
        return "DISPUTE_RAISED";
    }

    /** The caller's disputes of one type (1, or 2 for money transfer), newest first. */
    static Object disputes(Request r) {
        State.User u = r.user();
        JSONArray out = new JSONArray();
        if (u == null) return out;
        String type = r.params.containsKey("dispute_type") ? r.p("dispute_type") : "1";
        synchronized (r.state) {
            for (Map<String, Object> d : r.state.table("disputes")) {
                if (d.get("customer_id").equals(u.customerId) && d.get("dispute_type").equals(type)) out.put(new JSONObject(d));
            }
        }
        return out;
    }

    /**
     * Moves money between the caller's wallet and a downline member's: status "1" adds funds to
     * the member, "0" takes them back (recorded in table member_transfers). SUCCESS, INSUFFICIENT_BALANCE (of whoever pays), FAILED (no
     * such member under the caller, no amount). dmt: between the two DMT wallets (User.dmtBalance) instead.
     */
    static Object fundTransfer(Request r, boolean dmt) {
        State.User u = r.user();
        State.User m = r.state.byId(r.p("downline_id"));
        double amount = r.num("amount");
        if (u == null || m == null || !u.customerId.equals(m.extra.get("upline_id")) || amount <= 0) return "FAILED";
        boolean add = r.p("status").equals("1");
        State.User from = add ? u : m, to = add ? m : u;
        synchronized (r.state) {
            State.Txn out = !dmt ? r.state.debit(from, "FUND_TRANSFER", "", to.customerId, amount)
                    : from.dmtBalance < amount ? null : r.state.record(from, "DMT_FUND_TRANSFER", "", to.customerId, amount, "SUCCESS");
            if (out == null) return "INSUFFICIENT_BALANCE";
            State.Txn in = !dmt ? r.state.credit(to, "FUND_TRANSFER", "", from.customerId, amount)
                    : r.state.record(to, "DMT_FUND_TRANSFER", "", from.customerId, amount, "SUCCESS");
            if (dmt) {
                from.dmtBalance -= amount;
                to.dmtBalance += amount;
                in.credit = true;
            }
            for (State.Txn t : new State.Txn[]{out, in}) {
                t.extra.put("downline_customer", m.name());
                t.extra.put("transferer_id", u.customerId);
                t.extra.put("transferer", u.name());
                t.extra.put("remark", r.p("remark"));
                t.extra.put("is_advance", r.p("is_advance"));
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("transfer_date", out.time);
            row.put("transferer_id", u.customerId);
            row.put("transferer", u.name());
            row.put("downline_id", m.customerId);
            row.put("downline_customer", m.name());
            row.put("customer_display_id", m.displayId());
            row.put("transferer_display_id", u.displayId());
            row.put("amount", ReportRoutes.money(amount));
            row.put("status", add ? "1" : "0");
            row.put("narration", r.p("remark"));
            r.state.table("member_transfers").add(0, row);
        }
        return "SUCCESS";
    }

    /** The cashbacks of the caller's transactions (extra "cashback"), one each, and their total. */
    static Object rewards(Request r) throws Exception {
        State.User u = r.user();
        JSONArray list = new JSONArray();
        double total = 0;
        if (u != null) {
            for (State.Txn t : r.state.transactionsOf(u)) {
                String c = t.extra.get("cashback");
                if (c == null) continue;
                list.put(new JSONObject().put("cashback", c));
                total += Double.parseDouble(c);
            }
        }
        return new JSONObject().put("cashbacks", list)
                .put("total", new JSONObject().put("total_cashback", String.format(java.util.Locale.ROOT, "%.2f", total)));
    }

    /**
     * data/commissions.json in the codes the commission list compares: a commission is FLAT, a
     * surcharge SURCHARGE; is_flat_percent "1" a percent, "2" rupees.
     */
    static Object commissionList(Request r) throws Exception {
        JSONArray out = Data.array("commissions");
        for (int i = 0; i < out.length(); i++) {
            JSONObject o = out.getJSONObject(i);
            o.put("type", o.getString("type").equals("COMMISSION") ? "FLAT" : o.getString("type"))
                    .put("is_flat_percent", o.getString("is_flat_percent").equals("PERCENT") ? "1" : "2");
        }
        return out;
    }

    /** The service ids of data/commissions.json's services, in the order the package screen draws their icons. */
    static String serviceId(String service) {
        return service.equals("Mobile") ? "1" : service.equals("DTH") ? "3" : "9";
    }

    /** One package's commission rows, one per operator of data/commissions.json (made on first use). */
    static List<Map<String, Object>> detailsOf(State s, String packageId) throws Exception {
        synchronized (s) {
            List<Map<String, Object>> rows = s.table("package_details:" + packageId);
            if (rows.isEmpty()) {
                JSONArray ops = Data.array("commissions");
                for (int i = 0; i < ops.length(); i++) {
                    JSONObject o = ops.getJSONObject(i);
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("details_id", packageId + "-" + o.getString("operator_id"));
                    d.put("operator_id", o.getString("operator_id"));
                    d.put("package_id", packageId);
                    d.put("operator_name", o.getString("operator_name"));
                    d.put("status", "ACTIVE");
                    d.put("self_commission", o.getString("commission_surcharge"));
                    d.put("self_type", o.getString("type"));
                    d.put("self_flat_percent", o.getString("is_flat_percent"));
                    d.put("commission_surcharge", o.getString("commission_surcharge"));
                    d.put("service_id", serviceId(o.getString("service")));
                    d.put("service", o.getString("service"));
                    d.put("type", o.getString("type"));
                    d.put("is_flat_percent", o.getString("is_flat_percent"));
                    d.put("icon", o.getString("icon"));
                    rows.add(d);
                }
            }
            return rows;
        }
    }

    static Object packageDetails(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (Map<String, Object> d : detailsOf(r.state, r.p("package_id"))) out.put(new JSONObject(d));
        return out;
    }

    /** Applies the changed rows (package_list: details_id, status, commission_surcharge, type, is_flat_percent). */
    static Object updatePackage(Request r) throws Exception {
        JSONArray changes;
        try {
            changes = new JSONArray(r.p("package_list"));
        } catch (Exception e) {
            return "PACKAGE_UPDATE_FAILED";
        }
        String packageId = r.p("package_id");
        synchronized (r.state) {
            for (int i = 0; i < changes.length(); i++) {
                JSONObject c = changes.getJSONObject(i);
                String id = c.getString("details_id");
                if (packageId.isEmpty()) packageId = id.substring(0, Math.max(0, id.indexOf('-')));
                for (Map<String, Object> d : detailsOf(r.state, packageId)) {
                    if (!d.get("details_id").equals(id)) continue;
                    if (!c.optString("commission_surcharge").equals(d.get("commission_surcharge"))) d.put("edited", "1");
                    for (String k : new String[]{"status", "commission_surcharge", "type", "is_flat_percent"}) {
                        if (c.has(k)) d.put(k, c.getString(k));
                    }
                }
            }
        }
        return "PACKAGE_UPDATED";
    }
}
