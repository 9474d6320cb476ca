package gateway;

/**
 * A screen that creates a gateway order: given the transaction id and the payment id of the order.
 */
public interface OrderListener {
    void onOrderCreated(String txnId, String paymentId);
}
