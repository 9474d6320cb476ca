package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers of the date pickers: a date in a pattern, and the date to use when a typed date
 * cannot be read (today).
 */
public final class DateHelper {

    public static String formatDate(String pattern, Date date) {
        // A new formatter on each call, so no SimpleDateFormat is shared between threads. A bad
        // pattern throws an IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Prints the error and falls back to the current date and time.
     */
    public static Date dateFromException(ParseException e) {
        e.printStackTrace();
        return new Date();
    }
}
