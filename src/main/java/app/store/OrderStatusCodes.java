/*
 * Integer codes for the pending, delivered and cancelled order filters, numbered 1 to 3.
 */
package app.store;

public final class OrderStatusCodes {
    public static final Integer PENDING = 1;
    public static final Integer DELIVERED = 2;
    public static final Integer CANCELLED = 3;
}
