/*
 * Integer codes for the pending, delivered and cancelled tabs, numbered 1 to 3.
 */
package app.store;

public final class TabCodes {
    public final static Integer PENDING = 1;
    public final static Integer DELIVERED = 2;
    public final static Integer CANCELLED = 3;
}
