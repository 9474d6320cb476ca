package app.core;

/**
 * Kinds of message a result is shown as, under the names the service and wallet screens use
 * (the same values as {@link ResultCodes}).
 */
public final class Constants {
    public static final int SUCCESS = ResultCodes.SUCCESS;
    public static final int ERROR = ResultCodes.ERROR;
    public static final int WARNING = ResultCodes.WARNING;
    /**
     * A missing package is reported as the info kind (4), not as an error.
     */
    public static final int PACKAGE_NOT_ASSIGNED = ResultCodes.INFO;

    private Constants() {
    }
}
