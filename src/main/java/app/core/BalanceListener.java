package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the recent recharges list of a recharge screen; each row holds operator_id, operator,
 * number, amount, date, status, recharge_id and operator_image.
 */
public interface BalanceListener {
    /**
     * Each row is one map keyed by the field names above, with every value as text.
     */
    void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges);
}
