// Stand-in server (replaces the app's HTTP API server): the route table.
package server;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table: endpoint name (the ApiUrls constant's name, which is the URL's path) -> handler.
 *
 * To add a part's endpoints: write stubs/server/PartRoutes.java (package server) with
 *
 *     public static void add(Map<String, Handler> routes) {
 *         routes.put("RECHARGE_URL", PartRoutes::recharge);   // name of the ApiUrls constant
 *     }
 *     static Object recharge(Request r) { ... }               // r.p("amount"), r.user(), r.state
 *
 * and register it here with ONE line above the marker below. A handler returns the reply body:
 * the status word (ResponseStatus name) or JSON the caller reads, computed from the request and the
 * state (State: users, wallets, transactions, fund requests, OTPs, and state.table(name) for a
 * part's own records). Lists the app shows come from data files: Data.array("operators") reads
 * stubs/server/data/operators.json. A later line's put replaces an earlier one for the same name.
 */
public final class Routes {

    static Map<String, Handler> build() {
        Map<String, Handler> routes = new HashMap<>();
        AccountRoutes.add(routes);
        DMTRoutes.add(routes);
        AEPSRoutes.add(routes);
        ReportRoutes.add(routes);
        WalletRoutes.add(routes);
        RechargeRoutes.add(routes);
        HomeRoutes.add(routes);
        ProfileRoutes.add(routes);
        MemberRoutes.add(routes);
        ShopRoutes.add(routes);
        ActivationRoutes.add(routes);
        DMTProviderRoutes.add(routes);
        SoapAEPSRoutes.add(routes);
        // parts: one line each above this marker, e.g. RechargeRoutes.add(routes);
        return routes;
    }
}
