/*
 * Callback that receives a login result as three flags: fingerprint, PIN and biometrics
 * navigation.
 */
package app.core;

public interface LoginOutcomeCallback {

    void onLoginOutcome(boolean requestFingerprint, boolean requestPin, boolean navigateToBiometrics);
}
