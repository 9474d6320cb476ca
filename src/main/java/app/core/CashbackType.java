package app.core;

/** Whether a cashback is flat or a percentage; the name is the server value. */
public enum CashbackType {
    /**
     * Renaming a constant changes the server value it matches.
     */
    FLAT, PERCENT
}
