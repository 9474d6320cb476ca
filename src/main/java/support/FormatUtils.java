package support;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Formatting helpers of the transaction report: amounts rounded to a scale, dates, status labels.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Appends the rounded amount and the suffix to the caller's builder, e.g. 12.345 with 2,
     * HALF_UP, a builder holding "+" and " CR" gives "+12.35 CR".
     */
    public static String formatAmount(BigDecimal amount, int scale, RoundingMode mode, StringBuilder prefix, String suffix) {
        // prefix is mutated. Passing the same builder twice accumulates both amounts. With
        // RoundingMode.UNNECESSARY, an amount needing rounding throws ArithmeticException.
        prefix.append(amount.setScale(scale, mode).toString());
        prefix.append(suffix);
        return prefix.toString();
    }

    public static void setAmount(BigDecimal amount, int scale, RoundingMode mode, TextView view) {
        // With HALF_UP and scale 2, 2.675 shows as 2.68.
        view.setText(amount.setScale(scale, mode).toString());
    }

    /**
     * Shows a status: the text from textRes in the colour colorRes.
     */
    public static void setStatus(Context context, int colorRes, TextView view, int textRes) {
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        view.setText(textRes);
    }

    public static String formatDate(String pattern, Date date) {
        // Uses the default locale and time zone. A new formatter per call keeps SimpleDateFormat
        // instances from being shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * A date that fails to parse is printed and today's date stands in for it.
     */
    public static Date handleParseError(ParseException e) {
        e.printStackTrace();
        // Callers receive the current time, so an unreadable date displays as now instead of
        // failing.
        return new Date();
    }

    public static void putText(TextView view, Map<String, ? super String> params, String key) {
        // The text is stored untrimmed.
        params.put(key, view.getText().toString());
    }
}
