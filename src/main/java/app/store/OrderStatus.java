package app.store;

import android.content.Context;

import com.sr_plus.R;

/**
 * The status word of a shop order as the server sends it (compared by name): its way from ordered
 * to delivered, or cancelled / returned.
 */
public enum OrderStatus {
    PENDING,
    ORDERED,
    PACKED,
    SHIPPED,
    DELIVERED,
    CANCELLED,
    RETURNED;

    /** The status as the customer reads it; an unknown word is shown as sent. */
    public static String getStatusText(Context context, String status) {
        // Only these three have their own strings. Any other word falls through to the formatting
        // below.
        if (PENDING.toString().equals(status)) return context.getString(R.string.pending);
        if (DELIVERED.toString().equals(status)) return context.getString(R.string.delivered);
        if (CANCELLED.toString().equals(status)) return context.getString(R.string.cancelled);
        if (status == null || status.isEmpty()) return "";
        // For example "SHIPPED" becomes "Shipped". ROOT keeps lower-casing independent of the
        // device language.
        return status.substring(0, 1) + status.substring(1).toLowerCase(java.util.Locale.ROOT);
    }
}
