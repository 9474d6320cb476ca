// Stand-in server (replaces the app's HTTP API server): account endpoints (login, registration, PIN, OTP, support, balance).
package server;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The endpoints that the start, login, registration, PIN and home screens call. */
public final class AccountRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("LOGIN", AccountRoutes::login);
        routes.put("GOOGLE_LOGIN", AccountRoutes::googleLogin);
        routes.put("REGISTER", AccountRoutes::register);
        routes.put("FIREBASE_TOKEN_URL", AccountRoutes::firebaseToken);
        routes.put("VALIDATE_PIN", AccountRoutes::validatePin);
        routes.put("REGENERATE_TOKEN", AccountRoutes::regenerateToken);
        routes.put("FORGOT_PIN", AccountRoutes::forgotPin);
        routes.put("SET_PASSWORD", AccountRoutes::setPassword);
        routes.put("VERIFY_MOBILE", AccountRoutes::verifyMobile);
        routes.put("checkMobile", AccountRoutes::checkMobile);
        routes.put("CHECK_MOBILE", r -> r.state.byMobile(r.p("mobile")) == null ? "AVAILABLE" : "EXISTS");
        routes.put("CHECK_EMAIL", r -> byEmail(r.state, r.p("email")) == null ? "AVAILABLE" : "EXISTS");
        routes.put("sendEmailOtp", r -> byEmail(r.state, r.p("email")) == null ? "SUCCESS" : "FAILURE");
        routes.put("LOGIN_EMAIL_OTP", r -> emailOtp(r, true));
        routes.put("checkEmail", r -> emailOtp(r, false));
        routes.put("SEND_EMAIL_OTP", r -> emailOtp(r, false));
        routes.put("RESEND_EMAIL_OTP", r -> emailOtp(r, false));
        routes.put("PINCODE_DETAILS", AccountRoutes::pincode);
        routes.put("supportDetails", r -> Data.object("support"));
        routes.put("WALLET_BALANCE", AccountRoutes::walletBalance);
        routes.put("balanceUrl", AccountRoutes::walletBalance);
    }

    /** Mobile and password login: a status word on failure, the session on success. */
    static Object login(Request r) throws Exception {
        State.User u = r.state.byMobile(r.any("mobile_number", "mobile"));
        if (u == null) return "MOBILE_NOT_FOUND";
        if (!u.status.equals("ACTIVE")) return "ACCOUNT_DEACTIVE";
        if (!u.password.equals(r.p("password"))) return "INVALID_PASSWORD";
        JSONObject out = new JSONObject()
                .put("status", "SUCCESS")
                .put("customer_id", u.customerId)
                .put("token", r.state.login(u))
                .put("auth", u.loginOtp ? "1" : "0")
                .put("otp_type", u.otpType)
                .put("email", u.email);
        if (!u.firebaseToken.isEmpty()) out.put("firebase_token", u.firebaseToken);
        return out;
    }

    /** Login by the email of a Google account that registered before. */
    static Object googleLogin(Request r) throws Exception {
        State.User u = byEmail(r.state, r.p("email"));
        if (u == null || !u.status.equals("ACTIVE")) return "GOOGLE_LOGIN_FAILED";
        return new JSONObject().put("status", "1").put("customer_id", u.customerId)
                .put("token", r.state.login(u)).put("password", u.password);
    }

    /**
     * Registration form (it sends last_name): REGISTRATION_SUCCESS, or EMAIL_EXISTS /
     * REGISTRATION_FAILED. Google sign-up (no last_name): status "1" with the new session and a
     * password made for the account, or status "0".
     */
    static Object register(Request r) throws Exception {
        String mobile = r.p("mobile"), email = r.p("email");
        boolean form = r.params.containsKey("last_name");
        boolean taken = r.state.byMobile(mobile) != null;
        if (form) {
            if (!email.isEmpty() && byEmail(r.state, email) != null) return "EMAIL_EXISTS";
            if (taken || mobile.length() != 10 || r.p("first_name").isEmpty()) return "REGISTRATION_FAILED";
        } else if (taken || mobile.isEmpty() || (!email.isEmpty() && byEmail(r.state, email) != null)) {
            return new JSONObject().put("status", "0");
        }
        String password = form ? r.p("user_password") : r.state.newToken().substring(0, 10), pin = r.p("pin");
        if (form && password.isEmpty()) {
            // The form's credentials tab is hidden: the server makes the password and PIN and sends them as it sends OTPs.
            password = r.state.newToken().substring(0, 10);
            r.state.otps.put("password:" + mobile, password);
            pin = r.state.sendOtp("pin:" + mobile).substring(2);
            r.state.otps.put("pin:" + mobile, pin);
        }
        State.User u = r.state.addUser(mobile, password, pin);
        u.firstName = r.p("first_name");
        u.lastName = r.p("last_name");
        u.email = email;
        u.customerType = State.accountType(r.p("customer_type"));
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().matches("user_password|pin|password")) u.extra.put(e.getKey(), e.getValue());
        }
        if (form) return "REGISTRATION_SUCCESS";
        return new JSONObject().put("status", "1").put("customer_id", u.customerId)
                .put("token", r.state.login(u)).put("password", password);
    }

    /** Stores the device's push token for the logged-in user. */
    static Object firebaseToken(Request r) {
        State.User u = r.user();
        if (u == null) return "ERROR";
        u.firebaseToken = r.p("firebase_token");
        return "SUCCESS";
    }

    /** "2" for a wrong PIN, else SUCCESS with a fresh transaction token. */
    static Object validatePin(Request r) throws Exception {
        State.User u = r.user();
        if (u == null || u.pin == null || !u.pin.equals(r.p("pin"))) return "2";
        return new JSONObject().put("status", "SUCCESS").put("token", r.state.newToken());
    }

    /** After the device's fingerprint check: a fresh transaction token. */
    static Object regenerateToken(Request r) throws Exception {
        if (r.user() == null || !r.p("regenerate_token").equals("1")) return new JSONObject().put("status", "FAILED");
        return new JSONObject().put("status", "FINGERPRINT_SUCCESS").put("token", r.state.newToken());
    }

    /** Sends a new PIN by SMS to the logged-in user's mobile (recorded as an OTP under "pin:" + mobile). */
    static Object forgotPin(Request r) {
        State.User u = r.user();
        if (u == null) return "OTP_FAILED";
        u.pin = r.state.sendOtp("pin:" + u.mobile).substring(2);
        r.state.otps.put("pin:" + u.mobile, u.pin);
        return "OTP_SENT";
    }

    /** New password after the mobile was verified: "1" done, "2" no such account. */
    static Object setPassword(Request r) {
        State.User u = r.state.byMobile(r.any("mobile_number", "mobile"));
        String pw = r.p("new_password");
        if (u == null || pw.length() < 8) return "2";
        u.password = pw;
        return "1";
    }

    /** Forgot password: is an account registered with this mobile? */
    static Object verifyMobile(Request r) {
        return r.state.byMobile(r.p("mobile")) == null ? "NOT_REGISTERED" : "REGISTERED";
    }

    /** Sign-up: SUCCESS (and an OTP sent) when the mobile is free, FAILURE when it is taken. */
    static Object checkMobile(Request r) {
        String mobile = r.any("mobile", "mobile_number");
        if (mobile.length() != 10 || r.state.byMobile(mobile) != null) return "FAILURE";
        r.state.sendOtp(mobile);
        return "SUCCESS";
    }

    /**
     * Email OTP (the app compares the code it is sent back): "2" no email, "1" not an email, "3"
     * no account has it (when one must), else the OTP sent.
     */
    static Object emailOtp(Request r, boolean account) {
        String email = r.p("email").trim();
        if (email.isEmpty()) return "2";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "1";
        if (account && byEmail(r.state, email) == null) return "3";
        return r.state.sendOtp(email);
    }

    /** Taluka, district and state of a pincode in data/pincodes.json, or INVALID_PINCODE. */
    static Object pincode(Request r) throws Exception {
        JSONArray all = Data.array("pincodes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("pincode").equals(r.p("pincode").trim())) return p;
        }
        return "INVALID_PINCODE";
    }

    /** Main and AEPS wallet of the logged-in user, with today's sale and commission from its transactions. */
    static Object walletBalance(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date());
        double sale = 0, commission = 0;
        for (State.Txn t : r.state.transactionsOf(u)) {
            if (!t.time.startsWith(today) || !t.status.equals("SUCCESS")) continue;
            if (!t.credit) sale += t.amount;
            String c = t.extra.get("commission");
            if (c != null) commission += Double.parseDouble(c);
        }
        return new JSONObject()
                .put("status", "SUCCESS")
                .put("balance", money(u.balance))
                .put("aeps_wallet_balance", money(u.aepsBalance))
                .put("sale", money(sale))
                .put("commission", money(commission));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static State.User byEmail(State s, String email) {
        synchronized (s) {
            for (State.User u : s.users.values()) {
                if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
            }
        }
        return null;
    }
}
