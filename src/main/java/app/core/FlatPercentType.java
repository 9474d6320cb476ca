package app.core;

/** Whether an amount is flat or a percentage; the name is the server value. */
public enum FlatPercentType {
    /**
     * Renaming a constant changes the server value it matches.
     */
    FLAT, PERCENT
}
