/*
 * Dialog action that closes the ActionDialog and sends the user from the EnterPIN screen to the
 * system settings page for setting up a biometric, choosing the page by Android version. The page
 * is started for a result, so its outcome comes back to EnterPIN's result handling with request
 * code 1234.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

import static android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.sr_plus.R;

import app.core.AppHelper;

public final class EnableBiometricListener implements ActionDialog.DialogActionListener {

    public final EnterPIN pinActivity;

    public EnableBiometricListener(EnterPIN pinActivity) {
        this.pinActivity = pinActivity;
    }

    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
        try {
            Intent intent;
            // On API 30 and up it opens biometric enrollment; the allowed authenticators are the
            // strong-biometric and device-credential flags combined with a bitwise OR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // API 28 and 29 get fingerprint enrollment instead, and anything older only gets
                // the general security settings page.
                intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
            } else {
                intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            }
            pinActivity.startActivityForResult(intent, 1234);
        } catch (Exception e) {
            // Any failure to start the settings page, such as no activity handling the action, is
            // logged and shown as a toast instead of crashing.
            e.printStackTrace();
            AppHelper.showToast(pinActivity, pinActivity.getResources().getString(R.string.unable_to_open_settings));
        }
    }
}
