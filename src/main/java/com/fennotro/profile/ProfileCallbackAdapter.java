/*
 * Closes the dialog that triggers the action: the host given to onAction is cast to ActionDialog
 * and dismissed, so any other host type throws ClassCastException.
 */
package com.fennotro.profile;

import dialogs.ActionDialog;
import dialogs.BaseDialog.DialogActionListener;
import dialogbase.DialogHost;

public final class ProfileCallbackAdapter implements DialogActionListener {

    @Override
    public final void onAction(DialogHost host) {
        ActionDialog dialog = (ActionDialog) host;

        dialog.dismiss();
    }
}
