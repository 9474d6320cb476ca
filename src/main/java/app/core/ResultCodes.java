package app.core;

/**
 * Kinds of message a result is shown as: success, error, warning or info. The other names are
 * the same four kinds under the names their callers use.
 */
public final class ResultCodes {
    /**
     * Only the four values 1 to 4 exist. Every alias below equals one of them, so any two names of
     * the same kind compare equal.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    public static final int WARNING = 3;
    public static final int INFO = 4;

    public static final int SUCCESS_CODE = SUCCESS;
    public static final int successCode = SUCCESS;
    public static final int GREEN = SUCCESS;

    /**
     * Every failure-like name is shown the same way as ERROR (2).
     */
    public static final int ERROR_CODE = ERROR;
    public static final int errorCode = ERROR;
    public static final int FAILURE = ERROR;
    public static final int REQUEST_ERROR = ERROR;
    public static final int INPUT_ERROR = ERROR;
    public static final int INVALID_CODE = ERROR;
    public static final int NOT_FOUND = ERROR;
    public static final int NOT_AVAILABLE = ERROR;
    public static final int NO_APP_FOUND = ERROR;

    public static final int warningCode = WARNING;
    /**
     * PENDING, NOT_ASSIGNED and permissionCode are shown as warnings (3), not as errors.
     */
    public static final int PENDING = WARNING;
    public static final int NOT_ASSIGNED = WARNING;
    public static final int permissionCode = WARNING;

    /**
     * All of these names are shown as info (4).
     */
    public static final int infoCode = INFO;
    public static final int MESSAGE = INFO;
    public static final int DEFAULT = INFO;
    public static final int CODE = INFO;
    public static final int KYC_VIEW = INFO;
    public static final int RESULT_CODE = INFO;

    private ResultCodes() {
    }
}
