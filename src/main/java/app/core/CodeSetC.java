/*
 * Holds two Integer code constants with the values 1 and 2.
 */
package app.core;

public final class CodeSetC {
    public final static Integer CODE_1 = 1;
    public final static Integer CODE_2 = 2;
}
