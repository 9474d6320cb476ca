// Stand-in server (replaces the app's HTTP API server): recharge, bill and service endpoints.
package server;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints of the recharge screens: operator and circle lists, operator lookup by number,
 * plans, commission, recent recharges and the recharge itself (which debits the wallet). Lists
 * come from data/recharge.json.
 */
public final class RechargeRoutes {

    /** Transaction status codes as the app reads them (app.core.TransactionStatus). */
    static final String SUCCESS = "1", FAILED = "2";

    public static void add(Map<String, Handler> routes) {
        routes.put("PREPAID_OPERATORS_URL", r -> operators("1"));
        routes.put("POSTPAID_OPERATORS_URL", r -> operators("2"));
        routes.put("CIRCLE_LIST", r -> Data.object("recharge").getJSONArray("circles"));
        routes.put("LOOKUP_OPERATOR_URL", RechargeRoutes::lookupOperator);
        routes.put("FETCH_PLAN_RECORDS", RechargeRoutes::planRecords);
        routes.put("CASHBACK_URL", RechargeRoutes::commission);
        routes.put("RECENT_RECHARGES", RechargeRoutes::recentRecharges);
        routes.put("mobileRecharge", RechargeRoutes::mobileRecharge);
        routes.put("HEAVY_REFRESH_OPERATORS", r -> operators("3"));
        routes.put("WRONG_RECHARGE_OPERATORS", r -> operators("3"));
        routes.put("HEAVY_REFRESH", RechargeRoutes::heavyRefresh);
        routes.put("heavyRefresh", RechargeRoutes::heavyRefresh);
        routes.put("DTH_PLANS", RechargeRoutes::dthPlans);
        routes.put("DTH_PLAN_IMAGE", r -> Data.object("recharge").getJSONObject("dth_plan_images").optString(r.p("operator_id")));
        routes.put("paymentOptions", RechargeRoutes::paymentOptions);
        routes.put("PAYMENT_OPTIONS", RechargeRoutes::paymentOptions);
        routes.put("v3", RechargeRoutes::dthChannels);
        routes.put("DTH_WRONG_RECHARGE_SUBMIT", RechargeRoutes::wrongRechargeSubmit);
        routes.put("WRONG_RECHARGE_COUNT", RechargeRoutes::wrongRechargeCount);
        routes.put("WRONG_RECHARGE_LIST", RechargeRoutes::wrongRechargeList);
        routes.put("DTH_OPERATORS", r -> operators("3"));
        routes.put("COMMISSION", RechargeRoutes::commission);
        routes.put("DTH_CUSTOMER_INFO", RechargeRoutes::dthCustomerInfo);
        routes.put("DTH_RECHARGE", RechargeRoutes::dthRecharge);
        routes.put("OPERATOR_LIST_URL", r -> Data.object("recharge").getJSONArray("bill_providers"));
        routes.put("INSURANCE_OPERATORS", r -> operators("8"));
        routes.put("LANDLINE_OPERATORS", r -> operators("5"));
        routes.put("RECHARGE_SETTINGS_URL", r -> new JSONObject().put("circle_show", "1").put("operator_check", "1"));
        routes.put("OPERATOR_LOOKUP_URL", RechargeRoutes::lookupOperator);
        routes.put("MOBILE_PLANS_URL", RechargeRoutes::mobilePlans);
        routes.put("MOBILE_PLANS", RechargeRoutes::mobilePlansByType);
        routes.put("operatorList", r -> operators("3"));
        routes.put("dthOperators", r -> operators("3"));
        routes.put("dthCustomerInfo", RechargeRoutes::dthIdOfMobile);
        routes.put("PROMOCODE_LIST", r -> Data.object("recharge").getJSONArray("promocodes"));
        routes.put("CHECK_PROMOCODE", r -> promocodeCashback(r.p("promocode_id"), r.p("operator_id"), r.num("amount")) < 0 ? "PROMOCODE_NOT_APPLICABLE" : "PROMOCODE_APPLICABLE");
        routes.put("SERVICE_OPERATORS", r -> Data.object("recharge").getJSONObject("services").getJSONObject(r.p("service_id")).getJSONArray("operators"));
        routes.put("OPERATOR_DETAILS", RechargeRoutes::serviceOperatorDetails);
        routes.put("SERVICE_REQUEST", RechargeRoutes::serviceRequest);
        routes.put("FASTAG_OPERATORS_URL", r -> Data.object("recharge").getJSONObject("services").getJSONObject("19").getJSONArray("operators"));
        routes.put("RECHARGE_URL", RechargeRoutes::rechargeAnyOperator);
        routes.put("WATER_OPERATORS", r -> serviceOperators("14"));
        routes.put("METRO_OPERATORS", r -> serviceOperators("20"));
        routes.put("OPERATOR_LIST", r -> { JSONArray out = serviceOperators("12"); JSONArray more = serviceOperators("10");
            for (int i = 0; i < more.length(); i++) out.put(more.get(i)); return out; });
        routes.put("OPERATORS", r -> serviceOperators("21"));
        routes.put("BILL_PAYMENT", RechargeRoutes::rechargeAnyOperator);
        routes.put("METRO_RECHARGE", RechargeRoutes::rechargeAnyOperator);
        routes.put("SUBMIT_RECHARGE", RechargeRoutes::rechargeAnyOperator);
        routes.put("RECHARGE", RechargeRoutes::rechargeAnyOperator);
        routes.put("LOAN_SUBMIT", r -> { r.params.put("number", r.p("loan_number")); return rechargeAnyOperator(r); });
        routes.put("SET_TOP_BOXES", r -> listOf("set_top_boxes", r.p("operator_id")));
        routes.put("BOX_PACKAGES", r -> listOf("box_packages", r.p("box_id")));
        routes.put("VIP_NUMBER_LIST", r -> Data.object("recharge").getJSONArray("vip_numbers"));
        routes.put("BILLING_UNITS", r -> Data.object("recharge").getJSONArray("billing_units"));
        routes.put("BILLING_UNIT_URL", r -> Data.object("recharge").getJSONArray("billing_units"));
        routes.put("STATE_LIST", r -> Data.object("recharge").getJSONArray("states"));
        routes.put("operatorCheckSetting", r -> new JSONObject().put("dth_operator_checking", "1"));
        routes.put("operatorCheck", RechargeRoutes::dthOperatorCheck);
        routes.put("customerInfo", RechargeRoutes::dthCustomerRows);
        routes.put("RECENT_RECHARGE_URL", r -> operators("15"));
        routes.put("UTILITIES_OPERATORS_URL", r -> operators("16"));
        routes.put("GOOGLE_PLAY_RECHARGE_URL", r -> payBill(r, "Google Play", "15", "number", "operator_id", "amount"));
        routes.put("SUBMIT_RECHARGE_URL", r -> payBill(r, "Utilities Payments", "16", "number", "operator_id", "amount"));
        routes.put("BILL_FETCH_URL", RechargeRoutes::billFetch);
        routes.put("ELECTRICITY_OPERATORS", r -> operators("6"));
        routes.put("OPERATOR_PARAMETERS", RechargeRoutes::electricityParameters);
        routes.put("BILL_FETCH", r -> r.params.containsKey("parameteres") ? euronetBill(r) : billInfo(r));
        routes.put("FETCH_BILL", RechargeRoutes::allERechargeBill);
        routes.put("FASTAG_INFO_URL", RechargeRoutes::billInfo);
        routes.put("VIEW_BILL_URL", RechargeRoutes::viewBill);
        routes.put("INSURANCE_INFO", r -> new JSONObject().put("status", "1").put("message", "Policy found"));
        routes.put("ELECTRICITY_PAYMENT_URL", r -> payBill(r, "Electricity", "6", "electricity_number", "electricity_operator", "electricity_amount"));
        routes.put("GAS_RECHARGE", r -> payBill(r, "Gas", "7", "gas_number", "gas_operator", "gas_amount"));
        routes.put("LANDLINE_RECHARGE", r -> payBill(r, "Landline", "5", "landline_number", "landline_operator", "landline_amount"));
        routes.put("INSURANCE_RECHARGE", r -> payBill(r, "Insurance", "8", "insurance_number", "insurance_operator", "insurance_amount"));
    }

