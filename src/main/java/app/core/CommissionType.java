package app.core;

/** Whether a package slab gives a commission or takes a surcharge, and the flat kind; the name is the server value. */
public enum CommissionType {
    /**
     * Renaming a constant changes the server value it matches.
     */
    COMMISSION, SURCHARGE, FLAT
}
