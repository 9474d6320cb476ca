package app.store;

/**
 * The order details screen, to which the cancel reply is handed (it closes with the result).
 */
public interface OrdersView {
}
