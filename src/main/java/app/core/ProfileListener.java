package app.core;

/**
 * Told when the customer profile has been loaded into AppHelper.currentUser.
 */
public interface ProfileListener {
    /**
     * AppHelper.currentUser is already filled when this is called.
     */
    void populateFields();
}
