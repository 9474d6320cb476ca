package app.store;

/**
 * What a count request counts, sent by name as "type".
 */
public enum OrderCountType {
    /**
     * Sent by its name, so renaming the constant changes the request.
     */
    ORDERS
}