    static JSONArray operators(String serviceType) throws Exception {
        return Data.object("recharge").getJSONObject("operators").getJSONArray(serviceType);
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    /** Operator and circle of a mobile number, from its first two digits; RECORD_NOT_FOUND else. */
    static Object lookupOperator(Request r) throws Exception {
        JSONObject data = Data.object("recharge");
        String number = r.p("number");
        JSONArray lookup = data.getJSONArray("lookup");
        for (int i = 0; i < lookup.length(); i++) {
            JSONObject l = lookup.getJSONObject(i);
            if (number.length() == 10 && number.startsWith(l.getString("prefix"))) {
                JSONObject op = find(operators(r.p("service_type").isEmpty() ? "1" : r.p("service_type")), "operator_id", l.getString("operator_id"));
                JSONObject circle = find(data.getJSONArray("circles"), "circle_id", l.getString("circle_id"));
                if (op == null || circle == null) break;
                return new JSONObject().put("operator_id", op.getString("operator_id")).put("operator_name", op.getString("operator_name"))
                        .put("circle_id", circle.getString("circle_id")).put("circle_name", circle.getString("circle_name"));
            }
        }
        return "RECORD_NOT_FOUND";
    }

    /** The plans of an operator: {"records": [{"rs", "desc"}]}. */
    static Object planRecords(Request r) throws Exception {
        JSONObject plans = Data.object("recharge").getJSONObject("plans");
        String op = r.p("operator");
        return new JSONObject().put("records", plans.has(op) ? plans.getJSONArray(op) : new JSONArray());
    }

    /** The plans of an operator as {"status": "1", "data": [{"amount", "benefit"}]}, "0" when none. */
    static Object mobilePlans(Request r) throws Exception {
        JSONObject plans = Data.object("recharge").getJSONObject("plans");
        String op = r.p("operator_id");
        if (!plans.has(op)) return new JSONObject().put("status", "0").put("message", "No plans found");
        JSONArray out = new JSONArray();
        JSONArray list = plans.getJSONArray(op);
        for (int i = 0; i < list.length(); i++) {
            out.put(new JSONObject().put("amount", list.getJSONObject(i).getString("rs")).put("benefit", list.getJSONObject(i).getString("desc")));
        }
        return new JSONObject().put("status", "1").put("data", out);
    }

    /** The cashback a promocode gives on an operator's amount (flat or percent), -1 when it does not apply. */
    static double promocodeCashback(String promocodeId, String operatorId, double amount) throws Exception {
        JSONObject p = find(Data.object("recharge").getJSONArray("promocodes"), "promocode_id", promocodeId);
        if (p == null || amount < p.getDouble("min_amount") || find(p.getJSONArray("operators"), "operator_id", operatorId) == null) return -1;
        return p.getString("cashback_type").equals("PERCENT") ? Math.round(amount * p.getDouble("cashback")) / 100.0 : p.getDouble("cashback");
    }

    /** The plans of an operator grouped by type: {"status": "1", "records": {type: [{"rs", "desc", "validity"}]}}. */
    static Object mobilePlansByType(Request r) throws Exception {
        JSONObject plans = Data.object("recharge").getJSONObject("plans");
        String op = r.any("operator_id", "operator");
        if (!plans.has(op)) return new JSONObject().put("status", "0").put("message", "No plans found");
        JSONObject records = new JSONObject();
        JSONArray list = plans.getJSONArray(op);
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            if (!records.has(p.getString("type"))) records.put(p.getString("type"), new JSONArray());
            records.getJSONArray(p.getString("type")).put(new JSONObject().put("rs", p.getString("rs")).put("desc", p.getString("desc")).put("validity", p.getString("validity")));
        }
        return new JSONObject().put("status", "1").put("records", records);
    }

