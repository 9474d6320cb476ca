package store;

/**
 * How a shop order is paid, sent by name when it is placed: PREPAID from the wallet or online,
 * CASH_ON_DELIVERY.
 */
public enum PaymentType {
    /**
     * Constant names reach the server, so renaming one changes the order request.
     */
    PREPAID,
    CASH_ON_DELIVERY
}
