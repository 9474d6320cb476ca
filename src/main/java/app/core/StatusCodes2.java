package app.core;

/**
 * Numbered state constants as boxed Integers; compare them with equals, not ==.
 */
public final class StatusCodes2 {
    public static final Integer STATE_ONE = 1;
    public static final Integer STATE_TWO = 2;
    public static final Integer STATE_THREE = 3;
}
