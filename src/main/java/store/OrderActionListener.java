package store;

/**
 * The order details screen's order actions (cancel, return, track).
 */
public interface OrderActionListener {
}
