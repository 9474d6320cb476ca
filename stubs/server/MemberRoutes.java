// Stand-in server (replaces the app's HTTP API server): member services endpoints (verify a new member's mobile and email, packages, registration under the caller).
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The endpoints of the member screens (issue 10: other_services). */
public final class MemberRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("SEND_OTP", r -> r.state.byMobile(r.p("mobile")) == null ? "MOBILE_NOT_REGISTERED" : "MOBILE_REGISTERED");
        routes.put("RESEND_MOBILE_OTP", r -> r.p("mobile").length() != 10 ? "1" : r.state.sendOtp(r.p("mobile")));
        routes.put("CHECK_EMAIL_EXISTS", r -> AccountRoutes.byEmail(r.state, r.p("email").trim()) == null ? "EMAIL_AVAILABLE" : "EMAIL_ALREADY_EXISTS");
        routes.put("packagesByType", r -> packagesOf(r.state, r.p("type")));
        routes.put("PACKAGE_LIST", MemberRoutes::packageList);
        routes.put("pincodeDetails", r -> found(AccountRoutes.pincode(r), "NOT_FOUND"));
        routes.put("PINCODE_LOOKUP", AccountRoutes::pincode);
        routes.put("memberRegistration", r -> register(r, "ALREADY_EXISTS"));
        routes.put("MEMBER_REGISTER", r -> register(r, "EMAIL_EXISTS"));
    }

    static Object found(Object reply, String missing) {
        return reply instanceof String ? missing : reply;
    }

    /** Every package (data/packages.json, then the ones created here), each with its customer_type. */
    static JSONArray packages(State s) throws Exception {
        JSONArray all = Data.array("packages");
        synchronized (s) {
            for (Map<String, Object> p : s.table("packages")) all.put(new JSONObject(p));
        }
        return all;
    }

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
                .put("limit", new JSONObject().put("package_limit", "10").put("package_count", String.valueOf(all.length())));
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
        u.customerType = type.equals("6") ? "Customer" : type.equals("4") ? "Distributor" : "Retailer";
        for (Map.Entry<String, String> e : r.params.entrySet()) u.extra.put(e.getKey(), e.getValue());
        State.User upline = r.user();
        if (upline != null) u.extra.put("upline_id", upline.customerId);
        return "SUCCESS";
    }
}
