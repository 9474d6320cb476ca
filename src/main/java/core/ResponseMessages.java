package core;

/**
 * Replies of the fund request and sender registration calls; the name is the server value.
 */
public enum ResponseMessages {
    /**
     * Renaming a constant changes the server value it stands for.
     */
    SUCCESS, FAILURE, PENDING, FUND_REQUEST_SENT, FUND_REQUEST_FAILED, FUND_REQUEST_EXISTS
}
