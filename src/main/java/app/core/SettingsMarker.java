package app.core;

/**
 * The AEPS screen that a reply handler hands the merchant's mobile, display id, auth code and MPIN to.
 */
public interface SettingsMarker {
    void launchAepsNewActivity(String mobile, String customerDisplayId, String authCode, String mpin);
}
