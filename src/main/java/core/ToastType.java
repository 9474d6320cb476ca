package core;

import app.core.ResultCodes;

/**
 * Kinds of toast message, the same kinds as {@link ResultCodes}.
 */
public final class ToastType {
    /**
     * Read from ResultCodes when this class loads.
     */
    public final static Integer INFO = ResultCodes.INFO;
    public final static Integer WARNING = ResultCodes.WARNING;
    public final static Integer ERROR = ResultCodes.ERROR;
}
