package app.core;

/** Status of a fund, deposit or complaint request; the name is the server value. */
public enum RequestStatus {
    /**
     * Renaming a constant changes the server value it matches.
     */
    APPROVED, REJECTED, PROCESSING, FAILED
}
