/*
 * Holds the Integer codes 1 to 5 that TransactionAdapter compares against the status text of each
 * transaction.
 */
package app.core;

public final class TransactionStatus {
    public final static Integer SUCCESS = 1;
    public final static Integer PENDING = 3;
    public final static Integer FAILED = 2;
    public final static Integer REFUND = 4;
    public final static Integer REQUEST = 5;
}
