package app.payment;

/**
 * A screen that creates a payment order: told the order id the server created.
 */
public interface OrderView {
    /**
     * orderId is the one the server created, passed on as received.
     */
    void onOrderPlaced(String orderId);
}