    /** The commission the user earns on an amount: status "1" and the amount, or "0" and why not. */
    static Object commission(Request r) throws Exception {
        double amount = r.num("amount");
        if (amount <= 0) return new JSONObject().put("status", "0").put("message", "Invalid amount");
        return new JSONObject().put("status", "1").put("message", String.format(Locale.ROOT, "%.2f", commissionOn(amount)));
    }

    /** The commission on an amount: data/recharge.json's commission_percent of it. */
    static double commissionOn(double amount) throws Exception {
        return amount * Data.object("recharge").getDouble("commission_percent") / 100;
    }

    /**
     * Debits a recharge or bill paid and records its commission; for a member (extra upline_id) the
     * commission his package gives him on the operator where EditCommission set one (else the whole
     * commission), and his upline's share, the rest (upline_commission). Null when the balance is too low.
     */
    static State.Txn pay(Request r, State.User u, String service, JSONObject op, String number, double amount) throws Exception {
        State.Txn t = r.state.debit(u, service, op.getString("operator_name"), number, amount);
        if (t == null) return null;
        double commission = commissionOn(amount), given = commission;
        if (u.extra.containsKey("upline_id")) {
            for (Map<String, Object> d : r.state.table("package_details:" + u.extra.get("package_id"))) {
                if (!d.containsKey("edited") || !d.get("operator_id").equals(op.getString("operator_id")) || !d.get("type").equals("COMMISSION")) continue;
                double v = Double.parseDouble((String) d.get("commission_surcharge"));
                given = d.get("is_flat_percent").equals("PERCENT") ? amount * v / 100 : v;
            }
            t.extra.put("upline_commission", ReportRoutes.money(commission - given));
        }
        t.extra.put("commission", ReportRoutes.money(given));
        return t;
    }

