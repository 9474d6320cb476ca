/*
 * Holds Integer code constants 1, 2 and 6, with none defined between 2 and 6.
 */
package app.core;

public final class CodeSetD {
    public final static Integer CODE_1 = 1;
    public final static Integer CODE_2 = 2;
    public final static Integer CODE_6 = 6;
}
