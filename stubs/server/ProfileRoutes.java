// Stand-in server (replaces the app's HTTP API server): profile, security and refer-and-earn endpoints (issue 9).
package server;

import java.util.Map;

import org.json.JSONObject;

/** The endpoints that the change PIN / password and refer-and-earn screens call. */
public final class ProfileRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("CHANGE_PIN", ProfileRoutes::changePin);
        routes.put("CHANGE_PASSWORD", ProfileRoutes::changePassword);
        routes.put("REFER_AND_EARN_URL", ProfileRoutes::referAndEarn);
        routes.put("REFER_URL", ProfileRoutes::referAndEarn);
    }

    /** The old PIN must match the caller's; the new one replaces it. */
    static Object changePin(Request r) {
        State.User u = r.user();
        if (u == null) return "PIN_CHANGE_FAILED";
        if (!u.pin.equals(r.p("old_pin"))) return "INVALID_OLD_PIN";
        if (r.p("new_pin").isEmpty()) return "PIN_CHANGE_FAILED";
        u.pin = r.p("new_pin");
        return "PIN_CHANGED";
    }

    /** The old password must match the caller's; the new one replaces it. */
    static Object changePassword(Request r) {
        State.User u = r.user();
        if (u == null) return "CUSTOMER_NOT_FOUND";
        if (!u.password.equals(r.p("old_password"))) return "INVALID_OLD_PASSWORD";
        if (r.p("new_password").length() < 8) return "PASSWORD_CHANGE_FAILED";
        u.password = r.p("new_password");
        return "PASSWORD_CHANGED";
    }

    /** The caller's own refer code. */
    static String referCode(State.User u) {
        return "SR" + u.mobile.substring(Math.max(0, u.mobile.length() - 6));
    }

    /**
     * The caller's refer code, how many registered with it (their registration's refer_code), and
     * the scheme's conditions (settings "refer.*" override the defaults).
     */
    static Object referAndEarn(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String code = referCode(u);
        int count = 0;
        for (State.User other : r.state.users.values()) {
            if (code.equalsIgnoreCase(other.extra.getOrDefault("refer_code", ""))) count++;
        }
        Map<String, String> s = r.state.settings;
        JSONObject conditions = new JSONObject()
                .put("max_refer", s.getOrDefault("refer.max_refer", "10"))
                .put("minimum_amount", s.getOrDefault("refer.minimum_amount", "500"))
                .put("refer_message", "Join me on the app and earn cashback on your first recharge.")
                .put("refer_condition", "The cashback is held until your referral's first recharge.")
                .put("refer_image", "images/refer.png")
                .put("cashback_amount", s.getOrDefault("refer.cashback_amount", "50.00"))
                .put("is_flat_percent", s.getOrDefault("refer.is_flat_percent", "2"));
        for (int level = 1; level <= 7; level++) {
            conditions.put("level_" + level, String.valueOf(Math.max(0, 60 - level * 10)));
        }
        return new JSONObject()
                .put("refer_code", code)
                .put("refer_count", String.valueOf(count))
                .put("refer_amount_freeze", s.getOrDefault("refer.freeze", "1"))
                .put("conditions", conditions);
    }
}