    /** The user's last recharges of one service type, newest first (at most 5). */
    static Object recentRecharges(Request r) throws Exception {
        JSONArray out = new JSONArray();
        State.User u = r.user();
        if (u == null) return out;
        for (State.Txn t : r.state.transactionsOf(u)) {
            if (!r.p("service_type").equals(t.extra.get("service_type"))) continue;
            out.put(new JSONObject().put("operator_id", t.extra.get("operator_id")).put("operator_name", t.operator)
                    .put("number", t.number).put("recharge_amount", String.format(Locale.ROOT, "%.2f", t.amount))
                    .put("recharge_date", t.time).put("status", t.status.equals("SUCCESS") ? SUCCESS : FAILED)
                    .put("recharge_id", t.id).put("icon", t.extra.getOrDefault("icon", "")));
            if (out.length() == 5) break;
        }
        return out;
    }

    /** A prepaid or postpaid recharge: debits the wallet and records it; a status word. */
    static Object mobileRecharge(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String serviceType = r.p("mobile_service_type");
        JSONObject op = find(operators(serviceType.equals("2") ? "2" : "1"), "operator_id", r.p("mobile_operator"));
        double amount = r.num("amount");
        if (op == null) return "OPERATOR_NOT_ACTIVE";
        if (r.p("mobile").length() != 10) return "INVALID_REQUEST";
        if (amount <= 0) return "INVALID_AMOUNT";
        State.Txn t = pay(r, u, serviceType.equals("2") ? "Postpaid-Mobile" : "Prepaid-Mobile", op, r.p("mobile"), amount);
        if (t == null) return "LOW_BALANCE";
        t.extra.put("transaction_type", "RECHARGE");
        t.extra.put("service_type", serviceType);
        t.extra.put("operator_id", op.getString("operator_id"));
        t.extra.put("icon", op.getString("icon"));
        t.extra.put("circle_id", r.p("circle"));
        double cashback = promocodeCashback(r.p("promocode_id"), op.getString("operator_id"), amount);
        if (cashback > 0) r.state.credit(u, "Promocode Cashback", op.getString("operator_name"), r.p("mobile"), cashback).extra.put("cashback", ReportRoutes.money(cashback));
        return "SUCCESS";
    }

