package common;

/**
 * Direction of a fund transfer row as the server names it in its status: CREDIT or DEBIT.
 */
public enum FundTransferStatus {
    /**
     * The constant names must match the server's text exactly. Renaming one changes what it
     * matches.
     */
    CREDIT,
    DEBIT
}
