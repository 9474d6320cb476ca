/*
 * Holds one shared Integer constant, DEFAULT_VALUE, which is set to 1.
 */
package app.share;

public final class IntConstants {

    public static final Integer DEFAULT_VALUE = 1;

}