    /** The entry of a data/recharge.json list ("dth_customers", unpaid "bills") with that operator and number, or null. */
    static JSONObject ofNumber(String list, String operatorId, String number) throws Exception {
        JSONArray rows = Data.object("recharge").getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            if (c.getString("operator_id").equals(operatorId) && c.getString("number").equals(number)) return c;
        }
        return null;
    }

    /** Re-sends a DTH connection's signal: status "1" with the customer, or "0" and why not. */
    static Object heavyRefresh(Request r) throws Exception {
        JSONObject c = ofNumber("dth_customers", r.p("operator_id"), r.p("number"));
        if (c == null) return new JSONObject().put("status", "0").put("message", "Customer number not found");
        return new JSONObject().put("status", "1").put("desc", "Heavy refresh request accepted")
                .put("customerName", c.getString("name"));
    }

    /**
     * Reports a recharge made to a wrong number: SUCCESS when the user recharged that number with
     * that operator (the request is kept in table wrong_recharges), "3" when no such recharge exists.
     */
    static Object wrongRechargeSubmit(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String operatorId = r.p("operator_id"), wrong = r.p("incorrect_number");
        State.Txn found = null;
        for (State.Txn t : r.state.transactionsOf(u)) {
            if (wrong.equals(t.number) && operatorId.equals(t.extra.get("operator_id"))) {
                found = t;
                break;
            }
        }
        if (found == null) return "3";
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("id", r.state.newId("WR"));
        row.put("customer_id", u.customerId);
        row.put("operator_id", operatorId);
        row.put("incorrect_number", wrong);
        row.put("correct_number", r.p("correct_number"));
        row.put("description", r.p("description"));
        row.put("recharge_id", found.id);
        row.put("status", "PROCESSING");
        row.put("admin_remark", "");
        row.put("created_at", found.time);
        r.state.table("wrong_recharges").add(row);
        return "SUCCESS";
    }

    /** A DTH connection's details, its last recharge taken from the recorded ones; RECORD_NOT_FOUND else. */
    static Object dthCustomerInfo(Request r) throws Exception {
        JSONObject c = ofNumber("dth_customers", r.p("operator"), r.p("number"));
        if (c == null) return "RECORD_NOT_FOUND";
        String last = "0", lastDate = "";
        for (State.Txn t : r.state.transactions) {
            if (t.number.equals(r.p("number")) && r.p("operator").equals(t.extra.get("operator_id"))) {
                last = String.format(Locale.ROOT, "%.2f", t.amount);
                lastDate = t.time;
            }
        }
        return new JSONObject().put("status", "true").put("customer_name", c.getString("name"))
                .put("plan_details", c.getString("plan")).put("monthly_plan", c.getString("monthly_plan"))
                .put("account_balance", c.getString("balance")).put("next_due", c.getString("next_due"))
                .put("last_recharge", last).put("last_recharge_date", lastDate);
    }

    /** The DTH operator of a customer number: status "1" and operator_id, or "0". */
    static Object dthOperatorCheck(Request r) throws Exception {
        JSONArray customers = Data.object("recharge").getJSONArray("dth_customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            if (c.getString("number").equals(r.p("number"))) return new JSONObject().put("status", "1").put("operator_id", c.getString("operator_id"));
        }
        return new JSONObject().put("status", "0").put("message", "Operator not found");
    }

    /** A DTH connection as rows to show (each key but status), the monthly amount under "amount". */
    static Object dthCustomerRows(Request r) throws Exception {
        JSONObject c = ofNumber("dth_customers", r.p("operator_id"), r.p("number"));
        if (c == null) return "RECORD_NOT_FOUND";
        return new JSONObject().put("status", "true").put("customer_name", c.getString("name")).put("plan", c.getString("plan"))
                .put("balance", c.getString("balance")).put("next_due", c.getString("next_due")).put("amount", c.getString("monthly_plan"));
    }

    /** The DTH customer id registered with a mobile number at an operator, or "desc" saying none is. */
    static Object dthIdOfMobile(Request r) throws Exception {
        JSONArray customers = Data.object("recharge").getJSONArray("dth_customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            if (c.getString("operator_id").equals(r.p("operator_id")) && c.getString("mobile").equals(r.p("number"))) {
                return new JSONObject().put("status", "1").put("message", new JSONArray().put(new JSONObject().put("status", "1")
                        .put("Custmerid", c.getString("number")).put("customerName", c.getString("name"))));
            }
        }
        return new JSONObject().put("status", "1").put("message", new JSONArray().put(new JSONObject().put("status", "0")
                .put("desc", "No DTH connection registered with this number")));
    }

    /** A DTH recharge: debits the wallet and records it (service type 4); a status word. */
    static Object dthRecharge(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        JSONObject op = find(operators("3"), "operator_id", r.p("dth_operator"));
        double amount = r.num("dth_amount");
        if (op == null) return "OPERATOR_NOT_ACTIVE";
        if (r.p("dth_number").isEmpty() || amount <= 0) return "INVALID_AMOUNT";
        State.Txn t = pay(r, u, "DTH", op, r.p("dth_number"), amount);
        if (t == null) return "LOW_BALANCE";
        t.extra.put("transaction_type", "RECHARGE");
        t.extra.put("service_type", "4");
        t.extra.put("operator_id", op.getString("operator_id"));
        t.extra.put("icon", op.getString("icon"));
        return "SUCCESS";
    }

    /** An electricity bill: status SUCCESS and the bill, or status FAILURE when none is due. */
    static Object billFetch(Request r) throws Exception {
        JSONObject b = ofNumber("bills", r.p("operator_id"), r.p("consumer_number"));
        if (b == null) return new JSONObject().put("status", "FAILURE").put("message", "Bill not found");
        return new JSONObject().put("status", "SUCCESS").put("bill", new JSONObject().put("consumer_number", r.p("consumer_number"))
                .put("billing_unit", r.p("validator")).put("due_date", b.getString("due_date")).put("amount", b.getString("amount"))
                .put("name", b.getString("name")).put("validator3", ""));
    }

    /** The fields an electricity provider asks for: the consumer number, and "BU" (billing unit) where its validator2 is "1". */
    static Object electricityParameters(Request r) throws Exception {
        JSONObject op = find(Data.object("recharge").getJSONArray("bill_providers"), "operator_id", r.p("operator_id"));
        if (op == null) return new JSONObject().put("status", "0").put("message", "Operator not found");
        JSONArray params = new JSONArray().put(new JSONObject().put("paramName", "Consumer Number"));
        if (op.getString("validator2").equals("1")) params.put(new JSONObject().put("paramName", "BU"));
        return new JSONObject().put("status", "1").put("message", "Parameters found").put("param_details", params);
    }

    /** The bill of the consumer number that heads the "parameteres" list sent, or null. */
    static JSONObject billOfParameters(Request r) throws Exception {
        JSONArray parameters = new JSONArray(r.p("parameteres").isEmpty() ? "[]" : r.p("parameteres"));
        return parameters.length() == 0 ? null : ofNumber("bills", r.p("operator_id"), parameters.getString(0));
    }

    /** ElectricityEuronet's bill: status SUCCESS with the bill (amount in paise) and fresh references, or FAILURE. */
    static Object euronetBill(Request r) throws Exception {
        JSONObject b = billOfParameters(r);
        if (b == null) return new JSONObject().put("status", "FAILURE").put("message", "Bill not found");
        JSONObject detail = new JSONObject().put("AdditionalAmount", new JSONArray()).put("CustomerName", b.getString("name"))
                .put("Amount", String.valueOf(Math.round(b.getDouble("amount") * 100))).put("DueDate", b.getString("due_date"))
                .put("CustConvFee", "0").put("CustConvDesc", "").put("BillDate", b.getString("bill_date"))
                .put("BillNumber", b.getString("bill_number")).put("BillPeriod", b.getString("bill_period"));
        return new JSONObject().put("status", "SUCCESS").put("message", "Bill fetched").put("data", new JSONObject()
                .put("PaymentRefNo", r.state.newId("PRN")).put("BillDetail", detail).put("BillPaymentToken", r.state.newToken())
                .put("SubscriptionDetails", new JSONArray()).put("Pay2newRefNo", r.state.newId("P2N")));
    }

    /** ElectricityAllERecharge's bill: status SUCCESS with the bill and the parameters sent, or FAILURE. */
    static Object allERechargeBill(Request r) throws Exception {
        JSONObject b = billOfParameters(r);
        if (b == null) return new JSONObject().put("status", "FAILURE").put("message", "Bill not found");
        return new JSONObject().put("status", "SUCCESS").put("data", new JSONObject().put("TransactionId", r.state.newId("BF"))
                .put("DueDate", b.getString("due_date")).put("BillDate", b.getString("bill_date")).put("BillNumber", b.getString("bill_number"))
                .put("BillPeriod", b.getString("bill_period")).put("CustomerName", b.getString("name"))
                .put("parameteres", r.p("parameteres")).put("BillAmount", b.getString("amount")));
    }

    /** A broadband bill or a FASTag's details by operator and number: status "1" and data, or "0" and why not. */
    static Object billInfo(Request r) throws Exception {
        JSONObject b = ofNumber("bills", r.p("operator_id"), r.p("number"));
        if (b == null) return new JSONObject().put("status", "0").put("message", "Bill not found");
        JSONObject data = new JSONObject().put("CustomerName", b.getString("name")).put("BillNumber", b.getString("bill_number"))
                .put("BillPeriod", b.getString("bill_period")).put("BillDate", b.getString("bill_date"))
                .put("BillDueDate", b.getString("due_date")).put("BillAmount", b.getString("amount"));
        for (String k : new String[]{"max_recharge_amount", "tag_status", "vehicle_model"}) {
            if (b.has(k)) data.put(k.equals("vehicle_model") ? "vehical_model" : k, b.getString(k));
        }
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("data", data);
    }

    /**
     * A postpaid or gas bill: status "1" and the bill, or "0" and why not. The Adis postpaid screen
     * sends "number" and reads data{DueDate, BillDueAmount, CustomerName}.
     */
    static Object viewBill(Request r) throws Exception {
        boolean adis = r.params.containsKey("number");
        JSONObject b = ofNumber("bills", r.p("operator_id"), adis ? r.p("number") : r.p("mobile_number"));
        if (b == null) return new JSONObject().put("status", "0").put("message", "Bill not found");
        if (adis) return new JSONObject().put("status", "1").put("message", "Bill fetched").put("data", new JSONObject()
                .put("DueDate", b.getString("due_date")).put("BillDueAmount", b.getString("amount")).put("CustomerName", b.getString("name")));
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", new JSONObject()
                .put("consumer_number", r.p("mobile_number")).put("due_date", b.getString("due_date"))
                .put("amount", b.getString("amount")).put("name", b.getString("name")));
    }

    /** A bill payment: debits the wallet and records it under the service type; a status word. */
    static Object payBill(Request r, String service, String serviceType, String numberKey, String operatorKey, String amountKey) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        JSONObject op = find(Data.object("recharge").getJSONArray("bill_providers"), "operator_id", r.p(operatorKey));
        if (op == null && Data.object("recharge").getJSONObject("operators").has(serviceType)) op = find(operators(serviceType), "operator_id", r.p(operatorKey));
        double amount = r.num(amountKey);
        if (op == null) return "OPERATOR_NOT_ACTIVE";
        if (r.p(numberKey).isEmpty() || amount <= 0) return "INVALID_AMOUNT";
        State.Txn t = pay(r, u, service, op, r.p(numberKey), amount);
        if (t == null) return "LOW_BALANCE";
        t.extra.put("service_type", serviceType);
        t.extra.put("operator_id", op.getString("operator_id"));
        t.extra.put("icon", op.getString("icon"));
        return "SUCCESS";
    }

    /**
     * A recharge or payment to any operator the stand-in knows (catalogue services first, recorded
     * under the service's name, then the bill providers and the operator lists): a status word.
     */
    static Object rechargeAnyOperator(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String operatorId = r.p("operator_id"), service = "Recharge";
        JSONObject op = null;
        String serviceId = serviceOf(operatorId);
        if (serviceId != null) {
            JSONObject s = Data.object("recharge").getJSONObject("services").getJSONObject(serviceId);
            op = find(s.getJSONArray("operators"), "operator_id", operatorId);
            service = s.getString("name");
        }
        if (op == null) op = find(Data.object("recharge").getJSONArray("bill_providers"), "operator_id", operatorId);
        JSONObject lists = Data.object("recharge").getJSONObject("operators");
        for (String key : lists.keySet()) {
            if (op == null) op = find(lists.getJSONArray(key), "operator_id", operatorId);
        }
        double amount = r.num("amount");
        if (op == null) return "OPERATOR_NOT_ACTIVE";
        if (r.p("number").isEmpty() || amount <= 0) return "INVALID_AMOUNT";
        State.Txn t = pay(r, u, service, op, r.p("number"), amount);
        if (t == null) return "LOW_BALANCE";
        t.extra.put("operator_id", operatorId);
        return "SUCCESS";
    }

    /** A copy of the operators of a catalogue service. */
    static JSONArray serviceOperators(String serviceId) throws Exception {
        return new JSONArray(Data.object("recharge").getJSONObject("services").getJSONObject(serviceId).getJSONArray("operators").toString());
    }

    /** The list kept under a key of a table of data/recharge.json, empty when it has none. */
    static JSONArray listOf(String table, String key) throws Exception {
        JSONObject t = Data.object("recharge").getJSONObject(table);
        return t.has(key) ? t.getJSONArray(key) : new JSONArray();
    }

    /** The service id of a catalogue operator (data/recharge.json "services"), or null. */
    static String serviceOf(String operatorId) throws Exception {
        JSONObject services = Data.object("recharge").getJSONObject("services");
        for (String id : services.keySet()) {
            if (find(services.getJSONObject(id).getJSONArray("operators"), "operator_id", operatorId) != null) return id;
        }
        return null;
    }

    /** What a catalogue operator asks for: its flags (a plan when "plans" lists the operator's) and its parameters (as JSON text). */
    static Object serviceOperatorDetails(Request r) throws Exception {
        String serviceId = serviceOf(r.p("operator_id"));
        if (serviceId == null) return "NOT_FOUND";
        JSONObject service = Data.object("recharge").getJSONObject("services").getJSONObject(serviceId);
        JSONObject op = find(service.getJSONArray("operators"), "operator_id", r.p("operator_id"));
        return new JSONObject().put("operator_id", op.getString("operator_id")).put("operator_name", op.getString("operator_name"))
                .put("operator_code", "OP" + op.getString("operator_id")).put("service_id", serviceId).put("icon", op.getString("icon"))
                .put("has_plan", Data.object("recharge").getJSONObject("plans").has(op.getString("operator_id")) ? "1" : "0").put("has_roffer", "0").put("has_promo", "0").put("has_bill", "0").put("status", "1")
                .put("parameters", service.getJSONArray("parameters").toString()).put("services", "").put("amount_editable", "1");
    }

    /** A catalogue service payment: debits the amount and records it under the service's name. */
    static Object serviceRequest(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String serviceId = serviceOf(r.p("operator_id"));
        if (serviceId == null || !serviceId.equals(r.p("service_type"))) return "OPERATOR_NOT_ACTIVE";
        JSONObject service = Data.object("recharge").getJSONObject("services").getJSONObject(serviceId);
        JSONObject op = find(service.getJSONArray("operators"), "operator_id", r.p("operator_id"));
        double amount = r.num("amount");
        if (r.p("number").isEmpty() || amount <= 0) return "INVALID_AMOUNT";
        State.Txn t = pay(r, u, service.getString("name"), op, r.p("number"), amount);
        if (t == null) return "LOW_BALANCE";
        t.extra.put("service_type", serviceId);
        t.extra.put("operator_id", op.getString("operator_id"));
        return "SUCCESS";
    }

    /**
     * The packages of a DTH operator: status "1" and data, or "0" and a message when it has none.
     * The Adis screen (which sends a zone) reads data as the list of packages; DTHPlansActivity
     * reads data{Plan: [{plan_name, desc, rs: {validity: amount}}]}, the validities it is sold for.
     */
    static Object dthPlans(Request r) throws Exception {
        JSONObject plans = Data.object("recharge").getJSONObject("dth_plans");
        String op = r.p("operator_id");
        if (!plans.has(op)) return new JSONObject().put("status", "0").put("message", "No plans found");
        if (r.params.containsKey("zone")) return new JSONObject().put("status", "1").put("data", plans.getJSONArray(op));
        JSONArray out = new JSONArray();
        String[][] validities = {{"amount", "1 month"}, {"amount_3", "3 months"}, {"amount_6", "6 months"}, {"amount_12", "12 months"}};
        for (int i = 0; i < plans.getJSONArray(op).length(); i++) {
            JSONObject p = plans.getJSONArray(op).getJSONObject(i), rs = new JSONObject();
            for (String[] v : validities) if (!p.getString(v[0]).equals("0")) rs.put(v[1], p.getString(v[0]));
            out.put(new JSONObject().put("plan_name", p.getString("packagename")).put("desc", p.getString("description")).put("rs", rs));
        }
        return new JSONObject().put("status", "1").put("data", new JSONObject().put("Plan", out));
    }

    /** The channels of a DTH package: status "1" and data, or "0" and a message. */
    static Object dthChannels(Request r) throws Exception {
        JSONObject channels = Data.object("recharge").getJSONObject("dth_channels");
        String id = r.p("package_id");
        if (!channels.has(id)) return new JSONObject().put("status", "0").put("message", "No channels found");
        return new JSONObject().put("status", "1").put("data", channels.getJSONArray(id));
    }

    /** The ways a bill or recharge may be paid here: only the wallet is on. */
    static Object paymentOptions(Request r) throws Exception {
        return new JSONObject().put("wallet", "1").put("netbanking", "0").put("debit_card", "0").put("upi", "0")
                .put("credit_card", "0").put("paytm", "0").put("currency", "INR");
    }

    /** Page size of the wrong-recharge list. */
    static final int WRONG_RECHARGE_PAGE = 10;

    static java.util.List<Map<String, Object>> wrongRechargesOf(Request r) {
        java.util.List<Map<String, Object>> out = new java.util.ArrayList<>();
        State.User u = r.user();
        if (u == null) return out;
        for (Map<String, Object> row : r.state.table("wrong_recharges")) {
            if (u.customerId.equals(row.get("customer_id"))) out.add(0, row);
        }
        return out;
    }

    /** How many wrong-recharge requests the user made: {"count"}. */
    static Object wrongRechargeCount(Request r) throws Exception {
        return new JSONObject().put("count", String.valueOf(wrongRechargesOf(r).size()));
    }

    /** One page of the user's wrong-recharge requests, newest first, from "offset". */
    static Object wrongRechargeList(Request r) throws Exception {
        java.util.List<Map<String, Object>> rows = wrongRechargesOf(r);
        JSONArray out = new JSONArray();
        JSONArray ops = operators("3");
        for (int i = (int) r.num("offset"); i < rows.size() && out.length() < WRONG_RECHARGE_PAGE; i++) {
            Map<String, Object> row = rows.get(i);
            JSONObject op = find(ops, "operator_id", String.valueOf(row.get("operator_id")));
            out.put(new JSONObject(row).put("ref_no", row.get("id")).put("icon", op == null ? "" : op.getString("icon")));
        }
        return out;
    }
}
