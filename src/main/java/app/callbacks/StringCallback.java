package app.callbacks;

/**
 * Callback that receives a single String value.
 */
public interface StringCallback {
    /**
     * Called once with the result value; the value may be whatever the caller passes, including
     * null.
     */
    void onResult(String value);
}
