// Stand-in server (replaces the app's HTTP API server): banking service activation endpoints.
package server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activation requests for DMT (request_type 1), AEPS (2) and micro ATM (3) are kept in the table
 * "activation_requests", one row per user and type. ACTIVATION_REQUEST with a request_type files
 * one; without one it answers which types the caller has on file. A user's AEPS registration is
 * active once the AePS service is on and an AEPS request is on file (as HOME_DETAILS' aeps_status).
 */
public final class ActivationRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("ACTIVATION_REQUEST", ActivationRoutes::request);
        routes.put("ACTIVATION_CHARGES", r -> new JSONObject().put("dmt_activation", "0").put("pan_verification", "107")
                .put("aeps_activation", "0").put("paypsrint_matm", "0"));
        routes.put("aepsCheckUrl", r -> AEPSRoutes.aepsActive(r, r.user()) ? "1" : "0");
    }

    static Object request(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String type = r.p("request_type");
        if (!type.isEmpty()) {
            if (!filed(r, u, type)) {
                Map<String, Object> row = new HashMap<>();
                row.put("customer", u.customerId);
                row.put("type", type);
                r.state.table("activation_requests").add(row);
            }
            return "SUCCESS";
        }
        return new JSONObject().put("dmt_request", filed(r, u, "1") ? "1" : "0")
                .put("aeps_request", filed(r, u, "2") ? "1" : "0").put("matm_request", filed(r, u, "3") ? "1" : "0");
    }

    static boolean filed(Request r, State.User u, String type) {
        for (Map<String, Object> row : r.state.table("activation_requests")) {
            if (u.customerId.equals(row.get("customer")) && type.equals(row.get("type"))) return true;
        }
        return false;
    }
}
