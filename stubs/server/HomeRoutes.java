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
        routes.put("HOME_DETAILS", HomeRoutes::homeDetails);
        routes.put("WHATSAPP_SUPPORT", r -> Data.object("support"));
        routes.put("SERVICE_LINKS", r -> new JSONObject().put("pan", "https://example.com/pan").put("insurance", "https://example.com/insurance"));
        routes.put("referDetails", ProfileRoutes::referAndEarn);
        routes.put("CUSTOMER_REGISTRATION", HomeRoutes::customerRegistration);
        routes.put("OFFERS", r -> Data.object("offers").getJSONArray("cashback"));
        routes.put("PROMOCODES", r -> Data.object("offers").getJSONArray("promocodes"));
        routes.put("REFER_AND_EARN", r -> new JSONObject().put("conditions", Data.object("offers").getJSONObject("refer")));
        routes.put("OFFER_REQUEST", HomeRoutes::addMoneyOptions);
        routes.put("ADD_MONEY_OPTIONS", HomeRoutes::addMoneyOptions);
    }

    /** The ways of adding money the offer and home screens list: UPI, UPI apps and the gateway's methods; vpa: the caller's own UPI ID. */
    static Object addMoneyOptions(Request r) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"upi", "upi_apps", "pgw_status", "pgw_netbanking", "pgw_upi", "pgw_debit_card",
                "pgw_credit_card", "pgw_wallet", "upi_gateway", "cashfree_vpa"}) o.put(k, "1");
        o.put("upi_msg", "Add money by UPI").put("upi_app_msg", "Pay with any UPI app")
                .put("pgw_msg", "Cards, net banking and wallets").put("pg_cc_message", "Credit card")
                .put("pg_dc_message", "Debit card").put("pg_nb_message", "Net banking")
                .put("pg_upi_message", "UPI through the gateway").put("pg_wallet_message", "Wallets")
                .put("upi_gateway_msg", "UPI gateway").put("cashfree_vpa_msg", "Pay to the virtual UPI id")
                .put("vpa", WalletRoutes.vpa(r.user()));
        return o;
    }

    /** Customer sign-up after both OTPs: SUCCESS with the account stored, FAILURE when the mobile or email is taken. */
    static Object customerRegistration(Request r) {
        String mobile = r.p("mobile"), email = r.p("email");
        synchronized (r.state) {
            if (mobile.length() != 10 || r.state.byMobile(mobile) != null || r.p("first_name").isEmpty()) return "FAILURE";
            for (State.User other : r.state.users.values()) if (!email.isEmpty() && email.equalsIgnoreCase(other.email)) return "FAILURE";
            State.User u = r.state.addUser(mobile, "", "");
            u.firstName = r.p("first_name");
            u.lastName = r.p("last_name");
            u.email = email;
            u.customerType = "5".equals(r.p("customer_type")) ? "Retailer" : "Customer";
            for (String k : new String[]{"business_name", "date_of_birth", "address", "village", "pincode", "taluka", "district", "state", "refer_code"})
                if (!r.p(k).isEmpty()) u.extra.put(k, r.p(k));
        }
        return "SUCCESS";
    }

    /** The user's own flags in customer_details, by the service name each one stands for. */
    static final String[][] FLAGS = {{"money_transfer_status", "DMT"}, {"teldevik_dmt", "TELDEVIK_DMT"},
            {"aeps_status", "AePS"}, {"teldevik_aeps", "TELDEVIK_AEPS"}, {"teldevik_matm", "MATM"}};

    /**
     * The home screen's data: the caller's details with its own flags (aeps_status "1" only once an AEPS
     * activation request is on file), its services on and off, news, referral and sliders.
     */
    static Object homeDetails(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "ERROR";
        JSONObject customer = new JSONObject()
                .put("first_name", u.firstName).put("last_name", u.lastName)
                .put("customer_display_id", u.displayId()).put("mobile", u.mobile)
                .put("customer_type", u.typeCode()).put("email", u.email);
        java.util.List<String> flags = new java.util.ArrayList<>();
        for (String[] f : FLAGS) {
            boolean on = u.services.contains(f[1]) && (!f[1].equals("AePS") || ActivationRoutes.filed(r, u, "2"));
            customer.put(f[0], on ? "1" : "0");
            flags.add(f[1]);
        }
        JSONArray services = new JSONArray();
        for (String s : State.SERVICES) if (!flags.contains(s) && !s.equals("Refer & Earn"))
            services.put(new JSONObject().put("service", s).put("status", u.services.contains(s) ? "1" : "0"));
        JSONArray news = new JSONArray()
                .put(new JSONObject().put("alert_type", "1").put("html_code", "<b>Welcome</b> to the new app"))
                .put(new JSONObject().put("alert_type", "1").put("html_code", "Electricity bills now with instant receipts"));
        JSONArray sliders = new JSONArray()
                .put(new JSONObject().put("slider_image", "slider1.png"))
                .put(new JSONObject().put("slider_image", "slider2.png"));
        return new JSONObject().put("status", "SUCCESS").put("customer_details", customer)
                .put("notifications", news).put("services", services)
                .put("refer_earn", new JSONObject().put("status", u.services.contains("Refer & Earn") ? "1" : "0")).put("sliders", sliders);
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
