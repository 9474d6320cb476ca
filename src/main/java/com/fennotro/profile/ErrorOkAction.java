/*
 * Closes the action dialog that hosts it, used as the OK button on the server-error dialog.
 */
package com.fennotro.profile;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class ErrorOkAction implements ActionDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
