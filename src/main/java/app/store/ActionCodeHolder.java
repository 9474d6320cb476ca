/*
 * Holds one shared integer constant, VALUE_ONE, fixed at 1.
 */
package app.store;

public final class ActionCodeHolder {
    public static final Integer VALUE_ONE = 1;
}
