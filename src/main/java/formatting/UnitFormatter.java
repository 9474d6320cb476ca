package formatting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display text for product units, and bill parameter dates in the form a biller asks for.
 */
public final class UnitFormatter {

    /**
     * A unit name as shown after a size: trimmed, first letter upper case, e.g. "kg" gives "Kg";
     * a missing unit gives "".
     */
    public static String format(String unitName) {
        if (unitName == null) {
            return "";
        }
        // Trimmed first so leading spaces do not take the capital; " kg " gives "Kg".
        String unit = unitName.trim();
        if (unit.isEmpty()) {
            return unit;
        }
        return unit.substring(0, 1).toUpperCase() + unit.substring(1);
    }

    public static String formatUnit(String unitName) {
        return format(unitName);
    }

    /**
     * Rewrites a date entered as dd/MM/yyyy in the pattern the biller gives, e.g. "05/03/2024" with
     * "yyyy-MM-dd" gives "2024-03-05". Without a pattern, or when the value is not such a date, the
     * value goes unchanged.
     */
    public static String formatDate(String pattern, String value) {
        if (pattern == null || pattern.trim().isEmpty() || value == null) {
            return value;
        }
        try {
            // Parsed and formatted in the same default time zone, so the calendar day stays the
            // same.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(value.trim());
            return new SimpleDateFormat(pattern.trim()).format(date);
        } catch (ParseException | IllegalArgumentException e) {
            return value;
        }
    }

    public static String formatDateValue(String pattern, String value) {
        return formatDate(pattern, value);
    }
}
