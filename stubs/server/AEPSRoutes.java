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

    static Object checkStatus(Request r) throws Exception {
        for (Map<String, Object> row : r.state.table("aeps_transactions")) {
            if (String.valueOf(row.get("id")).equals(r.p("id")) || String.valueOf(row.get("txn_id")).equals(r.p("txn_id"))) {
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
}
