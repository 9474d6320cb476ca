package common;

/**
 * Receives the recharge summary: commission earned, then amount and count for today, yesterday,
 * this month and last month.
 */
public interface RechargeSummaryListener {
    /**
     * All nine arrive as strings in this fixed order. Swapping two arguments still compiles but
     * shows the wrong figures.
     */
    void showSummary(String commissionEarned, String todaysRechargeAmount, String todaysTotalRecharge, String yesterdaysRechargeAmount,
                     String yesterdaysTotalRecharge, String thisMonthRechargeAmount, String thisMonthTotalRecharge, String lastMonthRechargeAmount,
                     String lastMonthTotalRecharge);
}
