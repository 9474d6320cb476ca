// Stand-in server (replaces the app's HTTP API server): its in-memory state.
package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in server knows: users (with their wallets), transactions, fund requests,
 * OTPs sent, and named tables in which a part keeps its own records (beneficiaries, addresses, ...).
 * Tests reach it through {@code StandInServer.state()} and clear it with {@link #reset()}.
 */
public final class State {

    /**
     * Every service name the app's screens check. "DMT", "TELDEVIK_DMT", "AePS", "TELDEVIK_AEPS" and "MATM"
     * are the user's own flags (HOME_DETAILS sends them in customer_details; AePS only once AEPS is activated).
     */
    public static final List<String> SERVICES = Arrays.asList("Prepaid-Mobile", "Postpaid-Mobile", "DTH", "Landline",
            "Electricity", "GAS", "Insurance", "BroadBand", "Water", "Cable TV", "Credit-Card", "FasTag", "Google Play",
            "Loan Emi", "Aadhaar Pay", "Money Transfer", "Money Transfer 2", "AEPS", "Aeps 2", "Micro ATM", "Refer & Earn",
            "DMT", "TELDEVIK_DMT", "AePS", "TELDEVIK_AEPS", "MATM");

    /** The account type of a customer_type code: 3 master distributor, 4 distributor, 6 customer, else retailer. */
    public static String accountType(String code) {
        return code.equals("3") ? "Master Distributor" : code.equals("4") ? "Distributor" : code.equals("6") ? "Customer" : "Retailer";
    }

    public static final class User {
        public String customerId, mobile, password, pin, token = "";
        public String firstName = "", lastName = "", email = "", customerType = "Retailer";
        public String status = "ACTIVE";
        /** Login asks for an OTP when set; otpType "1" by SMS, "2" by email. */
        public boolean loginOtp;
        public String otpType = "1", firebaseToken = "";
        /** Main wallet and AEPS wallet, in rupees. */
        public double balance, aepsBalance;
        /** The DMT wallet, wallet 2 of the internal transfer (DMT transfers take the main wallet). */
        public double dmtBalance;
        /** Every other field given at registration or profile update (address, pincode, ...). */
        public final Map<String, String> extra = new LinkedHashMap<>();
        /** The services switched on for this user: all of SERVICES unless a test removes some. */
        public final Set<String> services = new LinkedHashSet<>(SERVICES);
        /** The access codes ACCESS_CODES answers (201/202 credit/debit fund, 73/72 create/edit package, 217/216). */
        public final Set<String> accessCodes = new LinkedHashSet<>(Arrays.asList("201", "202", "73", "72", "217", "216"));

        public String name() {
            return (firstName + " " + lastName).trim();
        }

        /** The customer_type code the app reads for this user's account type. */
        public String typeCode() {
            return customerType.equals("Master Distributor") ? "3" : customerType.equals("Distributor") ? "4" : customerType.equals("Customer") ? "6" : "5";
        }

        /** The id the app shows: the account type's prefix (MD, DT, RT, CT) and the customer id. */
        public String displayId() {
            return new String[]{"MD", "DT", "RT", "CT"}[Integer.parseInt(typeCode()) - 3] + customerId;
        }
    }

    public static final class Txn {
        public String id, customerId, service, operator = "", number = "", status = "SUCCESS";
        public double amount, balanceAfter;
        /** True when the amount went into the wallet (credit), false when it was taken (debit). */
        public boolean credit;
        public String time;
        public final Map<String, String> extra = new LinkedHashMap<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Txn> transactions = new ArrayList<>();
    public final List<Map<String, Object>> fundRequests = new ArrayList<>();
    /** Last OTP sent, by what it was sent to (a mobile number, an email, or a part's own key). */
    public final Map<String, String> otps = new LinkedHashMap<>();
    /** Switches a test may turn: e.g. "app_status" (see AccountRoutes). */
    public final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** The user who logged in last: requests that carry no id are taken as theirs. */
    public User session;
    private int nextId;
    private final SecureRandom random = new SecureRandom();

    public synchronized void reset() {
        users.clear();
        transactions.clear();
        fundRequests.clear();
        otps.clear();
        settings.clear();
        tables.clear();
        session = null;
        nextId = 0;
    }

    /** A new id, unique in this state: prefix + number (e.g. "C1001", "TXN1002"). */
    public synchronized String newId(String prefix) {
        return prefix + (1001 + nextId++);
    }

    /** A part's own records under a name, created empty on first use. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized User addUser(String mobile, String password, String pin) {
        User u = new User();
        u.customerId = newId("C");
        u.mobile = mobile;
        u.password = password;
        u.pin = pin;
        users.put(mobile, u);
        return u;
    }

    public synchronized User byMobile(String mobile) {
        return users.get(mobile);
    }

    public synchronized User byId(String customerId) {
        for (User u : users.values()) {
            if (u.customerId.equals(customerId)) return u;
        }
        return null;
    }

    /** A fresh token for a user who logged in; that user becomes the session. */
    public synchronized String login(User u) {
        u.token = newToken();
        session = u;
        return u.token;
    }

    public String newToken() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Sends (records) a new 6-digit OTP to a mobile number, email or other key, and returns it. */
    public synchronized String sendOtp(String to) {
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(to, otp);
        return otp;
    }

    /** True when the OTP is the last one sent to that key; a matched OTP is used up. */
    public synchronized boolean checkOtp(String to, String otp) {
        if (otp == null || otp.isEmpty() || !otp.equals(otps.get(to))) return false;
        otps.remove(to);
        return true;
    }

    /**
     * The user a request comes from: the one whose customer id the request names (parameter or
     * header customer_id, username, user_id, userId or id) when its token, if sent, matches;
     * a request naming no known user is taken as the session's.
     */
    public synchronized User caller(Request r) {
        String[] idKeys = {"customer_id", "username", "user_id", "userId", "id"};
        String[] tokenKeys = {"token", "comman_token", "password"};
        for (String k : idKeys) {
            String id = r.params.containsKey(k) ? r.params.get(k) : r.headers.get(k);
            User u = id == null ? null : byId(id);
            if (u == null) continue;
            for (String t : tokenKeys) {
                String tok = r.params.containsKey(t) ? r.params.get(t) : r.headers.get(t);
                if (tok != null && !tok.equals(u.token) && !tok.equals(u.password)) return null;
                if (tok != null) break;
            }
            return u;
        }
        return session;
    }

    /** Records a transaction of a user without touching the wallet (see debit and credit). */
    public synchronized Txn record(User u, String service, String operator, String number, double amount, String status) {
        Txn t = new Txn();
        t.id = newId("TXN");
        t.customerId = u.customerId;
        t.service = service;
        t.operator = operator;
        t.number = number;
        t.amount = amount;
        t.status = status;
        t.balanceAfter = u.balance;
        t.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        transactions.add(0, t);
        return t;
    }

    /** Takes an amount from the main wallet and records it; null when the balance is too low. */
    public synchronized Txn debit(User u, String service, String operator, String number, double amount) {
        if (amount <= 0 || u.balance < amount) return null;
        u.balance -= amount;
        return record(u, service, operator, number, amount, "SUCCESS");
    }

    /** Adds an amount to the main wallet and records it. */
    public synchronized Txn credit(User u, String service, String operator, String number, double amount) {
        u.balance += amount;
        Txn t = record(u, service, operator, number, amount, "SUCCESS");
        t.credit = true;
        return t;
    }

    /** The transactions of one user, newest first. */
    public synchronized List<Txn> transactionsOf(User u) {
        List<Txn> out = new ArrayList<>();
        for (Txn t : transactions) {
            if (t.customerId.equals(u.customerId)) out.add(t);
        }
        return out;
    }
}
