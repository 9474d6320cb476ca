package app.store;

/**
 * One order in the orders list: id, number shown to the customer, date (yyyy-MM-dd HH:mm:ss),
 * status word and total.
 */
public final class OrderItem {
    public final String orderId;
    public final String orderNumber;
    public final String orderDate;
    /**
     * Status is the raw word, matched against OrderStatus names. The total is shown exactly as the
     * text given.
     */
    public final String orderStatus;
    public final String totalAmount;

    public OrderItem(String orderId, String orderNumber, String orderDate, String orderStatus, String totalAmount) {
        this.orderId = orderId;
        this.orderNumber = orderNumber;
        this.orderDate = orderDate;
        this.orderStatus = orderStatus;
        this.totalAmount = totalAmount;
    }
}
