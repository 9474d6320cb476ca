package common;

/**
 * Transaction types as the server names them in transaction_type; a reply is compared with a
 * constant's toString(), its name. selected is the type an add-money order is created for.
 */
public enum TransactionType {
    /**
     * Matching uses the name, so renaming a constant breaks matching. Reordering changes only
     * ordinal().
     */
    RECHARGE,
    REVERSE_RECHARGE,
    ACCOUNT_ACTIVATION,
    AEPS_CREDIT,
    CASHBACK,
    COMMISSION,
    FORM_CHARGE,
    FORM_CHARGE_REFUND,
    FUND_REQUEST,
    FUND_TRANSFER,
    IFT,
    IFT_CHARGES,
    MANUAL,
    ONLINE_PAYMENT,
    PAN_APPLICATION,
    PG_CHARGES,
    REFUND_COMMISSION,
    REFUND_ONLINE_PAYMENT,
    REFUND_SURCHARGE,
    SHOPPING_PAYMENT,
    SURCHARGE;

    /**
     * Static and shared by the whole process. It returns to ONLINE_PAYMENT only when the class is
     * loaded again.
     */
    public static TransactionType selected = ONLINE_PAYMENT;
}
