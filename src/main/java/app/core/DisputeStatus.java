package app.core;

/**
 * Where a raised dispute stands, as the server names it (compared by name, any case).
 */
public enum DisputeStatus {
    /**
     * Server values are matched ignoring case, so "processed" maps to PROCESSED.
     */
    PENDING,
    PROCESSING,
    PROCESSED
}
