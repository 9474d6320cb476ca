/*
 * Defines two boxed Integer mode constants, MODE_1 and MODE_2, valued 1 and 2.
 */
package app.core;

public final class ViewModes {
    public static final Integer MODE_1 = 1;
    public static final Integer MODE_2 = 2;
}
