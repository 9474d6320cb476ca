// Stand-in server (replaces the app's HTTP API server): home-part endpoints (bank account opening, premium upgrade).
package server;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The endpoints of the home screen's own pages that AccountRoutes does not answer. */
public final class HomeRoutes {

    /** Charge for the premium account, debited from the wallet on upgrade. */
    static final double PREMIUM_CHARGES = 499;

    public static void add(Map<String, Handler> routes) {
        routes.put("bankAccountList", r -> Data.array("bank_account_opening"));
        routes.put("PREMIUM_UPGRADE_INFO", HomeRoutes::premiumInfo);
        routes.put("UPGRADE_TO_PREMIUM", HomeRoutes::upgrade);
    }

    /** The premium account's conditions and its charge. */
    static Object premiumInfo(Request r) throws Exception {
        JSONArray upgrade = new JSONArray()
                .put(new JSONObject().put("info", "Lower charges on money transfer"))
                .put(new JSONObject().put("info", "Higher commission on recharges"));
        return new JSONObject().put("upgrade", upgrade)
                .put("charges", new JSONObject().put("premium_account", fmt(PREMIUM_CHARGES)));
    }

    /** Upgrade: status "1" once the charge is debited; "0" when already premium or the wallet is short. */
    static Object upgrade(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return new JSONObject().put("status", "0").put("message", "Session expired");
        synchronized (r.state) {
            if ("1".equals(u.extra.get("premium")))
                return new JSONObject().put("status", "0").put("message", "Account is already premium");
            if (u.balance < PREMIUM_CHARGES)
                return new JSONObject().put("status", "0").put("message", "Insufficient wallet balance");
            r.state.debit(u, "Premium Upgrade", "", u.mobile, PREMIUM_CHARGES);
            u.extra.put("premium", "1");
        }
        return new JSONObject().put("status", "1").put("message", "Your account is upgraded to premium");
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
