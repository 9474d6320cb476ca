package app.core;

/** Whether a package is active; the name is the server value. */
public enum StatusType {
    /**
     * Renaming a constant changes the server value it matches.
     */
    ACTIVE, DEACTIVE
}
