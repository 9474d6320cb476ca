package app.core;

/**
 * Receives the sales summary figures of the home screen, as formatted text.
 */
public interface DatePickerListener {
    /**
     * Every figure arrives already formatted as text, so nothing here needs reformatting.
     */
    void updateSalesSummary(String todaysSale, String thisMonthSale, String lastMonthSale, String date,
                            String todaysEarning, String thisMonthEarning, String lastMonthEarning,
                            String totalEarning, String lastPayoutDate);
}
