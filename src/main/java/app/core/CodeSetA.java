/*
 * Holds three Integer constants with the values 1, 2 and 3.
 */
package app.core;

public final class CodeSetA {
    public final static Integer VALUE_ONE = 1;
    public final static Integer VALUE_TWO = 2;
    public final static Integer VALUE_THREE = 3;
}
