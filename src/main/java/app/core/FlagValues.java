/*
 * Holds the Integer flag values 1 for on and 0 for off.
 */
package app.core;

public final class FlagValues {
    public final static Integer FLAG_ON = 1;
    public final static Integer FLAG_OFF = 0;
}
