/*
 * Dialog action for the PIN screen that closes the dialog and logs the user out through
 * AppHelper.logout.
 */
package com.fennotro;

import app.core.AppHelper;

import dialogbase.DialogHost;
import dialogs.ActionDialog;

public final class EnterPinActionListener implements ActionDialog.DialogActionListener {
    public final EnterPIN pin;

    public EnterPinActionListener(EnterPIN pin) {
        this.pin = pin;
    }

    @Override
    public final void onAction(DialogHost owner) {
        ((ActionDialog) owner).dismiss();
        AppHelper.logout(pin);
    }
}
